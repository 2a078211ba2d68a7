package unnamed;

// Cờ ứng dụng: items are locked while a script runs.
public final class AppFlags {
    public static boolean itemLocked;
}
