// Stand-in for the ad service, which the desktop does not have: it only logs each request and
// shows nothing.
package com.pelviza.jigsawpuzzles3.desktop;

import com.badlogic.gdx.Gdx;
import com.pelviza.jigsawpuzzles3.IActivityRequestHandler;

public class DesktopAdHandler implements IActivityRequestHandler {

	@Override
	public void showAds(boolean show) {
		Gdx.app.log("Ads", "showAds " + show);
	}

	@Override
	public void showInter() {
		Gdx.app.log("Ads", "showInter");
	}

}
