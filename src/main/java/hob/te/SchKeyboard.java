/*
 * Keeps a keyboard map as a Hashtable from a "code, mod" string to a KybInfo that holds the key
 * code, the modifier bits, a character and an action string. load builds the table from the
 * attributes of the "Keys" child node, named K_<mod>_<code> for the action and C_<mod>_<code> for
 * the character. save removes the K_ attributes and writes every entry back. From version 2 on,
 * modifier bits 4 and 8 are stored swapped. getKeybInfo, getKeyBoard and the edit methods use the
 * table that load creates, so load must run first.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

public class SchKeyboard extends Scheme {

	public int kybVer, quietTime;
	public boolean keyBuff, aroErr;
	/**
	 * Keys are code, a comma and a space, then mod, e.g. "65, 2". Every lookup must build exactly
	 * this format or it misses.
	 */
	protected Hashtable keyBoard;

	public SchKeyboard(int scTyp, PNode node, Member memb) {
		super(228614, scTyp, node, memb);
	}

	/**
	 * Returns a HobAction built from the stored action string, or null if no entry matches; the
	 * code and mod check below also guards against an entry stored under a key that does not match
	 * its own fields.
	 */
	public HobAction getKeybInfo(int cod, int mod) {
		String ky = Integer.toString(cod) + ", " + Integer.toString(mod);
		KybInfo kinfo = (KybInfo) keyBoard.get(ky);
		if (kinfo == null && (cod == 163 || cod == 162)) {
			// The left and right Ctrl key codes (162, 163) fall back to the
			// generic Ctrl key definition.
			cod = KeyEvent.VK_CONTROL;
			ky = Integer.toString(cod) + ", " + Integer.toString(mod);
			kinfo = (KybInfo) keyBoard.get(ky);
		}
		if (kinfo != null && kinfo.code == cod && kinfo.mod == mod) {
			return HobAction.fromActStr(kinfo.hastr);
		} else {
			return null;
		}
	}

	public Hashtable getKeyBoard() {
		return keyBoard;
	}

	/**
	 * Scans linearly and returns the first entry whose text equals strKey. Hashtable order is
	 * unspecified, so with duplicate texts any one of them may come back.
	 */
	public final KybInfo findKeyMatch(String strKey) {
		KybInfo obj;
		Enumeration enu = keyBoard.elements();
		while (enu.hasMoreElements()) {
			obj = (KybInfo) enu.nextElement();
			if (strKey.equals(obj.getText())) {
				return obj;
			}
		}
		return null;
	}

	public final void removeKeyData(KybInfo keyInfo) {
		String str = keyInfo.code + ", " + keyInfo.mod;
		keyBoard.remove(str);
	}

	/**
	 * An existing entry keeps its action string and object and only takes the new character. A new
	 * key stores the given object itself.
	 */
	public void setKeyData(KybInfo keyinfo) {
		String str;
		String ky = Integer.toString(keyinfo.code) + ", " + Integer.toString(keyinfo.mod);
		KybInfo oldinfo = (KybInfo) keyBoard.get(ky);
		if (oldinfo != null)
			oldinfo.ch = keyinfo.ch;
		else {
			str = Integer.toString(keyinfo.code) + ", " + Integer.toString(keyinfo.mod);
			keyBoard.put(str, keyinfo);
		}
	}

	public void load(PNode node) {
		super.load(node);
		kybVer = node.readInt("KybVer", 1);
		keyBuff = node.readBool("EnableKeyBuff", true);
		quietTime = node.readInt("QuietTime", 0);
		aroErr = node.readBool("AutoResetOpError", true);
		// Here is where the key strings will be stored
		PNode keyNode = node.getNode("Keys");
		Enumeration keys = keyNode.enumAttrs();
		KybInfo kInfo = null;
		keyBoard = new Hashtable();
		while (keys.hasMoreElements()) {
			// Check the name
			String tmp = (String) keys.nextElement();
			// Only K_ names pass translate, so C_ attributes are skipped here and read through the
			// name derived below.
			int[] modcod = translate(tmp);
			if (modcod != null) {
				String hastr = keyNode.readString(tmp, "");
				// Get the character string
				String chtmp = "C_" + tmp.substring(2);
				char ch;
				String chstring = keyNode.readString(chtmp, "");
				if (!chstring.equals(""))
					ch = keyNode.readString(chtmp, "").charAt(0);
				else
					ch = KeyEvent.getKeyText(modcod[1]).charAt(0);
				// From keyboard version 2 on, the modifier bits 4 and 8 are
				// stored swapped when only one of them is set
				int modToLoad = modcod[0];
				if (kybVer >= 2) {
					// Example: mod 4 becomes 8 and mod 8 becomes 4; mod 12 (both bits) and mod 1
					// (neither bit) stay the same. The swap undoes itself, so it reverses the one
					// save applies.
					if (((modToLoad & 4) == 0) || ((modToLoad & 8) == 0)) {
						if ((modToLoad & 4) != 0) {
							modToLoad &= ~4;
							modToLoad |= 8;
						} else if ((modToLoad & 8) != 0) {
							modToLoad &= ~8;
							modToLoad |= 4;
						}
					}
				}
				keyBoard.put(Integer.toString(modcod[1]) + ", " + Integer.toString(modToLoad),
						new KybInfo(modcod[1], modToLoad, ch, hastr));
			}
		}
	}

	public void save(PNode node) {
		super.save(node);
		// The version is always written as 2, so the next load applies the swap that matches the
		// one save performs below.
		node.writeInt("KybVer", 2, 1);
		node.writeBool("EnableKeyBuff", keyBuff, true);
		node.writeInt("QuietTime", quietTime, 0);
		node.writeBool("AutoResetOpError", aroErr, true);
		// Here is where the key strings will be stored
		PNode keyNode = node.getNode("Keys");
		// Get the list of all current keys
		Enumeration keys = keyNode.enumAttrs();
		while (keys.hasMoreElements()) {
			// Check the name
			String tmp = (String) keys.nextElement();
			// Old K_ attributes are deleted first, so keys removed from the table do not reappear
			// on the next load.
			int[] modcod = translate(tmp);
			if (modcod != null) {
				keyNode.delAttr(tmp);
			}
		}
		// Write all key definitions, with modifier bits 4 and 8 swapped
		KybInfo info;
		for (Enumeration e = keyBoard.elements(); e.hasMoreElements();) {
			info = (KybInfo) e.nextElement();
			if (info.hastr != null)
				HobAction.fromActStr(info.hastr);
			int modToSave = info.mod;
			if (((modToSave & 8) == 0) || ((modToSave & 4) == 0)) {
				if ((modToSave & 8) != 0) {
					modToSave &= ~8;
					modToSave |= 4;
				} else if ((modToSave & 4) != 0) {
					modToSave &= ~4;
					modToSave |= 8;
				}
			}
			keyNode.writeString("K_" + modToSave + "_" + info.code, info.hastr, "");
			keyNode.writeString("C_" + modToSave + "_" + info.code, String.valueOf(info.ch), "");
		}
	}

	/**
	 * Example: "K_2_65" splits at the first underscore (1) and the last (3) into {2, 65},
	 * modifiers first. Names shorter than 5 or starting with C_ give null. Non-numeric parts make
	 * parseInt throw.
	 */
	private static int[] translate(String key) {
		int[] modcode = new int[2];
		if (key.length() < 5)
			return null;
		String sub = key.substring(0, 2);
		if (!(sub.startsWith("K_") || sub.startsWith("C_")))
			return null;
		int idx1 = key.indexOf('_');
		int idx2 = key.lastIndexOf('_');
		if (idx1 == -1 || idx2 == -1)
			return null;
		if (sub.startsWith("K_")) { // modifiers
			sub = key.substring(idx1 + 1, idx2);
			modcode[0] = Integer.parseInt(sub);
			sub = key.substring(idx2 + 1);
			modcode[1] = Integer.parseInt(sub);
			return modcode;
		}
		return null;
	}

	public final String getBaseKey() {
		return "+";
	}

}
