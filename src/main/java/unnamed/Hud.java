package unnamed;

import javax.microedition.lcdui.Graphics;

// Lớp phủ màn hình: cửa sổ hộp thoại, dòng thông báo, viền điện ảnh và rung màn hình.
public final class Hud {
    // Display switches; switch 15 is on in the menu screens, where no play message shows.
    public static int[] switches;

    // Step mode: a cutscene advances one step every 3 ticks instead of every tick.
    public static boolean stepMode;

    // The status backing of play (mode 1) or none (0), drawn under the actors.
    private static int mode;

    public static int shakeX;

    public static int shakeY;

    private static int shakeTicks;

    public static int mainWindow = -1;

    public static int listWindow = -1;

    public static int popupWindow = -1;

    // The style the screens open their windows with: paintPanel's extra frame lines.
    public static int windowStyle = 0;

    // True once no window is still drawing in.
    public static boolean windowReady = true;

    // Windows: {x, y, w, h, speed, style, layer}, the height drawn so far (-1 free) and whether
    // closing. Higher layers draw over lower ones.
    private static final int[][] windows = new int[4][7];

    private static final int[] windowShown = { -1, -1, -1, -1 };

    private static final boolean[] windowClosing = new boolean[4];

    // Message lines of Player.showMessage: text, colour id and frames left.
    private static final String[] messages = new String[3];

    private static final int[] messageColors = new int[3];

    private static final int[] messageTicks = new int[3];

    // Letterbox bar height now and the height it moves to.
    private static int letterbox;

    private static int letterboxTarget;

    public static final int[] readSwitches() {
        if (switches == null) {
            switches = new int[16];
        }
        return switches;
    }

    public static final void reset() {
        release();
        letterbox = 0;
        letterboxTarget = 0;
        shakeTicks = 0;
        shakeX = 0;
        shakeY = 0;
    }

    public static final void release() {
        for (int i = 0; i < windows.length; i++) {
            windowShown[i] = -1;
        }
        for (int i = 0; i < messages.length; i++) {
            messages[i] = null;
        }
        windowReady = true;
    }

    public static final void setMode(int statusMode, int step) {
        mode = statusMode;
        stepMode = step != 0;
    }

    // n 0 brings the bars fully in; each step up to 3 makes them thinner, 3 takes them away.
    public static final void setLetterbox(int n) {
        letterboxTarget = (3 - n) * 6;
    }

    public static final void shake(int ticks) {
        shakeTicks = ticks;
    }

    public static final void showMessage(int line, String text, int color) {
        messages[line] = text;
        messageColors[line] = color;
        messageTicks[line] = 40;
    }

    public static final int openWindow(int x, int y, int w, int h, int speed, int style, int layer) {
        for (int i = 0; i < windows.length; i++) {
            if (windowShown[i] < 0) {
                int[] win = windows[i];
                win[0] = x;
                win[1] = y;
                win[2] = w;
                win[3] = h;
                win[4] = speed;
                win[5] = style;
                win[6] = layer;
                windowShown[i] = 0;
                windowClosing[i] = false;
                windowReady = false;
                return i;
            }
        }
        return -1;
    }

    // The window draws itself out before it goes.
    public static final void closeWindow(int window) {
        if (window >= 0 && windowShown[window] >= 0) {
            windowClosing[window] = true;
        }
    }

    // The window goes at once.
    public static final void finishWindow(int window) {
        if (window >= 0) {
            windowShown[window] = -1;
        }
    }

    public static final void update() {
        boolean ready = true;
        for (int i = 0; i < windows.length; i++) {
            if (windowShown[i] < 0) {
                continue;
            }
            if (windowClosing[i]) {
                windowShown[i] -= windows[i][4];
                if (windowShown[i] <= 0) {
                    windowShown[i] = -1;
                }
            } else if (windowShown[i] < windows[i][3]) {
                windowShown[i] = Math.min(windows[i][3], windowShown[i] + windows[i][4]);
                ready = false;
            }
        }
        windowReady = ready;
        // The tutorial's hint line shows while it waits for the map key (step 7).
        GameScreen.hintActive = Texts.tutorialStep == 7;
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null && --messageTicks[i] <= 0) {
                messages[i] = null;
            }
        }
        if (letterbox < letterboxTarget) {
            letterbox += 2;
        } else if (letterbox > letterboxTarget) {
            letterbox -= 2;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
            shakeX = shakeTicks % 2 == 0 ? 2 : -2;
            shakeY = shakeTicks % 2 == 0 ? -1 : 1;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
    }

    // The windows, then the play messages outside the menu screens.
    public static final void paint(Graphics g) {
        g.setClip(0, 0, 128, 160);
        for (int layer = 0; layer < 4; layer++) {
            for (int i = 0; i < windows.length; i++) {
                int[] win = windows[i];
                int h = windowShown[i];
                if (h > 0 && win[6] == layer) {
                    paintPanel(g, win[0], win[1] + (win[3] - h) / 2, win[2], h, 0xC0000040, win[5]);
                }
            }
        }
        if (readSwitches()[15] != 0) {
            return;
        }
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null) {
                Util.drawText(g, messages[i], 64, 50 + i * (Fonts.lineHeight + 2), Graphics.TOP | Graphics.HCENTER,
                        Fonts.palette[messageColors[i]], 0);
            }
        }
    }

    public static final void paintOverlay(Graphics g) {
        if (letterbox > 0) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0);
            g.fillRect(0, 0, 128, letterbox);
            g.fillRect(0, 160 - letterbox, 128, letterbox);
        }
    }

    public static final void paintUnderlay(Graphics g) {
        if (mode == 1 && GameScreen.screenState == 4 && !Gate.hudHidden) {
            Util.fillTranslucent(g, 0, 0, 128, 26, 0x60000000);
        }
    }

    // A translucent panel with a light frame; style adds that many more frame lines inside.
    public static final void paintPanel(Graphics g, int x, int y, int w, int h, int argb, int style) {
        Util.fillTranslucent(g, x, y, w, h, argb);
        g.setColor(0xC0C0C0);
        for (int i = 0; i <= style; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }
}
