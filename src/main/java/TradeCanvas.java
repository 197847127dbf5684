import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas for the board: the map with the walking Mammoth, NPCs and die, plus the
 * finance panel, stage texts and market list. mode chooses what is drawn and how keys are handled.
 */
final class TradeCanvas
        extends FullCanvas {

    /**
     * Holds cash, health, days left and inventory; its Display shows the forms and the help alert.
     */
    private final MammothMidlet game;

    /** Flag that we use to see if all images are loaded. */
    boolean loaded;

    /** Random number generator. */
    private Random random = new Random();

    /** The positions of the NPCs. */
    private int[] npcIndices = new int[4];

    /** What's the position of the player on the map. */
    private int position;

    /** Which of the menu items is currently selected? */
    private int menuIndex;

    /** Which of the finance menu items is currently selected? */
    private int financeIndex;

    /** What's the state of the canvas? */
    private int mode;

    /** Which of the items in the market list is currently selected? */
    private int listIndex;

    /** The goods of the current market: goods index, price and amount. */
    private int[][] goodsTable;

    /** What's the contents of the player's inventory? */
    private Hashtable inventory;

    private Timer timer = new Timer();

    /** The map with the standard menu is displayed. */
    private final int MODE_IDLE = 0;

    /** The market list of the current district is displayed. */
    private final int MODE_MARKET = 1;

    /** The texts of the stages are displayed one after another. */
    final int MODE_STAGES = 2;

    /** The finance menu is displayed. */
    private final int MODE_FINANCE = 3;

    private final int MODE_DEBT = 4;

    private final int MODE_HEALTH = 5;

    private final int MODE_GOAL = 6;

    private final int MODE_TIME = 7;

    private final int MODE_STATS = 8;

    private final int MODE_MAX = 9;

    /** The road tiles the Mammoth walks along: x, y and the index of the
     * road image. */
    private short[][] stationCoords = new short[][] {
            { 132, 109, 5 },
            { 110, 120, 1 },
            {  88, 131, 1 },
            {  66, 142, 1 },
            {  44, 153, 1 },
            {  22, 164, 1 },
            {   0, 175, 7 },
            {  22, 186, 3 },
            {  44, 197, 3 },
            {  66, 208, 3 },
            {  88, 219, 3 },
            { 110, 230, 3 },
            { 132, 241, 4 },
            { 154, 230, 2 },
            { 176, 219, 2 },
            { 198, 208, 2 },
            { 220, 197, 9 },
            { 242, 208, 3 },
            { 264, 219, 3 },
            { 286, 230, 3 },
            { 308, 241, 3 },
            { 330, 252, 4 },
            { 352, 241, 2 },
            { 374, 230, 2 },
            { 396, 219, 2 },
            { 418, 208, 2 },
            { 440, 197, 2 },
            { 462, 186, 2 },
            { 484, 175, 2 },
            { 506, 164, 2 },
            { 528, 153, 6 },
            { 506, 142, 0 },
            { 484, 131, 0 },
            { 462, 120, 0 },
            { 440, 109, 0 },
            { 418, 98,  0 },
            { 396, 87,  0 },
            { 374, 76,  5 },
            { 352, 87,  1 },
            { 330, 98,  1 },
            { 308, 109, 1 },
            { 286, 120, 1 },
            { 264, 131, 1 },
            { 242, 142, 1 },
            { 220, 153, 8 },
            { 198, 142, 0 },
            { 176, 131, 0 },
            { 154, 120, 0 },
    };

    /** The positions of the street lights. */
    private int[][] lightCoords = new int[][] {
            {  14, 200 },
            { 100, 243 },
            { 277, 242 },
            { 364, 268 },
            { 447, 230 },
            { 525, 187 },
            { 545, 124 },
            { 473, 87  },
            { 402, 53  },
            { 291, 97  },
            {  95, 103 },
            {   8, 145 },
            {  70, 171 },
            { 148, 211 },
            { 217, 178 },
            { 292, 196 },
            { 399, 193 },
            { 487, 150 },
    };

    /** The positions of the buildings and the index of their images. */
    private int[][] mapLocations = new int[][] {
            {  0,  52, 1 },
            { 82,  49, 2 },
            { 178, 0,  5 },
            { 368, 46, 0 },
            {  0,  216, 7 },
            { 385, 240, 10 },
            { 84,  160, 0 },
            { 109, 136, 11 },
            { 313, 131, 0},
            { 391, 127, 9 },
            { 171, 89,  3 },
            { 194, 53,  4 },
            { 417, 36,  6},
            { 487, 71,  6 },
            { 539, 173, 3 },
            { 452, 199, 7},
            { 260, 258, 7 },
            { 245, 231, 3 },
            { 197, 237, 6 },
            { 263, 159, 6 },
            { 307, 151, 8 },
            { 335, 101, 7 },
            { 3,   220, 12 },
    };

    /** The images of the NPCs. */
    Image[] npcImages = new Image[4];

    /** The walking frames of the Mammoth for one set of directions. */
    Image mamSideAImage;

    /** The walking frames of the Mammoth for the other set of directions. */
    Image mamSideBImage;

    /** The image used for the background. */
    Image backgroundImage;

    /** The images used for the street. */
    Image[] roadImages = new Image[10];

    /** The image of a street light. */
    Image lightImage;

    /** The imaged used for the building themself. */
    Image[] mapImages = new Image[13];

    /** The image used for the main menu. */
    Image menuImage;

    /** The images shown together with the stage texts. */
    private Image[] stageImages;

    /** The different types of goods that can be traded. */
    final Image[] goodsImages = new Image[9];

    /** The image used as the grid. */
    Image gridImage;

    /** The image used for additional information. */
    Image infoImage;

    /** The image used for the buy/sell buttons. */
    Image buttonImage;

    /** The image with the faces of the die. */
    Image diceImage;

    /** The font used for the names of the goods. */
    private final Font font = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Precompute the number of stations. */
    private final int stationCount = stationCoords.length;

    private final int NONE = 0;

    private final int HEALTH_LIMIT = 1;

    public final int ACTION_SELL = 2;

    private final int ACTION_BUY = 3;

    public final int DIR_LEFT = 0;

    public final int DIR_UP = 1;

    public final int DIR_RIGHT = 2;

    public final int DIR_DOWN = 3;

    /** The labels of the finance menu. */
    private final String[] menuLabels = {
            "存款", "取款", "还贷", "就医", "库存"
    };

    /** Which stages have a text to show. */
    private boolean[] stageVisited;

    /** The texts that are shown for the stages. */
    private String[] stageTexts;

    /** The stage whose text is currently shown. */
    private int stage;

    /** Is the idle animation allowed (and the die hidden)? */
    private boolean animating = true;

    /** What's the current frame being displayed? */
    private int animFrame;

    /** The sub-step within the current walking step. */
    private int stepCounter;

    /** The value of the die. */
    private int diceValue;

    /** Set once the idle animation has run in the market list. */
    private boolean tickLock;

    /** Has the sound been played during this stage? */
    private boolean soundPending = true;

    /** The NPCs. */
    final ScrollTask[] npcSprites = new ScrollTask[4];

    /** The sound being played when a stage text is shown. */
    private byte[][] stageSounds = new byte[][] {
        {  0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x11, 0x28,
           0x62, 0x08, 0x31, 0x04, (byte)0x98, (byte)0x82, 0x0c, 0x40, 0x00 },
        {  0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x11, 0x28,
           0x62, 0x08, 0x31, 0x04, (byte)0x98, (byte)0x82, 0x0c, 0x40, 0x00 },
        {  0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x11, 0x28,
           0x62, 0x08, 0x31, 0x04, (byte)0x98, (byte)0x82, 0x0c, 0x40, 0x00 },
    };

    /**
     * Creates the canvas, starts loading the images and creates the NPCs.
     *
     * @param    game A reference to the enclosing
     *                    <code>MammothMidlet</code> instance.
     */
    public TradeCanvas(MammothMidlet game) {
        // resetGame runs first because it fills npcIndices, which the NPC loop below reads. The
        // npcSprites are still null then, so its own sprite update is skipped.
        this.game = game;

        // Also set the default values of some variables.
        resetGame();

        // Load the images in the background.
        new Thread() {
            // Loads on a separate thread so the constructor returns at once. Until loaded is set,
            // paint shows only the loading text and keyPressed ignores input.
            public void run() {
                for (int i = 0; i < npcImages.length; i++) {
                    npcImages[i] = ImageUtil.loadImage("/people/npc-" + i + ".png");
                }
                mamSideAImage = ImageUtil.loadImage("/people/mam-a.png");
                mamSideBImage = ImageUtil.loadImage("/people/mam-b.png");
                backgroundImage = ImageUtil.loadImage("/map/background.png");
                for (int i = 0; i < roadImages.length; i++) {
                    roadImages[i] = ImageUtil.loadImage(
                            "/map/road_" + i + ".png");
                }
                lightImage = ImageUtil.loadImage("/map/light.png");
                for (int i = 0; i < mapImages.length; i++) {
                    // The index is appended after a literal 0, so image 12 is "/map/012.png" and
                    // image 3 is "/map/03.png".
                    mapImages[i] = ImageUtil.loadImage("/map/0" + i + ".png");
                }
                menuImage = ImageUtil.loadImage("/menu/mainmenu.png");
                for (int i = 0; i < goodsImages.length; i++) {
                    goodsImages[i] = ImageUtil.loadImage(
                            "/goods/" + i + ".png");
                }
                gridImage = ImageUtil.loadImage("/menu/15-8.png");
                infoImage = ImageUtil.loadImage("/menu/000.png");
                buttonImage = ImageUtil.loadImage("/menu/button.png");
                diceImage = ImageUtil.loadImage("/menu/shai.png");
                for (int i = 0; i < npcSprites.length; i++) {
                    npcSprites[i].setImage(npcImages[i]);
                }

                // The loading is complete and painting may now commence.
                loaded = true;
                repaint();
            }
        }.start();
        mode = MODE_IDLE;
        for (int i = 0; i < npcSprites.length; i++) {
            // Sprites sit 5 px right of and 15 px above their tile's corner. The same offset is
            // used in setNpcIndices, in resetGame and after an NPC is moved, and paint's
            // translation compensates for it.
            npcSprites[i] = new ScrollTask(this, 2);
            npcSprites[i].setPosition(
                    stationCoords[npcIndices[i]][0]+5,
                    stationCoords[npcIndices[i]][1]-15);
        }
        // First run after 500 ms, then every 200 ms.
        timer.schedule(new CanvasRefreshTask(this), 500L, 200L);
    }

    /**
     * Sets which stages have a text to show.
     *
     * @param    v     One flag per stage
     */
    public void setStageVisited(boolean[] v) {
        // Indexed by stage 0 to 2 in paint, so this and the text and image arrays need at least
        // three entries.
        stageVisited = v;
    }

    /**
     * Sets the texts shown for the stages.
     *
     * @param v   One text per stage
     */
    public void setStageTexts(String[] v) {
        stageTexts = v;
    }

    /**
     * Sets the images shown together with the stage texts.
     *
     * @param v   One image per stage
     */
    public void setStageImages(Image[] v) {
        stageImages = v;
    }

    /**
     * Sets the mode of the canvas.
     *
     * @param   n   The new mode, see <code>MODE_IDLE</code> and the
     *              following constants
     */
    public void setMode(int n) {
        // Not checked. paint and keyPressed only handle IDLE, MARKET, STAGES and FINANCE; any other
        // value draws nothing and ignores keys.
        mode = n;
    }

    /**
     * Returns the map positions of the NPCs.
     *
     * @return    A reference to the <code>npcIndices</code> array
     */
    public int[] getNpcIndices() {
        // Returns the live array; the walk handler writes moved NPC positions straight into it.
        return npcIndices;
    }

    /**
     * Retrieves the position of the player on the map.
     *
     * @return     The index into the road tiles
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the position the NPCs in the world.
     *
     * @param    npcPos    An array of four integers with each position
     *                     holding a valid index in the <code>stationCoords</code>
     *                     array
     */
    public void setNpcIndices(int[] npcPos) {
        // Keep a reference to the given array.
        npcIndices = npcPos;

        // Move the NPCs to their new positions.
        for (int i = 0; i < 4; i++) {
            // Expects at least four entries, each below stationCount, which is 48.
            npcSprites[i].setPosition(
                    stationCoords[npcIndices[i]][0]+5,
                    stationCoords[npcIndices[i]][1]-15);
        }
    }

    /**
     * Sets the position of the player on the map.
     *
     * @param    pos    The new index into the road tiles
     */
    public void setPosition(int pos) {
        position = pos;
    }

    /**
     * Pass in a reference to the <code>goodsTable</code> array.
     *
     * @param   table A reference to the <code>goodsTable</code> array
     */
    public void setGoodsTable(int[][] table) {
        // Used for key handling; paint in MODE_MARKET replaces it with game.getSlots().
        goodsTable = table;
    }

    /**
     * Handles the keys for the current mode.
     *
     * @param    keyCode    The code of the key as an integer
     */
    protected void keyPressed(int keyCode) {
        // Check if everything is loaded before we respond to events.
        if (!loaded) {
            return;
        }

        // Main menu
        if (mode == MODE_IDLE) {
            switch (keyCode) {
                // Soft key 1 leaves the game just like menu entry 3.
                case FullCanvas.KEY_SOFTKEY1:
                    close();
                    game.showIntro();
                    break;
                case Canvas.KEY_NUM5:
                case FullCanvas.KEY_SOFTKEY3:
                    // menuIndex stays between 1 and 3, and there is no entry 0. The highlight
                    // rectangle sits at x 107+18*menuIndex, that is 125, 143 or 161.
                    switch (menuIndex) {
                        case 1: // Walk
                            // With no days left the ending is shown instead of a roll.
                            if (game.daysLeft == 0) {
                                game.showEnding(true);
                                break;
                            }
                            // Show the die instead of the idle animation.
                            animating = false;
                            // Roll three to five times before finally
                            // arriving at some final value.
                            int n = (random.nextInt() >>> 1) % 3 + 3;
                            // Each roll is painted at once and followed by a 300 ms pause, so
                            // three to five rolls hold the key handler for 0.9 to 1.5 s. The
                            // unsigned shift above keeps the random value non-negative, so n is 3
                            // to 5.
                            for (int i = 0; i < n; i++) {
                                // diceValue is 0 to 5. It is the face index into the die strip and
                                // one less than the number of tiles walked.
                                diceValue = (random.nextInt() >>> 1) % 6;
                                repaint();
                                serviceRepaints();
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Determine how far the mammoth has to move so
                            // that we can pass it on to the walking method.
                            int steps = diceValue + 1;
                            walk(steps);
                            // Find out whether the player stopped at an NPC;
                            // if so, that NPC moves to a free position.
                            int npc;
                            // Finds the first NPC on the player's tile; npc ends at 4 when none is
                            // there.
                            for (npc = 0; npc < 4 && position != npcIndices[npc]; npc++) {
                            }
                            // Called after the walk and before the met NPC is moved, with 0 to 3
                            // for that NPC or 4 for none.
                            game.advanceTurn(npc);
                            if (npc < 4) {
                                int p;
                                // Draws until the tile is free of all four NPCs, including the met
                                // NPC's own tile. That tile equals the player's position, so the
                                // NPC never stays under the Mammoth. With 48 tiles and four taken,
                                // a free tile always exists. The unsigned shift keeps the
                                // remainder non-negative.
                                do {
                                    p = (random.nextInt() >>> 1) % stationCount;
                                } while (p == npcIndices[1]
                                        || p == npcIndices[2]
                                        || p == npcIndices[3]
                                        || p == npcIndices[0]);
                                npcIndices[npc] = p;
                                npcSprites[npc].setPosition(
                                        stationCoords[npcIndices[npc]][0]+5,
                                        stationCoords[npcIndices[npc]][1]-15);
                            }
                            break;
                        case 2: // Finances
                            mode = MODE_FINANCE;
                            repaint();
                            break;
                        case 3: // Leave the game
                            close();
                            game.showIntro();
                            break;
                    }
                    break;
                case Canvas.KEY_NUM6:
                case FullCanvas.KEY_RIGHT_ARROW:
                    // Clamped rather than wrapped, unlike the finance menu.
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                    repaint();
                    break;
                case Canvas.KEY_NUM4:
                case FullCanvas.KEY_LEFT_ARROW:
                    if (menuIndex > 1) {
                        menuIndex--;
                    }
                    repaint();
                    break;
            }
        } else if (mode == MODE_MARKET) {
            switch (keyCode) {
                case FullCanvas.KEY_SOFTKEY2:
                    // Saves before returning to the map. Clearing tickLock lets tick animate
                    // again, since it stops after one frame in the market list.
                    game.saveGame();
                    mode = MODE_IDLE;
                    tickLock = false;
                    break;
                case FullCanvas.KEY_SOFTKEY1:
                    // Form type 5, as for the inventory entry of the finance menu.
                    Display.getDisplay(game).setCurrent(new ActionForm(game, this, 5));
                    break;
                case Canvas.KEY_NUM5:
                case FullCanvas.KEY_SOFTKEY3:
                    // Trade the selected goods.
                    Display.getDisplay(game).setCurrent(new ActionForm(game, this, 0, goodsTable[listIndex]));
                    break;
                case Canvas.KEY_NUM8:
                case FullCanvas.KEY_DOWN_ARROW:
                    // listIndex is kept between 0 and 3, four rows, without wrapping.
                    if (listIndex < 3) {
                        listIndex++;
                    }
                    break;
                case Canvas.KEY_NUM2:
                case FullCanvas.KEY_UP_ARROW:
                    if (listIndex > 0) {
                        listIndex--;
                    }
                    break;
                case Canvas.KEY_NUM1:
                    // Maybe the user is curious about what all those numbers
                    // mean.
                    showHelp();
                    break;
            }
            repaint();
        } else if (mode == MODE_STAGES) {
            // Health is checked only while stage 1 is showing, before the key moves past it; the
            // stage still advances afterwards.
            if (stage == 1 && game.health <= 0) {
                close();
                game.showEnding(false);
            }
            stage++;
            soundPending = true;
            // Stages run from 0 to 2, so the third advance leads to the market list.
            if (stage > 2) {
                mode = MODE_MARKET;
            }
            repaint();
        } else if (mode == MODE_FINANCE) {
            switch (keyCode) {
                case FullCanvas.KEY_SOFTKEY2:
                    mode = MODE_IDLE;
                    break;
                case FullCanvas.KEY_SOFTKEY1:
                case Canvas.KEY_NUM5:
                case FullCanvas.KEY_SOFTKEY3:
                    switch (financeIndex) {
                        case 0: // Deposit
                            Display.getDisplay(game).setCurrent(new ActionForm(game, this, 1));
                            break;
                        case 1: // Withdraw
                            Display.getDisplay(game).setCurrent(new ActionForm(game, this, 2));
                            break;
                        case 2: // Repay
                            Display.getDisplay(game).setCurrent(new ActionForm(game, this, 3));
                            break;
                        case 3: // See a doctor
                            Display.getDisplay(game).setCurrent(new ActionForm(game, this, 4));
                            break;
                        case 4: // Inventory
                          Display.getDisplay(game).setCurrent(new ActionForm(game, this, 5));
                          break;
                    }
                    break;
                case Canvas.KEY_NUM8:
                case FullCanvas.KEY_DOWN_ARROW:
                    // Wraps over the five labels: 4 goes to 0 going down, and 0 goes back to 4
                    // going up.
                    financeIndex++;
                    if (financeIndex == menuLabels.length) {
                        financeIndex = 0;
                    }
                    break;
                case Canvas.KEY_NUM2:
                case FullCanvas.KEY_UP_ARROW:
                    financeIndex--;
                    if (financeIndex == -1) {
                        financeIndex = menuLabels.length - 1;
                    }
                    break;
            }
            repaint();
        }
    }

    /**
     * Called before the canvas is left; does nothing.
     */
    public void close() {
    }

    /**
     * Sets the stage whose text is shown.
     *
     * @param   n  The stage index
     */
    public void setStage(int n) {
        stage = n;
    }

    /**
     * Makes the Mammoth walk the given number of road tiles.
     *
     * @param    steps    The number of tiles to walk
     */
    private void walk(int steps) {
        // Blocks the calling key handler for the whole walk. Each tile takes ten 50 ms sub-steps
        // plus one more pause, about 550 ms, so a six takes about 3.3 s. While stepCounter runs
        // from 1 to 10, paint shifts the view by 2*stepCounter and stepCounter pixels, up to 20
        // and 10 of the 22 and 11 between tiles. It is then reset to 0 as position moves on.
        for (int i = 0; i < steps; i++) {
            // Walk a tenth of the way every round until the next tile is
            // reached.
            stepCounter = 1;
            while (stepCounter < 11) {
                // Each image strip has four 30 px walking frames, so animFrame cycles from 0 to 3.
                animFrame++;
                if (animFrame == 4) {
                    animFrame = 0;
                }
                repaint();
                serviceRepaints();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                stepCounter++;
            }
            stepCounter = 0;
            // The road is a loop: after the last tile, 47, the Mammoth continues at tile 0.
            position++;
            if (position >= stationCount) {
                position = 0;
            }
            animFrame++;
            if (animFrame == 4) {
                animFrame = 0;
            }

            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        // Hide the die and allow the idle animation again.
        animating = true;
    }

    /**
     * Draws the map with the Mammoth and the panels of the current mode,
     * or the market list.
     *
     * @param    g    The graphics object to be used for drawing
     */
    protected void paint(Graphics g) {
        // Set a black background and inform the user that we're currently
        // loading the game.
        if (!loaded) {
            g.setColor(0x0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.drawString("读取中请稍等.....", getWidth()/2, getHeight()/2,
                    Graphics.HCENTER|Graphics.BOTTOM);
            return;
        }

        // The Mammoth is drawn flipped with the direct graphics.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // What we draw - actually depends on the current mode.
        switch (mode) {
            case MODE_IDLE:
            case MODE_STAGES:
            case MODE_FINANCE:
                // Tile the background.
                for (int i = 0; i < 6; i++) {
                    // Six by seven 30 px tiles cover 180 by 210 pixels.
                    for (int j = 0; j < 7; j++) {
                        if (backgroundImage != null) {
                            g.drawImage(backgroundImage, 30*i, 30*j,
                                    Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }
                // Pick the image and flip of the Mammoth for the direction
                // of the current road tile.
                int orientation = 0;
                Image targetImage = null;
                // Pay attention to the amount of steps we have already taken
                // so we know where to draw the Mammoth in the current section.
                int offX = 2*stepCounter;
                int offY = stepCounter;
                // The road image index of the current tile also encodes the direction to the next
                // tile, and the signs chosen here follow it. Tile 0 has index 5 and the next tile
                // lies 22 px left and 11 px down, so only offX is negated. Tile 12 has index 4 and
                // the next tile lies 22 px right and 11 px up, so only offY is negated. A new road
                // index needs a case here, or the Mammoth is not drawn.
                switch (stationCoords[position][2]) {
                    case 0:
                    case 6:
                    case 8:
                        targetImage = mamSideBImage;
                        orientation = 0;
                        offX = -offX;
                        offY = -offY;
                        break;
                    case 5:
                    case 1:
                        targetImage = mamSideAImage;
                        orientation = 0;
                        offX = -offX;
                        break;
                    case 4:
                    case 2:
                        targetImage = mamSideBImage;
                        orientation = DirectGraphics.FLIP_HORIZONTAL;
                        offY = -offY;
                        break;
                    case 3:
                    case 7:
                    case 9:
                        targetImage = mamSideAImage;
                        orientation = DirectGraphics.FLIP_HORIZONTAL;
                        break;
                }
                // Shifts the map so that the current tile, moved on by the partial-step offset,
                // lands under the fixed point where the Mammoth is drawn. On a 176 by 208 screen
                // the x term is -x-5+88-15 and the y term is -y+15+104-16. That puts the tile's
                // NPC spot at 73, 88, the Mammoth's draw point.
                g.translate(
                  -stationCoords[position][0]-5+getWidth()/2-15-offX,
                  -stationCoords[position][1]+15+getHeight()/2-16-offY);

                // Draw the map - first the streets, then the lights and
                // buildings and finally the NPCs.
                for (int i = 0; i < stationCoords.length; i++) {
                    // The drawing order gives the layering: roads under lights, buildings over
                    // both, NPCs on top.
                    g.drawImage(
                            roadImages[stationCoords[i][2]],
                            stationCoords[i][0], stationCoords[i][1],
                            Graphics.LEFT|Graphics.TOP);
                }
                for (int i = 0; i < lightCoords.length; i++) {
                    g.drawImage(lightImage,
                            lightCoords[i][0], lightCoords[i][1],
                            Graphics.LEFT|Graphics.TOP);
                }
                for (int i = 0; i < mapLocations.length; i++) {
                    g.drawImage(
                            mapImages[mapLocations[i][2]],
                            mapLocations[i][0], mapLocations[i][1],
                            Graphics.LEFT|Graphics.TOP);
                }
                for (int i = 0; i < npcSprites.length; i++) {
                    npcSprites[i].drawFrame(g);
                }

                // Undo the translation.
                g.translate(-g.getTranslateX(), -g.getTranslateY());

                // Draw the Mammoth.
                if (targetImage != null) {
                    // Drawn at a fixed screen point after the translation is undone. The 30 by 32
                    // px frame is cut from the strip at animFrame*30 and flipped by orientation.
                    ImageUtil.drawImageDirect(g, dg, 73, 88,
                            targetImage, animFrame*30, 0, 30, 32, orientation);
                }

                // Remember to reset the clip - that was changed by the
                // expanded clipped image drawing method.
                g.setClip(0, 0, getWidth(), getHeight());

                // Draw the menu panel with cash, health and days left.
                if (menuImage != null) {
                    g.drawImage(menuImage, 0, 0, Graphics.LEFT|Graphics.TOP);
                }
                g.setColor(0x0000ff);
                g.setFont(Font.getFont(
                        Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString(String.valueOf(game.cash), 60, 7,
                        Graphics.RIGHT|Graphics.TOP);
                g.drawString(String.valueOf(game.health), 94, 7,
                        Graphics.RIGHT|Graphics.TOP);
                g.drawString(String.valueOf(game.daysLeft), 123, 7,
                        Graphics.RIGHT|Graphics.TOP);

                // Draw the die while it is being rolled.
                if (!animating) {
                    // The face is cut at x diceValue*15 from a strip of 15 px squares, and it is
                    // shown only while animating is false.
                    ImageUtil.drawImageClipped(g, 124, 4, diceImage,
                            diceValue*15, 0, 15, 15);
                }
                // We want to draw one rectangle that indicates which menu
                // entry has currently been chosen.
                g.setColor(0xffff00);
                g.drawRect(107+menuIndex*18, 5, 12, 12);

                // Show the texts of the stages one after another.
                if (mode == MODE_STAGES) {
                    if (stageVisited[stage]) {
                        // Only play the sound once.
                        if (MammothMidlet.soundEnabled && soundPending) {
                            // Plays the tone once. Paint runs repeatedly for the same stage, so
                            // soundPending blocks replays until a key press or a skip moves to the
                            // next stage.
                            new Sound(stageSounds[stage], Sound.FORMAT_TONE).play(1);
                            soundPending = false;
                        }
                        // Rectangle and rounded border are for decoration only.
                        g.setColor(255, 255, 0);
                        g.fillRect(10, 30, 156, 168);
                        g.setColor(0xff0000);
                        g.drawRoundRect(13, 33, 149, 161, 15, 15);
                        // Draw the stage image, then the text with eight
                        // characters per line.
                        g.setColor(0x000000);
                        if (stageImages != null & stageImages[stage] != null) {
                            g.drawImage(stageImages[stage], 36, 36,
                                Graphics.HCENTER|Graphics.TOP);
                        }
                        // Splits the text into rows of eight characters, rounding up. Length 19
                        // gives three rows of 8, 8 and 3 characters. Length 16 gives two full
                        // rows, the last taking 8 because mod is 0. Rows are 20 px apart, starting
                        // at y 66.
                        int lines = stageTexts[stage].length()/8;
                        int mod = stageTexts[stage].length()%8;
                        if (mod != 0) {
                            lines++;
                        }
                        for (int i = 0; i < lines; i++) {
                            if (i != lines-1) {
                                g.drawSubstring(
                                        stageTexts[stage],
                                        i*8, 8,
                                        22, 66+20*i,
                                        Graphics.LEFT|Graphics.TOP);
                            } else {
                                g.drawSubstring(
                                        stageTexts[stage],
                                        i*8, mod == 0 ? 8 : mod,
                                        22, 66+20*i,
                                        Graphics.LEFT|Graphics.TOP);
                            }
                        }
                    } else {
                        // Nothing to show for this stage; go on to the
                        // next one.
                        stage++;
                        // A stage without text is skipped inside paint itself. No panel is drawn
                        // for it, and the next stage shows on the following paint.
                        soundPending = true;
                        if (stage > 2) {
                            mode = MODE_MARKET;
                        }
                    }
                } else if (mode == MODE_FINANCE) {
                    // The finance panel with the player's figures and menu.
                    g.setColor(255, 255, 0);
                    g.fillRect(10, 30, 156, 168);
                    g.setColor(0xff0000);
                    g.drawRect(13, 33, 149, 161);
                    g.setColor(0x000000);
                    g.drawString("现金:" + game.cash, 20, 60, Graphics.LEFT|Graphics.TOP);
                    g.drawString("存款:" + game.savings, 20, 80, Graphics.LEFT|Graphics.TOP);
                    g.drawString("外债:" + game.debt, 20, 100, Graphics.LEFT|Graphics.TOP);
                    g.drawString("健康:" + game.health, 20, 120, Graphics.LEFT|Graphics.TOP);
                    g.drawString("剩余日期:" + game.daysLeft, 20, 140, Graphics.LEFT|Graphics.TOP);
                    if (infoImage != null) {
                        g.drawImage(infoImage, 120, 40, Graphics.LEFT|Graphics.TOP);
                    }
                    // Each label gets a black shadow; the selected one is
                    // drawn in blue, the others in green.
                    for (int i = 0; i < menuLabels.length; i++) {
                        // A black copy drawn 1 px lower serves as a shadow; labels are 19 px
                        // apart.
                        g.setColor(0x0);
                        g.drawString(
                                menuLabels[i],
                                128, 19*i+84,
                                Graphics.LEFT|Graphics.TOP);
                        g.setColor(0x00ff00);
                        if (i == financeIndex) {
                            // 0xff is pure blue.
                            g.setColor(0xff);
                        }
                        g.drawString(
                                menuLabels[i],
                                128, 19*i+83,
                                Graphics.LEFT|Graphics.TOP);
                    }
                }
                break;
            // goodsTable and inventory are reloaded from the game on every paint of the list,
            // replacing whatever setGoodsTable passed in.
            case MODE_MARKET:
                // Begin drawing the background.
                goodsTable = game.getSlots();
                inventory = game.inventory;
                // Twelve by twenty-six grid cells of 15 by 8 px cover 180 by 208 pixels.
                for (int i = 0; i < 12; i++) {
                    for (int j = 0; j < 26; j++) {
                        if (gridImage != null) {
                            g.drawImage(gridImage, i*15, j*8,
                                    Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }

                // The name of the district the player is in.
                String currentRegion;
                // Maps ranges of road tiles to district names. The bounds must stay ascending, and
                // every tile above 44, up to the last tile 47, falls in the final district.
                if (position <= 1) {
                    currentRegion = "北京站";
                } else if (position <= 6) {
                    currentRegion = "CBD商圈";
                } else if (position <= 12) {
                    currentRegion = "奥林匹克中心";
                } else if (position <= 16) {
                    currentRegion = "西单商业街";
                } else if (position <= 21) {
                    currentRegion = "三里屯酒吧街";
                } else if (position <= 28) {
                    currentRegion = "王府井";
                } else if (position <= 34) {
                    currentRegion = "中关村";
                } else if (position <= 36) {
                    currentRegion = "香格里拉饭店";
                } else if (position <= 40) {
                    currentRegion = "中央电视台";
                } else if (position <= 44) {
                    currentRegion = "复兴门外大街";
                } else {
                    currentRegion = "东长安街";
                }
                // Draw the district name with a shadow.
                g.setFont(Font.getFont(
                        Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                g.setColor(0x0000);
                g.drawString(currentRegion, getWidth()/2, 3,
                        Graphics.HCENTER|Graphics.TOP);
                g.setColor(215, 81, 41);
                g.drawString(currentRegion, getWidth()/2, 2,
                        Graphics.HCENTER|Graphics.TOP);
                g.setFont(Font.getFont(
                        Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("1键-帮助", getWidth()/2, getHeight()-2,
                        Graphics.HCENTER|Graphics.BOTTOM);
                g.setColor(0x0000);
                // Rows are 40 px high, starting at y 20. For row 1 the first text line is at 65,
                // the second at 85 and the divider at 60. Row 0 gets no divider.
                for (int i = 0; i < goodsTable.length; i++) {
                    // Each entry is 40 pixels high and has two text rows.
                    int rowTop = 20+i*40;
                    int offset = 5;
                    int firstLine = rowTop+offset;
                    int secondLine = firstLine+20;
                    if (i != 0) {
                        g.setColor(0x2236ff);
                        g.drawLine(75, firstLine-offset, 160, firstLine-offset);
                    }
                    // Draw the image of the goods.
                    if (goodsImages != null
                            & goodsImages[goodsTable[i][0]] != null) {
                        g.drawImage(goodsImages[goodsTable[i][0]],
                                5, rowTop,
                                Graphics.LEFT|Graphics.TOP);
                    }
                    // Then the name of the goods with a shadow, split over
                    // two lines if it is longer than two characters.
                    g.setFont(font);
                    // Names of two characters take one line. Three characters split as two plus
                    // one, the second line indented 4 px, and four split as two plus two. Other
                    // lengths draw no name. Each line is drawn first in black, 1 px lower, as a
                    // shadow.
                    switch (MammothMidlet.goodsNames[goodsTable[i][0]].length()) {
                        case 2:
                            g.setColor(0x0);
                            g.drawString(
                                MammothMidlet.goodsNames[goodsTable[i][0]],
                                40, firstLine+6,
                                Graphics.LEFT|Graphics.TOP);
                            g.setColor(129, 57, 53);
                            g.drawString(
                                    MammothMidlet.goodsNames[goodsTable[i][0]],
                                40, firstLine+5,
                                Graphics.LEFT|Graphics.TOP);
                            break;
                        case 3:
                            g.setColor(0x0);
                            g.drawSubstring(
                                MammothMidlet.goodsNames[goodsTable[i][0]],
                                0, 2,
                                40, firstLine+3,
                                Graphics.LEFT|Graphics.TOP);
                            g.drawSubstring(
                                    MammothMidlet.goodsNames[goodsTable[i][0]],
                                2, 1,
                                44, secondLine-2,
                                Graphics.LEFT|Graphics.TOP);
                            g.setColor(129, 57, 53);
                            g.drawSubstring(
                                    MammothMidlet.goodsNames[goodsTable[i][0]],
                                0, 2,
                                40, firstLine+2,
                                Graphics.LEFT|Graphics.TOP);
                            g.drawSubstring(
                                    MammothMidlet.goodsNames[goodsTable[i][0]],
                                2, 1,
                                44, secondLine-3,
                                Graphics.LEFT|Graphics.TOP);
                            break;
                        case 4:
                            g.setColor(0x0);
                            g.drawSubstring(
                                MammothMidlet.goodsNames[goodsTable[i][0]],
                                0, 2,
                                40, firstLine+3,
                                Graphics.LEFT|Graphics.TOP);
                            g.drawSubstring(
                                    MammothMidlet.goodsNames[goodsTable[i][0]],
                                2, 2,
                                40, secondLine-2,
                                Graphics.LEFT|Graphics.TOP);
                            g.setColor(129, 57, 53);
                            g.drawSubstring(
                                    MammothMidlet.goodsNames[goodsTable[i][0]],
                                0, 2,
                                40, firstLine+2,
                                Graphics.LEFT|Graphics.TOP);
                            g.drawSubstring(
                                    MammothMidlet.goodsNames[goodsTable[i][0]],
                                2, 2,
                                40, secondLine-3,
                                Graphics.LEFT|Graphics.TOP);
                            break;
                    }
                    // Then the market price and stock, below them the
                    // inventory cost and amount.
                    g.setColor(0x0);
                    if (i == listIndex) {
                        g.setColor(0xff0000);
                    }
                    // Both columns are right-aligned, at x 122 and 170.
                    g.drawString(String.valueOf(goodsTable[i][1]),
                            122, firstLine,
                            Graphics.RIGHT|Graphics.TOP);
                    g.drawString(String.valueOf(goodsTable[i][2]),
                            170, firstLine,
                            Graphics.RIGHT|Graphics.TOP);
                    // Inventory entries are keyed by the goods index as an Integer and hold two
                    // ints, shown as cost and amount. Goods the player doesn't hold leave the
                    // second line blank.
                    Integer key = new Integer(goodsTable[i][0]);
                    if (inventory.containsKey(key)) {
                        int[] itemData = (int[]) inventory.get(key);
                        g.drawString(String.valueOf(itemData[0]),
                                122, secondLine,
                                Graphics.RIGHT|Graphics.TOP);
                        g.drawString(String.valueOf(itemData[1]),
                                170, secondLine,
                                Graphics.RIGHT|Graphics.TOP);
                    }
                }
                // Finally draw two buttons that make it easier to
                // understand the locations of certain actions.
                if (buttonImage != null) {
                    // The button image holds two 50 by 23 halves stacked vertically. The top half
                    // is drawn at the left and the bottom half at the right.
                    ImageUtil.drawImageClipped(g, 3, 182, buttonImage,
                            0, 0, 50, 23);
                    ImageUtil.drawImageClipped(g, 123, 182, buttonImage,
                            0, 23, 50, 23);
                }
                break;
        }
    }

    /**
     * Advances the idle animation of the Mammoth; in the market list it
     * runs only once.
     */
    public void tick() {
        // No idle animation runs during the finance panel or while the die is shown. In the market
        // list one frame advances, and tickLock then stops all further ticks until soft key 2
        // clears it.
        if (animating && mode != MODE_FINANCE) {
            if (!tickLock) {
                if (mode == MODE_MARKET) {
                    tickLock = true;
                }
                animFrame++;
                if (animFrame == 4) {
                    animFrame = 0;
                }
                // Paints at once in the calling thread rather than waiting for the queued repaint.
                repaint();
                serviceRepaints();
            }
        }
    }

    /**
     * Shows the help alert until it is dismissed, then the display returns to this canvas. The
     * icon is loaded on every call.
     */
    private void showHelp() {
        // Show a dialog that explains all those numbers.
        Image iconImage = ImageUtil.loadImage("/people/mam-s.png");
        Alert a = new Alert("交易帮助",
                "数字信息说明如下：\n市场价格  现货数量\n库存成本  库存数量",
                iconImage, AlertType.INFO);
        a.setTimeout(Alert.FOREVER);
        Display.getDisplay(game).setCurrent(a);
    }

    /**
     * Resets the positions and the menu so a new game can be started.
     */
    public void resetGame() {
        // Reset the place of the Mammoth on the map.
        position = 0;
        // Place the NPCs at different starting positions.
        npcIndices[0] = 10;
        // Starting tiles are distinct and away from the player's tile 0; they must stay below
        // stationCount.
        npcIndices[1] = 20;
        npcIndices[2] = 30;
        npcIndices[3] = 40;
        // Reset the canvas mode to neutral.
        mode = MODE_IDLE;
        // Select the first menu entry.
        menuIndex = 1;
        // Set the position of the sprites too.
        for (int i = 0; i < npcSprites.length; i++) {
            // Null check because the constructor calls this before the NPC sprites exist.
            if (npcSprites[i] != null) {
                npcSprites[i].setPosition(
                    stationCoords[npcIndices[i]][0]+5,
                    stationCoords[npcIndices[i]][1]-15);
            }
        }
    }

}
