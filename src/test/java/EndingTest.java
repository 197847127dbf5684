/*
 * Checks how a game ends, on the running MIDlet: a win adds held goods to cash at their average
 * buy price and may enter the ranking, and a loss comes from health running out. The helpers set
 * net worth directly and read the ranking back from record 2's entry count and record 3's entries.
 * Each test gets a fresh MIDlet from GameTest, so the ranked scores come only from the rank calls
 * made inside that test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The win and the loss, and the ranking a win may enter. */
class EndingTest extends GameTest {

    /** Ends a game with this net worth and enters it in the ranking under this name. */
    void rank(String name, int score) {
        // Savings and debt are zeroed so that the net worth, cash + savings - debt, equals score.
        game.cash = score;
        game.savings = 0;
        game.debt = 0;
        game.saveRanking(name);
    }

    /** The ranking's stored scores, in their order. */
    int[] rankedScores() throws Exception {
        byte[] threshold = game.getRecordStore().getRecord(2);
        // Byte 4 of record 2 is the entry count, and each entry is read as name, score, health and
        // reputation.
        int[] scores = new int[threshold[4]];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(game.getRecordStore().getRecord(3)));
        for (int i = 0; i < scores.length; i++) {
            in.readUTF();
            scores[i] = in.readInt();
            in.readInt();
            in.readInt();
        }
        return scores;
    }

    @Test
    void winValuesTheGoodsAndEntersTheRanking() throws Exception {
        newGame();
        // The entry holds buy price 10 and quantity 5 for goods index 2.
        game.inventory.put(2, new int[] { 10, 5 });
        game.daysLeft = 0;
        press(SELECT);
        assertTrue(current() instanceof TaskResultCanvas);
        // The starting 10000 plus 10 × 5 for the held goods gives 10050.
        assertEquals(10050, game.cash);

        press(SELECT);
        assertEquals("恭喜你！", current().getTitle());
        game.reputation = 85;
        game.health = 70;
        submit("阿曼");
        assertTrue(current() instanceof InventoryCanvas);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(game.getRecordStore().getRecord(3)));
        assertEquals("阿曼", in.readUTF());
        // The score is the net worth: 10050 cash less the new game's 10000 debt gives 50.
        assertEquals(50, in.readInt());
        assertEquals(70, in.readInt());
        assertEquals(85, in.readInt());
        assertEquals(1, game.getRecordStore().getRecord(2)[4]);
        // 85 / 10 = 8 selects the second-best title.
        assertEquals("栋梁之才", MammothMidlet.getRankTitle(85));
    }

    @Test
    void noHealthLeftLosesTheGame() {
        newGame();
        game.health = 1;
        // Health falls from 1 to 0 at the start of the turn, so the check ends the game at once.
        onEventThread(() -> game.advanceTurn(4));
        assertTrue(current() instanceof TaskResultCanvas);
        press(SELECT);
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    void beatingThatTakesTheLastHealthLosesWhenItsTextIsPassed() {
        TradeCanvas map = newGame();
        game.health = 15;
        game.debt = 19000;
        // Health 15 drops to 14 and passes the check. Debt 19000 then grows to 20900 and returns
        // 2, so the beating costs 20 and leaves health at -6.
        onEventThread(() -> game.advanceTurn(4));
        // The presses stop as soon as the screen is no longer the map.
        for (int i = 0; i < 3 && current() == map; i++) {
            press(SELECT);
        }
        assertTrue(current() instanceof TaskResultCanvas);
    }

    @Test
    void rankingKeepsTheBestFiveInOrder() throws Exception {
        newGame();
        rank("a", 5000);
        rank("b", 9000);
        rank("c", 7000);
        rank("d", 3000);
        assertTrue(game.canEnterRanking(), "fewer than five entries");
        rank("e", 8000);
        assertEquals("[9000, 8000, 7000, 5000, 3000]", Arrays.toString(rankedScores()));

        game.cash = 1000;
        // The fifth entry's 3000 is the threshold, and net worth must be strictly above it.
        assertFalse(game.canEnterRanking());
        game.cash = 3000;
        assertFalse(game.canEnterRanking(), "a tie with the fifth stays out");
        game.cash = 4000;
        assertTrue(game.canEnterRanking());
        rank("f", 4000);
        // The new 4000 pushes out the old 3000 and becomes the threshold, so an equal score is
        // then refused.
        assertEquals("[9000, 8000, 7000, 5000, 4000]", Arrays.toString(rankedScores()));
        game.cash = 4000;
        assertFalse(game.canEnterRanking());
    }

    @Test
    void winThatMissesTheRankingReturnsToTheIntro() {
        for (int i = 1; i <= 5; i++) {
            rank("n" + i, i * 1000);
        }
        press(LEFT_SOFT);
        newGame();
        // With the new game's 10000 debt, net worth is -9500, below the 1000 threshold, and the
        // list already holds five entries.
        game.cash = 500;
        game.daysLeft = 0;
        press(SELECT);
        assertTrue(current() instanceof TaskResultCanvas);
        press(SELECT);
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    void titlesFollowTheTensOfReputation() {
        String[] titles = { "社会毒瘤", "民族败类", "无耻之徒", "无耻之徒", "普通公民", "普通公民", "有为之士", "有为之士", "栋梁之才", "人中之龙" };
        for (int tens = 0; tens < 10; tens++) {
            assertEquals(titles[tens], MammothMidlet.getRankTitle(tens * 10));
            assertEquals(titles[tens], MammothMidlet.getRankTitle(tens * 10 + 9));
        }
        // 100 / 10 = 10 falls to the default case.
        assertNull(MammothMidlet.getRankTitle(100));
    }

    @Test
    void newGameAndContinueWorkAfterAnEnding() throws IOException {
        TradeCanvas map = newGame();
        // The save holds the fresh game's 100 health and 40 days.
        game.saveGame();
        game.health = 1;
        onEventThread(() -> game.advanceTurn(4));
        press(SELECT);
        assertTrue(current() instanceof MenuCanvas);

        press(SELECT);
        assertEquals(map, current());
        assertEquals(10000, game.cash);
        assertEquals(100, game.health);
        assertEquals(40, game.daysLeft);
        assertEquals(0, map.getPosition());

        press(LEFT_SOFT);
        game.health = 1;
        onEventThread(() -> game.advanceTurn(4));
        press(SELECT, DOWN, SELECT);
        assertEquals(map, current());
        // These values match the save made at the start, not the health of 1 set just before the
        // loss.
        assertEquals(100, game.health);
        assertEquals(40, game.daysLeft);
    }
}
