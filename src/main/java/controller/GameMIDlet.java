/*
 * Runs the game's MIDlet lifecycle: the first start builds one shared GameCanvas and shows it, and
 * later starts and pauses are passed on to that canvas.
 */
package controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {

    /**
     * Null until the first startApp and again after destroyApp.
     */
    public static GameCanvas screen = null;

    public void startApp() {
        if(screen == null){
            screen = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(screen);
        }else{
            screen.showNotify();
        }
    }

    public void pauseApp() {
        screen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        Display display = Display.getDisplay(this);
        display.setCurrent(null);
        notifyDestroyed();
        screen = null;
    }
    
}
