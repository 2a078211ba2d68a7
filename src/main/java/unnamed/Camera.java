package unnamed;

// Camera: the view origin in pixels, kept inside the map.
public final class Camera {
    public static int x;

    public static int y;

    // The view in map pixels: {left, top, right, bottom}.
    public static short[] viewRect = new short[4];

    // An actor that the camera follows instead of the player while a script runs.
    public static Actor target;

    // The point, in pixels, that the camera centres on.
    public static int targetX;

    public static int targetY;

    public static boolean locked;

    // follow eases towards the target point; otherwise the view jumps to it.
    public static final void update(boolean follow) {
        if (!locked) {
            int wantX = targetX - 64;
            int wantY = targetY - 80;
            if (follow) {
                x += (wantX - x) / 2;
                y += (wantY - y) / 2;
            } else {
                x = wantX;
                y = wantY;
            }
        }
        MapView map = MapView.current;
        if (map != null) {
            x = Math.max(0, Math.min(x, map.width - 128));
            y = Math.max(0, Math.min(y, map.height - 160));
        }
        x += Hud.shakeX;
        y += Hud.shakeY;
        viewRect[0] = (short) x;
        viewRect[1] = (short) y;
        viewRect[2] = (short) (x + 128);
        viewRect[3] = (short) (y + 160);
    }

    public static final void moveTo(int cx, int cy) {
        targetX = cx;
        targetY = cy;
    }
}
