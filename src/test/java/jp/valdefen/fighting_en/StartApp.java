package jp.valdefen.fighting_en;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): brings up FightingActivity in Robolectric as Android starts it, with
 * the stand-ins, and prints the log and the views that come up. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends GameHarness {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		FightingActivity activity = startGame();
		System.out.println("---- views of " + activity.getClass().getSimpleName() + " ----");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String visibility = view.getVisibility() == View.VISIBLE ? "" : (view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		System.out.println(indent + view.getClass().getName() + id + visibility);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
