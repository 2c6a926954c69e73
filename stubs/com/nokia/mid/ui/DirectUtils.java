/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils, which no registry
 * serves: only the call GameUtil.fillRectDirect makes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
