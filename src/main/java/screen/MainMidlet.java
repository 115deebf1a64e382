package screen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RacingCanvas;

public class MainMidlet extends MIDlet {
    // Screen.
    private RacingCanvas canvas = new RacingCanvas(this);

    // Destroy application.
    public void destroyApp(boolean unconditional) {
    }

    //Pause application.
    public void pauseApp() {
    	// Enter the pause menu before setting the flag, so when the app resumes the game is
    	// already on the menu and not mid-race.
    	RacingCanvas.enterPauseMenu();
        canvas.paused = true;
    }

    // Start application.
    public void startApp() {
        // Clear the pause flag before showing the canvas, so the first repaint after resume does
        // not draw a paused frame.
        canvas.paused = false;
        // MicroEmulator hides a displayable that is set current again, which would pause it.
        if (Display.getDisplay(this).getCurrent() != canvas) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }
}
