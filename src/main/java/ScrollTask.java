/*
 * Animates a horizontal strip of equal-width frames at one spot on a canvas. When run on a Timer,
 * it repaints just that rectangle and flushes the repaint. drawFrame, called from a paint method,
 * draws the current frame and steps to the next one. Without an image the view size is zero, so
 * both do nothing until setImage is called.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollTask extends TimerTask {

    public ScrollTask(Canvas canvas, Image image, int frames) {
        if (image == null || canvas == null || frames < 2)
            throw new IllegalArgumentException();

        this.canvas = canvas;
        this.frames = frames;
        setImage(image);
    }

    public ScrollTask(Canvas canvas, int frames) {
        if (canvas == null || frames < 2)
            throw new IllegalArgumentException();

        this.canvas = canvas;
        this.frames = frames;
    }

    public void setImage(Image image) {
        if (image == null)
            throw new IllegalArgumentException();

        this.image = image;
        viewHeight = image.getHeight();
        // A 120-pixel-wide image with 4 frames gives 30-pixel frames.
        viewWidth = image.getWidth() / frames;
    }

    public void repaintArea(boolean canvasRefresh) {
        if (canvasRefresh && canvas != null && canvas.isShown()) {
            canvas.repaint(this.x, this.y, this.viewWidth, this.viewHeight);
            canvas.serviceRepaints();
        }
    }

    public void drawFrame(Graphics graphics) {
        if (this.viewWidth == 0 || this.viewHeight == 0)
            return;

        // Saves the caller's clip so it can be restored after drawing.
        int viewX = graphics.getClipX();
        int viewY = graphics.getClipY();
        int width = graphics.getClipWidth();
        int height = graphics.getClipHeight();

        graphics.setClip(x, y, viewWidth, viewHeight);
        // Shifts the strip left by one frame width per index: frame 2 of 30-pixel frames draws at
        // x minus 60. The index advances on every call, not on every tick.
        if (image != null)
            graphics.drawImage(image, x - viewWidth * frame++, y, Graphics.TOP | Graphics.LEFT);

        if (frame == frames)
            frame = 0;

        graphics.setClip(viewX, viewY, width, height);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void run() {
        if (this.viewWidth == 0 || this.viewHeight == 0)
            return;

        repaintArea(true);
    }

    private final Canvas canvas;
    private Image image;
    private int frame;
    private final int frames;
    private int x;
    private int y;
    private int viewWidth;
    private int viewHeight;
}
