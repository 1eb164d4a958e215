/*
 * Plays the game through its screens the way a player would, with clicks in screen coordinates and
 * frames of chosen length from the harness, and checks each job end to end: menu navigation,
 * picture and grid choice, cutting, snapping, winning, the board buttons, shapes, the scores
 * table, info, the back key, zoom and pan, the clock and ad requests. Each test starts its game
 * over its own temporary folder, so preferences one test writes are not read by another.
 */
package com.pelviza.jigsawpuzzles3;

import static com.pelviza.jigsawpuzzles3.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/** One test a job of the game, each going through the game as the launcher joins it. */
class JobsTest {

	/**
	 * JUnit makes a new empty folder for each test, and the harness keeps the preferences file in
	 * it.
	 */
	@TempDir
	File dir;

	@Test
	void startShowsTheMenu() {
		JigsawPuzzles3 game = start(dir);
		frame(game, 0.016f);
		assertEquals("menu", game.status);
		assertTrue(game.grpGame.getChildren().first() instanceof Image);
		// These four labels are the menu buttons, and the corner button must be found by its actor
		// name.
		assertEquals("[PLAY, SELECT, SCORES, INFO]", texts(game.grpGame).toString());
		assertNotNull(game.grpGame.findActor("bMenu3"));
	}

	@Test
	void menuButtonsOpenTheirScreensAndTheCornerButtonReturns() {
		JigsawPuzzles3 game = start(dir);
		// A click at y = 165 + 50 * i, that is 165, 215, 265 and 315, is expected to open these
		// screens in this order.
		String[] screens = {"pics", "shape", "scores", "info"};
		for (int i = 0; i < 4; i++) {
			click(game, 400, 165 + 50 * i);
			assertEquals(screens[i], game.status);
			// The corner button at (772, 28) leads back to the menu from every one of these
			// screens.
			click(game, 772, 28);
			assertEquals("menu", game.status);
		}
	}

	@Test
	void aThumbnailOpensTheGridSizesForItsPicture() {
		JigsawPuzzles3 game = start(dir);
		click(game, 400, 165);
		// The thumbnail 9 steps right and 7 steps down on the 48 px grid is expected to be picture
		// 80, after which masPic holds the 20 grid-size buttons.
		click(game, 184 + 48 * 9, 72 + 48 * 7);
		assertEquals("parts", game.status);
		assertEquals(80, game.idPic);
		assertEquals(20, game.masPic.size);
	}

