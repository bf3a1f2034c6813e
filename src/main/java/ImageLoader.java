/*
 * Reads up to two images from a stream and keeps them in fields for other code to use. Each image
 * is stored as a length prefix followed by its encoded bytes. The second length also works as a
 * flag: zero or less reuses the first image, exactly 1 marks a single frame, and anything larger
 * reads a second image.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    Image firstImage = null;

    Image secondImage = null;

    /**
     * Set only when the second length prefix is exactly 1; secondImage then stays null.
     */
    boolean singleFrame = false;

    Vector frames = new Vector();

    public ImageLoader(InputStream inputStream) {
        try {

            int imageSize = 0;
            // each image is preceded by its size as a big-endian 16-bit value

            int hi1 = (inputStream.read() << 8);
            int low1 = inputStream.read();
            imageSize = (hi1 | low1);

            if (imageSize > 0) {
                firstImage = readImage(inputStream, imageSize);
            }

            int hi2 = (inputStream.read() << 8);
            int low2 = inputStream.read();
            imageSize = (hi2 | low2);

            // At end of stream read() returns -1, so (-1 << 8) | -1 gives -1 and this branch
            // reuses the first image, which may itself be null.
            if (imageSize <= 0) {
                secondImage = firstImage;
            } else if (imageSize == 1) {
                singleFrame = true;
            } else if (imageSize > 1) {
                secondImage = readImage(inputStream, imageSize);
            }
        } catch (Exception e) {
            // Any failure, such as a stream that ends inside the image data, keeps the images
            // already read and shows the exception text through GameCanvas.debugLabel.
            GameCanvas.debugLabel = "AF: " + e;
        }
    }

    private static Image readImage(InputStream inputStream, int imageSize) throws IOException {
        byte imageData[] = new byte[imageSize];

        // A single read may return fewer bytes than asked for; readFully waits for all of them.
        new DataInputStream(inputStream).readFully(imageData);

        return Image.createImage(imageData, 0, imageSize);
    }

}
