package unnamed;

// Cài đặt trò chơi: the one shared instance.
public final class Settings {
    private static Settings instance;

    public static final Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }
}
