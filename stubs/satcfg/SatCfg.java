/*
 * Example of the outside configuration program's part, not part of the emulator: see the class
 * comment.
 */
package satcfg;

import hob.hlc.HlSet;
import hob.hlc.Sat;
import hob.tools.PNode;

import java.awt.Frame;
import java.util.Hashtable;

/**
 * Does what the outside configuration program (not part of this project) does with a satellite:
 * loads the class named on the command line (hob.te.TEWSat or hob.te.X11Sat), calls its cfg for
 * one connection and prints what cfg returned and the connection node's text.
 * <p>
 * Run: <code>java -Djava.library.path=target -cp target/terminal-emulator.jar satcfg.SatCfg
 * &lt;class&gt; [id [type]]</code> (defaults 1 and S); target/ holds the stand-in library built
 * from satcfg.c.
 */
public class SatCfg
{
    public static void main(String[] args) throws Exception
    {
        Sat sat = (Sat) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Frame frame = new Frame(args[0]);
        PNode node = new PNode("Connection", null);
        int rc = sat.cfg(frame, args.length > 1 ? args[1] : "1", args.length > 2 ? args[2].charAt(0) : 'S',
            new HlSet(), node, new Hashtable());
        System.out.println("cfg returned " + rc + ", node: " + node.encode());
        for (Frame f : Frame.getFrames())   // also the owner of a message box cfg may have shown
            f.dispose();
    }
}
