/*
 * Stand-in for the MIDP 2.0 LayerManager, put ahead of MicroEmulator's own. MicroEmulator 2.0.4's
 * append adds a layer that is already present a second time, where MIDP 2.0 moves it to the end:
 * layers that the game removes stay drawn, and the lists grow on every frame. Only the members the
 * game calls.
 */
package javax.microedition.lcdui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayerManager {

    private final Vector layers = new Vector();

    /**
     * Adds the layer as the lowest one, first removing it if it is already present.
     */
    public void append(Layer layer) {
        layers.removeElement(layer);
        layers.addElement(layer);
    }

    public void remove(Layer layer) {
        layers.removeElement(layer);
    }

    /**
     * Paints the visible layers, the lowest one first, with the view's origin at (x, y).
     */
    public void paint(Graphics g, int x, int y) {
        g.translate(x, y);
        for (int i = layers.size() - 1; i >= 0; --i) {
            Layer layer = (Layer) layers.elementAt(i);
            if (layer.isVisible()) {
                layer.paint(g);
            }
        }
        g.translate(-x, -y);
    }
}
