import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HudPainter {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	// Draws the canvas's status line at the top centre of the screen.
	public static final void paint(Graphics g) {
		String status = SimsCanvas.instance.status;
		if (status != null) {
			GraphicsUtil.drawText(g, status, 88, 2, 16510213, Graphics.TOP
					| Graphics.HCENTER);
		}
	}
}
