/*
 * Checks the state straight after launch: the menu is showing, and the record store holds three
 * records, with no save in record 1 and five bytes in record 2. It also checks that a new game
 * resets every figure and loads the map's images.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

class StartTest extends GameTest {

    @Test
    void startShowsTheIntroAndMakesTheRecordStore() throws Exception {
        assertTrue(current() instanceof MenuCanvas);
        RecordStore records = game.getRecordStore();
        assertEquals(3, records.getNumRecords());
        assertNull(records.getRecord(1));
        assertEquals(5, records.getRecord(2).length);

        TradeCanvas map = newGame();
        assertSame(map, current());
        assertNotNull(map.backgroundImage);
        assertNotNull(map.diceImage);
    }

    @Test
    void newGameStartsWithTheFirstDaysFigures() {
        game.cash = 5;
        // Cash and inventory are dirtied first, so the checks below show that a new game resets
        // them rather than keeping the old values.
        game.inventory.put(new Integer(2), new int[] { 9, 9 });
        TradeCanvas map = newGame();
        assertEquals(10000, game.cash);
        assertEquals(10000, game.debt);
        assertEquals(0, game.savings);
        assertEquals(100, game.health);
        assertEquals(40, game.daysLeft);
        assertEquals(99, game.reputation);
        assertTrue(game.inventory.isEmpty());
        assertEquals(0, map.getPosition());
    }
}
