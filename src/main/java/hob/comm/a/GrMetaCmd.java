package hob.comm.a;

import java.util.Vector;

/**
 * A host graphic: a list of drawing commands in logical coordinates (y pointing up, see
 * hob.tools.MapMode). Each command is an int array {op, arguments...}.
 */
public class GrMetaCmd
{
    /** {COLOR, colour index 0-7 (the host colours of the attribute word)} */
    public static final int COLOR = 1;
    /** {LINE, x1, y1, x2, y2} */
    public static final int LINE = 2;
    /** {RECT, x, y, width, height}: outline, x/y the lower left corner */
    public static final int RECT = 3;
    /** {FILL, x, y, width, height}: filled rectangle */
    public static final int FILL = 4;

    /**
     * Each element is an int[] command, stored as a copy.
     */
    private final Vector cmds = new Vector();

    public synchronized void add(int... cmd)
    {
        // Cloned, so a caller that reuses its array cannot change a command already added.
        cmds.addElement(cmd.clone());
    }

    /** A copy of the commands, safe to draw while the host adds more. */
    public synchronized int[][] getCommands()
    {
        // The outer array is new, but the command arrays are shared with the list; they are never
        // changed here.
        int[][] all = new int[cmds.size()][];
        cmds.copyInto(all);
        return all;
    }
}
