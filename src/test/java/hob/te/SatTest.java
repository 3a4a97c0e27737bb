package hob.te;

import static org.junit.Assert.*;

import hob.hlc.HlSet;
import hob.tools.PNode;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The satellite's configuration through the stand-in native library (stubs/satcfg/satcfg.c,
 * built into target/ and found through java.library.path); the library appends what it receives
 * to the file SATCFG_OUT names (both set in the pom's surefire configuration).
 */
public class SatTest
{
  @Test(timeout = 30000)   // without the library cfg would wait on its message box
  public void cfgHandsTheNodeToTheLibrary() throws Exception
  {
    // Deleted first, so the wait below sees only what this call writes.
    Path out = Paths.get(System.getenv("SATCFG_OUT"));
    Files.deleteIfExists(out);
    PNode node = new PNode("Conn", null);
    assertEquals(0, new X11Sat().cfg(new Frame(), "C7", 'X', new HlSet(), node, new Hashtable()));
    // satCfg runs on the dialog's own thread
    while (!Files.exists(out) || !new String(Files.readAllBytes(out)).endsWith("\n"))
      Thread.sleep(20);
    // type=88 is the char 'X' as a number.
    assertEquals("satCfg id=C7 type=88 node=Conn|CISat=hobx11\n", new String(Files.readAllBytes(out)));
  }
}
