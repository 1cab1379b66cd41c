import javax.microedition.lcdui.Graphics;

// A text label drawn in the HUD colour at a point of the screen.
public final class Widget {
	public String text;
	private int x;
	private int y;
	private int anchor;

	public Widget(String text, int x, int y, int anchor) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}

	public final void paint(Graphics g) {
		GraphicsUtil.drawText(g, text, x, y, 16510213, anchor);
	}
}
