package jp.valdefen.fighting_en;

/**
 * Lets the game hide or show the ad for a while.
 */
public class EnableDisableAdsHandler {
	private static final EnableDisableAdsHandler instance = new EnableDisableAdsHandler();

	private FightingActivity activity;

	public static EnableDisableAdsHandler getInstance() {
		return instance;
	}

	public void init(FightingActivity ac) {
		activity = ac;
	}

	// Called by the game; the ad is shown again only if the ads were not removed.
	public void enabledAdTemporary(boolean enabled) {
		activity.getPurchaseObserver().enabledAdTemporary(enabled);
	}
}
