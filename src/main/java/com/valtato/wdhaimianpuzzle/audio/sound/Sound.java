package com.valtato.wdhaimianpuzzle.audio.sound;

/**
 * The sounds of the game, each played from the raw resource of its name.
 */
public enum Sound {
	pressbutton, switchpuzzle, levelcompleted, startpuzzle
}
