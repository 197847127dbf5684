/*
 * Tests the map walk and the rules of one turn. advanceTurn takes an event number: 4 is a plain
 * day, and 0 to 3 are encounters. The tables give each goods number's normal buy-price range, its
 * supply range and the range of a market event's price change, and the last test checks every slot
 * against them over 100 turns.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The walk, and the rules of a turn: the day, the encounters and the market. */
class TurnTest extends GameTest {

    /**
     * The pairs are {low, high} per goods number. The last test reads a market event as adding
     * SELL_PRICES[g][1] to a normal price or subtracting SELL_PRICES[g][0]. For goods 1, for
     * example, 5..9 rises to 13..17 or falls to 1..5.
     */
    static final int[][] BUY_PRICES = {
        { 50000, 75000 }, { 5, 9 }, { 12, 20 }, { 6, 10 }, { 1200, 2000 }, { 250, 420 }, { 2000, 3800 }, { 25, 40 }, { 180, 300 }
    };
    static final int[][] SUPPLIES = {
        { 1, 10 }, { 200, 500 }, { 50, 200 }, { 100, 500 }, { 10, 100 }, { 50, 200 }, { 5, 20 }, { 100, 1000 }, { 30, 200 }
    };
    static final int[][] SELL_PRICES = {
        { 30000, 100000 }, { 4, 8 }, { 8, 16 }, { 5, 12 }, { 1000, 2000 }, { 200, 400 }, { 1800, 4000 }, { 20, 40 }, { 150, 300 }
    };

    @Test
    void walkMovesTheTraderAndPassesADay() {
        TradeCanvas map = newGame();
        // NPCs are placed on squares 1 to 4, in reach of a walk of 1 to 6. After the turn, none of
        // them may share the trader's square.
        map.setNpcIndices(new int[] { 1, 2, 3, 4 });
        press(SELECT);
        int position = map.getPosition();
        assertTrue(position >= 1 && position <= 6, "walked " + position);
        for (int npc = 0; npc < 4; npc++) {
            assertNotEquals(position, map.getNpcIndices()[npc], "the met NPC moves on");
        }
        assertEquals(39, game.daysLeft);
        assertSame(map, current());

        pressToMarketList(map);
        int[][] slots = game.getSlots();
        for (int i = 1; i < 4; i++) {
            assertTrue(slots[i - 1][0] < slots[i][0], "four goods, in order");
        }
    }

    @Test
    void dayAddsInterestAndDebt() {
        newGame();
        game.savings = 1000;
        // A plain day costs one day and one point of health. Savings gain 1%, so 1000 becomes
        // 1010, and debt gains 10%, so 10000 becomes 11000.
        onEventThread(() -> game.advanceTurn(4));
        assertEquals(39, game.daysLeft);
        assertEquals(99, game.health);
        assertEquals(1010, game.savings);
        assertEquals(11000, game.debt);
    }

    @Test
    void debtCrossingTenThousandsBringsABeating() {
        newGame();
        // Debt of 19000 grows by 10% to 20900, crossing 20000. That takes 20 health on top of the
        // daily 1.
        game.debt = 19000;
        onEventThread(() -> game.advanceTurn(4));
        assertEquals(20900, game.debt);
        assertEquals(100 - 1 - 20, game.health);
    }

    @Test
    void encountersChangeCashAndHealth() {
        newGame();
        game.cash = 9000;
        // Event 0 either halves cash (9000 to 4500) or takes 3000 cash plus a fifth of health (99
        // - 19 = 80). Event 1 takes 3000. Event 2 restores full health. Event 3 adds a whole
        // thousand between 1000 and 10000.
        onEventThread(() -> game.advanceTurn(0));
        assertTrue(game.cash == 4500 && game.health == 99 || game.cash == 6000 && game.health == 99 - 99 / 5,
                "robbed to " + game.cash + " cash, " + game.health + " health");

        game.cash = 9000;
        onEventThread(() -> game.advanceTurn(1));
        assertEquals(6000, game.cash);

        game.health = 50;
        onEventThread(() -> game.advanceTurn(2));
        assertEquals(100, game.health);

        game.cash = 0;
        onEventThread(() -> game.advanceTurn(3));
        assertTrue(game.cash >= 1000 && game.cash <= 10000 && game.cash % 1000 == 0, "fortune " + game.cash);
    }

    @Test
    void marketEventMovesOnePriceOutOfItsRange() {
        newGame();
        int moved = 0;
        // Health and debt are reset every turn, so the daily loss and the growing debt do not
        // build up over the 100 turns.
        for (int turn = 0; turn < 100; turn++) {
            game.health = 100;
            game.debt = 0;
            onEventThread(() -> game.advanceTurn(4));
            int outside = 0;
            for (int[] slot : game.getSlots()) {
                int goods = slot[0], price = slot[1];
                assertTrue(slot[2] >= SUPPLIES[goods][0] && slot[2] <= SUPPLIES[goods][1]);
                if (price >= BUY_PRICES[goods][0] && price <= BUY_PRICES[goods][1]) {
                    continue;
                }
                outside++;
                boolean rose = price >= BUY_PRICES[goods][0] + SELL_PRICES[goods][1]
                        && price <= BUY_PRICES[goods][1] + SELL_PRICES[goods][1];
                boolean fell = price >= BUY_PRICES[goods][0] - SELL_PRICES[goods][0]
                        && price <= BUY_PRICES[goods][1] - SELL_PRICES[goods][0];
                assertTrue(rose || fell, "goods " + goods + " at " + price);
            }
            // Supply always stays within its range. At most one price per turn leaves its normal
            // range, and the test expects at least one such event in 100 turns.
            assertTrue(outside <= 1, "one event a turn");
            moved += outside;
        }
        assertTrue(moved > 0, "no event in 100 turns");
    }
}
