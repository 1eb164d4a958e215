package com.pelviza.jigsawpuzzles3;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.IntBuffer;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Runs the game with no window: the real natives, data files and preferences (in a test's own
 * folder), a GL20 stand-in for the renderer, and mocked graphics, input, audio and ad handler.
 * Coordinates of touches are the screen's, y down, as the input multiplexer passes them on.
 */
class GameHarness {

	static Graphics graphics;
	static Input input;
	static IActivityRequestHandler handler;

	static Preferences prefs(File dir) {
		return new Lwjgl3Preferences(new Lwjgl3FileHandle(new File(dir, "jigsawpuzzles"), FileType.Absolute));
	}

	static JigsawPuzzles3 start(File dir) {
		// Natives are loaded so that Pixmap really decodes the pictures and masks.
		GdxNativesLoader.load();
		Gdx.files = new Lwjgl3Files();
		// Shaders and programs get id 1 and report compile and link success, because libGDX's
		// SpriteBatch throws on a default shader that fails; other calls get Mockito defaults.
		Gdx.gl = Gdx.gl20 = mock(GL20.class, inv -> {
			String name = inv.getMethod().getName();
			if (name.equals("glCreateShader") || name.equals("glCreateProgram") || name.equals("glGenTexture"))
				return 1;
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int param = inv.getArgument(1);
				((IntBuffer)inv.getArgument(2)).put(0, param == GL20.GL_COMPILE_STATUS || param == GL20.GL_LINK_STATUS ? 1 : 0);
				return null;
			}
			return RETURNS_DEFAULTS.answer(inv);
		});
		graphics = mock(Graphics.class);
		when(graphics.getGL20()).thenReturn(Gdx.gl20);
		// Set before create(), which reads the size; the height must stay 480 for touch() to map
		// y.
		size(800, 480);
		Gdx.graphics = graphics;
		Gdx.audio = mock(Audio.class);
		// One mock per sound, so a test can verify calls on a given sound.
		when(Gdx.audio.newSound(any())).thenAnswer(inv -> mock(Sound.class));
		input = mock(Input.class);
		Gdx.input = input;
		Gdx.app = mock(Application.class);
		when(Gdx.app.getInput()).thenReturn(input);
		// Each call opens the file afresh, so prefs(dir) reads whatever the game has flushed.
		when(Gdx.app.getPreferences(anyString())).thenAnswer(inv -> prefs(dir));
		handler = mock(IActivityRequestHandler.class);
		JigsawPuzzles3 game = new JigsawPuzzles3(handler);
		game.create();
		return game;
	}

	/** A 3x3 game of picture 1, as the menu, a thumbnail and the first grid button start it. */
	static JigsawPuzzles3 startGame(File dir) {
		JigsawPuzzles3 game = start(dir);
		// (400, 165) is PLAY on the menu.
		click(game, 400, 165);
		playFirstPicture(game);
		return game;
	}

	/** From the pictures, a click on the first one and on the 3x3 button, and the 0.1 s until the game shows. */
	static void playFirstPicture(JigsawPuzzles3 game) {
		click(game, 184, 72);
		click(game, 128, 120);
		frame(game, 0.1f);
	}

	static void size(int width, int height) {
		when(graphics.getWidth()).thenReturn(width);
		when(graphics.getHeight()).thenReturn(height);
	}

	static void click(JigsawPuzzles3 game, int x, int y) {
		game.touchDown(x, y, 0, 0);
		game.touchUp(x, y, 0, 0);
	}

	static void frame(JigsawPuzzles3 game, float dt) {
		when(graphics.getDeltaTime()).thenReturn(dt);
		game.render();
	}

	/** Sets the touch state that render() reads, at a point of the board (y up). */
	static void touch(float x, float y, boolean touched, boolean justTouched) {
		when(input.getX()).thenReturn((int)x);
		// The board is y up and 480 high; Input is y down.
		when(input.getY()).thenReturn(480 - (int)y);
		when(input.isTouched()).thenReturn(touched);
		when(input.justTouched()).thenReturn(justTouched);
	}

	/** Presses on the middle of a piece. */
	static void press(JigsawPuzzles3 game, GameObject piece) {
		touch(piece.part.getX() + piece.part.getWidth() / 2, piece.part.getY() + piece.part.getHeight() / 2, true, true);
		frame(game, 0);
	}

	/** Presses on the middle of a piece, and moves and releases the pointer so that it lands at (x, y). */
	static void drag(JigsawPuzzles3 game, GameObject piece, float x, float y) {
		// The first frame takes the piece, the second moves it, and the third releases it. The
		// extra half pixel offsets the int truncation in touch().
		press(game, piece);
		// the held piece is lifted by 4 px and put down by as much
		touch(x + piece.shiftX + 4.5f, y + piece.shiftY + 4.5f, true, false);
		frame(game, 0);
		touch(x + piece.shiftX + 4.5f, y + piece.shiftY + 4.5f, false, false);
		frame(game, 0);
	}

	/** Drags each piece onto its slot, the topmost loose one first. */
	static void placeAll(JigsawPuzzles3 game) {
		// One pass per piece: as long as every drag snaps, lastLoose finds a new piece each time
		// and never returns null.
		for (int i = 0; i < game.masPuz.size; i++) {
			GameObject piece = lastLoose(game);
			drag(game, piece, piece.xInit, piece.yInit);
		}
	}

	/** The topmost loose piece, the one a press on it takes. */
	static GameObject lastLoose(JigsawPuzzles3 game) {
		// The end of masPuz is drawn on top, since a taken piece moves there.
		for (int i = game.masPuz.size - 1; i >= 0; i--)
			if (game.masPuz.get(i).state == 0)
				return game.masPuz.get(i);
		return null;
	}

	static Array<String> texts(Group grp) {
		Array<String> texts = new Array<String>();
		// Only Label texts are kept, in child order; images and buttons are skipped.
		for (int i = 0; i < grp.getChildren().size; i++)
			if (grp.getChildren().get(i) instanceof Label)
				texts.add(((Label)grp.getChildren().get(i)).getText().toString());
		return texts;
	}

}
