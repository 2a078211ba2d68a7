/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui). The game only keeps the
 * object that DirectUtils hands out, so the interface holds no drawing methods here.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
