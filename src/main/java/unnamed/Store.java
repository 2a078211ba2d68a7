package unnamed;

import javax.microedition.lcdui.Graphics;

import billing.Billing;
import game.CMIDlet;

// Cửa hàng trả phí: the overlay (state 24) shows what is bought and its price; confirm sends the
// payment to the billing service, and only a paid answer grants it. Kinds: 1 revive, 2 money,
// 3 the map of this level, 4 double exp.
public final class Store {
    public static String firstLink = "";

    public static String secondLink = "";

    public static boolean linkPending;

    private static String pendingUrl;

    public static boolean[] mapsBought = new boolean[20];

    // Kinds bought for good (double exp).
    public static boolean[] owned = new boolean[5];

    private static final String[] NAMES = { "", "Hồi sinh", "5000 kim tiền", "Bản đồ cửa ải", "x2 kinh nghiệm" };

    private static final int[] PRICES = { 0, 5000, 10000, 5000, 15000 };

    private static int pending;

    // What the overlay says of the payment; null until it is sent.
    static String status;

    private static int lastKey;

    public Store() {
        pending = 0;
        status = null;
    }

    // Opens the overlay for kind; with confirmed set the payment goes at once.
    public static final void buy(int kind, boolean confirmed) {
        pending = kind;
        status = null;
        // The key that chose the purchase may still be down: it does not confirm it.
        lastKey = Math.abs(GameScreen.keyCode);
        if (confirmed) {
            pay();
        }
        GameScreen.setScreen(24);
    }

    // A kind that is bought for good is refused the second time, with the caller's notice.
    public static final void buyOnce(int kind) {
        if (owned[kind]) {
            GameScreen.setScreen(31);
            return;
        }
        buy(kind, false);
    }

    private static void pay() {
        if (!Billing.pay(NAMES[pending], PRICES[pending])) {
            status = "Thanh toán không thành công!";
            return;
        }
        status = "Mua thành công!";
        Player p = GameScreen.player;
        switch (pending) {
            case 1:
                Player.defeated = false;
                p.baseStats[0] = p.stats[1];
                p.refreshStats();
                break;
            case 2:
                p.money += 5000;
                break;
            case 3:
                mapsBought[GameScreen.currentMap] = true;
                LevelMap.loadLevel(GameScreen.currentMap);
                LevelMap.revealAll();
                break;
            case 4:
                owned[4] = true;
                Buffs.reset();
                break;
        }
    }

    // Called with each key pressed and, every frame, with the key still down (or 0).
    public static final void handleKey(int code) {
        code = Math.abs(code);
        if (code == lastKey) {
            return;
        }
        lastKey = code;
        int mask = Input.toMask(code);
        if ((mask & 20480) != 0 && status == null) {
            pay();
        } else if (mask == 8192) {
            // A revive that was granted goes back to play; otherwise to the screen that asked.
            GameScreen.setScreen(pending == 1 && !Player.defeated ? 4 : GameScreen.lastScreenState);
        }
    }

    // The panel ends at x, y (its bottom-right corner).
    public static final void paint(Graphics g, int x, int y) {
        g.setClip(0, 0, 128, 160);
        Hud.paintPanel(g, x - 100, y - 100, 100, 100, 0xE0000000, 0);
        Util.drawText(g, NAMES[pending], x - 50, y - 94, Graphics.TOP | Graphics.HCENTER, 0xFFFF00, -1);
        Util.drawText(g, "Giá: " + PRICES[pending] + " đ", x - 50, y - 94 + Fonts.lineHeight + 4,
                Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, -1);
        if (status != null) {
            TextBox.drawText(g, status, new short[] { (short) (x - 96), (short) (y - 50), 92, 40 }, 1, 0x00FFFF, -1);
        }
        GameScreen.drawSoftKeys(g, status == null ? "Xác nhận" : null, "Trở về", 0xFFFFFF, 0);
    }

    // Links leave the game, so they wait for the player's yes (GameScreen.paint asks).
    public static final void openLink(String url) {
        pendingUrl = url;
        linkPending = true;
    }

    public static final void openPendingLink() {
        try {
            if (CMIDlet.instance.platformRequest(pendingUrl)) {
                GameScreen.running = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
