/*
 * Holds a color scheme and moves it to and from a PNode. It has eight foreground/background
 * colors, six colors for the ruler, trim rectangle, cursor and OIA, sixteen custom colors,
 * GUI-mode counterparts of the first two groups, four integer settings and two flags. load
 * allocates the arrays and fills each entry from a numbered key under a named child node, falling
 * back to the matching default method; save writes the same keys with the same defaults. Colors
 * are kept as integers through rgbToInt and intToRGB, which put blue in the high byte and red in
 * the low byte.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

import java.awt.Color;
import java.awt.SystemColor;

public final class SchColor extends Scheme
{
  public boolean m_defWindows;
  /**
   * All five arrays are allocated only in load, and the indexed accessors dereference them, so
   * load has to run first.
   */
  protected Color m_FGBGcols[];
  protected Color m_OTHERcols[];
  protected Color m_CUSTOMcols[];
  protected Color m_GUI_FGBGcols[];
  protected Color m_GUI_OTHERcols[];
  public int m_nUnprotNormal;
  public int m_nUnprotIntens;
  public int m_nProtNormal;
  public int m_nProtIntens;
  public boolean m_bTwoColor;

  public boolean getTwoColors()
  {
    return m_bTwoColor;
  }

  /**
   * Packs the color as blue<<16 | green<<8 | red by joining zero-padded 8-digit binary strings:
   * Color(0, 140, 255) becomes 11111111 10001100 00000000, which is 16747520; alpha is dropped.
   */
  protected int rgbToInt(Color c)
  {
    int r = c.getRed();
    int g = c.getGreen();
    int b = c.getBlue();

    String bin = "";
    String s = Integer.toBinaryString(b);
    while (s.length() < 8)
      s = "0" + s;
    bin += s;
    s = Integer.toBinaryString(g);
    while (s.length() < 8)
      s = "0" + s;
    bin += s;
    s = Integer.toBinaryString(r);
    while (s.length() < 8)
      s = "0" + s;
    bin += s;
    return Integer.parseInt(bin, 2);
  }

  /**
   * Reverses rgbToInt: the binary string is padded to 24 digits, the first 8 digits become blue
   * and the remaining digits red, so 16747520 gives back Color(0, 140, 255). Only values from 0 to
   * 16777215 split into exactly three bytes.
   */
  protected Color intToRGB(int i)
  {
    String s = Integer.toBinaryString(i);
    while (s.length() < (3 * 8))
      s = "0" + s;

    int b = Integer.parseInt(s.substring(0, 8), 2);
    int g = Integer.parseInt(s.substring(8, 8 * 2), 2);
    int r = Integer.parseInt(s.substring(8 * 2), 2);

    return new Color(r, g, b);
  }

  /**
   * Defaults for the eight foreground/background slots, passed as the default to both readInt in
   * load and writeInt in save; indices outside 0 to 7 give black.
   */
  public Color getDefaultFGBG(int nIdx)
  {
    switch (nIdx)
    {
      case 0:
        return Color.black;

      case 1:
        return new Color(0, 140, 255);

      case 2:
        return Color.red;

      case 3:
        return Color.magenta;

      case 4:
        return Color.green;

      case 5:
        return Color.cyan;

      case 6:
        return Color.yellow;

      case 7:
        return new Color(225, 225, 225);
     }
    return Color.black;
  }

  /**
   * GUI-mode counterparts of the slots above, with darker shades at indices 1 and 4 to 7.
   */
  public Color getGUIDefaultFGBG(int nIdx)
  {
    switch (nIdx)
    {
      case 0:
        return Color.black;

      case 1:
        return new Color(0, 0, 128);

      case 2:
        return Color.red;

      case 3:
        return Color.magenta;

      case 4:
        return new Color(0, 128, 0);

      case 5:
        return new Color(0, 155, 155) ;

      case 6:
        return new Color(162, 162, 0);

      case 7:
        return new Color(115, 115, 115);
    }
    return Color.black;
  }

  /**
   * Index 0 is the ruler, 1 the trim rectangle, 2 the graphic cursor, 3 the OIA background, 4 the
   * OIA separator and 5 the OIA text, as the named getters below use them.
   */
  public Color getDefaultOthers(int nIdx)
  {
    switch (nIdx)
    {
      case 0:
        return Color.yellow;
      case 1:
        return Color.red;
      case 2:
        return Color.white;
      case 3:
        return Color.black;
      case 4:
        return new Color(0, 140, 255);
      case 5:
        return new Color(0, 140, 255);
     }
    return Color.black;
  }

    /**
     * In the GUI set, index 3 is the selected field, 4 the input field and 5 the protected field;
     * indices 0 to 2 match the terminal set.
     */
    public Color getGUIDefaultOthers(int nIdx)
  {
    switch (nIdx)
    {
      case 0:
        return Color.yellow;
      case 1:
        return Color.red;
      case 2:
        return Color.white;
       case 3:
        return new Color(255, 255, 185);
      case 4:
        return Color.white;
      case 5:
        return Color.lightGray;
     }
    return Color.black;
  }
  /**
   * Index 0 and any index outside 1 to 16 fall back to black; the others are unpacked by intToRGB,
   * so their integers use the blue-high layout.
   */
  public Color getDefaultCustomColor(int nIdx)
  {
    switch (nIdx)
    {
      case  1:  return intToRGB(0);
      case  2:  return intToRGB(16711680);
      case  3:  return intToRGB(16776960);
      case  4:  return intToRGB(4210752);
      case  5:  return intToRGB(8421504);
      case  6:  return intToRGB(65280);
      case  7:  return intToRGB(12632256);
      case  8:  return intToRGB(16711935);
      case  9:  return intToRGB(51455);
      case 10:  return intToRGB(11513855);
      case 11:  return intToRGB(255);
      case 12:  return intToRGB(16777215);
      case 13:  return intToRGB(65535);
      case 14:  return intToRGB(16711680);
      case 15:  return intToRGB(65280);
      case 16:  return intToRGB(51455);
    }
    return Color.black;
  }

  /**
   * Out-of-range reads return black and out-of-range writes are ignored, here and in the other
   * indexed accessors, with limits 8, 6 and 16 matching the array sizes.
   */
  public Color getColor(int nIdx)
  {
    if (nIdx >= 0 && nIdx < 8)
      return m_FGBGcols[nIdx];
    return Color.black;
  }

  public void setColor(int nIdx, Color col)
  {
    if (nIdx >= 0 && nIdx < 8)
      m_FGBGcols[nIdx] = col;
  }

  public Color getOthers(int nIdx)
  {
    if (nIdx >= 0 && nIdx < 6)
      return m_OTHERcols[nIdx];
    return Color.black;
  }

  public void setOthers(int nIdx, Color col)
  {
    if (nIdx >= 0 && nIdx < 6)
      m_OTHERcols[nIdx] = col;
  }

  public Color getGUIColor(int nIdx)
  {
    if (nIdx >= 0 && nIdx < 8)
      return m_GUI_FGBGcols[nIdx];
    return Color.black;
  }

  public void setGUIColor(int nIdx, Color col)
  {
    if (nIdx >= 0 && nIdx < 8)
      m_GUI_FGBGcols[nIdx] = col;
  }

  public Color getGUIOthers(int nIdx)
  {
    if (nIdx >= 0 && nIdx < 6)
      return m_GUI_OTHERcols[nIdx];
    return Color.black;
  }

  public void setGUIOthers(int nIdx, Color col)
  {
    if (nIdx >= 0 && nIdx < 6)
      m_GUI_OTHERcols[nIdx] = col;
  }

  public Color getCustomColor(int nIdx)
  {
    if (nIdx >= 0 && nIdx < 16)
      return m_CUSTOMcols[nIdx];
    return Color.black;
  }

  public void setCustomColor(int nIdx, Color col)
  {
    if (nIdx >= 0 && nIdx < 16)
      m_CUSTOMcols[nIdx] = col;
  }

  /**
   * Fixed-index shortcuts into the two others arrays; the GUI set has no OIA getters because its
   * indices 3 to 5 serve the field colors.
   */
  public Color getRulerColor()
  {
    return getOthers(0);
  }
  public Color getGUIRulerColor()
  {
    return getGUIOthers(0);
  }

  public Color getTrimRectColor()
  {
    return getOthers(1);
  }
  public Color getGUITrimRectColor()
  {
    return getGUIOthers(1);
  }

  public Color getGraphCursorColor()
  {
    return getOthers(2);
  }
  public Color getGUIGraphCursorColor()
  {
    return getGUIOthers(2);
  }
  public Color getOIABgColor()
  {
    return getOthers(3);
  }

  public Color getOIASepColor()
  {
    return getOthers(4);
  }

  public Color getOIATextColor()
  {
    return getOthers(5);
  }

  public Color getGUISelectedFldColor()
  {
    return getGUIOthers(3);
  }

  /**
   * With m_defWindows set, the platform's window system color replaces stored GUI entry 4.
   */
  public Color getGUIInputFldColor()
  {
    if (m_defWindows)
      return SystemColor.window;
    else
      return getGUIOthers(4);
  }

  /**
   * Builds a plain Color from the control system color's RGB value rather than returning the
   * SystemColor object; otherwise stored GUI entry 5 is used.
   */
  public Color getGUIProtectedFldColor()
  {
    if (m_defWindows)
      return new Color(SystemColor.control.getRGB());
    else
      return getGUIOthers(5);
  }

  public void load(PNode node)
  {
    super.load(node);
    m_FGBGcols = new Color[8];
    m_OTHERcols = new Color[6];
    m_CUSTOMcols = new Color[16];

    m_GUI_FGBGcols = new Color[8];
    m_GUI_OTHERcols = new Color[6];

    // Each slot reads the key named by its index, for example "3" under Colours, defaults to the
    // packed default color and is unpacked again with intToRGB.
    for (int i = 0; i < 8; i++)
    {
      PNode colours = node.getNode("Colours");
      int c = colours.readInt(Integer.toString(i), rgbToInt(getDefaultFGBG(i)));
      setColor(i, intToRGB(c));
    }

    for (int i = 0; i < 6; i++)
    {
      PNode others = node.getNode("Others");
      int c = others.readInt(Integer.toString(i), rgbToInt(getDefaultOthers(i)));
      setOthers(i, intToRGB(c));
    }

    for (int i = 0; i < 16; i++)
    {
      PNode custom = node.getNode("Custom");
      int c = custom.readInt(Integer.toString(i), rgbToInt(getDefaultCustomColor(i)));
      setCustomColor(i, intToRGB(c));
    }

    for (int i = 0; i < 8; i++)
    {
      PNode guitext = node.getNode("GUIColor");
      int c = guitext.readInt(Integer.toString(i), rgbToInt(getGUIDefaultFGBG(i)));
      setGUIColor(i, intToRGB(c));
    }

    for (int i = 0; i < 6; i++)
    {
      PNode guiother = node.getNode("GUIOther");
      int c = guiother.readInt(Integer.toString(i), rgbToInt(getGUIDefaultOthers(i)));
      setGUIOthers(i, intToRGB(c));
    }

    // The defaults 4, 2, 1, 7, false and true are the same ones save passes, so load and save stay
    // symmetric.
    m_nUnprotNormal = node.readInt("unProNormal", 4);
    m_nUnprotIntens = node.readInt("unProIntens", 2);
    m_nProtNormal = node.readInt("ProNormal", 1);
    m_nProtIntens = node.readInt("ProIntens", 7);
    m_bTwoColor = node.readBool("TwoColor", Boolean.FALSE);
    m_defWindows = node.readBool("UseWinCol", Boolean.TRUE);
  }

  public void save(PNode node)
  {
    super.save(node);

    // Each group goes into a fresh child node that is added to node once all its entries are
    // written; the key and default for each entry match load.
    PNode colours = new PNode("Colours", null);
    for (int i = 0; i < 8; i++)
    {
      colours.setName("Colours");
      colours.writeInt(Integer.toString(i), rgbToInt(getColor(i)), rgbToInt(getDefaultFGBG(i)));
    }
    node.addNode(colours);

    PNode others = new PNode("Others", null);
    for (int i = 0; i < 6; i++)
    {
      others.setName("Others");
      others.writeInt(Integer.toString(i),  rgbToInt(getOthers(i)), rgbToInt(getDefaultOthers(i)));
    }
    node.addNode(others);

    PNode custom = new PNode("Custom", null);
    for (int i = 0; i < 16; i++)
    {
      custom.setName("Custom");
      custom.writeInt(Integer.toString(i),  rgbToInt(getCustomColor(i)), rgbToInt(getDefaultCustomColor(i)));
    }
    node.addNode(custom);

    PNode guitext = new PNode("GUIColor", null);
    for (int i = 0; i < 8; i++)
    {
      guitext.setName("GUIColor");
      guitext.writeInt(Integer.toString(i), rgbToInt(getGUIColor(i)), rgbToInt(getGUIDefaultFGBG(i)));
    }
    node.addNode(guitext);

    PNode guiother = new PNode("GUIOther", null);
    for (int i = 0; i < 6; i++)
    {
      guiother.setName("GUIOther");
      guiother.writeInt(Integer.toString(i), rgbToInt(getGUIOthers(i)), rgbToInt(getGUIDefaultOthers(i)));
    }
    node.addNode(guiother);

    node.writeInt("unProNormal", m_nUnprotNormal, 4);
    node.writeInt("unProIntens", m_nUnprotIntens, 2);
    node.writeInt("ProNormal", m_nProtNormal, 1);
    node.writeInt("ProIntens", m_nProtIntens, 7);
    node.writeBool("TwoColor", m_bTwoColor, Boolean.FALSE);
    node.writeBool("UseWinCol", m_defWindows, Boolean.TRUE);
  }


  public SchColor(int schemeID, PNode node, Member member)
  {
    super(229132, schemeID, node, member);
  }
}
