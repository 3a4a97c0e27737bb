package hob.tools;

import java.awt.image.RGBImageFilter;

/**
 * Replaces one colour of an image by another; all other pixels, transparent ones included, stay as
 * they are. Colours are compared as full ARGB values.
 */
public class SingleColorMapImageFilter extends RGBImageFilter {

	private int fromRGB, toRGB;

	public SingleColorMapImageFilter(int fromRGB, int toRGB) {
		this.fromRGB = fromRGB;
		this.toRGB = toRGB;
		// The result does not depend on the pixel position, so a colour model is filtered once.
		canFilterIndexColorModel = true;
	}

	/**
	 * The position is ignored. The alpha byte takes part, so 0x00FF0000 does not match a fromRGB
	 * of 0xFFFF0000.
	 */
	public int filterRGB(int x, int y, int rgb) {
		return (rgb == fromRGB) ? toRGB : rgb;
	}
}
