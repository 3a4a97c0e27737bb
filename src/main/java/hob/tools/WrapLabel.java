package hob.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A label that shows its text on several lines, breaking at blanks to fit its width.
 * Line feeds in the text always start a new line.
 */
public class WrapLabel extends Component {

	/** Widest line the preferred size asks for, in pixels. */
	private static final int PREF_WIDTH = 360;

	private String text;
	private int margin;

	/**
	 * @param text   the text shown
	 * @param margin gap in pixels left and right of the text
	 */
	public WrapLabel(String text, int margin) {
		// null becomes empty text, which wraps to a single empty line.
		this.text = (text == null) ? "" : text;
		this.margin = margin;
	}

	/**
	 * The width of the longest line, but at most PREF_WIDTH, and the height of all lines wrapped to
	 * that width.
	 */
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		FontMetrics fm = AHM.metrics(this);
		int w = 0;
		// With unlimited width, text breaks only at line feeds, which gives each paragraph's
		// natural width.
		Vector lines = wrap(text, fm, Integer.MAX_VALUE);
		for (int i = 0; i < lines.size(); i++)
			w = Math.max(w, fm.stringWidth((String) lines.elementAt(i)));
		w = Math.min(w, PREF_WIDTH);
		// The text is wrapped again at the capped width to get the height; e.g. margin 4 and a
		// widest line of 400 give width 360 + 8 = 368.
		return new Dimension(w + 2 * margin, wrap(text, fm, w).size() * fm.getHeight());
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		FontMetrics fm = AHM.metrics(this);
		g.setFont(fm.getFont());
		g.setColor(getForeground());
		// Wraps at the current width, which can differ from the preferred width.
		Vector lines = wrap(text, fm, getSize().width - 2 * margin);
		int y = fm.getAscent();
		for (int i = 0; i < lines.size(); i++, y += fm.getHeight())
			g.drawString((String) lines.elementAt(i), margin, y);
	}

	/**
	 * Splits text into lines no wider than width. A word wider than width is broken between
	 * characters; every line holds at least one character.
	 */
	static Vector wrap(String text, FontMetrics fm, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			int nl = text.indexOf('\n', start);
			String para = text.substring(start, nl < 0 ? text.length() : nl);
			// Each paragraph is filled word by word; line holds the text not yet emitted.
			String line = "";
			int pos = 0;
			while (pos < para.length()) {
				// The search starts at pos + 1, so a word keeps its leading blank; trim drops that
				// blank only when the word starts a new line.
				int end = para.indexOf(' ', pos + 1);
				if (end < 0)
					end = para.length();
				String word = para.substring(pos, end);
				if (line.length() > 0 && fm.stringWidth(line + word) > width) {
					lines.addElement(line);
					line = word.trim();
				} else
					line += word;
				// A single word still too wide is cut where it no longer fits.
				while (line.length() > 1 && fm.stringWidth(line) > width) {
					int n = line.length() - 1;
					// n stops at 1, so every cut-off piece holds at least one character and the
					// loop always advances.
					while (n > 1 && fm.stringWidth(line.substring(0, n)) > width)
						n--;
					lines.addElement(line.substring(0, n));
					line = line.substring(n);
				}
				pos = end;
			}
			// The rest of the paragraph is always emitted, even when empty, so a text of two line
			// feeds yields three lines.
			lines.addElement(line);
			if (nl < 0)
				return lines;
			start = nl + 1;
		}
	}
}
