package hob.tools;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * A heavyweight panel that paints itself and its lightweight children into an off-screen image
 * first and then copies the image to the screen, so repaints do not flicker.
 */
public class DblBuffPanel extends Panel {

	private boolean bDblBuff = true;
	private Image offImg;

	/** Turns off-screen buffering on or off. */
	public void setDblBuff(boolean b) {
		// Dropping the image frees it; paint creates a new one once buffering is on again.
		bDblBuff = b;
		if (!b)
			offImg = null;
	}

	/** With buffering on, the screen is not cleared first: the image covers everything. */
	public void update(Graphics g) {
		if (bDblBuff)
			paint(g);
		else
			super.update(g);
	}

	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		// An empty panel has nothing to buffer, so it is painted directly.
		if (!bDblBuff || w <= 0 || h <= 0) {
			super.paint(g);
			return;
		}
		// The image is made again whenever the panel size has changed.
		if (offImg == null || offImg.getWidth(null) != w || offImg.getHeight(null) != h)
			offImg = createImage(w, h);
		// createImage returns null while the panel has no peer; then painting falls back to
		// drawing directly.
		if (offImg == null) {
			super.paint(g);
			return;
		}
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(0, 0, w, h);
		Graphics og = offImg.getGraphics();
		// Only the clipped area is cleared and redrawn, but the whole image is copied; the rest
		// still shows the last paint.
		og.setClip(clip.x, clip.y, clip.width, clip.height);
		og.setColor(getBackground());
		og.fillRect(clip.x, clip.y, clip.width, clip.height);
		og.setFont(getFont());
		og.setColor(getForeground());
		super.paint(og);
		og.dispose();
		g.drawImage(offImg, 0, 0, null);
	}
}
