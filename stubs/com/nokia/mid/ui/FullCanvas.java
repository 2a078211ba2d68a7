/*
 * Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui), which no registry serves: a
 * Canvas that takes the whole screen, with no command area. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
