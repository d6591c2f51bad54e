/*
 * Drives the statistics screens, the sound switch and the extras pages through the shared
 * GameDriver, and each test starts at the main menu. The ranking test first seeds four profiles.
 * It then swaps the canvas's private graphics for a RecordingGraphics, so the drawn text can be
 * captured, and reads the ranking back from the recorded positions. The chart test plays as one
 * stored profile and checks the label counts, point counts and bar heights that the chart drawing
 * leaves in static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Statistics, the sound switch and the extras pages.
 */
public class ExtrasTest extends GameTest {


    /**
     * From the game menu, entry 1 leads to state 9, and entry 1 there leads to state 14. State 14
     * is the screen that the ranking and both charts return to on OK.
     */
    private static void openStatistics() {
        game.choose(1);
        game.waitState(9);
        game.choose(1);
        game.waitState(14);
    }

    @Test
    public void rankingListsProfilesByTotalScoreHighestFirst() throws Exception {
        ProfileStore store = new ProfileStore();
        store.clear();
        String[] names = {"ANA", "BEA", "CAT", "DAN"};
        String[] totals = {"100", "050", "100", "200"};
        // Each profile is two records, the name and then the data. The data "1000000" + total +
        // "000000000000" puts the total in the three score digits after the level digit and the
        // three two-digit round counts. So DAN's data reads 1000000200000000000000.
        for (int i = 0; i < names.length; ++i) {
            store.add(names[i] + "Boy");
            store.add("1000000" + totals[i] + "000000000000");
        }
        game.chooseProfile(0);
        openStatistics();

        // The recorder is swapped in before the ranking is drawn and restored in finally. This way
        // a failed wait does not leave later tests drawing through the recorder.
        Field field = QuizCanvas.class.getDeclaredField("graphics");
        field.setAccessible(true);
        Graphics screen = (Graphics) field.get(game.canvas);
        RecordingGraphics recorder = new RecordingGraphics(screen);
        field.set(game.canvas, recorder);
        try {
            game.choose(0);
            game.waitState(17);
            GameDriver.waitFor("the ranking", () -> !game.canvas.needsRedraw);
        } finally {
            field.set(game.canvas, screen);
        }
        List<String> rows = new ArrayList<String>();
        for (String drawn : recorder.recorded()) {
            // A record such as "DAN@15,60" splits into DAN, 15 and 60. Text that holds @ or a
            // comma gives more parts and is skipped. Only the columns at x 15 and x 70, from y 60
            // downward, are kept.
            String[] place = drawn.split("[@,]");
            if (place.length == 3 && (place[1].equals("15") || place[1].equals("70")) && Integer.parseInt(place[2]) >= 60) {
                rows.add(place[0]);
            }
        }
        // The ranking is four names and four totals drawn in pairs, so even places hold names and
        // odd places hold their totals. ANA and CAT tie at 100 and may come in either order.
        assertEquals(8, rows.size());
        assertEquals("DAN", rows.get(0));
        assertEquals("200", rows.get(1));
        for (int i = 0; i < 4; ++i) {
            int own = Arrays.asList(names).indexOf(rows.get(2 * i));
            assertEquals(Integer.parseInt(totals[own]), Integer.parseInt(rows.get(2 * i + 1)));
            assertTrue(i == 0 || Integer.parseInt(rows.get(2 * i - 1)) >= Integer.parseInt(rows.get(2 * i + 1)));
        }
        game.press(GameDriver.OK);
        game.waitState(14);
    }

    @Test
    public void chartsBuildUpThenStayAndOkReturns() {
        // Level 4, round counts 4, 3 and 2, and score 400.
        game.playAs("4040302400100080060000");
        openStatistics();
        game.choose(1);
        game.waitState(15);
        GameDriver.waitFor("the whole line chart", () -> QuizCanvas.chartComplete && !game.canvas.needsRedraw);
        assertEquals(5, GameResources.yLabelCount);
        assertEquals(10, GameResources.xLabelCount);
        assertEquals(14, GameResources.chartPointCount);
        assertEquals(95, KeyTable.chartX);
        assertEquals(107, KeyTable.chartY);
        game.press(GameDriver.OK);
        game.waitState(14);

        game.choose(2);
        game.waitState(16);
        GameDriver.waitFor("the whole bar chart", () -> QuizCanvas.chartComplete && !game.canvas.needsRedraw);
        // Each bar is its round count scaled by 47/16 with integer division: 4·47/16 = 11, 3·47/16
        // = 8 and 2·47/16 = 5.
        assertEquals(4 * 47 / 16, GameResources.barOneHeight);
        assertEquals(3 * 47 / 16, GameResources.barTwoHeight);
        assertEquals(2 * 47 / 16, GameResources.barThreeHeight);
        assertEquals(9, GameResources.xLabelCount);
        game.press(GameDriver.OK);
        game.waitState(14);
    }

    @Test
    public void soundOffKeepsGameSilentAndOnStartsMenuSound() {
        // Main menu entry 1 opens state 18. There, entry 1 turns sound off and entry 0 turns it
        // on, and each returns to the main menu.
        game.choose(1);
        game.waitState(18);
        game.choose(1);
        game.waitState(1);
        assertFalse(game.canvas.soundOn);
        Object player = game.canvas.player;
        game.choose(0);
        game.waitState(4);
        game.press(GameDriver.BACK);
        game.waitState(1);
        // While sound is off, going to state 4 and back keeps the same player object. Turning
        // sound on replaces it.
        assertSame(player, game.canvas.player);

        game.choose(1);
        game.waitState(18);
        game.choose(0);
        game.waitState(1);
        assertTrue(game.canvas.soundOn);
        assertNotSame(player, game.canvas.player);
    }

    @Test
    public void extrasPagesShowAndSecondPageScrolls() {
        game.choose(2);
        game.waitState(19);
        game.choose(0);
        game.waitState(20);
        GameDriver.waitFor("page one", () -> game.canvas.lastState == 20);
        assertEquals("About", GameResources.optionLabels[0]);
        game.press(GameDriver.BACK);
        game.waitState(19);

        game.choose(1);
        game.waitState(21);
        GameDriver.waitFor("page two", () -> game.canvas.lastState == 21);
        // lineCount - 7 is taken as the largest offset. DOWN is pressed once more than that to
        // check that the offset stops there instead of going past it.
        int lastOffset = QuizCanvas.lineCount - 7;
        assertTrue(lastOffset > 0);
        for (int i = 0; i <= lastOffset; ++i) {
            game.press(GameDriver.DOWN);
        }
        assertEquals(lastOffset, QuizCanvas.scrollOffset);
        game.press(GameDriver.UP);
        assertEquals(lastOffset - 1, QuizCanvas.scrollOffset);
    }
}
