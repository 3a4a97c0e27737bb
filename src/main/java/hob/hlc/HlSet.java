package hob.hlc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

/**
 * Global settings of the connections, and the encoding of stored passwords.
 *
 * <p>Stored passwords ("PwEnc", "FTP_PwEnc") are encoded with {@link #AUrps1} and decoded with
 * {@link #AUrps2}. The encoding keeps passwords from being read at a glance in settings files;
 * it is not encryption with a secret key, as anyone with this code can decode it. Text form:
 * Base64 of salt (8 random bytes) + UTF-8 password XOR keystream + check (4 bytes), where the
 * keystream is SHA-256(context + salt + block counter) and the check is the first 4 bytes of
 * SHA-256(context + salt + password), so a wrong context or damaged text is detected.
 */
public class HlSet
{
  private static final int SALT = 8, CHECK = 4;
  private static final SecureRandom rnd = new SecureRandom();

  /**
   * Encodes a password.
   * @param plain the password
   * @param context names the use ("Connection", "FileTransfer"); decoding needs the same one
   * @param out out[0] receives the encoded text (printable, single line)
   * @return true
   */
  public static boolean AUrps1(char[] plain, char[] context, char[][] out)
  {
    byte[] pw = new String(plain).getBytes(StandardCharsets.UTF_8);
    // Layout: salt, payload, check. For a 3-byte password that is 8 + 3 + 4 = 15 bytes, giving 20
    // Base64 characters.
    byte[] enc = new byte[SALT + pw.length + CHECK];
    byte[] salt = new byte[SALT];
    rnd.nextBytes(salt);
    System.arraycopy(salt, 0, enc, 0, SALT);
    byte[] ks = keystream(context, salt, pw.length);
    for (int i = 0; i < pw.length; i++)
      enc[SALT + i] = (byte) (pw[i] ^ ks[i]);
    System.arraycopy(check(context, salt, pw), 0, enc, SALT + pw.length, CHECK);
    out[0] = Base64.getEncoder().encodeToString(enc).toCharArray();
    return true;
  }

  /**
   * Decodes a password encoded by {@link #AUrps1}.
   * @param enc the encoded text
   * @param context the context used for encoding
   * @param out out[0] receives the password
   * @return false if the text is not a valid encoding for this context
   */
  public static boolean AUrps2(char[] enc, char[] context, char[][] out)
  {
    byte[] b;
    try {
      b = Base64.getDecoder().decode(new String(enc));
    } catch (IllegalArgumentException e) {
      return false;
    }
    // Fewer than 12 bytes is invalid. Exactly 12 bytes decodes to an empty password.
    int n = b.length - SALT - CHECK;
    if (n < 0)
      return false;
    byte[] salt = Arrays.copyOf(b, SALT);
    byte[] ks = keystream(context, salt, n);
    byte[] pw = new byte[n];
    for (int i = 0; i < n; i++)
      pw[i] = (byte) (b[SALT + i] ^ ks[i]);
    // Damaged text or a wrong context fails here, except with a chance of about 1 in 2^32. The
    // comparison takes the same time wherever the bytes differ.
    if (!MessageDigest.isEqual(check(context, salt, pw), Arrays.copyOfRange(b, SALT + n, b.length)))
      return false;
    out[0] = new String(pw, StandardCharsets.UTF_8).toCharArray();
    return true;
  }

  /**
   * Reads directory attributes of a connection's user. This build has no directory service,
   * so there is nothing to read: always null.
   */
  public Vector[] getfiles(String smMID, String[] attrs, int[] owners)
  {
    // Always null: there is no directory to read.
    return null;
  }

  private static byte[] keystream(char[] context, byte[] salt, int len)
  {
    // The extra 32 bytes let the last whole digest be copied when len is not a multiple of 32. For
    // example, len 40 writes blocks at 0 and 32, up to byte 64 of 72.
    byte[] ks = new byte[len + 32];
    for (int i = 0, blk = 0; i < len; i += 32, blk++) {
      MessageDigest md = sha256(context, salt);
      // The block counter is added as 4 big-endian bytes.
      md.update(new byte[] { (byte) (blk >> 24), (byte) (blk >> 16), (byte) (blk >> 8), (byte) blk });
      System.arraycopy(md.digest(), 0, ks, i, 32);
    }
    return ks;
  }

  private static byte[] check(char[] context, byte[] salt, byte[] pw)
  {
    MessageDigest md = sha256(context, salt);
    md.update(pw);
    return Arrays.copyOf(md.digest(), CHECK);
  }

  private static MessageDigest sha256(char[] context, byte[] salt)
  {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(new String(context).getBytes(StandardCharsets.UTF_8));
      // The zero byte separates context from salt in the hashed input.
      md.update((byte) 0);
      md.update(salt);
      return md;
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);   // every Java runtime has SHA-256
    }
  }
}
