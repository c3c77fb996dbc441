package com.alvato.pritools;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's store of ads, which is not part of this project: the host app hands
 * the ads to getItems(), which the SDK's own start would fill from its server.
 */
public class AdRepository {
	private static final AdRepository INSTANCE = new AdRepository();

	private final List<AdItem> items = new ArrayList<AdItem>();

	public static AdRepository getInstance() {
		return INSTANCE;
	}

	public List<AdItem> getItems() {
		return items;
	}
}
