/*
 * Tests the market list on the map canvas and the game's buy and sell rules beneath it. Each slot
 * from getSlots is {goods index, price, supply}. The tests keep the live slot array, so a trade's
 * change to supply shows through row[2]. pickCheapestRow picks the lowest price so that several
 * units fit in the new game's 10000 cash. The second argument to submit picks the trade form's
 * action. Going by the results, 0 buys the typed count, 1 buys as many as possible, 2 sells the
 * typed count and 3 sells everything held. Direct buyGoods and sellGoods calls check cost
 * averaging, the reputation bounds and refusals.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.Test;

/** The market list, and the trading rules it rests on. */
class MarketTest extends GameTest {

    /**
     * Reputation change per trade, indexed by goods number. It is applied once per trade whatever
     * the quantity, so from the new game's 99 two trades in goods g give 99 + 2 * delta.
     */
    static final int[] REPUTATION_DELTAS = { -2, 0, -2, -1, -2, -1, -3, -1, 0 };

    /** Moves the market list to the cheapest row, which is never the car, and returns it. */
    int[] pickCheapestRow() {
        // Ties keep the earlier row. The cursor is moved one DOWN per row, on the assumption that
        // it starts at row 0.
        int[][] slots = game.getSlots();
        int cheapest = 0;
        for (int i = 1; i < slots.length; i++) {
            if (slots[i][1] < slots[cheapest][1]) {
                cheapest = i;
            }
        }
        for (int i = 0; i < cheapest; i++) {
            press(DOWN);
        }
        return slots[cheapest];
    }

    @Test
    void tradeFormBuysAndSells() {
        TradeCanvas map = openMarket();
        int[] row = pickCheapestRow();
        int goods = row[0], price = row[1], supply = row[2];
        int delta = REPUTATION_DELTAS[goods];

        press(SELECT);
        assertEquals("交易 " + MammothMidlet.goodsNames[goods], current().getTitle());
        // Buying 3 costs 3 * price. The inventory entry is {average cost, count}, here {price, 3},
        // and supply falls by 3.
        submit("3", 0);
        assertSame(map, current());
        assertEquals(10000 - 3 * price, game.cash);
        assertArrayEquals(new int[] { price, 3 }, (int[]) game.inventory.get(goods));
        assertEquals(supply - 3, row[2]);
        assertEquals(99 + delta, game.reputation);

        // Selling 2 back at the same price returns 2 * price, so cash ends at 10000 - price with
        // one unit held, and supply rises by 2.
        press(SELECT);
        submit("2", 2);
        assertEquals(10000 - price, game.cash);
        assertEquals(1, game.getOwnedCount(goods));
        assertEquals(supply - 1, row[2]);
        assertEquals(99 + 2 * delta, game.reputation);

        // Selling everything needs no count. The last unit goes, restoring 10000 cash and the full
        // supply.
        press(SELECT);
        submit("", 3);
        assertEquals(10000, game.cash);
        assertEquals(0, game.getOwnedCount(goods));
        assertEquals(supply, row[2]);

        // Buy-all is capped by both cash and supply. At price 5 with supply 300, for example, that
        // is min(2000, 300) = 300 units.
        int all = Math.min(10000 / price, supply);
        press(SELECT);
        submit("", 1);
        assertEquals(all, game.getOwnedCount(goods));
        assertEquals(10000 - all * price, game.cash);
        assertEquals(supply - all, row[2]);
    }

    @Test
    void emptyQuantityChangesNothing() {
        openMarket();
        int[] row = pickCheapestRow();
        int supply = row[2];
        press(SELECT);
        // A blank count with the buy action is a no-op: cash, supply, inventory and reputation all
        // stay as they were.
        submit("", 0);
        assertEquals(10000, game.cash);
        assertEquals(supply, row[2]);
        assertTrue(game.inventory.isEmpty());
        assertEquals(99, game.reputation);
    }

