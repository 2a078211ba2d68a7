package unnamed;

// Thống kê thăm dò và sưu tập: explored rooms and secret rooms, gear events and items found.
public final class StatsReporter {
    public static int mapHits;

    public static int trapHits;

    // Bit n: gear event n has happened.
    public static int events;

    // Ids of the other items found, as bits.
    public static long items;

    public static final void beginReport() {
        mapHits++;
    }

    public static final void reportTrap() {
        trapHits++;
    }

    public static final void recordEvent(int n) {
        events |= 1 << n;
    }

    public static final void recordItem(int id) {
        items |= 1L << id;
    }
}