	@Test
	void aGridSizeCutsThePictureIntoMaskedPieces() {
		JigsawPuzzles3 game = start(dir);
		click(game, 400, 165);
		click(game, 184, 72);
		// The button four steps right and three down, on 136 by 80 px steps, should give a 22 by
		// 22 grid, so 22 * 22 = 484 pieces.
		click(game, 128 + 136 * 4, 120 + 80 * 3);
		assertTrue(game.lblCreate.isVisible());
		// Cutting takes 0.1 s: after the first 0.05 s the grid choice is still shown, after the
		// second the game is.
		frame(game, 0.05f);
		assertEquals("parts", game.status);
		frame(game, 0.05f);
		assertEquals("game", game.status);
		assertEquals(22, game.cols);
		assertEquals(484, game.masPuz.size);
		GameObject piece = game.masPuz.first();
		assertEquals(piece.xInit, piece.x);
		// the mask hides the margin and shows the picture's cell in the middle
		assertEquals(0, new Color(game.masPuz.get(23).pixmap.getPixel(0, 0)).a);
		Color middle = new Color(piece.pixmap.getPixel(piece.pixmap.getWidth() / 2, piece.pixmap.getHeight() / 2));
		// The first piece's middle should match the first cell's middle in the picture, within
		// 0.02 per channel.
		Color picture = new Color(new Pixmap(Gdx.files.internal("data/images/pics/animals/animals1.jpg")).getPixel(game.itemW / 2, game.itemH / 2));
		assertEquals(1, middle.a);
		assertEquals(picture.r, middle.r, 0.02f);
		assertEquals(picture.g, middle.g, 0.02f);
		assertEquals(picture.b, middle.b, 0.02f);

		// the next game releases this one's pieces, masks and picture
		int textures = Texture.getNumManagedTextures();
		game.keyDown(Input.Keys.ESCAPE);
		click(game, 400, 165);
		playFirstPicture(game);
		assertTrue(piece.pixmap.isDisposed());
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	void aPieceDroppedNearItsSlotSnapsAndOneDroppedElsewhereStaysLoose() {
		JigsawPuzzles3 game = startGame(dir);
		// Waiting out the 3 s preview, during which pieces can't be taken.
		frame(game, 3);
		GameObject piece = lastLoose(game);
		drag(game, piece, piece.xInit + 200, piece.yInit - 100);
		assertEquals(0, piece.state);
		// The 1.5 px tolerance covers the int rounding that the harness applies to touch
		// coordinates.
		assertEquals(piece.xInit + 200, piece.x, 1.5f);
		assertFalse(game.move);
		// An offset of 10 px in each direction lies within a quarter of the piece, so it snaps to
		// the slot.
		drag(game, piece, piece.xInit + 10, piece.yInit - 10);
		assertEquals(1, piece.state);
		assertEquals(piece.xInit, piece.x);
		assertEquals(piece.yInit, piece.y);
		// A placed piece can no longer be picked up.
		press(game, piece);
		assertFalse(piece.move);
	}

	@Test
	void placingTheLastPieceScoresAndShowsTheSplash() {
		JigsawPuzzles3 game = startGame(dir);
		frame(game, 3);
		placeAll(game);
		// the 3 s of the preview
		assertEquals(3 * (10000 - 3), game.score);
		assertEquals(game.score, game.masScores.first().score);
		assertEquals(game.score, prefs(dir).getInteger("scores1"));
		// The splash comes between 0.5 s and 1 s after the last piece.
		frame(game, 0.5f);
		assertEquals(0, game.grpSplash.getChildren().size);
		frame(game, 0.5f);
		assertTrue(texts(game.grpSplash).contains("WELL DONE!", false));
		assertTrue(texts(game.grpSplash).contains("Score: 29991", false));
		assertTrue(texts(game.grpSplash).contains("00:00:03", false));
		click(game, 400, 304);
		assertEquals("pics", game.status);
		playFirstPicture(game);
		// Starting the next game resets the score.
		assertEquals(0, game.score);
	}

	@Test
	void arrangeButtonsMoveOnlyTheLoosePieces() {
		JigsawPuzzles3 game = startGame(dir);
		frame(game, 3);
		GameObject placed = lastLoose(game);
		drag(game, placed, placed.xInit, placed.yInit);
		// The three arrange buttons at x 772 each have to move every loose piece, while the placed
		// one stays on its slot.
		for (int y : new int[] {336, 272, 208}) {
			float[] before = new float[9];
			for (int i = 0; i < 9; i++)
				before[i] = game.masPuz.get(i).x + game.masPuz.get(i).y;
			click(game, 772, y);
			for (int i = 0; i < 9; i++) {
				GameObject piece = game.masPuz.get(i);
				if (piece == placed)
					assertEquals(before[i], piece.x + piece.y);
				else
					assertNotEquals(before[i], piece.x + piece.y);
			}
		}
		assertEquals(placed.xInit, placed.x);
	}

	@Test
	void hintPauseAndSoundButtons() {
		JigsawPuzzles3 game = startGame(dir);
		frame(game, 3);
		// (772, 144) toggles the hint picture, (80, 28) the sound and (28, 28) the pause.
		click(game, 772, 144);
		assertTrue(game.imgBGPuzzle.isVisible());
		click(game, 772, 144);
		assertFalse(game.imgBGPuzzle.isVisible());

		click(game, 80, 28);
		assertFalse(game.soundPlay);
		GameObject piece = lastLoose(game);
		drag(game, piece, piece.xInit + 200, piece.yInit);
		// With sound off, taking a piece must not play its sound.
		verify(game.SoundTake, never()).play();
		click(game, 80, 28);
		assertTrue(game.soundPlay);

		click(game, 28, 28);
		assertTrue(game.paused);
		String time = game.GameTime;
		// While paused, 2 s of frames leave the clock unchanged and presses take no piece.
		frame(game, 2);
		assertEquals(time, game.GameTime);
		press(game, piece);
		assertFalse(game.move);
		click(game, 28, 28);
		assertFalse(game.paused);
	}

	@Test
	void aChosenShapeIsStoredAndCutsTheNextPuzzle() {
		JigsawPuzzles3 game = start(dir);
		// Shape 3 is the default when nothing is stored.
		assertEquals(3, game.shape);
		click(game, 400, 215);
		// Choosing a shape stores it and goes on to the pictures.
		click(game, 288, 240);
		assertEquals("pics", game.status);
		assertEquals(1, prefs(dir).getInteger("shape"));
		// A new game over the same folder reads the stored shape, and that sets the scale and the
		// mask size.
		game = startGame(dir);
		assertEquals(1, game.shape);
		assertEquals(1.52f, game.scale);
		assertEquals(152, game.texMask.getWidth());
	}

	@Test
	void scoresShowTheStoredTable() {
		Preferences prefs = prefs(dir);
		prefs.putInteger("scores1", 29991);
		prefs.putString("time1", "00:00:03");
		prefs.flush();
		JigsawPuzzles3 game = start(dir);
		click(game, 400, 265);
		assertTrue(texts(game.grpGame).toString().startsWith("[1., Player, 29991, 00:00:03, 2., Player, 0, 00:00:00, 3."));
		// Ten rows of four labels each; the unstored rows show Player, 0 and 00:00:00.
		assertEquals(40, texts(game.grpGame).size);
	}

	@Test
	void infoShowsHelpAndCredits() {
		JigsawPuzzles3 game = start(dir);
		click(game, 400, 315);
		// Two help lines followed by two credit lines.
		assertEquals("[Play a classic Jigsaw Puzzle game., Combine pieces into one picture., Ivan Petrov (c) 2014, www.puzzlestudio.example]", texts(game.grpGame).toString());
	}

	@Test
	void backKeyReturnsToTheMenu() {
		JigsawPuzzles3 game = startGame(dir);
		// BACK and ESCAPE both lead to the menu, from a game as well as from the info screen.
		game.keyDown(Input.Keys.BACK);
		assertEquals("menu", game.status);
		click(game, 400, 315);
		game.keyDown(Input.Keys.ESCAPE);
		assertEquals("menu", game.status);

		// back while the win splash is pending leaves no splash for the next game
		click(game, 400, 165);
		playFirstPicture(game);
		frame(game, 3);
		placeAll(game);
		// Leaving right after the last piece is placed, before the splash shows.
		game.keyDown(Input.Keys.BACK);
		click(game, 400, 165);
		playFirstPicture(game);
		frame(game, 3);
		// The pending splash must neither appear in the next game nor block the hint button.
		assertEquals(0, game.grpSplash.getChildren().size);
		click(game, 772, 144);
		assertTrue(game.imgBGPuzzle.isVisible());
	}

	@Test
	void pinchZoomsAndDraggingTheBoardPansTheGameOnly() {
		JigsawPuzzles3 game = start(dir);
		// On the menu, zoom and pan change nothing.
		game.zoom(100, 200);
		game.pan(0, 0, 10, 10);
		assertEquals(1, game.zoom);
		assertEquals(400, game.cam.position.x);

		game = startGame(dir);
		frame(game, 3);
		GameObject piece = lastLoose(game);
		press(game, piece);
		assertTrue(piece.move);
		// While a piece is held, a pan drags the piece and leaves the camera alone.
		game.pan(0, 0, 10, 5);
		assertEquals(400, game.cam.position.x);
		touch(0, 0, false, false);
		frame(game, 0);

		// Zooming is clamped: pinching out many times stops near 3, pinching in stops near 0.5,
		// and the camera zoom is the reciprocal.
		for (int i = 0; i < 100; i++)
			game.zoom(100, 200);
		assertTrue(game.zoom > 2.9f && game.zoom < 3.1f);
		assertEquals(1 / game.zoom, game.cam.zoom);
		for (int i = 0; i < 200; i++)
			game.zoom(200, 100);
		assertTrue(game.zoom > 0.48f && game.zoom < 0.52f);
		game.pan(0, 0, 10, 5);
		// A pan is divided by the zoom: at 0.5, (10, 5) moves the camera to 400 - 20 = 380 and 240
		// + 10 = 250.
		assertEquals(400 - 10 / game.zoom, game.cam.position.x, 0.01f);
		assertEquals(240 + 5 / game.zoom, game.cam.position.y, 0.01f);
	}

	@Test
	void theClockShowsTheTimePlayed() {
		JigsawPuzzles3 game = startGame(dir);
		// 131 frames of 0.5 s make 65.5 s, which shows as 00:01:05, because the half second is not
		// counted yet.
		for (int i = 0; i < 131; i++)
			frame(game, 0.5f);
		assertEquals("00:01:05", game.lblTime.getText().toString());
	}

	@Test
	void theGameAsksItsHandlerForAds() {
		JigsawPuzzles3 game = start(dir);
		click(game, 400, 165);
		// Leaving the menu hides the banner, returning shows it, and a win asks for an
		// interstitial.
		verify(handler).showAds(false);
		click(game, 772, 28);
		verify(handler).showAds(true);
		game.EndGame("win");
		verify(handler).showInter();
	}

}
