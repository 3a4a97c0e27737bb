/*
 * Builds a table of character images from a monochrome bitmap font held in a byte array. The
 * constructor takes the cell size from the font name. It then reads records made of one character
 * code byte followed by the bitmap rows, expands each bit into an index for a two-entry
 * black/white color model, and stores one FontProducer per code; getCharImage returns those
 * entries.
 */
package hob.te;

import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class RasterFont
{
  public String family;
  protected String name;
  protected FontProducer fontTable[] = new FontProducer[256];
  protected int height;
  protected int width;
  /**
   * Index 0 is black and index 1 is white, since the byte -1 is 255; these three arrays feed the
   * color model built in the constructor.
   */
  protected byte reds[] =
  {
    0,    //black color component
    -1    //white color component
  };
  protected byte greens[] =
  {
    0,    //black color component
    -1    //white color component
  };
  protected byte blues[] =
  {
    0,    //black color component
    -1    //white color component
  };
  protected IndexColorModel icm = null;

  public RasterFont(byte fontFile[], String fontName, String family) throws IOException
  {
    icm = new IndexColorModel(1, 2, reds, greens, blues, 0);
    name = fontName;
    this.family = family;

    // The name must start with the width, an "x", the height and a dot: "8x16.fnt" gives width 8
    // and height 16.
    int iX = fontName.indexOf("x");
    int iP = fontName.indexOf(".");
    width = Integer.parseInt(fontName.substring(0, iX));
    height = Integer.parseInt(fontName.substring(iX + 1, iP));

    // Bytes per bitmap row, rounded up: width 10 needs 2.
    int n = width / 8;
    if (width % 8 != 0)
      n++;

    ByteArrayInputStream inStream = new ByteArrayInputStream(fontFile);
    DataInputStream din = new DataInputStream(inStream);

    int availableBytes = inStream.available();
    for (int count = 0; count < availableBytes; )
    {
      int bChar = 0;
      try
      {
        // If the code byte can't be read, the table ends; a short final bitmap is kept with its
        // missing bytes left 0, and a repeated code replaces the earlier entry.
        bChar = din.readUnsignedByte();
        count++;
      }
      catch (Throwable e)
      {
        break;
      }

      byte iChar[] = new byte[n * height];

      for (int c = 0; c < n * height; c++)
      {
        try
        {
          iChar[c] = (byte) din.readUnsignedByte();
          count++;
        }
        catch (Throwable e)
        {
          break;
        }
      }

      byte transImage[] = new byte[iChar.length * width];

      int transOffset = 0;
      for (int i = 0; i < iChar.length; i++)
        for (int j = 0; j < width && j < 8; j++)
          transImage[transOffset++] = (byte)((iChar[i] & (0x80 >> j)) > 0 ? 1 : 0);
      // Each byte gives at most 8 pixels, most significant bit first, so a row spans n*8 entries:
      // for width 10 the stride passed on is 16, and the last 6 entries of each row stay 0.
      int tempWidth = width;
      if (tempWidth >= 8)
        tempWidth = 8;
      fontTable[bChar] = new FontProducer(width, height, icm, transImage, 0, n * tempWidth);
    }
    inStream.close();
  }

  public int getHeight()
  {
    return height;
  }

  public int getWidth()
  {
    return width;
  }

  /**
   * Codes of 256 or above, and codes the file never defined, give null.
   */
  public FontProducer getCharImage(char ch)
  {
    if (ch < fontTable.length)
      return fontTable[ch];
    else
      return null;
  }
}
