package hob.tools;

import java.util.Vector;

/**
 * A node of a menu or toolbar tree: a display label, a user object and ordered children.
 */
public class FigNode {

	private String label;
	private Object data;
	/**
	 * A raw Vector, so getChildAt casts; addChild is the only way in, and it takes FigNodes.
	 */
	private Vector children = new Vector();

	public FigNode(String label) {
		this.label = label;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/** Appends child after the existing children. */
	public void addChild(FigNode child) {
		children.addElement(child);
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException unless 0 <= i < getChildCount().
	 */
	public FigNode getChildAt(int i) {
		return (FigNode) children.elementAt(i);
	}

	/** Returns the display label. */
	public String toString() {
		return label;
	}
}
