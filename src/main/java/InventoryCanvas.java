/*
 * Shows a stored ranking table. The constructor starts ImageLoaderThread to load the background
 * and icons in parallel, then reads the entries from the game's record store. Until that thread
 * sets loaded, paint shows only a waiting message; afterwards it tiles the background and lists
 * each entry's name, score, health and title. Any key returns to the intro.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class InventoryCanvas extends FullCanvas {

    public InventoryCanvas(MammothMidlet game) {
        this.game = game;
        RecordStore rs = game.getRecordStore();

        new ImageLoaderThread(this).start();

        try {
            // Byte 4 of record 2 holds the entry count; when it is zero the arrays stay null and
            // paint's loop draws nothing.
            count = rs.getRecord(2)[4];
            if (count == 0)
                return;

            // Record 3 holds count entries, each a UTF name followed by three ints, read in that
            // order.
            ByteArrayInputStream buffer = new ByteArrayInputStream(rs.getRecord(3));
            DataInputStream in = new DataInputStream(buffer);

            names = new String[count];
            scores = new int[count];
            healths = new int[count];
            reputations = new int[count];

            for (int i = 0; i < count; ++ i) {
                names[i] = in.readUTF();
                scores[i] = in.readInt();
                healths[i] = in.readInt();
                reputations[i] = in.readInt();
            }

            buffer.close();
            in.close();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics graphics) {
        if (!loaded) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xFFFFFF);
            graphics.drawString("读取中请稍等...", getWidth()/2, getHeight()/2, Graphics.BASELINE | Graphics.HCENTER);
            return;
        }

        // 12 columns of 15 pixels by 26 rows of 8 pixels cover a 180 by 208 area.
        for (int i = 0; i < 12; ++ i) {
            for (int j = 0; j < 26; ++ j)
                graphics.drawImage(tileImage, i * 15, j * 8, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(leftIcon, 88, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(rightIcon, 88, 35, Graphics.TOP | Graphics.HCENTER);

        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0x0000FF);

        // Rows are 20 pixels apart, starting at y 55. The score and health columns
        // are right-aligned.
        for (int i = 0; i < count; ++ i) {
            graphics.drawString(names[i], 15, 55 + i * 20, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(Integer.toString(scores[i]), 85, 55 + i * 20, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString(Integer.toString(healths[i]), 112, 55 + i * 20, Graphics.TOP | Graphics.RIGHT);
            // Reputation is shown as a title string obtained from MammothMidlet.
            graphics.drawString(MammothMidlet.getRankTitle(reputations[i]), 130, 55 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Any key leaves, even while the images are still loading.
     */
    protected void keyPressed(int keyCode) {
        game.showIntro();
    }

    private final MammothMidlet game;
    private String[] names;
    private int[] scores;
    private int[] healths;
    private int[] reputations;
    private int count;
    /**
     * Package-visible so that ImageLoaderThread can set the images and the loaded flag.
     */
    Image tileImage;
    Image leftIcon;
    Image rightIcon;
    boolean loaded;
}
