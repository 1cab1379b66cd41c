import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
	// The sprite offset {dx, dy} of each walking frame: the sprite bobs up one pixel every
	// other step.
	public int[][] animation = { { 0, 0 }, { 0, -1 } };
	public int frame;

	private Image sprite;
	private int x;
	private int y;

	public Actor(String name, int x, int y) {
		sprite = GraphicsUtil.loadImage(name, true);
		this.x = x;
		this.y = y;
	}

	// {x, y, w, h} in the room.
	public final int[] getBounds() {
		return new int[] { x, y, sprite.getWidth(), sprite.getHeight() };
	}

	// Steps by dx, dy, staying inside a room of the given size, and moves on to the next frame.
	public final void walk(int dx, int dy, int roomWidth, int roomHeight) {
		x = Math.max(0, Math.min(roomWidth - sprite.getWidth(), x + dx));
		y = Math.max(0, Math.min(roomHeight - sprite.getHeight(), y + dy));
		frame = (frame + 1) % animation.length;
	}

	// Draws the sprite with its top-left at x, y plus the current frame's offset.
	public final void draw(Graphics g, int x, int y) {
		int[] offset = GraphicsUtil.getSpriteOffset(animation, frame);
		g.drawImage(sprite, x + offset[0], y + offset[1], 20);
	}
}
