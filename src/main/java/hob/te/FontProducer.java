/*
 * Serves one fixed block of byte pixels to image consumers in a single top-down pass, using
 * whatever color model is current when production starts. The setColors methods replace that model
 * with a two-entry IndexColorModel, background and foreground. The one-argument form makes entry 0
 * black and transparent. Consumers are kept in a list without duplicates, and a resend simply
 * starts production again.
 */
package hob.te;

import hob.tools.CHM;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Vector;

public class FontProducer implements ImageProducer {

	Vector consumers = new Vector();

	int width;
	int height;
	ColorModel model;
	byte [] pixels;
	int pixelOffset;
	int pixelScan;

	public FontProducer(int w, int h, ColorModel cm, byte [] pix,
			int off, int scan) {
		width = w;
		height = h;
		model = cm;
		pixels = pix;
		pixelOffset = off;
		pixelScan = scan;

		// ******* on this OS subtype and JVM version the pixel rows are flipped
		if (CHM.osSubType == 4 && CHM.in_jvm_version == 17039616) {
			// Writes into a new array the first pixelScan - diff bytes of each scanline in reverse
			// order; bytes that are not written stay zero. For example, scan 8, height 2 and 16
			// bytes give inc 8, which equals the scan, so diff is 0 and each 8-byte row is
			// reversed in full.
			byte [] tmp = new byte[pix.length];
			int inc = pix.length / h; //increment
			int diff;
			if (inc != pixelScan)
				diff = pixelScan - w + 1;
			else diff = inc - pixelScan;
			int hi = pixelScan - diff;
			int lo = 0;
			int cnt = 0;
			for (int i=lo; hi + pixelScan < pix.length && i < pix.length; ) {
				hi--;
				tmp[i] = pix[hi];
				if (hi == lo) {
					cnt++;
					lo = (pixelScan * cnt);
					hi = lo + (pixelScan - diff);
					i = lo;
				} else i++;
			}
			pixels = tmp;
		}
	}

	public void addConsumer(ImageConsumer ic) {
		if (consumers.contains(ic)) 
			return;
		consumers.addElement(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return consumers.contains(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		if (! consumers.contains(ic)) {
			return;
		}
		consumers.removeElement(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		startProduction(ic);
	}

	public void setColors(Color bg, Color fg) {
		byte [] reds = new byte[2];
		byte [] greens = new byte[2];
		byte [] blues = new byte[2];

		reds[0] = (byte) bg.getRed();
		reds[1] = (byte) fg.getRed();
		greens[0] = (byte) bg.getGreen();
		greens[1] = (byte) fg.getGreen();
		blues[0] = (byte) bg.getBlue();
		blues[1] = (byte) fg.getBlue();
		model = new IndexColorModel(1, 2, reds, greens, blues);
	}

	public void setColors(Color fg) {
		byte [] reds = new byte[2];
		byte [] greens = new byte[2];
		byte [] blues = new byte[2];

		reds[0] = (byte) 0;
		reds[1] = (byte) fg.getRed();
		greens[0] = (byte) 0;
		greens[1] = (byte) fg.getGreen();
		blues[0] = (byte) 0;
		blues[1] = (byte) fg.getBlue();
		// The trailing 0 makes entry 0 transparent, so only foreground pixels are drawn.
		model = new IndexColorModel(1, 2, reds, greens, blues, 0);
	}

	/**
	 * All pixels are delivered in one setPixels call and marked complete, which matches the hints
	 * given to the consumer.
	 */
	public void startProduction(ImageConsumer ic) {
		ic.setDimensions(width, height);
		ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT |
				ImageConsumer.COMPLETESCANLINES);
		ic.setColorModel(model);
		ic.setPixels(0, 0, width, height,
				model, pixels, pixelOffset, pixelScan);
		ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
	}

}
