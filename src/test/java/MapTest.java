/*
 * Drives the finance panel, leaving the game and reloading saves through simulated key presses and
 * form entries, then checks the shared game fields each step changes. openFinanceForm takes a
 * fresh game to one of the panel's forms, so every finance test starts from the new game's 10000
 * cash, 10000 debt and no savings. The later tests check two routes that restore a saved game: the
 * menu's continue entry, and the emulator's pause and start calls through MIDletAccess.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The finance panel, leaving, continuing, and pause and resume. */
class MapTest extends GameTest {

    /** From a new game: opens the finance panel and the form of its entry at this index. */
    TradeCanvas openFinanceForm(int entry) {
        // The path is RIGHT and SELECT onto the panel, one DOWN per entry, then the left soft key
        // to open the form. By the titles the tests check, entry 0 is deposit and entry 2 is
        // repay.
        TradeCanvas map = newGame();
        press(RIGHT, SELECT);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        return map;
    }

    @Test
    void bankDepositsAndWithdraws() {
        // Depositing 3000 of the 10000 cash leaves 7000 cash and 3000 savings, and the form closes
        // back onto the same map canvas.
        TradeCanvas map = openFinanceForm(0);
        assertEquals("存款", current().getTitle());
        submit("3000");
        assertSame(map, current());
        assertEquals(7000, game.cash);
        assertEquals(3000, game.savings);

        // SELECT reopens the same form because the cursor has not moved. 7001 is more than the
        // 7000 cash, so the deposit is refused and cash stays put.
        press(SELECT);
        submit("7001");
        assertEquals(7000, game.cash);

        // One DOWN reaches withdraw. 3001 is more than the 3000 saved and is refused. 1000 goes
        // through: 7000 + 1000 = 8000 cash and 2000 savings.
        press(DOWN, SELECT);
        assertEquals("取款", current().getTitle());
        submit("3001");
        assertEquals(3000, game.savings);
        press(SELECT);
        submit("1000");
        assertEquals(8000, game.cash);
        assertEquals(2000, game.savings);
    }

    @Test
    void repayingChargesAtMostTheDebt() {
        // 10001 is more than both cash and debt and is refused. 4000 takes both from 10000 to
        // 6000.
        TradeCanvas map = openFinanceForm(2);
        assertEquals("还贷", current().getTitle());
        submit("10001");
        assertEquals(10000, game.cash);
        assertEquals(10000, game.debt);

        press(SELECT);
        submit("4000");
        assertEquals(6000, game.cash);
        assertEquals(6000, game.debt);

        // With 20000 cash, asking to repay 8000 against a 6000 debt charges only 6000, leaving
        // 14000 cash and no debt.
        game.cash = 20000;
        press(SELECT);
        submit("8000");
        assertSame(map, current());
        assertEquals(14000, game.cash);
        assertEquals(0, game.debt);
    }

    @Test
    void doctorSellsHealthAtAThousandAPoint() {
        // Each point of health costs 1000, so 3 points take health from 90 to 93 and cash from
        // 10000 to 7000.
        openFinanceForm(3);
        assertEquals("就医", current().getTitle());
        game.health = 90;
        submit("3");
        assertEquals(93, game.health);
        assertEquals(7000, game.cash);

        // Asking for 8 points would cost 8000 against 7000 cash and would lift health past 100. It
        // is refused, and neither figure moves.
        press(SELECT);
        submit("8");
        assertEquals(93, game.health);
        assertEquals(7000, game.cash);
    }

    @Test
    void leavingTheGameReturnsToTheMenu() {
        newGame();
        // Two RIGHTs and SELECT leave the map for the menu. SELECT there opens a map again, and
        // the left soft key on the map goes back to the menu.
        press(RIGHT, RIGHT, SELECT);
        assertTrue(current() instanceof MenuCanvas);
        press(SELECT);
        assertTrue(current() instanceof TradeCanvas);
        press(LEFT_SOFT);
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    void continueLoadsTheSavedGame() {
        // With no save yet, choosing the second menu entry leaves the menu showing.
        press(SELECT, DOWN, SELECT);
        assertTrue(current() instanceof MenuCanvas, "no save, no game");

        // UP returns to the new-game entry. The map sets loaded only once it is ready, so the test
        // waits for that before changing anything.
        press(UP, SELECT);
        TradeCanvas map = (TradeCanvas) current();
        await(() -> map.loaded);
        // Every saved figure gets a distinct value, so a field swapped or missed on reload fails
        // its own check.
        game.daysLeft = 12;
        game.health = 34;
        game.reputation = 56;
        game.cash = 789;
        game.savings = 1011;
        game.debt = 1213;
        game.inventory.put(2, new int[] { 14, 15 });
        game.inventory.put(7, new int[] { 16, 17 });
        map.setPosition(18);
        map.setNpcIndices(new int[] { 19, 20, 21, 22 });
        game.saveGame();

        // After leaving to the menu, the live state is scrambled, so the checks below pass only if
        // continue reads the figures back from the record store.
        press(LEFT_SOFT);
        game.cash = 0;
        game.inventory.clear();
        map.setPosition(0);
        map.setNpcIndices(new int[] { 1, 2, 3, 4 });
        press(DOWN, SELECT);
        // Continue shows the same canvas object again rather than a new one.
        assertSame(map, current());
        assertEquals(12, game.daysLeft);
        assertEquals(34, game.health);
        assertEquals(56, game.reputation);
        assertEquals(789, game.cash);
        assertEquals(1011, game.savings);
        assertEquals(1213, game.debt);
        assertEquals(2, game.inventory.size());
        assertArrayEquals(new int[] { 14, 15 }, (int[]) game.inventory.get(2));
        assertArrayEquals(new int[] { 16, 17 }, (int[]) game.inventory.get(7));
        assertEquals(18, map.getPosition());
        assertArrayEquals(new int[] { 19, 20, 21, 22 }, map.getNpcIndices());
    }

    @Test
    void pauseSavesAndResumeLoads() throws Exception {
        // pauseApp writes cash 1234 to the save. Overwriting it with 1 before startApp shows that
        // starting again reloads the saved value.
        newGame();
        game.cash = 1234;
        MIDletAccess phone = MIDletBridge.getMIDletAccess(game);
        phone.pauseApp();
        game.cash = 1;
        phone.startApp();
        assertEquals(1234, game.cash);
    }
}
