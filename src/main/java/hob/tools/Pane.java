package hob.tools;

import java.awt.Container;

/**
 * A lightweight container for docking parts of a session window (toolbar, keypad, document).
 * Being lightweight, it is painted through the double buffer of its heavyweight ancestor.
 */
public class Pane extends Container {

	/**
	 * Protected so that panes are made through createPane or by subclasses.
	 */
	protected Pane() {
	}

	/** Returns a new empty pane. */
	public static Pane createPane() {
		return new Pane();
	}
}
