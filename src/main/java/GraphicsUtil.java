import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	// Loads the image "/<name>", with ".png" added when png is true. Returns null when it fails.
	public static final Image loadImage(String name, boolean png) {
		try {
			return Image.createImage("/" + name + (png ? ".png" : ""));
		} catch (Exception e) {
			System.out.println("loadImage: Error loading : " + name + " | " + e);
		}
		return null;
	}

	public static final int[] getClip(Graphics g) {
		return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(),
				g.getClipHeight() };
	}

	// Returns a new {dx, dy} array, so the caller may change it.
	public static final int[] getSpriteOffset(int[][] animation, int frame) {
		return new int[] { animation[frame][0], animation[frame][1] };
	}

	// Draws text in the HUD font over a black shadow one pixel down and to the left.
	public static final void drawText(Graphics g, String text, int x, int y,
			int colour, int anchor) {
		g.setFont(HudPainter.font);
		g.setColor(0);
		g.drawString(text, x - 1, y + 1, anchor);
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}
}