    @Test
    void inventoryListsHeldGoods() {
        TradeCanvas map = openMarket();
        // The left soft key opens the stock form. With nothing held, it shows a single text line,
        // and its first command returns to the same map.
        press(LEFT_SOFT);
        Form form = (Form) current();
        assertEquals("库存", form.getTitle());
        assertEquals("你的仓库里空空荡荡", ((StringItem) form.get(0)).getText());
        fire(0);
        assertSame(map, current());

        int[] row = pickCheapestRow();
        // Buying 4 at a cost of 7 gives one image item whose label carries the average cost and
        // count, and whose alt text is the goods name.
        game.buyGoods(row[0], 7, 4);
        press(LEFT_SOFT);
        form = (Form) current();
        assertEquals(1, form.size());
        ImageItem item = (ImageItem) form.get(0);
        assertEquals("平均成本: 7  库存量: 4", item.getLabel());
        assertEquals(MammothMidlet.goodsNames[row[0]], item.getAltText());
        assertNotNull(item.getImage());
    }

    @Test
    void keyOneExplainsTheNumbers() {
        TradeCanvas map = openMarket();
        press(Canvas.KEY_NUM1);
        Alert help = (Alert) current();
        assertEquals("交易帮助", help.getTitle());
        assertTrue(help.getString().contains("库存成本"));
        fire(0);
        assertSame(map, current());
    }

    @Test
    void leavingTheMarketSavesAndReturnsToTheMap() throws Exception {
        openMarket();
        // A new game has no record 1. Leaving the market with the right soft key writes it, and
        // the left soft key on the map then leads to the menu.
        assertEquals(null, game.getRecordStore().getRecord(1));
        press(RIGHT_SOFT);
        assertNotNull(game.getRecordStore().getRecord(1));
        press(LEFT_SOFT);
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    void secondPurchaseAveragesTheCost() {
        newGame();
        // The average cost is the weighted mean, cut down to a whole number: (5 * 10 + 8 * 10) /
        // 20 = 130 / 20 gives 6. Cash falls by 130.
        game.buyGoods(5, 5, 10);
        game.buyGoods(5, 8, 10);
        assertArrayEquals(new int[] { 6, 20 }, (int[]) game.inventory.get(5));
        assertEquals(10000 - 130, game.cash);
    }

    @Test
    void reputationStaysWithinItsBounds() {
        newGame();
        // Reputation is held between 0 and 99. Goods 6 has a delta of -3, so 1 - 3 clamps to 0 and
        // a sale cannot push it lower. Starting at 120, a delta-0 purchase still brings it down to
        // 99.
        game.reputation = 1;
        game.buyGoods(6, 10, 1);
        assertEquals(0, game.reputation);
        game.sellGoods(6, 10, 1);
        assertEquals(0, game.reputation);

        game.reputation = 120;
        game.buyGoods(1, 10, 1);
        assertEquals(99, game.reputation);
    }

    @Test
    void refusedTradesChangeNothing() {
        openMarket();
        int[] row = pickCheapestRow();
        int goods = row[0], supply = row[2];

        // With 100 cash, a unit at 1000 is unaffordable and supply + 1 units exceed supply, so
        // both purchases are refused. Selling 1 with none held is refused, buying 2 at 10 leaves
        // 80 cash, and selling 3 of the 2 held is refused.
        game.cash = 100;
        game.buyGoods(goods, 1000, 1);
        game.buyGoods(goods, 0, supply + 1);
        assertEquals(supply, row[2]);
        assertEquals(100, game.cash);
        assertTrue(game.inventory.isEmpty());

        game.sellGoods(goods, 10, 1);
        game.buyGoods(goods, 10, 2);
        game.sellGoods(goods, 10, 3);
        assertEquals(80, game.cash);
        assertEquals(2, game.getOwnedCount(goods));
        assertEquals(supply - 2, row[2]);
    }
}
