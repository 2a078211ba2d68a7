package unnamed;

// Hiệu ứng cộng thêm của người chơi: the exp rate, doubled once double exp is bought.
public final class Buffs {
    public static int expRate = 1;

    public static final void reset() {
        expRate = Store.owned[4] ? 2 : 1;
    }
}
