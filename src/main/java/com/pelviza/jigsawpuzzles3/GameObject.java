package com.pelviza.jigsawpuzzles3;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import net.dermetfan.gdx.scenes.scene2d.ui.JigsawPuzzle;

/**
 * One thing on a screen: a puzzle piece, a picture thumbnail, a grid button or a score row.
 */
public class GameObject {

	/**
	 * state is 0 while a piece is loose and 1 once CheckPos has snapped it to its slot at (xInit,
	 * yInit).
	 */
	int id, score, state, left, right, top, bottom;
	float x, y, width, height, size, widthFull, heightFull, xInit, yInit, xCenter, yCenter, shiftX, shiftY, scale;
	boolean move, selected;
	String name, textPlace, textUser, textScores, textTime;
	Image img;
	TextureRegion rect;
	Pixmap pixmap;
	Texture tex;
	JigsawPuzzle.Piece part;
	PolygonRegion polyReg;
	PolygonSprite polySpr;

}
