/*
 * Declares two no-argument callbacks, onComplete and onNext, for listeners to implement.
 */
package com.valtato.wdhaimianpuzzle.game;

public interface PanelListener {

	 void onComplete();

	 void onNext();

}
