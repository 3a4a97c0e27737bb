/*
 * Checks that AUrps1 turns a password into one line of printable ASCII, and that AUrps2 restores
 * it only when given the same context text and undamaged input.
 */
package hob.hlc;

import static org.junit.Assert.*;

import org.junit.Test;

public class HlSetTest
{
  @Test
  public void passwordRoundTrip() throws Exception
  {
    char[][] out = new char[1][];
    for (String pw : new String[] { "", "s3cr\u00e9t|<=>\n\u20ac" }) {
      assertTrue(HlSet.AUrps1(pw.toCharArray(), "Connection".toCharArray(), out));
      String enc = new String(out[0]);
      assertTrue(enc.matches("[\\x21-\\x7e]+"));      // printable, one line
      assertFalse(enc.contains("s3cr"));
      assertTrue(HlSet.AUrps2(enc.toCharArray(), "Connection".toCharArray(), out));
      assertEquals(pw, new String(out[0]));
      // another context or damaged text does not decode
      assertFalse(HlSet.AUrps2(enc.toCharArray(), "FileTransfer".toCharArray(), out));
      char[] bad = enc.toCharArray();
      // Replaces one character with a different one, so the text is changed whatever that
      // character held.
      bad[3] = bad[3] == 'A' ? 'B' : 'A';
      assertFalse(HlSet.AUrps2(bad, "Connection".toCharArray(), out));
    }
    // Input that is malformed, or too short to be an encoding, is rejected.
    assertFalse(HlSet.AUrps2("not base64!".toCharArray(), "Connection".toCharArray(), out));
    assertFalse(HlSet.AUrps2("QUJD".toCharArray(), "Connection".toCharArray(), out));
  }
}
