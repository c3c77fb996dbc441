package com.alvato.pritools;

/**
 * Stand-in for the ad SDK's ad, which is not part of this project: its id and the url it leads to.
 */
public class AdItem {
	private final String adId;
	private final String url;

	public AdItem(String adId, String url) {
		this.adId = adId;
		this.url = url;
	}

	public String getAdId() {
		return adId;
	}

	public String getUrl() {
		return url;
	}
}
