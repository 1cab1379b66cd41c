import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene {
	public static Scene instance;

	public int cameraX;
	public int cameraY;

	private Image room;

	public Scene() {
		room = GraphicsUtil.loadImage("scene/room", true);
	}

	/**
	 * Walks the player by dx, dy inside the room. The camera then keeps the player at the centre
	 * of the 176x220 screen as far as the room allows.
	 */
	public final void walkPlayer(int dx, int dy) {
		Actor player = SimsApp.instance.player;
		player.walk(dx, dy, room.getWidth(), room.getHeight());
		int[] bounds = player.getBounds();
		cameraX = Math.max(0, Math.min(room.getWidth() - 176, bounds[0]
				+ bounds[2] / 2 - 88));
		cameraY = Math.max(0, Math.min(room.getHeight() - 220, bounds[1]
				+ bounds[3] / 2 - 110));
	}

	public final void drawBackground(Graphics g) {
		g.drawImage(room, -cameraX, -cameraY, 20);
	}

	public final void drawForeground(Graphics g) {
		Actor player = SimsApp.instance.player;
		int[] bounds = player.getBounds();
		player.draw(g, bounds[0] - cameraX, bounds[1] - cameraY);
	}
}
