import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Starts MammothMidlet in headless MicroEmulator through MammothStart, anew for each test with an
 * empty record store, and drives it by key codes and by the forms' own commands.
 */
abstract class GameTest {

    static final int SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, RIGHT = -4;

    private static boolean emulatorStarted;

    MammothMidlet game;

    @BeforeEach
    void startGame() throws Exception {
        if (!emulatorStarted) {
            emulatorStarted = true;
            MammothStart.main(new String[0]);
        } else {
            if (MIDletBridge.getCurrentMIDlet() instanceof MammothMidlet) {
                ((MammothMidlet) MIDletBridge.getCurrentMIDlet()).exitGame();
            }
            RecordStore.deleteRecordStore("mam");
            MammothStart.startMidlet();
        }
        game = (MammothMidlet) MIDletBridge.getCurrentMIDlet();
        MammothMidlet.soundEnabled = true;
        await(() -> current() instanceof MenuCanvas);
    }

    Displayable current() {
        return Display.getDisplay(game).getCurrent();
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /** Presses each key on the current screen and waits until the game has handled it. */
    void press(int... keys) {
        for (int key : keys) {
            access().keyPressed(key);
            settle();
        }
    }

    /** From the intro: opens the main menu and starts a new game on a loaded map. */
    TradeCanvas newGame() {
        press(SELECT, SELECT);
        TradeCanvas map = (TradeCanvas) current();
        await(() -> map.loaded);
        return map;
    }

    /** Runs a step of the game on the event thread, as a key handler would, and waits for it. */
    void onEventThread(Runnable step) {
        Display.getDisplay(game).callSerially(step);
        settle();
    }

    /** From a new game: a turn without an encounter, then on to its market list. */
    TradeCanvas openMarket() {
        TradeCanvas map = newGame();
        onEventThread(() -> game.advanceTurn(4));
        pressToMarketList(map);
        return map;
    }

    /** Presses through the turn's texts until key 1 shows the market list's help, then closes it. */
    void pressToMarketList(TradeCanvas map) {
        for (int i = 0; i < 5 && !(current() instanceof Alert); i++) {
            press(Canvas.KEY_NUM1);
        }
        assertEquals("交易帮助", current().getTitle());
        fire(0);
        assertSame(map, current());
    }

    /** Fills the current form's text field, picks its choice if given, and fires its one command. */
    void submit(String text, int... choice) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(text);
            } else if (form.get(i) instanceof ChoiceGroup && choice.length > 0) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(choice[0], true);
            }
        }
        fire(0);
    }

    /** Fires the command the emulator lists at this index for the current screen. */
    void fire(int index) {
        Displayable screen = current();
        Command command = ((CommandUI) access().getCurrentUI().getCommandsUI().elementAt(index)).getCommand();
        Display.getDisplay(game).callSerially(() -> access().commandAction(command, screen));
        settle();
    }

    /** Waits until the events queued so far, and those they queue, have run. */
    void settle() {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(game).callSerially(done::countDown);
            try {
                assertTrue(done.await(30, TimeUnit.SECONDS), "the event thread is stuck");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
