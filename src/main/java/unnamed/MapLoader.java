package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

// Nạp bản đồ từ /bin/map.bin.
//
// Format (DataOutputStream, big-endian): short mapCount, then per map: int byteLength of the
// block that follows; the block is short widthTiles, short heightTiles, widthTiles * heightTiles
// tile bytes (row by row; 0 floor, 1 wall, 2 water), short actorCount and per actor: short
// rowLength and that many shorts of its data row:
//   [0] type id, [1] animation id (-1 none), [2] flags, [3] facing, [4] layer, [5] [6] two
//   parameters of its class, [7] state, [8] [9] x y in pixels, [10..13] the box {left, top,
//   right, bottom} in which it is active, [14] n and n pairs {prop index, value}.
// Actor 0 of every map is the player's start. Maps that the game does not ship have no block
// (byteLength 0).
public final class MapLoader {
    private static MapLoader instance;

    // The whole file, read once.
    public static byte[] cache;

    public int widthTiles;

    public int heightTiles;

    public byte[] tiles;

    public static final MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    // Reads map's tiles and fills GameData's actor rows and GameScreen's tables sized by them.
    public final void load(int map, String path) {
        try {
            if (cache == null) {
                InputStream in = getClass().getResourceAsStream(path);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                in.close();
                cache = out.toByteArray();
            }
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(cache));
            int count = in.readShort();
            for (int m = 0; m < map && m < count; m++) {
                in.skipBytes(in.readInt());
            }
            in.readInt();
            widthTiles = in.readShort();
            heightTiles = in.readShort();
            tiles = new byte[widthTiles * heightTiles];
            in.readFully(tiles);
            int actors = in.readShort();
            short[][] rows = new short[actors][];
            int total = 0;
            for (int i = 0; i < actors; i++) {
                rows[i] = new short[in.readShort()];
                for (int k = 0; k < rows[i].length; k++) {
                    rows[i][k] = in.readShort();
                }
                total += rows[i].length;
            }
            GameData.actorCount = actors;
            GameData.actorData = new short[total];
            GameData.actorOffsets = new int[actors];
            total = 0;
            for (int i = 0; i < actors; i++) {
                GameData.actorOffsets[i] = total;
                System.arraycopy(rows[i], 0, GameData.actorData, total, rows[i].length);
                total += rows[i].length;
            }
            GameScreen.actorSlot = new short[actors];
            GameScreen.actorStateKeys = new long[actors];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
