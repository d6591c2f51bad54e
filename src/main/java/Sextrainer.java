import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows one QuizCanvas, whose game thread runs the whole game.
 */
public class Sextrainer extends MIDlet {

    private QuizCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new QuizCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Called by the game thread when the game loop ends.
     */
    public void exitMIDlet() {
        destroyApp(true);
        notifyDestroyed();
    }
}
