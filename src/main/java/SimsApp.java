import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SimsApp extends MIDlet implements Runnable {
	public static SimsApp instance;

	public static Image background;
	public static Image menuBackground;
	public static int menuBackgroundX = 8;
	public static int menuBackgroundY = 10;
	public static final Image[] frontImages = new Image[6];
	public static final Image[] overlayImages = new Image[6];
	public static final int[][] frontImagePositions = new int[6][2];
	public static final int[][] overlayImagePositions = new int[6][2];

	public int state;
	public Actor player;
	public Actor partner;
	public int hudFlags;
	public String hudMessage;
	public final Widget[] widgets = new Widget[19];
	public int gaugeLevel;
	public int phoneIconFrame;

	// Needs 0..5 run from 0 to 5120 (full) and skills 6..10 from 0 to 5.
	final int[] needs = { 5120, 5120, 5120, 5120, 5120, 5120 };
	final int[] skills = { 1, 1, 1, 1, 1 };

	// The game loop runs while this is its thread.
	private volatile Thread loop;

	public final int getNeed(int i) {
		return needs[i];
	}

	public final int getSkill(int i) {
		return skills[i - 6];
	}

	/**
	 * The first call builds the game and shows the canvas. Every call, from the host or from the
	 * canvas's showNotify, starts the loop again when it is stopped.
	 */
	protected final synchronized void startApp() {
		if (instance == null) {
			instance = this;
			SimsCanvas canvas = new SimsCanvas();
			SimsCanvas.instance = canvas;
			canvas.loadStringTable();
			canvas.loadImages();
			background = GraphicsUtil.loadImage("menus/background", true);
			menuBackground = GraphicsUtil.loadImage("menus/menu_background",
					true);
			frontImages[0] = GraphicsUtil.loadImage("menus/front", true);
			overlayImages[0] = GraphicsUtil.loadImage("menus/overlay", true);
			overlayImagePositions[0][1] = 200;
			player = new Actor("actors/player", 168, 200);
			partner = new Actor("actors/partner", 0, 0);
			Scene.instance = new Scene();
			// A walk of no pixels puts the camera on the player.
			Scene.instance.walkPlayer(0, 0);
			// The left softkey's label names the panel that it brings to the front.
			widgets[17] = new Widget(canvas.getString(347), 2, 205,
					Graphics.TOP | Graphics.LEFT);
			state = 9;
			canvas.ready = true;
			Display.getDisplay(this).setCurrent(canvas);
		}
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected final synchronized void pauseApp() {
		loop = null;
	}

	protected final void destroyApp(boolean unconditional) {
		pauseApp();
	}

	// About 15 ticks a second.
	public final void run() {
		SimsCanvas canvas = SimsCanvas.instance;
		while (loop == Thread.currentThread()) {
			if (state == 9 || state == 10) {
				int dx = step(8) - step(4);
				int dy = step(2) - step(1);
				if (dx != 0 || dy != 0) {
					Scene.instance.walkPlayer(dx, dy);
				}
				if (canvas.isKeyPressed(512)) {
					// The status takes the name of the panel now in front, and the label the
					// other one's.
					canvas.toggleBottomPanel();
					String front = widgets[17].text;
					widgets[17].text = canvas.status != null ? canvas.status
							: canvas.getString(346);
					canvas.status = front;
				}
			}
			canvas.shiftKeyHistory(false);
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(66);
			} catch (InterruptedException e) {
			}
		}
	}

	// How many pixels an arrow walks the player this tick: 3 while it is newly down or held.
	private int step(int key) {
		int keyState = SimsCanvas.instance.getKeyState(key);
		return keyState == 2 || keyState == 8 ? 3 : 0;
	}
}
