package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// Phát một hành động của hoạt ảnh tại x, y (pixels on the screen).
public final class AnimationPlayer {
    public Animation animation;

    public int x;

    public int y;

    public int action;

    public int frame;

    // A negative transform mirrors the frame left to right.
    public int transform;

    // The action that follows a finished one; -1 loops the action.
    public int next = -1;

    private int tick;

    private int reached;

    public AnimationPlayer(Animation animation, int x, int y, int action) {
        this.animation = animation;
        this.x = x;
        this.y = y;
        setAction(action);
    }

    public final void setAction(int a) {
        if (animation == null || a < 0 || a >= animation.actions.length) {
            a = 0;
        }
        action = a;
        frame = 0;
        tick = 0;
        reached = 0;
    }

    public final void update() {
        if (animation == null || animation.actions == null) {
            return;
        }
        short[] frames = animation.actions[action];
        if (++tick >= frames[frame * 7 + 6]) {
            tick = 0;
            if (++frame >= frames.length / 7) {
                if (next >= 0) {
                    setAction(next);
                    next = -1;
                    return;
                }
                frame = 0;
            }
            reached = Math.max(reached, frame);
        }
    }

    // True once the action has shown the given frame.
    public final boolean hasReached(int f) {
        return reached >= f;
    }

    public final void paint(Graphics g) {
        paintFrame(g, null);
    }

    // Draws the current frame at at = {x, y}, or at the player's own point when at is null.
    public final void paintFrame(Graphics g, int[] at) {
        if (animation == null || animation.actions == null) {
            return;
        }
        AnimationImage holder = GameData.animationImages[animation.imageId];
        if (holder == null || holder.image == null) {
            return;
        }
        short[] f = animation.actions[action];
        int i = frame * 7;
        int px = at == null ? x : at[0];
        int py = at == null ? y : at[1];
        int dx = transform < 0 ? -f[i + 4] - f[i + 2] : f[i + 4];
        g.drawRegion(holder.image, f[i], f[i + 1], f[i + 2], f[i + 3], transform < 0 ? Sprite.TRANS_MIRROR
                : Sprite.TRANS_NONE, px + dx, py + f[i + 5], Graphics.TOP | Graphics.LEFT);
    }

    public final void release() {
        animation = null;
    }
}
