import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite loaded from a picture in the resources. Frame 0 shows the whole picture. A frame n
 * above 0 treats the picture as a strip of square frames as tall as the picture and shows frame
 * n, counted from 1.
 */
public class ImageResource extends Sprite {

    /**
     * A path that does not load throws an unchecked exception.
     */
    public ImageResource(String path, int frame) {
        this(load(path), frame);
    }

    private ImageResource(Image image, int frame) {
        super(image, frame > 0 ? image.getHeight() : image.getWidth(), image.getHeight());
        if (frame > 0) {
            setFrame(frame - 1);
        }
    }

    private static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(path);
        }
    }
}
