import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Blank full-screen splash, made current on every start. After about two seconds it hands the
 * display back to whatever was current before it, if anything.
 */
public final class SplashScreen extends Canvas implements Runnable {
    private final Display display;
    private final Displayable previous;

    public SplashScreen(GreatElude midlet) {
        setFullScreenMode(true);
        display = Display.getDisplay(midlet);
        // Read before setCurrent(this), or previous would be the splash itself.
        previous = display.getCurrent();
        display.setCurrent(this);
        // The two-second wait runs on its own thread so the constructor returns at once.
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        // Null when nothing was current at start; the splash then stays shown.
        if (previous != null) {
            display.setCurrent(previous);
        }
    }
}
