/*
 * Starts its own game rather than going through GameTest, so no return to the main menu runs after
 * it. It checks the main menu's labels and that the highlight wraps both ways. It also checks that
 * Exit ends the game thread and the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start: splash, cover, the main menu read from its file, and Exit.
 */
public class StartTest {

    @Test
    public void startsAtMainMenuWhoseHighlightMovesAndExitEnds() {
        GameDriver game = GameDriver.start();
        assertEquals("Play", GameResources.optionLabels[0]);
        assertEquals("Exit", GameResources.optionLabels[3]);
        assertEquals(4, QuizCanvas.itemCount);

        // UP from entry 0 wraps to the last of the four entries, and DOWN wraps back.
        game.press(GameDriver.UP);
        assertEquals(3, QuizCanvas.selected);
        game.press(GameDriver.DOWN);
        assertEquals(0, QuizCanvas.selected);

        game.press(GameDriver.UP, GameDriver.OK);
        GameDriver.waitFor("the end of the MIDlet", () -> game.canvas.gameThread == null);
        assertTrue(QuizCanvas.exitFlag);
        GameDriver.waitFor("the launcher", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Sextrainer));
    }
}
