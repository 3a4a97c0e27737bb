package hob.tools;

import java.awt.Component;
import java.awt.Dimension;

/**
 * An empty component that only takes a small cell in a layout.
 */
public class Spacer extends Component {

	public Dimension getPreferredSize() {
		// A preferred size set explicitly wins over the default 4x4 cell.
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(4, 4);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
