/*
 * Starts the game in an 800 by 480 desktop window through the LWJGL3 backend, passing it a desktop
 * handler for its ad requests.
 */
package com.pelviza.jigsawpuzzles3.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pelviza.jigsawpuzzles3.JigsawPuzzles3;

public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("JigsawPuzzles3");
		config.setWindowedMode(800, 480);
		new Lwjgl3Application(new JigsawPuzzles3(new DesktopAdHandler()), config);
	}

}
