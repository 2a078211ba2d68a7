package unnamed;

// Bảng sin theo độ, 1024 = 1.0, for the angle maths of Util.
public final class Tables {
    public static int[] sin;

    public static final void init() {
        if (sin != null) {
            return;
        }
        sin = new int[360];
        for (int a = 0; a < 360; a++) {
            sin[a] = (int) Math.floor(Math.sin(Math.toRadians(a)) * 1024 + 0.5);
        }
    }
}
