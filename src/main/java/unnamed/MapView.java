package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Khung nhìn bản đồ: 16-pixel tiles drawn into a buffer one tile larger than the screen, which is
// redrawn when the view crosses a tile or the screen asks for it (dirty).
public final class MapView {
    public static MapView current;

    public static boolean dirty = true;

    private static Image buffer;

    // Map pixel of the buffer's top-left corner.
    private static int bufferX;

    private static int bufferY;

    // Tile colours: floor (two shades, so that scrolling shows), wall, water.
    private static final int[] COLORS = { 0x3A6B28, 0x5C4630, 0x2850A0 };

    public int width;

    public int height;

    private int cols;

    private byte[] tiles;

    public static final void init() {
        buffer = Image.createImage(144, 176);
    }

    public MapView(MapLoader loader) {
        cols = loader.widthTiles;
        tiles = loader.tiles;
        width = loader.widthTiles * 16;
        height = loader.heightTiles * 16;
        current = this;
        dirty = true;
    }

    // The tile under a map pixel; outside the map counts as wall.
    public final int tileAt(int px, int py) {
        if (tiles == null || px < 0 || py < 0 || px >= width || py >= height) {
            return 1;
        }
        return tiles[(py >> 4) * cols + (px >> 4)];
    }

    public final void scrollTo(int x, int y, boolean reset) {
        int bx = x & ~15;
        int by = y & ~15;
        if (!reset && !dirty && bx == bufferX && by == bufferY || tiles == null) {
            return;
        }
        bufferX = bx;
        bufferY = by;
        dirty = false;
        Graphics g = buffer.getGraphics();
        for (int ty = 0; ty < 11; ty++) {
            for (int tx = 0; tx < 9; tx++) {
                int px = bx + tx * 16;
                int py = by + ty * 16;
                int tile = tileAt(px, py);
                int color = COLORS[tile];
                if (tile == 0 && (px + py >> 4 & 1) == 0) {
                    color += 0x060806;
                }
                g.setColor(color);
                g.fillRect(tx * 16, ty * 16, 16, 16);
            }
        }
    }

    public final void paint(Graphics g, int x, int y) {
        scrollTo(x, y, false);
        g.setClip(0, 0, 128, 160);
        g.drawImage(buffer, bufferX - x, bufferY - y, Graphics.TOP | Graphics.LEFT);
    }

    public final void release(boolean all) {
        tiles = null;
        dirty = true;
        if (all) {
            width = 0;
            height = 0;
        }
    }

    // The texts of the map's scripts, from /bin/dialog.bin: short mapCount, then per map int
    // byteLength and a block: short textCount and per text its UTF string, byte signCount and
    // signCount * 3 shorts {char position, kind, parameter} (see GameScreen.drawDialogLines).
    public static final void loadScripts(int map) {
        ScriptManager.dialogTexts = new String[0];
        ScriptManager.dialogSigns = new short[0][];
        try {
            DataInputStream in = ScriptManager.openBlock("/bin/dialog.bin", map);
            if (in == null) {
                return;
            }
            int count = in.readShort();
            ScriptManager.dialogTexts = new String[count];
            ScriptManager.dialogSigns = new short[count][];
            for (int i = 0; i < count; i++) {
                ScriptManager.dialogTexts[i] = in.readUTF();
                short[] signs = new short[in.readByte() * 3];
                for (int k = 0; k < signs.length; k++) {
                    signs[k] = in.readShort();
                }
                ScriptManager.dialogSigns[i] = signs;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
