package hob.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A component that shows one image, centred on its background.
 */
public class ImgViewer extends Component {

	private Image img;

	/** Waits until img is loaded, so the preferred size is the image size from the start. */
	public ImgViewer(Image img) {
		this.img = img;
		AHM.waitForImage(this, img);
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || img == null)
			return super.getPreferredSize();
		// The image's size is -1 while unknown; max makes that 0.
		return new Dimension(Math.max(img.getWidth(this), 0), Math.max(img.getHeight(this), 0));
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// An image larger than the component has a negative offset and is cut off equally on both
		// sides.
		if (img != null)
			g.drawImage(img, (getWidth() - img.getWidth(this)) / 2,
					(getHeight() - img.getHeight(this)) / 2, this);
	}
}
