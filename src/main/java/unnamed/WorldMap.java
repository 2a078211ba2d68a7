package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bản đồ thế giới (state 20): places joined by routes over the world picture. Left, right, up and
// down move along a route; fire travels to the place chosen; back returns.
public final class WorldMap {
    // The player has the world map (a new game gives it).
    public static boolean owned;

    // The world picture.
    public static AnimationImage resource;

    // The places' names, drawn over the picture.
    public static String[] placeNames;

    // Places: {map, x, y on the picture, arrival x, y in the map's pixels}.
    public static short[][] nodes;

    // Routes: pairs of place indices.
    public static byte[][] routes;

    public static Image gemImage;

    public static int cursor;

    public static final void update() {
        if (nodes == null) {
            if (resource == null) {
                resource = new AnimationImage("worldmap");
            }
            placeNames = new String[] { "Làng Lạc Sơn", "Rừng Phong", "Hang Dơi" };
            nodes = new short[][] { { 0, 24, 100, 120, 480 }, { 1, 64, 60, 776, 264 }, { 3, 104, 100, 56, 168 } };
            routes = new byte[][] { { 0, 1 }, { 1, 2 }, { 0, 2 } };
            cursor = Math.max(0, Math.min(cursor, nodes.length - 1));
        }
        int dir = Input.isPressed(8) || Input.isPressed(2) ? 1 : Input.isPressed(4) || Input.isPressed(1) ? -1 : 0;
        if (dir != 0) {
            // The next place along a route from the chosen one, in the direction of the key.
            for (int k = 1; k < nodes.length; k++) {
                int next = (cursor + dir * k + nodes.length) % nodes.length;
                if (joined(cursor, next)) {
                    cursor = next;
                    break;
                }
            }
        }
        if (Input.isPressed(16384)) {
            short[] node = nodes[cursor];
            Input.clear();
            if (node[0] != GameScreen.currentMap) {
                GameScreen.enterStage(node[0], node[3], node[4], GameScreen.player.getDirection(), false);
                return;
            }
            GameScreen.setScreen(GameScreen.lastScreenState);
        } else if (Input.isPressed(8192)) {
            GameScreen.setScreen(GameScreen.lastScreenState);
        }
    }

    private static boolean joined(int a, int b) {
        for (int i = 0; i < routes.length; i++) {
            if (routes[i][0] == a && routes[i][1] == b || routes[i][0] == b && routes[i][1] == a) {
                return true;
            }
        }
        return false;
    }

    public static final void paint(Graphics g) {
        if (nodes == null) {
            return;
        }
        g.setClip(0, 0, 128, 160);
        g.setColor(0x204060);
        g.fillRect(0, 0, 128, 160);
        if (resource != null && resource.image != null) {
            g.drawImage(resource.image, 64, 80, Graphics.VCENTER | Graphics.HCENTER);
        }
        g.setColor(0xFFE080);
        for (int i = 0; i < routes.length; i++) {
            short[] a = nodes[routes[i][0]];
            short[] b = nodes[routes[i][1]];
            g.drawLine(a[1], a[2], b[1], b[2]);
        }
        for (int i = 0; i < nodes.length; i++) {
            g.setColor(i == cursor ? 0xFF0000 : 0xFFFFFF);
            g.fillArc(nodes[i][1] - 4, nodes[i][2] - 4, 8, 8, 0, 360);
        }
        if (gemImage != null) {
            g.drawImage(gemImage, nodes[cursor][1], nodes[cursor][2] - 6, Graphics.BOTTOM | Graphics.HCENTER);
        }
        Util.drawText(g, placeNames[cursor], 64, 4, Graphics.TOP | Graphics.HCENTER, 0xFFFF00, 0);
        GameScreen.drawSoftKeys(g, Fonts.softKeys[0], Fonts.softKeys[1], 0xFFFFFF, 0);
    }
}
