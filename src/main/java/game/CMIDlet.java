package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

// MIDlet khởi động trò chơi: tạo GameScreen và hiển thị nó.
public class CMIDlet extends MIDlet {
    public static CMIDlet instance;

    public static GameScreen screen;

    protected void startApp() {
        instance = this;
        // startApp runs again after a pause; the screen and its frame thread are made once.
        if (screen == null) {
            screen = new GameScreen();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameScreen.running = false;
        notifyDestroyed();
    }
}
