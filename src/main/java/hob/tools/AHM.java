package hob.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * AWT helper methods: finding the frame of a component and placing windows.
 */
public final class AHM {

	/** Hidden frame handed out when a component has no frame of its own. */
	private static Frame hiddenFrame;

	private AHM() {}

	/**
	 * Returns the frame that holds c, following the owners of dialogs and windows.
	 * Never returns null: when c is null or belongs to no frame, a shared hidden frame is returned,
	 * so callers can always use the result as an owner.
	 */
	public static Frame getNearestFrame(Component c) {
		while (c != null) {
			if (c instanceof Frame)
				return (Frame) c;
			c = (c instanceof Window) ? ((Window) c).getOwner() : c.getParent();
		}
		synchronized (AHM.class) {
			if (hiddenFrame == null)
				hiddenFrame = new Frame();
			return hiddenFrame;
		}
	}

	/**
	 * Centres c over its owner when c is a window whose owner is showing, otherwise on the screen.
	 * The result is kept inside the screen.
	 */
	public static void centerComponent(Component c) {
		Rectangle scr = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		Rectangle area = scr;
		if (c instanceof Window) {
			Window owner = ((Window) c).getOwner();
			if (owner != null && owner.isShowing()) {
				area = owner.getBounds();
				scr = owner.getGraphicsConfiguration().getBounds();
			}
		}
		Dimension d = c.getSize();
		int x = area.x + (area.width - d.width) / 2;
		int y = area.y + (area.height - d.height) / 2;
		x = Math.max(scr.x, Math.min(x, scr.x + scr.width - d.width));
		y = Math.max(scr.y, Math.min(y, scr.y + scr.height - d.height));
		c.setLocation(x, y);
	}

	/** The metrics of c's font, or of the plain 12 point Dialog font while c has none. */
	static FontMetrics metrics(Component c) {
		Font f = c.getFont();
		return c.getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
	}

	/**
	 * Waits until img is loaded, so its size is known before the first layout. img may be null.
	 */
	static void waitForImage(Component c, Image img) {
		if (img == null)
			return;
		MediaTracker mt = new MediaTracker(c);
		mt.addImage(img, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
