/*
 * Shows whether a task succeeded over a tiled background. On any key it either opens the
 * name-entry form for the ranking or returns to the intro.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TaskResultCanvas extends FullCanvas {

    public TaskResultCanvas(boolean success, MammothMidlet game) {
        this.success = success;
        this.game = game;
        this.backgroundImage = ImageUtil.loadImage("/menu/15-8.png");
    }

    protected void paint(Graphics graphics) {
        // Same 12 by 26 tiling of 15 by 8 pixel tiles as in InventoryCanvas.
        for (int i = 0; i < 12; ++ i) {
            for (int j = 0; j < 26; ++ j)
                graphics.drawImage(backgroundImage, i * 15, j * 8, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        graphics.setColor(0x000000);

        if (success)
            graphics.drawString("任务完成", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
        else 
            graphics.drawString("任务失败", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);

        // Draws the same text again one pixel higher in a second colour over the black copy,
        // giving a shadow.
        graphics.setColor(0xD75129);

        if (success)
            graphics.drawString("任务完成", getWidth() / 2, getHeight() / 2 - 1, Graphics.BASELINE | Graphics.HCENTER);
        else
            graphics.drawString("任务失败", getWidth() / 2, getHeight() / 2 - 1, Graphics.BASELINE | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode) {
        // Passes no return canvas because mode 6 never shows one; a failure, or a result that does
        // not qualify, goes back to the intro.
        if (success && game.canEnterRanking())
            Display.getDisplay(game).setCurrent(new ActionForm(game, null, 6));
        else
            game.showIntro();
    }

    private final boolean success;
    private final MammothMidlet game;
    private final Image backgroundImage;
}
