/*
 * Replaces symantec.itools.awt.BorderPanel of the Symantec itools AWT library, which no Maven
 * registry serves. Only the members the program calls are provided.
 */
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.beans.PropertyVetoException;

/**
 * A panel framed by a bevelled line, optionally with a caption set into the top line.
 * Its insets are the outer padding, the frame line (or the caption) and the inner gap, so children
 * are laid out inside the frame.
 */
public class BorderPanel extends Panel {

	/** Frame line drawn sunken (etched in). */
	private static final int BEVEL_LOWERED = 0;
	/** Caption alignment left, centred, right. */
	private static final int ALIGN_CENTERED = 1, ALIGN_RIGHT = 2;

	private String label;
	private int bevelStyle, alignStyle;
	private int iPadTop = 5, iPadBottom = 5, iPadSides = 5;
	private int padLeft = 5, padRight = 5, padTop = 5, padBottom = 5;

	public BorderPanel() {
		this(null);
	}

	/** A frame with label as caption. */
	public BorderPanel(String label) {
		this.label = label;
	}

	/** A frame without caption in the given bevel style. */
	public BorderPanel(int bevelStyle) {
		this.bevelStyle = bevelStyle;
	}

	/** 0 draws the frame line sunken, any other value raised. */
	public void setBevelStyle(int style) throws PropertyVetoException {
		bevelStyle = style;
		repaint();
	}

	/** Caption position: 0 left, 1 centred, 2 right. */
	public void setAlignStyle(int style) throws PropertyVetoException {
		alignStyle = style;
		repaint();
	}

	public void setIPadSides(int n) throws PropertyVetoException {
		iPadSides = n;
		invalidate();
	}

	public void setIPadTop(int n) throws PropertyVetoException {
		iPadTop = n;
		invalidate();
	}

	public void setIPadBottom(int n) throws PropertyVetoException {
		iPadBottom = n;
		invalidate();
	}

	public void setPaddingLeft(int n) throws PropertyVetoException {
		padLeft = n;
		invalidate();
	}

	public void setPaddingRight(int n) throws PropertyVetoException {
		padRight = n;
		invalidate();
	}

	public void setPaddingBottom(int n) throws PropertyVetoException {
		padBottom = n;
		invalidate();
	}

	private FontMetrics metrics() {
		Font f = getFont();
		return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
	}

	/** Height of the top frame part: the caption, or the 2 pixel line. */
	private int topHeight() {
		return (label != null && label.length() > 0) ? metrics().getHeight() : 2;
	}

	public Insets getInsets() {
		return new Insets(padTop + topHeight() + iPadTop, padLeft + 2 + iPadSides,
				padBottom + 2 + iPadBottom, padRight + 2 + iPadSides);
	}

	public void paint(Graphics g) {
		int th = topHeight();
		int x = padLeft, y = padTop + th / 2 - 1;
		int w = getWidth() - padLeft - padRight - 2, h = getHeight() - y - padBottom - 2;
		Color dark = getBackground() != null ? getBackground().darker() : Color.gray;
		// Two offset rectangles give an etched line: dark then light looks sunken.
		g.setColor(bevelStyle == BEVEL_LOWERED ? dark : Color.white);
		g.drawRect(x, y, w, h);
		g.setColor(bevelStyle == BEVEL_LOWERED ? Color.white : dark);
		g.drawRect(x + 1, y + 1, w, h);
		if (label != null && label.length() > 0) {
			FontMetrics fm = metrics();
			int lw = fm.stringWidth(label) + 8;
			int lx = alignStyle == ALIGN_CENTERED ? x + (w - lw) / 2
					: alignStyle == ALIGN_RIGHT ? x + w - lw - 8 : x + 8;
			g.setColor(getBackground());
			g.fillRect(lx, padTop, lw, th);
			g.setColor(getForeground());
			g.setFont(fm.getFont());
			g.drawString(label, lx + 4, padTop + fm.getAscent());
		}
		super.paint(g);
	}
}
