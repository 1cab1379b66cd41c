/*
 * Starts the game in a headless MIDP emulator, pauses its loop, then paints the canvas into an
 * off-screen 176x220 image and checks single pixels against expected colours. All tests share one
 * app and canvas and change their public fields directly. Several tests restore the state, flags
 * or camera they altered so that later painting is unaffected. The key test steps key states by
 * hand through shiftKeyHistory, which the running loop would otherwise call once a tick.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

// The started game's canvas with its loop paused, so that only the tests paint and tick.
public class CanvasTest {
	/**
	 * Expected colours of the gauge and the player sprite, compared as plain 0xRRGGBB values.
	 */
	static final int GAUGE = 0x00FF00, PLAYER = 0x1E90FF;
	static SimsApp app;
	static SimsCanvas canvas;
	/**
	 * Pixels of the last painted frame, row by row, filled by paint and read by pixel.
	 */
	int[] screen = new int[176 * 220];

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "SimsApp" });
		app = SimsApp.instance;
		canvas = SimsCanvas.instance;
		while (!canvas.isShown()) { // after the host's showNotify, which starts the loop
			Thread.sleep(50);
		}
		// hideNotify stops the loop, and the sleep lets a tick still in progress end before any
		// test paints.
		canvas.hideNotify();
		Thread.sleep(300);
	}

	/**
	 * Each call paints a frame, so effects that advance per paint, such as sliding panels, move
	 * once per frame; only the last frame is kept in screen.
	 */
	void paint(int frames) {
		Image image = Image.createImage(176, 220);
		for (int i = 0; i < frames; i++) {
			canvas.paint(image.getGraphics());
		}
		image.getRGB(screen, 0, 176, 0, 0, 176, 220);
	}

	int pixel(int x, int y) {
		// Masking off the alpha byte lets results compare with constants that have no alpha.
		return screen[y * 176 + x] & 0xFFFFFF;
	}

	// Whether the box holds text in the HUD's yellow, which is drawn smoothed.
	boolean hasText(int x, int y, int w, int h) {
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				int rgb = pixel(i, j);
				// Threshold test rather than an exact match: red and green above 0xB0 and blue
				// below 0x40, so anti-aliased edges of yellow text still count.
				if (rgb >> 16 > 0xB0 && (rgb >> 8 & 0xFF) > 0xB0 && (rgb & 0xFF) < 0x40) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void needBarsShowAboveAnEighthFull() {
		// 512 is an eighth of 5120: bar 1 at 512 still shows the panel colour while bar 2 at 513
		// shows the bar colour, two pixels inside bars placed at x 8, 68 and 128.
		app.needs[0] = 5120;
		app.needs[1] = 512;
		app.needs[2] = 513;
		paint(1);
		assertEquals(0x00C8C8, pixel(10, 185));
		assertEquals(0x283C64, pixel(70, 185));
		assertEquals(0x00C8C8, pixel(130, 185));
	}

	@Test
	public void panelsSlideTwoPixelsAFrameAndSkillBeadsShowForOneToFive() {
		// Skills 0 and 6 lie outside 1..5, so beads at x 14 and 116 show panel colour while those
		// at 48 and 82 show orange.
		app.skills[0] = 0;
		app.skills[1] = 1;
		app.skills[2] = 5;
		app.skills[3] = 6;
		canvas.toggleBottomPanel();
		paint(1);
		// One frame after the toggle, the needs panel's top has moved from 176 to 178.
		assertEquals(0x283C64, pixel(0, 178));
		assertNotEquals(0x283C64, pixel(0, 177));
		// Thirteen frames in all: 204 - 13 * 2 = 178, so row 178 is skills panel and row 177 is
		// not.
		paint(12);
		assertEquals(0x643C28, pixel(0, 178)); // skills: 2 px a frame from 204
		assertNotEquals(0x643C28, pixel(0, 177));
		paint(1);
		assertEquals(0x643C28, pixel(0, 176)); // the end
		assertEquals(0x643C28, pixel(16, 190));
		assertEquals(0xFF8C00, pixel(50, 190));
		assertEquals(0xFF8C00, pixel(84, 190));
		assertEquals(0x643C28, pixel(118, 190));
		// Five more frames leave the top at 176, so the slide stops there.
		paint(5);
		assertEquals(0x643C28, pixel(0, 176));
		assertNotEquals(0x643C28, pixel(0, 175));
		// Toggling back returns the needs panel to 176, the layout other tests expect.
		canvas.toggleBottomPanel();
		paint(20);
		assertEquals(0x283C64, pixel(0, 176));
	}

	@Test
	public void gaugeSits75PixelsAboveThePlayerAndMovesWithTheCamera() {
		// Screen position of the sprite: room position plus the frame's bob offset minus the
		// camera, as drawForeground and Actor.draw compute it.
		int[] bounds = app.player.getBounds();
		int[] offset = GraphicsUtil.getSpriteOffset(app.player.animation, app.player.frame);
		int x = bounds[0] + offset[0] - Scene.instance.cameraX;
		int y = bounds[1] + offset[1] - Scene.instance.cameraY;
		paint(1);
		assertEquals(PLAYER, pixel(x, y));
		assertEquals(GAUGE, pixel(x, y - 75));
		assertEquals(GAUGE, pixel(x + 15, y - 71));
		// Moving the camera 20 px right shifts the gauge 20 px left on screen; the camera is put
		// back afterwards.
		Scene.instance.cameraX += 20;
		paint(1);
		assertEquals(GAUGE, pixel(x - 20, y - 75));
		assertNotEquals(GAUGE, pixel(x, y - 75));
		Scene.instance.cameraX -= 20;
	}

	@Test
	public void phoneIconOrItsNameAndTheHudMessage() {
		paint(1);
		assertEquals(0xFFFFFF, pixel(160, 210));
		assertFalse(hasText(60, 150, 116, 26));
		Config.phoneAsText = true;
		app.hudMessage = "Hello";
		app.hudFlags = 4;
		paint(1);
		// Settings are reset before asserting, so a failed assert does not leave them set for
		// other tests.
		Config.phoneAsText = false;
		app.hudFlags = 0;
		assertNotEquals(0xFFFFFF, pixel(160, 210));
		assertTrue(hasText(120, 205, 56, 15));
		assertTrue(hasText(60, 150, 116, 26));
	}

	@Test
	public void screensDrawTheirImagesActorsAndWidgets() {
		app.state = 7;
		paint(1);
		assertEquals(0x808080, pixel(2, 30)); // background
		assertEquals(PLAYER, pixel(80, 70));
		assertEquals(0x8B0000, pixel(80, 10)); // front image 0
		app.state = 12;
		paint(1);
		assertEquals(0xA0A0C0, pixel(30, 30)); // menu background
		assertEquals(PLAYER, pixel(8, 70));
		assertEquals(0xFF69B4, pixel(160, 70)); // partner
		app.widgets[0] = new Widget("Hi", 10, 20, 20);
		app.widgets[18] = new Widget("Hi", 100, 20, 20);
		app.state = 14;
		paint(1);
		// The state goes back to 9 and the widgets are cleared before asserting, for the same
		// reason.
		app.state = 9;
		app.widgets[0] = app.widgets[18] = null;
		assertFalse(hasText(0, 15, 60, 30));
		assertTrue(hasText(95, 15, 60, 30));
		assertTrue(hasText(0, 200, 60, 20)); // widget 17
	}

	@Test
	public void keyStatesFollowTheTicks() {
		assertEquals(1, canvas.getGameAction(SimsCanvas.KEY_NUM2));
		assertEquals(512, canvas.getGameAction(-6));
		assertEquals(256, canvas.getGameAction(-5)); // FIRE, through MIDP's game actions
		canvas.keyPressed(SimsCanvas.KEY_NUM1);
		// Per tick the state goes 1 on press, 2 after one shift, 8 while held, 4 after release,
		// then 1.
		assertEquals(1, canvas.getKeyState(16));
		canvas.shiftKeyHistory(false);
		assertEquals(2, canvas.getKeyState(16));
		canvas.shiftKeyHistory(false);
		assertEquals(8, canvas.getKeyState(16));
		canvas.keyReleased(SimsCanvas.KEY_NUM1);
		canvas.shiftKeyHistory(false);
		assertEquals(4, canvas.getKeyState(16));
		canvas.shiftKeyHistory(false);
		assertEquals(1, canvas.getKeyState(16));
		canvas.keyPressed(SimsCanvas.KEY_NUM1);
		canvas.keyReleased(SimsCanvas.KEY_NUM1);
		assertTrue(canvas.isKeyPressed(16)); // a tap between two ticks
		canvas.shiftKeyHistory(false);
		assertFalse(canvas.isKeyPressed(16));
	}

	/**
	 * Reloads the table for the given locale; the canvas keeps whichever table was loaded last.
	 */
	String load(String locale, int index) {
		System.setProperty("microedition.locale", locale);
		canvas.loadStringTable();
		return canvas.getString(index);
	}

	@Test
	public void stringTablesFollowTheLocale() {
		assertEquals("Needs", canvas.getString(346));
		assertEquals("Tél.", load("fr-FR", 345));
		assertEquals("Skills", load("xx", 347));
	}
}
