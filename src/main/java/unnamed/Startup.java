package unnamed;

// Khởi động: seeds the random numbers of Util from the start time.
public final class Startup {
    public Startup() {
        Util.rand.setSeed(System.currentTimeMillis());
    }
}
