import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts the real MIDlet in MicroEmulator without a window, in this JVM, and
 * presses the phone's keys.
 */
public final class GameDriver {

    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int BACK = -6;
    public static final int OK = -7;
    public static final String FIRST_LEVEL = "1000000000000000000000";
    private static final int NO_KEY = 540;

    public final QuizCanvas canvas;
    private final DisplayAccess display;

    private GameDriver(MIDlet midlet) {
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        this.canvas = (QuizCanvas) display.getCurrent();
    }

    /**
     * Starts the game with an empty record store and waits for the main menu.
     */
    public static GameDriver start() {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Sextrainer"});
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Sextrainer
                && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().getCurrent() instanceof QuizCanvas);
        GameDriver game = new GameDriver(MIDletBridge.getCurrentMIDlet());
        waitFor("the main menu", () -> game.canvas.lastState == 1 && !game.canvas.needsRedraw);
        return game;
    }

    /**
     * Presses and releases a key, and returns once the game thread has taken it and read its
     * input again on the next frame, as a player's next press would come.
     */
    public void press(int keyCode) {
        pressAtOnce(keyCode);
        nextFrame();
    }

    /**
     * Presses and releases a key, and returns as soon as the game thread has taken it.
     */
    public void pressAtOnce(int keyCode) {
        display.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 300;
        while (QuizCanvas.lastKey != keyCode && System.currentTimeMillis() < end) {
            sleep(1);
        }
        waitFor("key " + keyCode + " taken", () -> QuizCanvas.lastKey != keyCode);
        display.keyReleased(keyCode);
    }

    /**
     * Waits until the game's next frame has read its input, so that what the key changed has
     * been drawn. Name entry leaves lastKey as it is, so it is not waited for; nor is a game that
     * has ended.
     */
    private void nextFrame() {
        if (canvas.state != 6) {
            QuizCanvas.lastKey = NO_KEY;
            waitFor("the next frame", () -> QuizCanvas.lastKey != NO_KEY || canvas.gameThread == null);
        }
    }

    /**
     * Presses keys in order.
     */
    public void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            press(keyCode);
        }
    }

    /**
     * Holds a key down until the condition holds, then releases it.
     */
    public void hold(int keyCode, Condition until) {
        display.keyPressed(keyCode);
        waitFor("the effect of holding key " + keyCode, until);
        display.keyReleased(keyCode);
        waitFor("key " + keyCode + " taken", () -> QuizCanvas.lastKey != keyCode);
        nextFrame();
    }

    /**
     * Stores a first-level profile EVA and then a profile ANA with the given data record, and
     * plays as ANA.
     */
    public void playAs(String data) {
        ProfileStore store = new ProfileStore();
        store.clear();
        store.add("EVABoy");
        store.add(FIRST_LEVEL);
        store.add("ANAGirl");
        store.add(data);
        chooseProfile(1);
        waitFor("the profile", () -> "ANA".equals(canvas.userName));
    }

    /**
     * Chooses the profile in the given row from the main menu and goes on through the level
     * pages to the game menu.
     */
    public void chooseProfile(int row) {
        choose(0);
        waitState(4);
        choose(0);
        waitState(8);
        highlight(row);
        waitFor("the profile's redraw", () -> !canvas.needsRedraw);
        while (canvas.state != 2) {
            press(OK);
        }
        waitFor("the game menu", () -> canvas.lastState == 2 && !canvas.needsRedraw);
    }

    /**
     * Moves the highlight with UP or DOWN until the given entry is highlighted.
     */
    public void highlight(int index) {
        for (int i = 0; i < 20 && QuizCanvas.selected != index; ++i) {
            press(index < QuizCanvas.selected ? UP : DOWN);
        }
        if (QuizCanvas.selected != index) {
            throw new AssertionError("entry " + index + " not reached");
        }
    }

    /**
     * Highlights an entry of the current menu and confirms it.
     */
    public void choose(int index) {
        highlight(index);
        press(OK);
    }

    /**
     * Goes back with the back key until the main menu shows.
     */
    public void home() {
        for (int i = 0; i < 10 && canvas.state != 1; ++i) {
            // the closing page of a level has no back key
            press(canvas.state == 5 && canvas.stage == 5 ? OK : BACK);
        }
        waitState(1);
    }

    public void waitState(int state) {
        waitFor("state " + state, () -> canvas.state == state);
    }

    /**
     * Waits up to 20 s, twice the 100 frames of a question's time-out.
     */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Something the game reaches.
     */
    public interface Condition {
        boolean holds();
    }
}
