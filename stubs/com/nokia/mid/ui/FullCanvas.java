package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a plain MIDP
 * Canvas that turns full-screen mode on, so the game gets the whole display.
 */
public abstract class FullCanvas extends Canvas
{
	/**
	 * Unlike Nokia's, addCommand here doesn't throw.
	 */
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
