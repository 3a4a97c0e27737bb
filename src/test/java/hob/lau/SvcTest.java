/*
 * Checks that Svc.rcID and Svc.fkID undo each other, that Svc.encrypt and Svc.decrypt round-trip a
 * password, and that the Svc status-line queries answer as expected on fixed 80-character rows.
 */
package hob.lau;

import static org.junit.Assert.*;

import hob.te.HobAction;

import org.junit.Test;

/** Action-id keys, stored passwords and the OIA layout. */
public class SvcTest {

	@Test
	public void rcIDInverse() {
		// Zero, one, minus one and both int extremes are included, so the key form must keep all
		// 32 bits and the sign.
		int[] ids = { 0, 1, -1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0x30f80001, -2131230717 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(ids[i], Svc.fkID(Svc.rcID(ids[i])));
		assertFalse(Svc.rcID(1).equals(Svc.rcID(0x10000)));
		// through the action bundle (keys enumerated and turned back into ids)
		assertEquals(0x30f80001, HobAction.getIdFromToken("open"));
	}

	@Test
	public void passwordsAndOia() {
		String pw = "p\"w(1)\u00e4";
		String enc = Svc.encrypt(pw);
		assertTrue(enc.matches("[0-9a-f]*") && !enc.contains("p"));
		assertEquals(pw, Svc.decrypt(enc));

		// Each status line is padded to 80 characters before the queries read it.
		String oia = String.format("%-80s", "4AB     X SYSTEM");
		assertTrue(Svc.isSysAvailable(oia) && Svc.isSubSysReady(oia) && Svc.isSystem(oia));
		assertEquals(3, Svc.getOwner(oia));
		assertFalse(Svc.isOpErr(oia) || Svc.isAlphaNum(oia) || Svc.isClock(oia));
		oia = String.format("%-80s", "4A?     X <->");
		assertTrue(Svc.isOpErr(oia));
		oia = String.format("%-80s", "4A?                     MW");
		assertTrue(Svc.isAlphaNum(oia) && Svc.isMessageWaiting(oia, 2));
		assertFalse(Svc.isMessageWaiting(oia, 3));
	}
}
