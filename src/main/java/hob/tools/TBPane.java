package hob.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A toolbar: its buttons stand in a row from the left and wrap to further rows when the toolbar is
 * too narrow. The preferred height covers all rows at the current width.
 */
public class TBPane extends Container implements LayoutManager {

	/** Gap between buttons and around the rows. */
	private static final int GAP = 2;

	/** Height last reported as preferred; a layout at another width compares against it. */
	private int prefHeight = -1;

	public TBPane() {
		setLayout(this);
	}

	/** Appends a thin etched line that separates groups of buttons. */
	public void addSeparator() {
		add(new Component() {
			public Dimension getPreferredSize() {
				return new Dimension(6, 16);
			}
			public void paint(Graphics g) {
				int x = getWidth() / 2 - 1, h = getHeight();
				g.setColor(Color.gray);
				g.drawLine(x, 2, x, h - 3);
				g.setColor(Color.white);
				g.drawLine(x + 1, 2, x + 1, h - 3);
			}
		});
	}

	/**
	 * Places the children row by row within width and returns the height needed.
	 * Only computes when bPlace is false.
	 */
	private int arrange(int width, boolean bPlace) {
		Insets in = getInsets();
		// right is the last x a button may reach; e.g. width 100 with no insets gives right = 98.
		int x = in.left + GAP, y = in.top + GAP, rowH = 0, right = width - in.right - GAP;
		int n = getComponentCount(), rowStart = 0;
		for (int i = 0; i <= n; i++) {
			Component c = (i < n) ? getComponent(i) : null;
			// Invisible children get null and take no space. The x > left test in the row break
			// keeps a button wider than the toolbar alone in its row instead of starting an empty
			// row.
			Dimension d = (c != null && c.isVisible()) ? c.getPreferredSize() : null;
			// A row ends at the last child or when the next one would pass the right edge.
			if (c == null || (d != null && x + d.width > right && x > in.left + GAP)) {
				// This second pass over the finished row gives every visible child the row's
				// height and keeps its width.
				if (bPlace)
					for (int j = rowStart; j < i; j++) {
						Component r = getComponent(j);
						if (r.isVisible())
							r.setSize(r.getWidth(), rowH);
					}
				if (c == null)
					break;
				x = in.left + GAP;
				y += rowH + GAP;
				rowH = 0;
				rowStart = i;
			}
			if (d == null)
				continue;
			if (bPlace)
				c.setBounds(x, y, d.width, d.height);
			x += d.width + GAP;
			rowH = Math.max(rowH, d.height);
		}
		// e.g. two rows of 16 px with no insets: 2 + 16 + 2 + 16 + 2 = 38.
		return y + rowH + GAP + in.bottom;
	}

	/** The width of the toolbar, or of the nearest ancestor with a width before the first layout. */
	private int currentWidth() {
		// Before the first layout the toolbar has width 0, so an ancestor's width estimates the
		// rows. With no width anywhere, one row is assumed.
		for (Component c = this; c != null; c = c.getParent())
			if (c.getWidth() > 0)
				return c.getWidth();
		return Integer.MAX_VALUE;
	}

	public Dimension preferredLayoutSize(Container target) {
		// The preferred width is all buttons in one row, while the height follows the wrapped rows
		// at the current width.
		int w = 0;
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i).isVisible())
				w += getComponent(i).getPreferredSize().width + GAP;
		// Remembered so that layoutContainer can tell whether the rows changed height.
		prefHeight = arrange(currentWidth(), false);
		return new Dimension(w + GAP, prefHeight);
	}

	public Dimension minimumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}

	/**
	 * Places the buttons. When the rows at this width need another height than was asked for, the
	 * enclosing layout is redone once, so the toolbar grows or shrinks with its rows.
	 */
	public void layoutContainer(Container target) {
		int h = arrange(getWidth(), true);
		// A negative prefHeight means no preferred size was asked yet, so there is nothing to
		// correct.
		if (prefHeight >= 0 && h != prefHeight) {
			// Updated first, so the repeated layout finds the heights equal and does not loop.
			prefHeight = h;
			invalidate();
			// Posted to the event queue rather than run here, so no new validation starts from
			// inside the current layout.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					Container top = getParent();
					while (top != null && top.getParent() != null)
						top = top.getParent();
					if (top != null)
						top.validate();
				}
			});
		}
	}

	public void addLayoutComponent(String name, Component comp) {}
	public void removeLayoutComponent(Component comp) {}
}
