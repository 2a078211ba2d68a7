package unnamed;

import javax.microedition.lcdui.Graphics;

// Đối tượng trên bản đồ. Its data row is GameData.actorData from actorOffsets[id] (see MapLoader);
// positions are 8.8 fixed point. Flags: 2 made only when forced, 4 always active, 8 drawn,
// 0x10 kept between visits, 0x40 drops flag 2 on leaving the view, 0x80 removed.
public class Actor {
    public static short[] tempBox = new short[4];

    // Frames since the map was prepared.
    public static int globalTimer;

    // Facings, as the key bits of their directions: up, down, left, right.
    public static final int[] DIRS = { 1, 2, 4, 8 };

    public int id = -1;

    public int listIndex = -1;

    public int layer;

    public AnimationPlayer sprite;

    public int flags;

    public int posX;

    public int posY;

    // Speed in 8.8 fixed point per frame, applied by move.
    public int vx;

    public int vy;

    public int state;

    // 0 up, 1 down, 2 left, 3 right.
    public int facing = 1;

    public int type;

    public int anim = -1;

    public int paramA;

    public int paramB;

    public int[] props = new int[40];

    public int cutsceneSlot = -1;

    // 1 while the actor moves in the current cutscene step.
    public int cutsceneMode;

    public boolean scripted;

    public boolean talking;

    // Where a script sends the actor, in pixels.
    public int goalX;

    public int goalY;

    private AnimationPlayer emote;

    private int emoteTicks;

    public static final void setData(int id, short field, int value) {
        GameData.actorData[GameData.actorOffsets[id] + field] = (short) value;
    }

    // Row 0: the data fields kept for an actor between visits of a map; row 1: its props (none).
    public static final byte[][] persistentFields() {
        return new byte[][] { { 2, 8, 9, 7, 3 }, null };
    }

    // Takes the data row id into this shell. A row flagged 2 (or removed) is taken only when
    // forced.
    public boolean attach(int shell, int id, boolean force) {
        listIndex = shell;
        this.id = id;
        cutsceneSlot = -1;
        scripted = false;
        talking = false;
        vx = 0;
        vy = 0;
        if (id < 0) {
            return true;
        }
        short[] d = GameData.actorData;
        int o = GameData.actorOffsets[id];
        if ((d[o + 2] & 0x82) != 0 && !force) {
            return false;
        }
        type = d[o];
        anim = d[o + 1];
        flags = d[o + 2];
        facing = d[o + 3];
        layer = d[o + 4];
        paramA = d[o + 5];
        paramB = d[o + 6];
        state = d[o + 7];
        posX = d[o + 8] << 8;
        posY = d[o + 9] << 8;
        readProps(d, o + 15, d[o + 14]);
        return true;
    }

    protected void readProps(short[] d, int at, int pairs) {
        for (int i = 0; i < props.length; i++) {
            props[i] = 0;
        }
        for (int i = 0; i < pairs; i++) {
            props[d[at + 2 * i]] = d[at + 2 * i + 1];
        }
    }

