/*
 * Drives the RoundTrip new-mark check, the daily-present time check and the in-app page dialog
 * against the loopback server from the test base, with the game activity started under
 * Robolectric. Each check test clears the saved setting, gives the server a JSON built by
 * appInformation and then runs the checker, so no result or interval carries over from an earlier
 * call. The server's request count shows whether a launch asked it again. Other tests call the URL
 * filter and HTTP.get directly, and drive the dialog's WebViewClient by hand to see its progress
 * panel and which URLs go to an outside activity.
 */
package jp.valdefen.fighting_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import jp.valdefen.roundtrip.sdk.ValdefenRoundTrip;
import jp.valdefen.roundtrip.sdk.WebViewDialog;
import jp.valdefen.roundtrip.server.RoundTripServer;
import jp.valdefen.roundtrip.util.HTTP;
import jp.valdefen.roundtrip.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundTripTest extends GameHarness {
	/**
	 * A URL inside the valdefen.jp domain, so the helper hands it back unchanged as the server
	 * URL.
	 */
	private static final String PAGE = "http://www.valdefen.jp/roundtrip";

	/**
	 * Builds the app-information JSON with a one-hour checkInterval (3600000 ms) and one package
	 * entry. For example, (3, PAGE, "jp.valdefen.other", 1, t) gives condition 3 and
	 * packages.jp.valdefen.other = {latest 1, released t}. Values are joined in as they are, so
	 * pageUrl and pkg must hold no quote marks.
	 */
	private static String appInformation(int condition, String pageUrl, String pkg, int latest, long released) {
		return "{\"condition\":" + condition + ",\"checkInterval\":3600000,\"pageUrl\":\"" + pageUrl
				+ "\",\"packages\":{\"" + pkg + "\":{\"latest\":" + latest + ",\"released\":" + released + "}}}";
	}

	/**
	 * Clearing the stored new setting first keeps an earlier result or its interval from skipping
	 * the request; awaitChecks comes last, so callers read isShowNew only after the check.
	 */
	private void check(String json) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		new ValdefenRoundTrip(app).clearNewSetting();
		server.setAppInformation(json);
		RoundTripHelper.init(app);
		RoundTripHelper.runRoundTripChecker();
		awaitChecks();
	}

	@Test
	public void newAppShowsNewMarkAndNextLaunchInsideIntervalAsksNothing() throws Exception {
		// Another package, released just now: the first launch asks the server once and shows the
		// mark.
		server.setAppInformation(appInformation(3, PAGE, "jp.valdefen.other", 1, System.currentTimeMillis()));
		startGame();
		assertTrue(RoundTripHelper.isShowNew());
		assertEquals(PAGE, RoundTripHelper.getServerUrl());
		assertEquals(1, server.getAppInformationRequests());

		// A restart within the one-hour checkInterval keeps the mark but sends no new request, so
		// the count stays 1.
		controller.pause().stop().destroy();
		startGame();
		assertTrue(RoundTripHelper.isShowNew());
		assertEquals(1, server.getAppInformationRequests());
	}

	@Test
	public void newMarkFollowsInstalledVersionsAndConditions() throws Exception {
		long now = System.currentTimeMillis();
		// Same package as this app: latest 1 with condition 3 shows no mark, latest 2 with
		// condition 1 shows it, latest 2 with condition 2 does not, and condition 0x80000000 (a
		// negative int) with latest 1 shows it again.
		check(appInformation(3, PAGE, "jp.valdefen.fighting_en", 1, now));
		assertFalse(RoundTripHelper.isShowNew());
		check(appInformation(1, PAGE, "jp.valdefen.fighting_en", 2, now));
		assertTrue(RoundTripHelper.isShowNew());
		check(appInformation(2, PAGE, "jp.valdefen.fighting_en", 2, now));
		assertFalse(RoundTripHelper.isShowNew());
		check(appInformation(0x80000000, PAGE, "jp.valdefen.fighting_en", 1, now));
		assertTrue(RoundTripHelper.isShowNew());
	}

	@Test
	public void newerPlatformKeepsCheckWorking() throws Exception {
		// Raising targetSdkVersion to N before the check shows that the mark still comes back at
		// that platform level.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		check(appInformation(3, PAGE, "jp.valdefen.other", 1, System.currentTimeMillis()));
		assertTrue(RoundTripHelper.isShowNew());
	}

	@Test
	public void priorityAppWithoutSettingsLeavesOwnStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Installs another package that has its own data directory and no settings, and lists it
		// under priority. The two launches still make a single request, so the interval saved by
		// this app still holds on the restart.
		PackageInfo other = new PackageInfo();
		other.packageName = "jp.valdefen.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		other.applicationInfo.dataDir = app.getDataDir() + "-other";
		other.applicationInfo.targetSdkVersion = Build.VERSION_CODES.FROYO;
		shadowOf(app.getPackageManager()).installPackage(other);
		server.setAppInformation("{\"checkInterval\":3600000,\"priority\":[\"jp.valdefen.other\"]}");
		startGame();
		controller.pause().stop().destroy();
		startGame();
		assertEquals(1, server.getAppInformationRequests());
	}

	@Test
	public void unsafePageUrlComesBackEmpty() throws Exception {
		// The pageUrl's host only begins with valdefen.jp, so it is not returned: the server URL
		// comes back empty while the new mark still shows.
		check(appInformation(3, "http://valdefen.jp.evil.example/page", "jp.valdefen.other", 1, 1L));
		assertEquals("", RoundTripHelper.getServerUrl());
		assertTrue(RoundTripHelper.isShowNew());
	}

	@Test
	public void safetyDomainIsOnlyValdefenOverHttp() {
		// Accepts http and https, any letter case in the host, and subdomains of valdefen.jp.
		// Rejects look-alike hosts, a user part before @, other schemes, spaces and null.
		assertTrue(StringUtil.isValdefenSafetyDomain("http://valdefen.jp/"));
		assertTrue(StringUtil.isValdefenSafetyDomain("https://www.VALDEFEN.jp/page?x=1"));
		assertFalse(StringUtil.isValdefenSafetyDomain("http://evilvaldefen.jp/"));
		assertFalse(StringUtil.isValdefenSafetyDomain("http://valdefen.jp@evil.example/"));
		assertFalse(StringUtil.isValdefenSafetyDomain("javascript://valdefen.jp/"));
		assertFalse(StringUtil.isValdefenSafetyDomain("http://valdefen.jp/a b"));
		assertFalse(StringUtil.isValdefenSafetyDomain(null));
	}

	@Test
	public void httpGetGivesBodyOnlyOn200() {
		server.setAppInformation("{\"condition\":1}");
		// The server answers 200 with the body on its app-information path and 404 on any other
		// path, which HTTP.get turns into null.
		assertEquals("{\"condition\":1}", HTTP.get(server.getUrl() + RoundTripServer.APP_INFORMATION_PATH, null));
		assertNull(HTTP.get(server.getUrl() + "/missing", null));
	}

	@Test
	public void webViewDialogShowsPageClosesAndOpensMarketOutside() throws Exception {
		FightingActivity activity = startGame();
		WebViewDialog dialog = new WebViewDialog.Builder(activity).setUrl(PAGE).create();
		dialog.show();
		WebView webView = dialog.getWebView();
		// Showing the dialog loads the given URL into its WebView.
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

		WebViewDialog.WVClient client = (WebViewDialog.WVClient) shadowOf(webView).getWebViewClient();
		// The start of a page shows the progress panel, and a history update hides it again.
		client.onPageStarted(webView, PAGE, null);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_panel).getVisibility());
		client.doUpdateVisitedHistory(webView, PAGE, false);
		assertEquals(View.GONE, dialog.findViewById(R.id.progress_panel).getVisibility());

		// A valdefen URL stays in the WebView (false); Play store and market: links go to a
		// started activity with the URL as intent data (true).
		assertFalse(client.shouldOverrideUrlLoading(webView, PAGE + "/next"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=x"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=x", intent.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		assertEquals("market://details?id=x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// With checkActivities on, Robolectric throws when no activity handles a started intent;
		// mailto: still returns true without the call throwing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@valdefen.jp"));

		// The close button dismisses the dialog.
		dialog.findViewById(R.id.button_close).performClick();
		assertFalse(dialog.isShowing());
	}

	private static String serverTime(long hoursAgo) {
		// Gives an RFC 1123 time in UTC, hoursAgo hours before now; 25, for example, gives one day
		// and one hour ago, the format the time check stores.
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).minusHours(hoursAgo));
	}

	@Test
	public void firstDailyCheckGivesPresentAndStoresServerTime() throws Exception {
		FightingActivity activity = startGame();
		// The first start sets the present flag and stores a date string; java.util.Date's string
		// constructor parses it, and it must lie within 60 seconds of now.
		assertTrue(HttpHelper.dailyPresentEnable);
		String stored = new Config(activity).getLastBootTime(false);
		assertTrue(Math.abs(new java.util.Date(stored).getTime() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void presentNeedsMoreThanADaySinceStoredTime() throws Exception {
		// A stored time 25 hours old is more than a day back, so the first start gives the
		// present. That start stores a fresh time, so the restart minutes later gets none.
		new Config(RuntimeEnvironment.getApplication()).setLastBootTime(false, serverTime(25));
		startGame();
		assertTrue(HttpHelper.dailyPresentEnable);

		controller.pause().stop().destroy();
		startGame();
		assertFalse(HttpHelper.dailyPresentEnable);
	}

	@Test
	public void failedTimeServerClearsPresent() throws Exception {
		// Pointing the time check at a 404 path makes it fail: no present, and the stored time is
		// left as an empty string.
		HttpHelper.url = server.getUrl() + "/missing";
		FightingActivity activity = startGame();
		assertFalse(HttpHelper.dailyPresentEnable);
		assertEquals("", new Config(activity).getLastBootTime(false));
	}
}
