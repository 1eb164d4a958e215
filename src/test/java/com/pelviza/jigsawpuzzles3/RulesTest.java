/*
 * Sets the game's fields directly and calls its methods to check the rules under the jobs: the
 * snapping distance and the solved test, the zero score for a long solve, where a score enters the
 * top ten, which piece a press takes, how picture ids map to files, the clock's carries, the
 * preview, and click mapping after a resize.
 */
package com.pelviza.jigsawpuzzles3;

import static com.pelviza.jigsawpuzzles3.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

/** The rules that the jobs rest on. */
class RulesTest {

	@TempDir
	File dir;

	@Test
	void checkPosSnapsWithinAQuarterOfThePieceAndCheckSolvedNeedsEveryPiece() {
		JigsawPuzzles3 game = startGame(dir);
		GameObject near = game.masPuz.get(4), farX = game.masPuz.get(5), farY = game.masPuz.get(6);
		// The near piece is 1 px inside a quarter of its size on both axes, while farX and farY
		// are 1 px beyond it on one axis each.
		near.x = near.xInit + near.width / 4 - 1;
		near.y = near.yInit - near.height / 4 + 1;
		farX.x = farX.xInit - farX.width / 4 - 1;
		farY.y = farY.yInit + farY.height / 4 + 1;
		assertTrue(game.CheckPos(4));
		assertEquals(1, near.state);
		assertEquals(near.xInit, near.x);
		assertEquals(near.yInit, near.y);
		assertFalse(game.CheckPos(5));
		assertFalse(game.CheckPos(6));
		assertEquals(0, farY.state);
		assertEquals(farX.xInit - farX.width / 4 - 1, farX.x);
		farX.x = farX.xInit;
		// Every piece but 6 is placed, so the solved check needs all nine.
		for (int i = 0; i < 9; i++)
			if (i != 6)
				game.CheckPos(i);
		assertFalse(game.CheckSolved());
		farY.y = farY.yInit;
		game.CheckPos(6);
		assertTrue(game.CheckSolved());
	}

	@Test
	void aSolveAfter10000SecondsScoresZeroAndAddsNoEntry() {
		JigsawPuzzles3 game = startGame(dir);
		frame(game, 3);
		// 3 h plus the 3 s of the preview is 10803 s, which is past 10000, so the score is 0, and
		// the win stores no entry.
		game.countHour = 3;
		placeAll(game);
		assertTrue(game.splash);
		assertEquals(0, game.score);
		assertEquals(0, game.masScores.first().score);
		assertEquals(10, game.masScores.size);
		assertEquals("00:00:00", prefs(dir).getString("time1"));
	}

	@Test
	void saveScoresInsertsAboveTheFirstEqualScoreKeepsTenAndLoadScoresReadsItBack() {
		Preferences prefs = prefs(dir);
		// The stored scores are 1100 - 100 * i, that is 1000, 900, ..., 100.
		for (int i = 1; i <= 10; i++)
			prefs.putInteger("scores" + i, 1100 - 100 * i);
		prefs.flush();
		JigsawPuzzles3 game = start(dir);
		game.score = 900;
		game.GameTime = "00:02:00";
		// 900 goes in above the stored 900 at index 1; that one moves to index 2, and 100 drops
		// out, leaving 200 last.
		game.SaveScores();
		assertEquals(10, game.masScores.size);
		assertEquals("00:02:00", game.masScores.get(1).textTime);
		assertEquals("00:00:00", game.masScores.get(2).textTime);
		assertEquals(200, game.masScores.peek().score);
		// A new start reads the same table back from the preferences.
		game = start(dir);
		assertEquals(900, game.masScores.get(1).score);
		assertEquals("00:02:00", game.masScores.get(1).textTime);
		assertEquals(900, game.masScores.get(2).score);
		assertEquals(200, game.masScores.get(9).score);
	}

	@Test
	void aPressTakesTheTopmostLoosePieceAndKeepsIdsInStepWithPositions() {
		JigsawPuzzles3 game = startGame(dir);
		frame(game, 3);
		for (int i = 0; i < 9; i++)
			game.masPuz.get(i).x = -1000;
		GameObject below = game.masPuz.get(2), above = game.masPuz.get(5), placed = game.masPuz.get(7);
		// Pieces 2 and 5 are stacked at one spot, with placed piece 7 on top of them, and
		// everything else is moved off the board.
		below.x = above.x = placed.x = 300;
		below.y = above.y = placed.y = 200;
		placed.state = 1;
		frame(game, 0);
		touch(350, 250, true, true);
		frame(game, 0);
		// The press takes the loose piece highest in the list, skips the placed one, and moves it
		// to the end of the list and of the drawn group.
		assertTrue(above.move);
		assertFalse(below.move);
		assertSame(above, game.masPuz.peek());
		assertSame(above.part, game.grpParts.getChildren().peek());
		for (int i = 0; i < 9; i++)
			assertEquals(i, game.masPuz.get(i).id);
	}

	@Test
	void getPicMapsAnIdToItsCategoryAndNumber() {
		JigsawPuzzles3 game = start(dir);
		// Ten pictures per category: 10 is animals10, 11 is flowers1, and 80 is birds10.
		int[] ids = {1, 10, 11, 80};
		String[] files = {"animals/animals1", "animals/animals10", "flowers/flowers1", "birds/birds10"};
		for (int i = 0; i < ids.length; i++)
			assertEquals("data/images/pics/" + files[i] + ".jpg", ((FileTextureData)game.GetPic(ids[i]).getTextureData()).getFileHandle().path());
	}

	@Test
	void theClockRollsOverPadsAndCarriesTheRestOfASecond() {
		JigsawPuzzles3 game = start(dir);
		game.countSec = 59;
		game.countMin = 59;
		game.dt = 1;
		// One second carries 59:59 over to 01:00:00, and the hour stays put on the next tick.
		game.CountTime();
		assertEquals("01:00:00", game.GameTime);
		game.countMin = 5;
		game.countSec = 8;
		game.CountTime();
		assertEquals("01:05:09", game.GameTime);
		// Ticks of 0.6 s add up to 1.2 s, which counts one second and keeps 0.2; adding 0.8 then
		// completes another.
		game.dt = 0.6f;
		game.CountTime();
		game.CountTime();
		assertEquals(10, game.countSec);
		game.dt = 0.8f;
		game.CountTime();
		assertEquals(11, game.countSec);
	}

	@Test
	void thePreviewHoldsThePiecesForThreeSecondsThenScattersThem() {
		JigsawPuzzles3 game = startGame(dir);
		// Halfway through the 3 s preview, the pieces are still on their slots and can't be taken.
		frame(game, 2.5f);
		GameObject piece = lastLoose(game);
		press(game, piece);
		assertFalse(game.move);
		for (int i = 0; i < 9; i++)
			assertEquals(game.masPuz.get(i).xInit, game.masPuz.get(i).x);
		touch(0, 0, false, false);
		// At 3 s the preview ends and all nine pieces are scattered.
		frame(game, 0.5f);
		assertFalse(game.timerShowPic);
		int moved = 0;
		for (int i = 0; i < 9; i++)
			if (game.masPuz.get(i).x != game.masPuz.get(i).xInit)
				moved++;
		assertEquals(9, moved);
	}

	@Test
	void aResizedWindowStillTakesClicksWhereTheButtonsAreDrawn() {
		JigsawPuzzles3 game = start(dir);
		size(1200, 720);
		game.resize(1200, 720);
		// The 1.5 times larger window puts the first menu button at 1.5 * (400, 165) ≈ (600, 248).
		click(game, 600, 248);
		assertEquals("pics", game.status);
	}

}
