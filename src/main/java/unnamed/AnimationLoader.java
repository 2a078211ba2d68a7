package unnamed;

import java.io.DataInputStream;

// Nạp hoạt ảnh từ /bin/animation.bin.
//
// Format (DataOutputStream, big-endian):
//   short imageCount, then imageCount UTF names of PNGs under /bin/;
//   short animationCount, then per animation: short imageId, byte actionCount, and per action:
//   byte frameCount, then per frame 7 shorts: sx, sy, w, h (the region of the image), dx, dy
//   (where the region's top-left goes from the anchor point) and ticks (frames it shows).
// Animations 0 to COMMON - 1 serve every map (the player, effects, portraits and emotes); the
// others belong to the actors that a map names in field 1 of their data rows.
public final class AnimationLoader {
    public static final int COMMON = 4;

    // The animation ids that each map asked for, kept so that they can be unloaded later.
    private static final int[][] required = new int[20][];

    public static final int[] requiredFor(int map) {
        boolean[] need = new boolean[GameData.animationCount];
        for (int i = 0; i < COMMON; i++) {
            need[i] = true;
        }
        for (int i = 0; i < GameData.actorCount; i++) {
            short anim = GameData.actorData[GameData.actorOffsets[i] + 1];
            if (anim >= 0) {
                need[anim] = true;
            }
        }
        required[map] = toIds(need);
        return required[map];
    }

    // The ids that map asked for beyond the common ones.
    public static final int[] unusedFor(int map) {
        boolean[] unused = new boolean[GameData.animationCount];
        if (required[map] != null) {
            for (int i = 0; i < required[map].length; i++) {
                unused[required[map][i]] = required[map][i] >= COMMON;
            }
        }
        return toIds(unused);
    }

    private static int[] toIds(boolean[] set) {
        int n = 0;
        for (int i = 0; i < set.length; i++) {
            if (set[i]) {
                n++;
            }
        }
        int[] ids = new int[n];
        n = 0;
        for (int i = 0; i < set.length; i++) {
            if (set[i]) {
                ids[n++] = i;
            }
        }
        return ids;
    }

    // Loads the listed animations that are not loaded yet, with their images.
    public static final void load(String path, int[] ids, Animation[] animations, AnimationImage[] images) {
        try {
            DataInputStream in = new DataInputStream(Util.class.getResourceAsStream(path));
            String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
            }
            int count = in.readShort();
            for (int a = 0; a < count; a++) {
                int imageId = in.readShort();
                short[][] actions = new short[in.readByte()][];
                for (int k = 0; k < actions.length; k++) {
                    actions[k] = new short[in.readByte() * 7];
                    for (int j = 0; j < actions[k].length; j++) {
                        actions[k][j] = in.readShort();
                    }
                }
                if (contains(ids, a) && animations[a] == null) {
                    animations[a] = new Animation(imageId, actions);
                    if (images[imageId] == null) {
                        images[imageId] = new AnimationImage(names[imageId]);
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    // Releases the listed animations, and each image that no loaded animation still uses.
    public static final void unload(int[] ids, Animation[] animations, AnimationImage[] images) {
        for (int i = 0; i < ids.length; i++) {
            Animation anim = animations[ids[i]];
            if (anim != null) {
                anim.release();
                animations[ids[i]] = null;
                boolean used = false;
                for (int k = 0; k < animations.length; k++) {
                    used |= animations[k] != null && animations[k].imageId == anim.imageId;
                }
                if (!used && images[anim.imageId] != null) {
                    images[anim.imageId].release();
                    images[anim.imageId] = null;
                }
            }
        }
    }

    // Loads again the pictures that were released while their animations stay.
    public static final void refresh(AnimationImage[] images) {
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null && images[i].image == null) {
                images[i].image = Util.loadImage(images[i].name);
            }
        }
    }
}
