// Stand-in for the Nokia UI API's FullCanvas, which a Nokia phone brings: a Canvas that fills the screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
