import javax.microedition.lcdui.Image;

/**
 * The picture of a Mobile, from the image cache of Assets.
 */
public final class SpriteModel {
    Image image;

    SpriteModel(String picture) {
        // Mobile and TowerSprite render also cope with a null image.
        image = Assets.image(picture);
    }
}
