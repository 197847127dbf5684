/*
 * Tests the main menu through key presses. The cursor moves over six entries with the arrow and
 * number keys, wrapping at both ends. The tests also cover the help list and its alerts, the sound
 * setting, the ranking screen and exit. Screens that are not canvases are driven by running their
 * commands on the event thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** The main menu and the entries that stay in it. */
class MenuTest extends GameTest {

    @Test
    void menuWrapsAroundItsSixEntries() {
        // By the count in the message, KEY_NUM8 comes first and moves nothing. The four ups that
        // follow, two of them by KEY_NUM2, wrap from entry 0 to entry 2.
        press(Canvas.KEY_NUM8, UP, UP, UP, Canvas.KEY_NUM2, SELECT);
        assertEquals("游戏简介", ((List) current()).getString(0), "up four times from entry 0 wraps to entry 2, the help");
        fire(0);
        // From entry 2, DOWN and KEY_NUM8 each move one step, so four moves give (2 + 4) mod 6 =
        // 0, the new game.
        press(DOWN, Canvas.KEY_NUM8, DOWN, DOWN, SELECT);
        assertTrue(current() instanceof TradeCanvas, "entry 2, down four times, is the new game");
    }

    @Test
    void helpListOpensEachAlertAndGoesBack() {
        press(SELECT, DOWN, DOWN, SELECT);
        List help = (List) current();
        assertEquals(4, help.size());
        assertEquals("游戏简介", help.getString(0));
        assertEquals("关于", help.getString(3));
        String previous = null;
        // Each of the four help entries opens an alert with the same title, and each alert's text
        // differs from the one before. Firing the alert's first command returns to the list, and
        // firing the list's first command returns to the menu.
        for (int i = 0; i < 4; i++) {
            help.setSelectedIndex(i, true);
            onEventThread(() -> access().commandAction(List.SELECT_COMMAND, help));
            Alert alert = (Alert) current();
            assertEquals("游戏帮助", alert.getTitle());
            assertNotEquals(previous, alert.getString());
            previous = alert.getString();
            fire(0);
            assertEquals(help, current());
        }
        fire(0);
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    void soundChoiceIsStoredOnConfirmOnly() {
        // Moving RIGHT and confirming turns sound off. The second visit changes the choice with
        // KEY_NUM4 but leaves with the right soft key, and the flag stays false, so leaving that
        // way does not store the choice.
        press(SELECT, DOWN, DOWN, DOWN, SELECT, RIGHT, SELECT);
        assertFalse(MammothMidlet.soundEnabled);
        press(DOWN, DOWN, DOWN, SELECT, Canvas.KEY_NUM4, RIGHT_SOFT);
        assertFalse(MammothMidlet.soundEnabled);
    }

    @Test
    void rankingShowsTheStoredTableUntilAKey() {
        game.cash = 4321;
        // A ranking entry is stored before the ranking screen opens, so the screen has a table to
        // load. The test waits on loaded before the right soft key takes it back to the menu.
        game.saveRanking("阿曼");
        press(Canvas.KEY_NUM0);
        press(SELECT, UP, UP, SELECT);
        InventoryCanvas ranking = (InventoryCanvas) current();
        await(() -> ranking.loaded);
        press(RIGHT_SOFT);
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    void exitClosesTheRecordStoreAndEndsTheMidlet() {
        press(SELECT, UP);
        // The final SELECT is sent straight to keyPressed, and the test then polls until
        // MammothMidlet is no longer the current MIDlet. The closed record store then throws on
        // any use.
        access().keyPressed(SELECT);
        await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MammothMidlet));
        assertThrows(RecordStoreNotOpenException.class, () -> game.getRecordStore().getNumRecords());
    }
}
