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
    public static final int FIRE = -5;
    public static final int BACK = -6;
    public static final int OK = -7;

    public final MIDlet midlet;
    public final QuizCanvas canvas;
    private final DisplayAccess display;

    private GameDriver(MIDlet midlet) {
        this.midlet = midlet;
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
     * Presses and releases a key, and returns once the game thread has taken it.
     */
    public void press(int keyCode) {
        display.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 300;
        while (QuizCanvas.lastKey != keyCode && System.currentTimeMillis() < end) {
            sleep(1);
        }
        waitFor("key " + keyCode + " taken", () -> QuizCanvas.lastKey != keyCode);
        display.keyReleased(keyCode);
    }

    /**
     * Presses keys in order.
     */
    public void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            press(keyCode);
        }
    }

    public void waitState(int state) {
        waitFor("state " + state, () -> canvas.state == state);
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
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
