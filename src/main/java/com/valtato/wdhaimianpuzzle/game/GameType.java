package com.valtato.wdhaimianpuzzle.game;

/**
 * The grid of a puzzle: x3 cuts the picture in 3x3 pieces ... x6 in 6x6.
 */
public enum GameType {
	x3(3), x4(4), x5(5), x6(6);

	private final int mQuantity;

	private GameType(int quantity) {
		mQuantity = quantity;
	}

	public int getOrdinal() {
		return ordinal();
	}

	/**
	 * @return the number of pieces in a row and in a column
	 */
	public int getQuantity() {
		return mQuantity;
	}
}