    public boolean detach() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
        emote = null;
        return true;
    }

    public void onSpawn() {
        if (anim >= 0 && GameData.animations[anim] != null) {
            sprite = new AnimationPlayer(GameData.animations[anim], 0, 0, state);
        }
    }

    // What the actor did on the map stays in its data row while the player is on the map.
    public void onDetach() {
        if (id >= 0 && GameData.actorData != null) {
            setData(id, (short) 3, facing);
            setData(id, (short) 7, state);
            setData(id, (short) 8, posX >> 8);
            setData(id, (short) 9, posY >> 8);
        }
    }

    public void updateAnimation() {
        if (sprite != null) {
            sprite.update();
        }
        if (emote != null) {
            emote.update();
            if (--emoteTicks <= 0) {
                emote = null;
            }
        }
    }

    public void paint(Graphics g) {
        int sx = (posX >> 8) - Camera.x;
        int sy = (posY >> 8) - Camera.y;
        if (sprite != null) {
            sprite.x = sx;
            sprite.y = sy;
            sprite.transform = facing == 2 ? -1 : 0;
            sprite.paint(g);
        }
        if (emote != null) {
            emote.x = sx;
            emote.y = sy - 28;
            emote.paint(g);
        }
    }

    // A negative mask asks for all of its other bits; a positive one for any of them.
    public final boolean hasFlags(int mask) {
        if (mask < 0) {
            mask &= 0x7FFFFFFF;
            return (flags & mask) == mask;
        }
        return (flags & mask) != 0;
    }

    public final void addFlags(int mask) {
        flags |= mask;
    }

    public void think() {
    }

    // Moves by the speed, stopping at walls and water and at the map's edge.
    public void move() {
        if (vx != 0 && canStand(posX + vx, posY)) {
            posX += vx;
        }
        if (vy != 0 && canStand(posX, posY + vy)) {
            posY += vy;
        }
    }

    // The actor's feet, 12 pixels wide and 6 high around the point, stand on floor only.
    public final boolean canStand(int x, int y) {
        MapView map = MapView.current;
        int px = x >> 8;
        int py = y >> 8;
        return map.tileAt(px - 6, py - 6) == 0 && map.tileAt(px + 5, py - 6) == 0 && map.tileAt(px - 6, py - 1) == 0
                && map.tileAt(px + 5, py - 1) == 0;
    }

    // The body box {left, top, right, bottom} in pixels, 16 wide and 24 high above the point.
    public final short[] bodyBox(short[] box) {
        box[0] = (short) ((posX >> 8) - 8);
        box[1] = (short) ((posY >> 8) - 24);
        box[2] = (short) ((posX >> 8) + 8);
        box[3] = (short) (posY >> 8);
        return box;
    }

    public void updateCutscene() {
        byte[] f = GameData.cutsceneFrames[GameScreen.cutsceneIndex][cutsceneSlot];
        int step = Math.max(0, GameScreen.cutsceneStep) * 3;
        if (step + 2 >= f.length) {
            return;
        }
        posX += f[step] << 8;
        posY += f[step + 1] << 8;
        cutsceneMode = f[step] != 0 || f[step + 1] != 0 ? 1 : 0;
        if (f[step + 2] >= 0 && f[step + 2] != state) {
            applyState(f[step + 2]);
        }
        if (f[step] != 0) {
            facing = f[step] < 0 ? 2 : 3;
        }
    }

    // Walks towards the point a script gave, 2 pixels a frame; the script goes on once it is there.
    public void updateScripted() {
        int dx = goalX - (posX >> 8);
        int dy = goalY - (posY >> 8);
        posX += Math.max(-2, Math.min(2, dx)) << 8;
        posY += Math.max(-2, Math.min(2, dy)) << 8;
        if (dx != 0 || dy != 0) {
            faceToward(dx, dy);
        }
        if (Math.abs(dx) <= 2 && Math.abs(dy) <= 2) {
            scripted = false;
        }
    }

    // A talking actor turns to the player.
    public void updateTalking() {
        faceToward((GameScreen.player.posX - posX) >> 8, (GameScreen.player.posY - posY) >> 8);
        updateAnimation();
    }

    public final void faceToward(int dx, int dy) {
        if (Math.abs(dx) > Math.abs(dy)) {
            facing = dx < 0 ? 2 : 3;
        } else if (dy != 0) {
            facing = dy < 0 ? 0 : 1;
        }
    }

    // Shows emote n above the actor for a while; a negative n shows none.
    public void showEmote(int n) {
        emote = null;
        if (n >= 0 && GameData.animations[3] != null) {
            emote = new AnimationPlayer(GameData.animations[3], 0, 0, n);
            emoteTicks = 30;
        }
    }

    // A key carries the prop index in its low byte.
    public final int getProp(int key) {
        return props[key & 0xFF];
    }

    // Off hides the actor and marks its row removed, so it does not come back on this map.
    public final void setActive(boolean on) {
        if (on) {
            flags = flags & ~0x80 | 8;
        } else {
            flags = flags & ~8 | 0x80;
        }
        if (id >= 0 && GameData.actorData != null) {
            setData(id, (short) 2, flags);
        }
    }

    public final void applyState(int n) {
        state = n;
        if (sprite != null) {
            sprite.setAction(n);
        }
    }

    public final void applyFacing(int n) {
        facing = n;
    }

    public final void focusCamera() {
        Camera.targetX = posX >> 8;
        Camera.targetY = posY >> 8;
    }

    public final boolean removed() {
        return (flags & 0x80) != 0;
    }
}
