/*
 * Runs the start screen as a small state machine: state 0 plays the intro, 1 is the six-item main
 * menu, and 2 is the sound on/off choice. A Timer started in the constructor calls advanceIntro
 * through CanvasRefreshTask one second after creation and then every two seconds, each call
 * stepping the intro picture. reset cancels the timer once the intro ends or the game exits.
 * keyPressed moves between states and starts the chosen action on MammothMidlet, and paint draws
 * the current state from images loaded up front.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

final class MenuCanvas extends FullCanvas {

    public MenuCanvas(MammothMidlet game) {
        this.game = game;
        this.logoImage = ImageUtil.loadImage("/menu/logo_0.png");

        // Scheduled before the remaining images load; the task calls advanceIntro only while this
        // canvas is shown.
        timer.schedule(new CanvasRefreshTask(this), 1000, 2000);

        introImages[0] = ImageUtil.loadImage("/menu/logo_1.png");
        introImages[1] = ImageUtil.loadImage("/menu/logo_2.png");
        introImages[2] = ImageUtil.loadImage("/menu/title.png");

        menuImage = ImageUtil.loadImage("/menu/menu.png");
        barImage = ImageUtil.loadImage("/menu/bar.png");
        soundImage = ImageUtil.loadImage("/menu/sound.png");
        rectImage = ImageUtil.loadImage("/menu/rect.png");
    }

    public void advanceIntro() {
        ++introStep;

        // Stops the timer once the last intro image is reached, or at its next tick after a key
        // skipped the intro and pushed the counter past introImages.length.
        if (introStep >= introImages.length)
            reset();

        repaint();
    }

    public void paint(Graphics g) {
        if (state == 0) {
            // introStep 0 shows the logo, and steps 1 to 3 show introImages[introStep - 1], so the
            // title stays on screen once the step reaches 3.
            if (introStep > 0) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(introImages[introStep - 1], getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            } else 
                g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

            // The prompt disappears once the last intro picture is reached.
            if (introStep < introImages.length) {
                g.setColor(0x04044E);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("按任意键进入", getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else if (state == 1) {
             // main menu
            g.drawImage(introImages[2], 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(menuImage, getWidth() / 2, getHeight() / 3, Graphics.TOP | Graphics.HCENTER);
            // The highlight bar moves 17 pixels per item: selection 2 puts it at y 112.
            g.drawImage(barImage, 50, 78 + 17 * selection, Graphics.TOP | Graphics.LEFT);
        } else if (state == 2) {
            g.drawImage(introImages[2], 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(soundImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            // Selection 1 is sound on and 2 is sound off, putting the box at x 81 or 122.
            g.drawImage(rectImage, 40 + 41 * selection, 108, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void keyPressed(int keyCode) {
        if (state > 0) {
            switch (keyCode) {
                // Codes -6, -5 and NUM5 confirm the current choice.
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    if (state == 1) {
                        switch (selection) {
                            case 0: // new game
                                game.startGame(true);
                                break;
                            case 1: // continue game
                                try {
                                    // Continues only when record 1 exists; a missing record raises
                                    // a RecordStoreException, which is caught, so the menu stays.
                                    if (game.getRecordStore().getRecord(1) != null)
                                        game.startGame(false);
                                } catch (RecordStoreException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 2:
                                game.showHelp();
                                break;
                            case 3:
                                state = 2;
                                // Opens the sound screen with the box on the current setting.
                                selection = MammothMidlet.soundEnabled ? 1 : 2;
                                break;
                            case 4:
                                Display.getDisplay(game).setCurrent(new InventoryCanvas(game));
                                break;
                            case 5:
                                // Stops the timer before exiting so that its thread does not keep
                                // running.
                                reset();
                                game.exitGame();
                                break;
                        }
                    } else if (state == 2) {
                        // Confirming stores the choice, while -7 leaves the sound screen without
                        // changing it.
                        MammothMidlet.soundEnabled = selection == 1;
                        state = 1;
                        selection = 0;
                    }

                    break;

                case -2:
                case Canvas.KEY_NUM8:
                    // Down wraps from the last item, 5, to 0; up, below, wraps from 0 to 5.
                    if (state == 1)
                        selection = (selection == 5) ? 0 : selection + 1;
                    break;

                case -1:
                case Canvas.KEY_NUM2:
                    if (state == 1)
                        selection = (selection == 0) ? 5 : selection - 1;
                    break;

                case -4:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                case -3:
                    if (state == 2)
                        selection = (selection == 1) ? 2 : 1;
                    break;

                case -7:
                    if (state == 2)
                        state = 1;
                    break;

            }

            repaint();
        } else {
            // Any key in the intro jumps straight to the menu. introStep ends at 4, past the last
            // picture, so the next timer tick stops the timer.
            introStep = introImages.length;
            state = 1;

            ++introStep;
            repaint();
        }
    }

    private void reset() {
        // Stops the intro timer if it still runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private final MammothMidlet game;
    private Timer timer = new Timer();
    private int introStep;
    private Image logoImage;
    private Image[] introImages = new Image[3];
    private Image menuImage;
    private Image barImage;
    private Image soundImage;
    private Image rectImage;

    /**
     * 0 is the intro, 1 the main menu, 2 the sound setting.
     */
    private int state;
    /**
     * Menu item 0 to 5 in state 1, and 1 or 2 in state 2.
     */
    private int selection;
}
