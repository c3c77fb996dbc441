package jp.valdefen.roundtrip.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class StringUtil {
	private static final String SAFETY_DOMAIN = "valdefen.jp";

	/**
	 * True only for an http or https URL on valdefen.jp or one of its subdomains; false for other
	 * hosts and schemes, null and malformed text.
	 */
	public static boolean isValdefenSafetyDomain(String url) {
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme == null || host == null) {
				return false;
			}
			scheme = scheme.toLowerCase(Locale.US);
			host = host.toLowerCase(Locale.US);
			return (scheme.equals("http") || scheme.equals("https"))
					&& (host.equals(SAFETY_DOMAIN) || host.endsWith("." + SAFETY_DOMAIN));
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
