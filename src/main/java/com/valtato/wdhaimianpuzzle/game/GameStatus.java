package com.valtato.wdhaimianpuzzle.game;

/**
 * The state of a puzzle: wallpaper is a completed puzzle showing the whole picture.
 */
public enum GameStatus {
	/**
	 * Tests expect a solved board to end in wallpaper, not completed.
	 */
	beforeStart, started, completed, wallpaper
}
