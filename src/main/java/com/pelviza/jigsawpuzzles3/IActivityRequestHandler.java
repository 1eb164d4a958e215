package com.pelviza.jigsawpuzzles3;

/**
 * What the game asks of the platform that hosts it: the ad banner and the interstitial.
 */
public interface IActivityRequestHandler {

	/**
	 * The game passes false on leaving the menu and true on coming back to it.
	 */
	public void showAds(boolean show);

	public void showInter();

}
