import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GreatElude extends MIDlet implements Runnable {

	public static GameResources resources = null;
	private static Display display = null;
	GameView gameCanvas = null;
	private Thread gameThread = null;
	private volatile boolean running = false;
	public static boolean vibrateEnabled = false;

	// Init game resources and set up the game screen and the main thread.
	public GreatElude()
	{
		// Get LCDUI abstraction layer.
		display = Display.getDisplay(this);
		// Initialize game resources.
		resources = new GameResources();
		// Get the game scene object.
		gameCanvas = new GameView(this);
		// Initialize the game thread.
		gameThread = new Thread(this);
	}

	// Display the splash screen.
	// Start the game thread on the first call.
	protected final void startApp()
	{
		// The splash screen is created on every start, but the thread and canvas below are set up
		// only the first time, since a Thread cannot be started twice.
		new SplashScreen(this);
		// Only start once.
		if(!this.running)
		{
			this.running = true;
			// Start the game thread.
			this.gameThread.start();
			// Show the game scene.
			display.setCurrent(this.gameCanvas);
			// Reset the current scene.
			GameView.currentScene = 0;
		}
	}

	// Nothing to do on pause.
    public void pauseApp() {

    }
    
    // Releases all App resources, effectively powers down.
    public void destroyApp(boolean arg0) {
    	// Set flag to false.
    	this.running = false;
    	// Delete the scenes.
    	GameView.releaseScenes();
    	// Delete the main thread.
    	this.gameThread = null;
    	// Delete the scene.
    	this.gameCanvas = null;
    	// Release the loaded images.
    	GameResources.releaseImages();
    	// Delete the game resources.
    	resources = null;
    }

    // Shut down the game.
    public final void quit()
    {
    	// Save the scores.
    	GameResources.slotData.saveScores();
    	// Unload the game.
    	this.destroyApp(true);
    	// Only then tell the MIDP host to release this MIDlet.
    	this.notifyDestroyed();
    }
    
    // Run the game thread.
	public final void run() {
		// The loop stops once destroyApp clears running; renderFrame runs about every 5 ms plus
		// its own cost.
		while(this.running)
		{
			// Call the object render method.
			this.gameCanvas.renderFrame();
			// Short pause between frames.
			try
			{
				Thread.sleep(5);
			}catch(Exception e) {}
		}
	}

	// Vibrate the device.
	public static void vibrate()
	{
		// Only vibrate if this mode has been set.
		if(vibrateEnabled)
		{
			// Vibrates for 500 milliseconds; display is static, so this needs a constructed MIDlet
			// first.
			display.vibrate(500);
		}
	}

	// Same start-up as startApp, without the splash screen.
	protected final void startAppBackup(GreatElude greatElude)
	{
		// Only start once.
		if(!this.running)
		{
			// Sharing the running flag with startApp means whichever of the two runs first is the
			// only one that starts the thread.
			this.running = true;
			// Start the game thread.
			this.gameThread.start();
			// Show the game scene.
			display.setCurrent(this.gameCanvas);
			// Reset the current scene.
			GameView.currentScene = 0;
		}
	}
}
