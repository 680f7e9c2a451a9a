/*
 * Stand-in for a handset maker's Canvas class, which no registry serves. It is not the maker's
 * class: it only hands each key press to keyPressee(int), the one key handler its subclasses,
 * 001's SplashCanvas and MainCanvas, have.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {

	protected void keyPressed(int keyCode) {
		keyPressee(keyCode);
	}

	public abstract void keyPressee(int keyCode);
}
