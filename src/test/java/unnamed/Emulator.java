package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

import org.microemu.app.Headless;

import game.CMIDlet;

// Starts the game in MicroEmulator's headless device, as the emulator starts the MIDlet, and
// drives it through GameScreen's key methods. Work that must not race the frame loop runs on the
// emulator's event thread, where GameScreen.paint runs too.
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            MAP = 48;

    public static GameScreen screen;

    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--appclassloader", "system", "game.CMIDlet" });
        if (!waitFor(() -> CMIDlet.screen != null && CMIDlet.instance != null, 10000)) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        screen = CMIDlet.screen;
    }

    public static void run(Runnable r) throws Exception {
        final boolean[] done = { false };
        Display.getDisplay(CMIDlet.instance).callSerially(() -> {
            try {
                r.run();
            } finally {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    // Once the condition holds, the frame that made it true is let finish.
    public static boolean waitFor(BooleanSupplier cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        if (GameScreen.running) {
            run(() -> {
            });
        }
        return true;
    }

    // One frame painted on a blank picture of the screen's size: true when a pixel of colour rgb
    // shows in rows y to y + h, x 0 to 128.
    public static boolean shows(int rgb, int y, int h) throws Exception {
        Image img = Image.createImage(screen.getWidth(), screen.getHeight());
        run(() -> screen.paint(img.getGraphics()));
        int[] rows = new int[128 * h];
        img.getRGB(rows, 0, 128, 0, y, 128, h);
        for (int i = 0; i < rows.length; i++) {
            if ((rows[i] & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }

    public static void frames(int n) throws Exception {
        Thread.sleep(n * 60L);
    }

    public static void press(int key) throws Exception {
        run(() -> screen.keyPressed(key));
    }

    public static void release(int key) throws Exception {
        run(() -> screen.keyReleased(key));
    }

    // One tap, then the frame that takes it in.
    public static void tap(int key) throws Exception {
        press(key);
        release(key);
        waitFor(() -> !Input.pendingKey, 2000);
        frames(1);
        run(() -> {
        });
    }

    public static void place(int x, int y) throws Exception {
        run(() -> GameScreen.player.setPosition(x, y));
        frames(4);
    }

    public static void hold(int key, int frames) throws Exception {
        press(key);
        frames(frames);
        release(key);
        frames(2);
    }

    // The scroll dialog: fire held hurries the text to its end, then a press closes it.
    public static void readScroll() throws Exception {
        press(FIRE);
        frames(90);
        release(FIRE);
        for (int i = 0; i < 20 && GameScreen.screenState == 15; i++) {
            tap(FIRE);
        }
    }

    // Stands below the NPC at x, y facing it and presses fire.
    public static void talkTo(int x, int y) throws Exception {
        place(x, y + 26);
        run(() -> GameScreen.player.facing = 0);
        tap(FIRE);
        Assert.assertTrue(waitFor(() -> GameScreen.screenState != 4 && GameScreen.screenState != 16, 20000));
    }

    // Presses fire through the dialogs until another screen comes.
    public static void readDialogs() throws Exception {
        while (GameScreen.screenState == 15 || GameScreen.screenState == 16) {
            waitFor(() -> Hud.windowReady, 2000);
            tap(FIRE);
        }
    }

    public static void toMenu() throws Exception {
        if (!waitFor(() -> GameScreen.screenState == 2, 10000)) {
            throw new IllegalStateException("no main menu");
        }
    }

    // What the main menu runs for New game once the platform check has let it pass.
    public static void newGame() throws Exception {
        toMenu();
        run(() -> {
            GameScreen.clearSavedStates();
            GameScreen.resetGameState();
            Hud.switches[15] = 0;
            GameScreen.transitionType = 0;
            GameScreen.setStage(0);
        });
        if (!waitFor(() -> GameScreen.screenState == 4, 20000)) {
            throw new IllegalStateException("the new game did not load");
        }
    }
}
