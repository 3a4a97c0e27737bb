/*
 * Checks small helpers of CHM (message formatting, tokenizing, removing hashed keys), the repeat
 * and kill rules of Timer, and the line-end conversion of FTPSession.LineEndInputStream.
 */
package hob.tools;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ToolsTest {

  @Test
  public void formatAndTokenize() {
    // Unlike java.text.MessageFormat, 1000 gets no grouping separator, the single quote is kept as
    // text, and placeholders without an argument stay as written.
    assertEquals("1000_ab's {2} {x}", CHM.msgFormat("{0}_{1}'s {2} {x}", new Object[] { 1000, "ab" }));
    assertEquals("Macro (\"a\")", CHM.msgFormat("{0} (\"{1}\")", new String[] { "Macro", "a" }));
    assertArrayEquals(new String[] { "1", "0" }, CHM.tokenize("1,0,", " ,"));
    // Blanks around tokens and the empty token between two commas are dropped.
    assertArrayEquals(new String[] { "a", "b" }, CHM.tokenize(" a ,, b", " ,"));
    Properties p = new Properties();
    p.put("var1", "x");
    p.put("#hash", "y");
    p.put("[Vars]", "");
    // One entry is left, so both the '#' key and the bracketed key are removed.
    CHM.removeHash(p);
    assertEquals(1, p.size());
  }

  /** Repeats while onTimer returns true; kill inside onTimer and from outside stop it. */
  @Test
  public void timerRepeatsAndKills() throws Exception {
    final AtomicInteger n = new AtomicInteger();
    new Timer(new TimerHandler() {
      // True twice, then false on the third call, so n stops at 3.
      public boolean onTimer(Timer t) { return n.incrementAndGet() < 3; }
    }, 10, true);
    final AtomicInteger k = new AtomicInteger();
    new Timer(new TimerHandler() {
      // Kill, even twice, wins over the true it returns, so the handler runs once.
      public boolean onTimer(Timer t) { t.kill(); t.kill(); return k.incrementAndGet() > 0; }
    }, 10, true);
    final AtomicInteger m = new AtomicInteger();
    Timer outside = new Timer(new TimerHandler() {
      public boolean onTimer(Timer t) { m.incrementAndGet(); return true; }
    }, 10, true);
    Thread.sleep(300);
    outside.kill();
    int atKill = m.get();
    Thread.sleep(100);
    assertEquals(3, n.get());
    assertEquals(1, k.get());
    // At a 10 ms period, 300 ms gives more than three calls; after kill, 100 ms more adds none.
    assertTrue(atKill > 3);
    assertEquals(atKill, m.get());
  }

  /** ASCII downloads get the wanted line end whatever the stream has. */
  @Test
  public void ftpLineEnds() throws Exception {
    byte[] src = "a\r\nb\nc\rd\r\n".getBytes();
    byte[] out = new FTPSession.LineEndInputStream(new ByteArrayInputStream(src), "\r\n").readAllBytes();
    // CRLF and a lone LF both become the wanted ending, while the lone CR between c and d is
    // passed through unchanged.
    assertEquals("a\r\nb\r\nc\rd\r\n", new String(out));
    out = new FTPSession.LineEndInputStream(new ByteArrayInputStream(src), "\n").readAllBytes();
    assertEquals("a\nb\nc\rd\n", new String(out));
  }
}
