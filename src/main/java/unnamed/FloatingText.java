/*
 * Draws a string in a small bold monospace font and moves it up 4 pixels on every paint, so
 * repeated painting makes it drift up the screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FloatingText {

	private int x;

	public int y;

	private String text = "";

	private Font font;

	private int color = 0;

	
	public FloatingText(int x, int y, String text, int color) {
		
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		this.x = x;
		this.y = y;
		this.text = text;
		this.color = color;
	}
	
	
	public final void paint(Graphics g) {
		g.setFont(font);
		
		g.setColor(color);

		g.drawString(text, x, y, 0);

		// The move comes after drawing, so the first paint uses the constructor's y.
		y -= 4;
	}
}
