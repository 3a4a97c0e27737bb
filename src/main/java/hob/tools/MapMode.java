package hob.tools;

import java.awt.Rectangle;

/**
 * Maps host graphic (logical) coordinates, whose y axis points upwards, onto a device (pixel)
 * rectangle whose y axis points downwards: the logical rectangle fills the device rectangle.
 */
public class MapMode {

  /**
   * The 1x1 defaults keep w and h from dividing by zero before any rectangle is set.
   */
  private Rectangle lRect = new Rectangle(0, 0, 1, 1), dRect = new Rectangle(0, 0, 1, 1);

  public MapMode() {}

  public MapMode(Rectangle logical, Rectangle device) {
    setLRect(logical);
    setDRect(device);
  }

  /** Sets the logical rectangle (x, y = lower left corner); an empty one is ignored. */
  public void setLRect(Rectangle r) {
    // Rejecting zero sizes keeps lRect's width and height positive, as w and h divide by them.
    if (r != null && r.width > 0 && r.height > 0)
      lRect = new Rectangle(r);
  }

  /**
   * Example: lRect (0,0,100,100) onto dRect (0,0,200,400) maps logical (50,0) to device (100,400).
   */
  public void setDRect(Rectangle r) {
    if (r != null)
      dRect = new Rectangle(r);
  }

  /** Device x of logical x. */
  public int x(int lx) { return dRect.x + w(lx - lRect.x); }

  /** Device y of logical y (flipped: the logical bottom is the device bottom). */
  public int y(int ly) { return dRect.y + dRect.height - h(ly - lRect.y); }

  /** Device width of a logical width. */
  public int w(int lw) { return (int) Math.round((double) lw * dRect.width / lRect.width); }

  /** Device height of a logical height. */
  public int h(int lh) { return (int) Math.round((double) lh * dRect.height / lRect.height); }
}
