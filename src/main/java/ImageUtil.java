/*
 * Static image helpers: two methods draw a width by height window of an image at x, y by clipping
 * and offsetting it, and loadImage returns null when the resource fails to load.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageUtil {

    public static void drawImageClipped(Graphics graphics, int x, int y,
            Image image, int imgX, int imgY, int width, int height) {

        graphics.setClip(x, y, width, height);
        // Offsets the image so that its pixel (imgX, imgY) lands at (x, y); imgX 30 draws the
        // image at x minus 30. The clip stays set to this rectangle after return.
        graphics.drawImage(image, x - imgX, y - imgY, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageDirect(Graphics graphics, DirectGraphics directGraphics, int x, int y, 
            Image image, int imgX, int imgY, int width, int height, int transform) {
        graphics.setClip(x, y, width, height);
        directGraphics.drawImage(image, x - imgX, y - imgY, Graphics.TOP | Graphics.LEFT, transform);
    }

    public static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

}
