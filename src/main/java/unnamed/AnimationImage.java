package unnamed;

import javax.microedition.lcdui.Image;

// Ảnh của một hoạt ảnh: named by its PNG under /bin/; release drops the picture, refresh loads it
// again.
public final class AnimationImage {
    public String name;

    public Image image;

    public AnimationImage(String name) {
        this.name = name;
        image = Util.loadImage(name);
    }

    public final void release() {
        image = null;
    }
}
