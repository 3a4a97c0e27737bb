package hob.te;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * HobButton is a component that indicates the attributes of a HOBLink button field.
 * These attributes are: Position, length, HobAction (optional) and the ActionCommand String.
 * If HobAction is set to a non-null value, the action is passed to the core.
 */
public class HobButton extends hob.te.HobComponent
                       implements java.awt.event.FocusListener,
                                  java.awt.event.MouseListener {
	private boolean mouseOver; // true if mouse cursor enters or is in hob button
	protected boolean bPressed;
	protected HobAction hAction;
	protected String actionCommand;
	protected int mode;
	protected java.awt.event.ActionListener actionListener;

    /**************************************************
     *
     * HobButton
     *
     *************************************************/
	public HobButton (int nStartPos, int nLen, PaneTE paneTE, int Mode) {
		super (nStartPos, nLen, paneTE);
		mode = Mode;
		init();
	}

    /**************************************************
     *
     * init
     *
     *************************************************/
	private void init() {
		bPressed = false;
		hAction  = null;
		actionCommand = "";
		setForeground(java.awt.SystemColor.controlText);
		addMouseListener(this);
		addFocusListener(this);
        	// we don't have mouseMotionlistener yet
	}

    /**************************************************
     *
     * executeAction
     *
     *************************************************/
	public void executeAction() {
		if (hAction != null) {
			// A key sequence ending in a newline is sent without it, followed by a separate action
			// sent through fromId.
			if (HobAction.isKeySequence(hAction.id) &&
			    (hAction.fullName.endsWith("\n"))) {
				// The keys are sent without the newline; the stored action is left as it is.
				paneTE.soul.sendKeys(hAction.fullName.substring(0, hAction.fullName.length()-1));
				// another Enter key required
				paneTE.soul.performHA(HobAction.fromId(786497575));
			}
			else
				paneTE.soul.performHA(hAction);
		}
	}


    /*
     * Draws the button frame and the button text from the presentation space,
     * using either the raster font or the normal font.
     */
    /**************************************************
     *
     * paint
     *
     *************************************************/
	public void paint(Graphics g) {
		// Mode 1 buttons draw nothing, so only the underlying text shows.
		if (mode == 1) return;

		java.awt.Rectangle bounds = getBounds();
		if (bounds == null) return;

		g.setColor(java.awt.SystemColor.control);
		g.fillRect(0, 0, bounds.width, bounds.height);

		// Light top and left edges with dark right and bottom edges look raised; the colours swap
		// while pressed so it looks sunk.
		if (isPressed())
			g.setColor(java.awt.Color.black);
		else
			g.setColor(java.awt.Color.white);

		g.drawLine(0, 0, bounds.width, 0);			//top
		g.drawLine(0, 0, 0, bounds.height);			//left

		if (isPressed())
			g.setColor(java.awt.Color.white);
		else
			g.setColor(java.awt.Color.black);

		g.drawLine(bounds.width-1, 0, bounds.width-1, bounds.height-1);	//right
		g.drawLine(0, bounds.height-1, bounds.width-1, bounds.height-1);	//bottom

		PS ps = paneTE.soul.getComm().getPS();
		int i;
		int offsetX = 0;
		int offsetY = 0;

		// Pressed text moves one pixel right and down to match the sunken frame.
		if (isPressed()) {
			offsetX++;
			offsetY++;
		}

		if (rasterMode==true && rasterFont!=null) {
			Dimension fontSize = rasterFont.getSize();
			// Centres the label: with a width of 100, a 10 pixel raster cell and 6 characters, the
			// offset is (100-60)/2 = 20.
			offsetX += (bounds.width - fontSize.width*getLength()) / 2;
			offsetY += (bounds.height - fontSize.height) / 2;
			int col = 0;
			for (i = nPos; i < nPos+nLen; i++, col++) {
				char ch = ps.getChar(i);
				// Each cell is drawn separately, mapping box drawing characters to raster codes
				// first.
				rasterFont.drawChar(g, unicodeToRaster(ch), 512, col*fontSize.width + offsetX, offsetY, false);
			}
		} else if (rasterMode==false && normalFont!=null) {
			g.setFont(normalFont);
			java.awt.FontMetrics fmetrics = g.getFontMetrics(normalFont);

			// Measures the width of 'A' for every cell, which assumes a monospaced font.
			offsetX += (bounds.width - fmetrics.charWidth('A') * getLength()) / 2;
			// drawChars takes the baseline, so the ascent is centred: height 20 and ascent 12 give
			// 20-(8/2) = 16.
			offsetY += bounds.height - (bounds.height - fmetrics.getAscent()) / 2;

			char[] chars = ps.getChars();

			g.setColor(getForeground());
			// Draws straight from the presentation space buffer, starting at nPos for nLen
			// characters.
			g.drawChars(chars, nPos, nLen, offsetX, offsetY);
		}
	}

    /**************************************************
     *
     * setPressed
     *
     *************************************************/
	public void setPressed(boolean mode) {
		bPressed = mode;
	}

    /**************************************************
     *
     * isPressed
     *
     *************************************************/
	public boolean isPressed() {
		// Leaving the button while the mouse is held shows it as released and stops the release
		// from firing.
		return bPressed && mouseOver; // button can only be pressed by mouse intention
	}

    /**************************************************
     *
     * setActionCommand
     *
     *************************************************/
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

    /**************************************************
     *
     * setHobAction
     *
     *************************************************/
	public void setHobAction(HobAction hAction) {
		this.hAction = hAction;
	}

    /**************************************************
     *
     * isInButton
     *
     *************************************************/
	public boolean isInButton(int pos) {
		// Both ends count, so the position just past the last cell also matches.
		return getStartPos() <= pos && pos <= getEndPos();
	}

    /**************************************************
     *
     * fireAction
     *
     *************************************************/
	protected void fireAction(java.awt.event.ActionEvent ae) {
		if (actionListener != null)
			actionListener.actionPerformed(ae);
		// The listener runs first, then the HobAction, if one is set.
		executeAction();
	}

    /**************************************************
     *
     * mouseClicked
     *
     *************************************************/
	public void mouseClicked  (java.awt.event.MouseEvent me)  {
		me.consume();
}

    /**************************************************
     *
     * mousePressed
     *
     *************************************************/
	public void mousePressed  (java.awt.event.MouseEvent me) {
		me.consume();
		setPressed(true);
		repaint();
	}

    /**************************************************
     *
     * mouseReleased
     *
     *************************************************/
	public void mouseReleased (java.awt.event.MouseEvent me) {
                me.consume();
		// mode 1 fires on a double click, mode 0 on a single click
		if (isPressed() && (mode==1&&me.getClickCount()==2 || mode==0&&me.getClickCount()==1))
			fireAction(new java.awt.event.ActionEvent(this, nPos, actionCommand));
		// Cleared after every release, whether or not anything fired, so the next press starts
		// fresh.
		setPressed(false);
		repaint();
	}

    /**************************************************
     *
     * mouseEntered
     *
     *************************************************/
	public void mouseEntered  (java.awt.event.MouseEvent me) {
		mouseOver = true;
		if (bPressed) repaint();
	}

    /**************************************************
     *
     * mouseExited
     *
     *************************************************/
	public void mouseExited   (java.awt.event.MouseEvent me) {
		mouseOver = false;
		if (bPressed) repaint();
	}

    /**************************************************
     *
     * focusGained
     *
     *************************************************/
	public void focusGained   (java.awt.event.FocusEvent fe) {
		// Focus goes straight back to the terminal pane, so the button never keeps the keyboard.
		paneTE.requestFocus();
	}

    /**************************************************
     *
     * focusLost
     *
     *************************************************/
	public void focusLost     (java.awt.event.FocusEvent fe) {
	}

}
