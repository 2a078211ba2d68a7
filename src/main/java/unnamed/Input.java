package unnamed;

// Bàn phím: key codes become bits. Masks: 1 up, 2 down, 4 left, 8 right, 16 map key, 4096 left
// soft key, 8192 right soft key, 16384 fire.
public final class Input {
    // Keys down now. Code may also OR a bit in itself; isPressed sees it until clear().
    public static int state;

    // Player control is locked (by a script); menus still read keys.
    public static boolean locked;

    // A press that arrived since the last poll and has not been dropped.
    public static boolean pendingKey;

    // The state last handed to setState.
    private static int down;

    // Bits pressed since the last poll, and those of this frame.
    private static int taps;

    private static int pressed;

    // One tap is one press: it counts for the one frame after it, even if the key is already up.
    public static final synchronized boolean isPressed(int mask) {
        return ((pressed | state & ~down) & mask) != 0;
    }

    public static final synchronized boolean isHeld(int mask) {
        return (state & mask) != 0;
    }

    public static final synchronized boolean anyKey() {
        return pressed != 0;
    }

    public static final synchronized void clear() {
        state = 0;
        down = 0;
        taps = 0;
        pressed = 0;
        pendingKey = false;
    }

    // Called once at the start of every frame.
    public static final synchronized void poll() {
        pressed = pendingKey ? taps : 0;
        taps = 0;
        pendingKey = false;
    }

    public static final synchronized void setState(int s) {
        if ((s & ~down) != 0) {
            taps |= s & ~down;
            pendingKey = true;
        }
        down = s;
    }

    // MIDP game keys (up -1 ... right soft key -7) and the number keys, either sign.
    public static final int toMask(int keyCode) {
        switch (Math.abs(keyCode)) {
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 48:
                return 16;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case 5:
            case 53:
                return 16384;
            default:
                return 0;
        }
    }
}
