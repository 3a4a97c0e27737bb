package hob.tools;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * A lightweight push button showing an image and an optional text beside it.
 * It is drawn raised, and sunken while pressed by the mouse, latched by setPressed or toggled
 * through btnTogg. It never takes the keyboard focus.
 */
public class ImgButton extends Component {

	/** Width of the 3D frame plus the gap to the image. */
	private static final int BORDER = 3;

	/** Toggle state; true draws the button sunken. It is read at each paint. */
	public boolean btnTogg;

	private Image img;
	private boolean bButton;
	private String label;
	private String actionCommand = "";
	private boolean bPressed, bMouseDown, bMouseOver;
	private ActionListener actionListener;

	/** A clickable button showing img, which may be null. */
	public ImgButton(Image img) {
		this(img, true);
	}

	/**
	 * @param bButton false shows only the image: no frame and no reaction to the mouse
	 */
	public ImgButton(Image img, boolean bButton) {
		this.bButton = bButton;
		this.img = img;
		// Called before any size is computed, because getPreferredSize uses the image's size.
		AHM.waitForImage(this, img);
		// Clicking the button leaves the keyboard focus where it was.
		setFocusable(false);
		// Mouse events reach processMouseEvent even when no mouse listener is registered.
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
	}

	public void addActionListener(ActionListener l) {
		// The multicaster chains listeners, and every one added receives each ActionEvent.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public void setActionCommand(String s) {
		actionCommand = s;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	/** Sets the text drawn right of the image; null shows none. */
	public void setLabel(String s) {
		label = s;
		// The label changes the preferred size, so the layout must be redone.
		invalidate();
		repaint();
	}

	/**
	 * Latches the button sunken or releases it. Only sets the state and asks for a repaint, so any
	 * thread may call it.
	 */
	public void setPressed(boolean b) {
		bPressed = b;
		repaint();
	}

	/**
	 * Shows another image.
	 * @param bResize true lays out the parent again, for an image of another size
	 */
	public void setImage(Image img, boolean bResize) {
		this.img = img;
		AHM.waitForImage(this, img);
		if (bResize && getParent() != null) {
			invalidate();
			// Validating the parent lays it out again with the new preferred size.
			getParent().validate();
		}
		repaint();
	}

	/** A disabled button is drawn washed out and ignores the mouse. */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}

	/** The size set by setPreferredSize, or image plus frame; a label widens it. */
	public Dimension getPreferredSize() {
		Dimension d;
		if (isPreferredSizeSet())
			d = new Dimension(super.getPreferredSize());
		else if (img != null)
			d = new Dimension(Math.max(img.getWidth(this), 0) + 2 * BORDER,
					Math.max(img.getHeight(this), 0) + 2 * BORDER);
		else
			d = new Dimension(2 * BORDER + 16, 2 * BORDER + 16);
		if (label != null && label.length() > 0) {
			FontMetrics fm = AHM.metrics(this);
			// Example: a 40-pixel label on a 22x22 button makes it 65 wide, and at least the text
			// height plus 6 high.
			d.width += fm.stringWidth(label) + BORDER;
			d.height = Math.max(d.height, fm.getHeight() + 2 * BORDER);
		}
		return d;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		// Pressed with the mouse, it looks sunken only while the pointer is over it. That matches
		// when a release fires.
		boolean bSunken = bButton && (bPressed || btnTogg || (bMouseDown && bMouseOver));
		// When sunken, the image and text shift one pixel right and down.
		int off = bSunken ? 1 : 0;
		g.setColor(SystemColor.control);
		g.fillRect(0, 0, w, h);
		int imgW = 0;
		if (img != null) {
			imgW = img.getWidth(this);
			// Without a label the image is centred; with one it starts at the border.
			int x = (label != null && label.length() > 0) ? BORDER : (w - imgW) / 2;
			g.drawImage(img, x + off, (h - img.getHeight(this)) / 2 + off, this);
			// imgW becomes the image's right edge, and the label starts one BORDER further right.
			imgW += x;
		}
		if (label != null && label.length() > 0) {
			FontMetrics fm = AHM.metrics(this);
			g.setFont(fm.getFont());
			g.setColor(isEnabled() ? SystemColor.controlText : SystemColor.textInactiveText);
			// The baseline is placed so that the text line is centred vertically.
			g.drawString(label, imgW + BORDER + off, (h - fm.getHeight()) / 2 + fm.getAscent() + off);
		}
		// A disabled button is washed out with the background colour.
		if (!isEnabled()) {
			Color c = SystemColor.control;
			// Alpha 160 of 255 covers about 63% of the drawing with the background colour.
			g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 160));
			g.fillRect(0, 0, w, h);
		}
		// An image-only button gets no frame.
		if (!bButton)
			return;
		// Light top and left edges with dark right and bottom edges look raised; swapped, sunken.
		g.setColor(bSunken ? SystemColor.controlShadow : Color.white);
		g.drawLine(0, 0, w - 1, 0);
		g.drawLine(0, 0, 0, h - 1);
		g.setColor(bSunken ? Color.white : SystemColor.controlShadow);
		g.drawLine(w - 1, 0, w - 1, h - 1);
		g.drawLine(0, h - 1, w - 1, h - 1);
	}

	/** A click is a press and a release inside the button; it fires one ActionEvent. */
	protected void processMouseEvent(MouseEvent e) {
		if (bButton && isEnabled()) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				// Only the left button presses it.
				if (e.getButton() == MouseEvent.BUTTON1) {
					bMouseDown = true;
					repaint();
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				// It fires only if the press started on this button and the release is over it.
				boolean bFire = bMouseDown && bMouseOver;
				bMouseDown = false;
				repaint();
				// The listener runs on the event thread after the repaint is requested, so it may
				// change the state again.
				if (bFire && actionListener != null)
					actionListener.actionPerformed(new ActionEvent(this,
							ActionEvent.ACTION_PERFORMED, actionCommand));
				break;
			case MouseEvent.MOUSE_ENTERED:
				bMouseOver = true;
				if (bMouseDown)
					repaint();
				break;
			case MouseEvent.MOUSE_EXITED:
				bMouseOver = false;
				if (bMouseDown)
					repaint();
				break;
			}
		}
		// Passed on even when disabled or image-only, so registered mouse listeners still get the
		// event.
		super.processMouseEvent(e);
	}
}
