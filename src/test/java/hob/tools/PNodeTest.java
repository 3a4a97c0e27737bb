package hob.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class PNodeTest {

  private static final String SCREEN;
  static {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 1920; i++)
      sb.append(i % 80 == 0 ? ' ' : (char) ('!' + i % 90));
    SCREEN = sb.toString();
  }

  /** Builds a tree with awkward names and values, writes it in both forms and reads it back. */
  @Test
  public void roundTripThroughFiles() throws Exception {
    PNode root = new PNode();
    root.setName(" a|b<c>d=e\\f ");
    root.writeString("Cmd", "SendKey(\"x|<y>=z\\\") 'q'\r\n", "");
    root.writeString(" k=|<> ", "  lead and trail  ", "");
    root.writeString("Opt", "\u00a0", "");
    root.writeString("Ctl", "\u0000\t\u001b\u20ac", "");
    PNode c = root.getNode("JTE\\m<1>\\5");
    c.writeString("Txt", SCREEN, "");
    c.writeString("u", "\\u0041", "");
    File dir = Files.createTempDirectory("pn").toFile();
    for (boolean xml : new boolean[] { false, true }) {
      root.bXML = xml;
      CHM.writePNode(root, dir.getPath() + File.separator + "sub" + File.separator, "t.hxml");
      PNode r = CHM.getPNode(dir.getPath() + File.separator + "sub" + File.separator + "t.hxml");
      assertEquals(xml, r.bXML);
      assertEquals(root.encode(), r.encode());
      assertEquals(" a|b<c>d=e\\f ", r.getName());
      assertEquals("SendKey(\"x|<y>=z\\\") 'q'\r\n", r.readString("Cmd", null));
      assertEquals("  lead and trail  ", r.readString(" k=|<> ", null));
      assertEquals("\u00a0", r.readString("Opt", null));
      assertEquals("\u0000\t\u001b\u20ac", r.readString("Ctl", null));
      assertEquals(SCREEN, r.getNode("JTE\\m<1>\\5").readString("Txt", null));
      assertEquals("\\u0041", r.getNode("JTE\\m<1>\\5").readString("u", null));
    }
    try {
      CHM.getPNode(dir.getPath() + File.separator + "missing.hxml");
      fail("missing file must throw");
    } catch (java.io.IOException expected) {
    }
  }

  /** The literal defaults of the menu and file-transfer schemes, one without its last '>'. */
  @Test
  public void parsesLiteralDefaults() {
    PNode t = new PNode(("Templates|Order=1,0,<1|Name=Binary|SendOpt=\u00a0|RecvOpt=(BINARY NOCRLF)"
        + "<WCs<0|L=*.bin|R=* BIN>>><0|Name=Text|SendOpt=(ASCII CRLF|RecvOpt=ASCII<WCs<0|L=*|R=*>"
        + "<1|L=*.text|R=*.txt>>>").getBytes());
    assertEquals("Templates", t.getName());
    assertEquals("1,0,", t.readString("Order", null));
    assertEquals(Collections.list(t.enumNodes()), java.util.Arrays.asList("1", "0"));
    assertEquals("\u00a0", t.getNode("1").readString("SendOpt", null));
    assertEquals("(BINARY NOCRLF)", t.getNode("1").readString("RecvOpt", null));
    assertEquals("* BIN", t.getNode("1\\WCs\\0").readString("R", null));
    assertEquals("(ASCII CRLF", t.getNode("0").readString("SendOpt", null));
    assertEquals("*.txt", t.getNode("0\\WCs\\1").readString("R", null));

    PNode p = new PNode("P|Count=3|0=7,#0,|1=6,,<0|Count=7|0=3,open,><2|Count=3|0=3,help topics,|2=3,about,".getBytes());
    assertEquals("6,,", p.readString("1", null));
    assertEquals("3,open,", p.getNode("0").readString("0", null));
    assertEquals("3,help topics,", p.getExistingChild("2").readString("0", null));
    assertEquals("3,about,", p.getNode("2").readString("2", null));
    assertNull(p.getExistingChild("3"));
  }

  /** Typed reads/writes: the default and empty values are not stored. */
  @Test
  public void readWriteDefaults() {
    PNode n = new PNode();
    n.writeInt("X", 5, 0);
    n.writeBool("B", true, false);
    n.writeString("S", "v", "d");
    assertEquals(5, n.readInt("X", 0));
    assertTrue(n.readBool("B", false));
    assertEquals("v", n.readString("S", "d"));
    n.writeInt("X", 0, 0);
    n.writeBool("B", false, false);
    n.writeString("S", "d", "d");
    n.writeString("E", "", "d");
    n.writeString("N", null, "VM");
    n.writeString("Z", "", null);
    assertEquals("|Z=", n.encode());
    assertEquals(7, n.readInt("X", 7));
    n.writeString("I", " 12x", null);
    n.writeString("Y", "Yes", null);
    assertEquals(3, n.readInt("I", 3));
    assertTrue(n.readBool("Y", false));
    n.writeArray("A", new byte[] { 0, -1, 16 }, null, false);
    assertArrayEquals(new byte[] { 0, -1, 16 }, n.readArray("A"));
    n.writeArray("A", null, null, false);
    assertNull(n.readArray("A"));
  }

  /** getNode creates paths; addNode replaces a same-named child; enumAttrs is a snapshot. */
  @Test
  public void nodesAndAttrs() {
    PNode r = new PNode();
    PNode s = r.getNode("JTE\\M1\\3\\Session");
    assertSame(s, r.getNode("JTE\\M1\\3\\Session"));
    assertSame(r.getNode("JTE\\M1"), s.getParent().getParent());
    s.writeInt("X", 1, 0);
    PNode fresh = new PNode("Session", null);
    fresh.writeInt("X", 2, 0);
    s.getParent().addNode(fresh);
    assertEquals(2, r.getNode("JTE\\M1\\3\\Session").readInt("X", 0));
    assertNull(s.getParent());
    assertEquals(1, Collections.list(fresh.getParent().enumNodes()).size());
    fresh.writeInt("K_1", 1, 0);
    fresh.writeInt("K_2", 1, 0);
    for (java.util.Enumeration e = fresh.enumAttrs(); e.hasMoreElements();)
      fresh.delAttr((String) e.nextElement());
    assertEquals("Session", fresh.encode());
    r.getNode("JTE").delNode("M1");
    assertNull(r.getNode("JTE").getExistingChild("M1"));
  }
}
