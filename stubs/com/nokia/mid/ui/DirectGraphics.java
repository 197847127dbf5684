/*
 * Stand-in for Nokia's UI API, which no registry serves: the drawing the game asks of it,
 * an image drawn as it is or mirrored.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
