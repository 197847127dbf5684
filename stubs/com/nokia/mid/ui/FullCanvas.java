/*
 * Stand-in for Nokia's UI API, which no registry serves: a Canvas shown full screen through
 * MIDP 2.0. The key codes are the raw ones the game's canvases handle for the same keys, as
 * MicroEmulator's default device sends them.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    public static final int KEY_SOFTKEY1 = -6;

    public static final int KEY_SOFTKEY2 = -7;

    public static final int KEY_SOFTKEY3 = -5;

    public static final int KEY_UP_ARROW = -1;

    public static final int KEY_DOWN_ARROW = -2;

    public static final int KEY_LEFT_ARROW = -3;

    public static final int KEY_RIGHT_ARROW = -4;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
