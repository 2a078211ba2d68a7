package unnamed;

// Menu của bản đồ thế giới: returnToMenu sends the explored map back to it.
public final class Menu {
    public static boolean returnToMenu;

    public static final void select(int n) {
        WorldMap.cursor = n;
    }
}
