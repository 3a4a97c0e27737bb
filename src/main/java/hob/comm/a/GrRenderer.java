package hob.comm.a;

import hob.te.PaneTxt;
import hob.tools.MapMode;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws a host graphic (GrMetaCmd) through a MapMode onto a pane or a printer page.
 */
public class GrRenderer
{
    /** The host colours 0-7 (black, blue, red, magenta, green, cyan, yellow, white). */
    private static final Color[] COLORS = {Color.black, Color.blue, Color.red, Color.magenta,
        Color.green, Color.cyan, Color.yellow, Color.white};

    /**
     * The current colour carries over from one renderMetaFile call to the next until clearAttrs is
     * called.
     */
    private int color;

    /** @param pane the pane the graphics belong to */
    public GrRenderer(PaneTxt pane)
    {
        clearAttrs();
    }

    /** Back to the start attributes (colour 7) before a new drawing. */
    public void clearAttrs()
    {
        color = 7;
    }

    /** Draws the commands of mf; when printing, white (on white paper) is drawn black. */
    public void renderMetaFile(Graphics g, MapMode mm, GrMetaCmd mf, boolean bPrint)
    {
        if (mf == null)
            return;
        for (int[] c : mf.getCommands())
        {
            // The colour is set before the command is looked at, so a COLOR command takes effect
            // from the next command on.
            g.setColor(bPrint && color == 7 ? Color.black : COLORS[color]);
            switch (c[0])
            {
                case GrMetaCmd.COLOR:
                    // Masked to 0..7 so that COLORS is always indexed in range.
                    color = c[1] & 7;
                    break;
                case GrMetaCmd.LINE:
                    g.drawLine(mm.x(c[1]), mm.y(c[2]), mm.x(c[3]), mm.y(c[4]));
                    break;
                case GrMetaCmd.RECT:
                    // Logical y points up, so the top edge is y + height. Example: y 10, height 5
                    // puts the device top at mm.y(15).
                    g.drawRect(mm.x(c[1]), mm.y(c[2] + c[4]), mm.w(c[3]), mm.h(c[4]));
                    break;
                case GrMetaCmd.FILL:
                    g.fillRect(mm.x(c[1]), mm.y(c[2] + c[4]), mm.w(c[3]), mm.h(c[4]));
                    break;
            }
        }
    }
}
