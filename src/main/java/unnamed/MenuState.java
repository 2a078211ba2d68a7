package unnamed;

// Trạng thái menu vật phẩm.
public final class MenuState {
    public static boolean menuOpen;
}
