/*
 * Wraps the canvas's graphics so a test can read back the strings drawn, while every overridden
 * call still draws on the real screen. Only drawString is recorded; the other overrides pass their
 * call on unchanged.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: draws through the screen's graphics and records each string with its position,
 * as "text@x,y".
 */
public final class RecordingGraphics extends Graphics {

    /**
     * The list is filled by the game thread while the test thread reads it, so both sides use this
     * object's lock.
     */
    private final List<String> strings = new ArrayList<String>();
    private final Graphics screen;

    public RecordingGraphics(Graphics screen) {
        this.screen = screen;
    }

    /**
     * Returns a copy, so the caller can iterate while drawing goes on.
     */
    public synchronized List<String> recorded() {
        return new ArrayList<String>(strings);
    }

    public void drawString(String text, int x, int y, int anchor) {
        synchronized (this) {
            strings.add(text + "@" + x + "," + y);
        }
        // The string is drawn outside the lock, so the test thread never waits on screen drawing.
        screen.drawString(text, x, y, anchor);
    }

    public void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor) {
        screen.drawRegion(image, xSrc, ySrc, width, height, transform, x, y, anchor);
    }

    public void translate(int x, int y) {
        screen.translate(x, y);
    }

    public void setColor(int rgb) {
        screen.setColor(rgb);
    }

    public void setFont(Font font) {
        screen.setFont(font);
    }

    public void fillRect(int x, int y, int width, int height) {
        screen.fillRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        screen.drawLine(x1, y1, x2, y2);
    }
}
