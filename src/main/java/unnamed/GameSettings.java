package unnamed;

// Cài đặt lúc chơi.
public final class GameSettings {
    // False where the scene forbids the feather.
    public static boolean canUseItems = true;

    public static int lastEquippedId;
}
