package unnamed;

// Nạp trước: the frames of the loading screen, so the first load shows them at once.
public final class Preload {
    public static final void init() {
        GameScreen.loadHintImages();
    }
}
