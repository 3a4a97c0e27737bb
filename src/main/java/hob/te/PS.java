/*
 * Holds a session screen as parallel row-major arrays of characters and attributes, width times
 * height cells. It also holds a fixed 80-column OIA line, a caret index, a keyboard-lock flag and
 * graphic info. Callers convert between a cell index and row/column with posOf, rowOf and colOf.
 * The getters return the live arrays, so callers read and write the shared state directly.
 * updateRowCol writes the caret position into the OIA text.
 */
package hob.te;

import hob.comm.a.GraphicInfo;

import java.util.Arrays;

public final class PS {
	/**
	 * Foreground 7 in the low three bits and background 0 in bits 9–11, so the value is 7.
	 */
	public static final int ATTR_DEFAULT = 7 
				| toBackground(0);
	
	protected int width;
	protected int height;
	protected char[] chars;
	protected int[] attrs;
	
	protected int caret = 0;
	

	protected char[] oiaText;
	
	protected int[] oiaAttr;
	
	protected boolean keybLocked;

	protected GraphicInfo grInfo;

	public boolean bCaretVisible = false;
	
	public PS(int width, int height) throws IllegalArgumentException {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Non-positive dimensions.");
		}
		this.width = width;
		this.height = height;
		// Both arrays have getLength cells. Cell index = row times width plus col, matching posOf.
		this.chars = new char[getLength()];
		this.attrs = new int[getLength()];
		Arrays.fill(chars, ' ');
		Arrays.fill(attrs, ATTR_DEFAULT);
		setCaret(0);
		// The OIA line is always 80 columns, whatever the screen width.
		this.oiaText = new char[80];
		this.oiaAttr = new int[80];
		Arrays.fill(oiaText, ' ');
		Arrays.fill(oiaAttr, ATTR_DEFAULT);
	}
	
	public static final int toBackground(int color) {
		return color << 9;
	}

	public static final int getForeground(int color) {
		return color & 0x7;
	}
	
	public static final int getBackground(int color) {
		// Background sits in bits 9–11. For example, toBackground(3) is 1536, and
		// getBackground(1536 | 5) returns 3.
		return color >>> 9 & 0x7;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
	
	public final int getLength() {
		return width * height;
	}

	public final char[] getChars() {
		return chars;
	}
	
	public final char getChar(int index) {
		return chars[index];
	}

	public final int[] getAttrs() {
		return attrs;
	}

	public final int getAttr(int index) {
		return attrs[index];
	}

	public final int getCaret() {
		return caret;
	}

	public final void setCaret(int pos) throws IndexOutOfBoundsException {
		// The caret must lie in 0 to length-1. Anything else throws and leaves the caret
		// unchanged.
		if ( !(0 <= pos && pos < getLength()) ) {
			throw new IndexOutOfBoundsException("Caret moved to position "
				+ pos + " outside the PS.");
		}
		caret = pos;
	}
	
	public final char[] getOIAtext() {
		return oiaText;
	}

	public final void setKeybLock(boolean set) {
		keybLocked = set;
	}

	public final boolean isKeybLocked() {
		return keybLocked;
	}

	public final int posOf(int row, int col) {
		return row * width + col;
	}

	public final int rowOf(int pos) {
		return pos / width;
	}

	public final int colOf(int pos) {
		return pos % width;
	}

	public final void updateRowCol() {
		int pos = getCaret();
		// Row and column are one-based and zero-padded to two digits. Caret 85 on width 80 gives
		// "02/06 ".
		String sRow = String.valueOf(rowOf(pos) + 1);
		String sCol = String.valueOf(colOf(pos) + 1);
		if (sRow.length() < 2) sRow = '0' + sRow;
		if (sCol.length() < 2) sCol = '0' + sCol;
		String rowCol = sRow + "/" + sCol + ' ';
		for (int i = 0; i < rowCol.length(); i++) {
			// The text starts seven cells from the OIA end. For the six-character form it fills
			// columns 73–78 of 80.
			oiaText[oiaText.length - 7 + i] = rowCol.charAt(i);
		}
	}

	 public final GraphicInfo getGraphicInfo() {
	 	return grInfo;
	}

}
