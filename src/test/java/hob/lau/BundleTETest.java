/*
 * Tests BundleTE, the settings store kept in one folder. A new folder yields a default
 * configuration. Schemes created or edited and then saved are seen by a fresh BundleTE after
 * commit. A damaged settings file makes the constructor throw. The second test covers the table of
 * session numbers, which maps IDs onto a fixed set of slots and reuses freed ones.
 */
package hob.lau;

import static org.junit.Assert.*;

import hob.te.SchConn;
import hob.te.SchKeyboard;
import hob.te.SchMacro;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The scheme store: default configuration, assignments, save/commit/reload, session numbers. */
public class BundleTETest {

	@Test
	public void storeRoundTrip() throws Exception {
		File dir = Files.createTempDirectory("lau").toFile();
		BundleTE b = new BundleTE(dir.getPath());
		assertEquals(6, b.getSchemes(32768, 2, 0, false).length);
		assertTrue(b.hasRight(20) && b.hasRight(21) && b.hasRight(27) && !b.hasRight(23));

		// session 1: connection 1 to localhost:3270 without prompt, printer session 4, defaults
		SchSess s = (SchSess) b.getLaunchSess(1, null);
		SchConn c = (SchConn) s.getScheme(b, 229121);
		assertEquals(3270, c.getSubConnection().getSocketsData().getPort());
		assertFalse(c.getSubConnection().getSocketsData().isPmptHost());
		// The session's tag for type 32773 points at scheme 4, which is itself a printer session.
		assertEquals(4, s.getSchemeTag(32773).schemeID);
		assertTrue(((SchSess) b.getLaunchSess(4, null)).isPrinter());
		Scheme kb = s.getScheme(b, 6);
		assertTrue(kb instanceof SchKeyboard && kb.getID() == 0 && kb.member != null);
		// A type that has no assignment in this session gives null.
		assertNull(s.getScheme(b, 32771));
		// Looked up by type, ID and user, the store returns the same instance the session gave.
		assertSame(c, b.getScheme(229121, 1, "USER", null));

		// a new macro and an edited connection survive commit and reload
		final int[] fired = new int[1];
		b.addBundleListener(new hob.tools.BundleListener() {
			public void onBundleChange() {
				fired[0]++;
			}
		});
		SchMacro m = (SchMacro) b.createScheme(228619, null, null);
		m.setName("Logon");
		m.addCmd("SendKey(\"x\")");
		m.setDirty(true);
		b.saveScheme(m);
		// The first macro saved in a new store gets ID 1.
		assertEquals(1, m.getID());
		int ts = c.getTimeStamp();
		c.getSubConnection().getSocketsData().setPort(3271);
		c.setDirty(true);
		b.saveScheme(c);
		// Saving a dirty scheme gives it a new, nonzero timestamp.
		assertTrue(c.getTimeStamp() != ts && c.getTimeStamp() != 0);
		b.commit();
		// Two saves and one commit fire the listener exactly once.
		assertEquals(1, fired[0]);

		BundleTE b2 = new BundleTE(dir.getPath());
		SchemeTag[] mac = b2.getSchemes(228619, 2, 0, true);
		assertEquals("Logon", mac[0].name);
		assertEquals("SendKey(\"x\")", ((SchMacro) mac[0].scheme).getCmd(0));
		assertEquals(3271, ((SchConn) b2.getSchemeAsIs(229121, 1, "user")).getSubConnection()
				.getSocketsData().getPort());
		assertNull(b2.getSchemeAsIs(229121, 9, "user"));

		// a settings file that cannot be read is not replaced by the defaults
		Files.write(new File(dir, BundleTE.FILE).toPath(), "<?xml damaged".getBytes());
		try {
			new BundleTE(dir.getPath());
			fail();
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void sessionNumbers() {
		// A folder that does not exist still yields a usable store.
		BundleTE b = new BundleTE(new File("does-not-exist").getPath());
		// Slots 0 to 25 go in order to IDs 100 to 125; the 27th request then gets -1.
		for (int i = 0; i < 26; i++)
			assertEquals(i, b.getValidSessNum(100 + i));
		assertEquals(-1, b.getValidSessNum(200));
		b.freeSessNum(3);
		assertEquals(0, b.getSessionID(3));
		assertFalse(b.isSessionRunning(103));
		// Freeing slot 3 clears its ID, and as the only free slot it goes to the next request.
		assertEquals(3, b.getValidSessNum(300));
		assertEquals(300, b.getSessionID(3));
		assertTrue(b.isSessionRunning(125));
	}
}
