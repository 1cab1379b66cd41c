/*
 * Starts the game once in the headless emulator and lets its own loop tick, so the tests sleep to
 * give it time before checking state and pixels. All tests share the same app, canvas and scene.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

// The game as the host starts it, with its loop running.
public class GameTest {
	static SimsApp app;
	static SimsCanvas canvas;

	@BeforeClass
	public static void start() {
		Headless.main(new String[] { "--appclassloader", "system", "SimsApp" });
		app = SimsApp.instance;
		canvas = SimsCanvas.instance;
	}

	/**
	 * Paints a fresh frame on each call and reads one pixel with the alpha byte masked off.
	 */
	static int pixel(int x, int y) {
		Image image = Image.createImage(176, 220);
		canvas.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void startShowsTheSceneWithItsHud() throws Exception {
		assertEquals(9, app.state);
		assertTrue(canvas.ready);
		Thread.sleep(300);
		assertTrue(canvas.isShown());
		assertEquals(0x283C64, pixel(0, 177)); // needs panel
		assertEquals(0x202020, pixel(0, 219)); // softkey panel
		assertEquals("Skills", app.widgets[17].text);
	}

	@Test
	public void leftSoftkeyTapSwapsThePanels() throws Exception {
		canvas.keyPressed(-6);
		canvas.keyReleased(-6);
		// 1.5 s is about 22 ticks of 66 ms, enough time for the tap to be read and the panel slide
		// to finish.
		Thread.sleep(1500);
		assertEquals("Skills", canvas.status);
		assertEquals("Needs", app.widgets[17].text);
		assertEquals(0x643C28, pixel(0, 177)); // skills panel
	}

	@Test
	public void heldArrowWalksThePlayerAndTheCamera() throws Exception {
		int x = app.player.getBounds()[0];
		int cameraX = Scene.instance.cameraX;
		// -4 maps to the action that walks right; held for about 7 ticks at 3 px a tick, it moves
		// both the player and the camera.
		canvas.keyPressed(-4);
		Thread.sleep(500);
		canvas.keyReleased(-4);
		assertTrue(app.player.getBounds()[0] > x);
		assertTrue(Scene.instance.cameraX > cameraX);
	}

	@Test
	public void hideNotifyStopsTheLoopAndShowNotifyResumesIt() throws Exception {
		Scene scene = Scene.instance;
		Actor player = app.player;
		canvas.hideNotify();
		Thread.sleep(300);
		// With the loop stopped, shiftKeyHistory does not run, so the press stays at state 1 until
		// showNotify restarts the loop and ticks move it to 8.
		canvas.keyPressed(-1);
		Thread.sleep(300);
		assertEquals(1, canvas.getKeyState(1)); // no tick took the key in
		canvas.showNotify();
		Thread.sleep(300);
		assertEquals(8, canvas.getKeyState(1));
		canvas.keyReleased(-1);
		// Resuming reuses the existing canvas, scene and player rather than building the game
		// again.
		assertSame(canvas, SimsCanvas.instance);
		assertSame(scene, Scene.instance);
		assertSame(player, app.player);
	}
}
