package unnamed;

// Ghi nhật ký gỡ lỗi.
public final class Debug {
    public static boolean enabled = false;

    public static boolean logKeys = false;

    public static int activeActors = 0;

    // A failed check is always printed: the code after it relies on the condition.
    public static final void check(boolean ok, String msg) {
        if (!ok) {
            System.out.println("CHECK FAILED: " + msg);
        }
    }

    public static final void actorAdded() {
        activeActors++;
        if (enabled) {
            log(" ++ _active_actors_count " + activeActors);
        }
    }

    public static final void log(String msg) {
        System.out.println(msg);
    }
}
