package unnamed;

// Một hoạt ảnh: its image and, for each action, frames of {sx, sy, w, h, dx, dy, ticks}: the
// region of the image and where its top-left goes from the anchor point.
public final class Animation {
    public int imageId;

    public short[][] actions;

    public Animation(int imageId, short[][] actions) {
        this.imageId = imageId;
        this.actions = actions;
    }

    public final void release() {
        actions = null;
    }
}
