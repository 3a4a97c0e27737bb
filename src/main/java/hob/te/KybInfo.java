/*
 * Holds one keystroke, either a character key or a function key, and turns it into readable label
 * text. The code, modifier and character constructors set fn to 0x20000000, while the int-only
 * constructor stores a function code instead. isFn tells the two kinds apart by comparing fn with
 * that value. getText builds the label from code, mod and ch. It uses the resource bundle for a
 * few codes and AWT key names for the rest.
 */
package hob.te;

import hob.lau.Svc;
import hob.tools.CHM;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

public class KybInfo {
  private ResourceBundle rc = null;


	public int code;
	public int mod;
	public char ch;
	public String hastr;
	public int fn;
	protected Component comp;
	public KybDst kybDst;


	/**
	 * code, mod and ch stay zero, and isFn is true unless fn equals 0x20000000.
	 */
	public KybInfo (int fn)  {
		this.fn = fn;
	}

	public KybInfo (char c) {
		this(0, 0, c, "");
	}

	public KybInfo (int code, int mod, char character) {
		this(code, mod, character, "");
	}

	public KybInfo (int code, int mod, char ch, String hastr) {
		this.fn = 0x20000000;
		this.code = code;
		this.mod = mod;
		this.ch = ch;
		this.hastr = hastr;
	}

	public final boolean isFn() {
		return fn != 0x20000000;
	}

	public String getModifier(int mod) {
		if (mod == 0) {
			return "";
		} else {
			return "<" + KeyEvent.getKeyModifiersText(mod) + ">";
		}
	}

	public String getText() {
		String tmp;
		if (code == 162) {
        // The bundle is loaded on first need and then reused for later calls.
        if (rc == null) rc=Svc.getResourceBundle((byte)6);
        return (CHM.getResourceString(rc,"\u09f2"));
		}
		if (code == 163) {
        if (rc == null) rc=Svc.getResourceBundle((byte)6);
				return CHM.getResourceString(rc,"\u09f3");
		}

		if (comp == null) comp = new Canvas();
		new KeyEvent(comp, KeyEvent.KEY_PRESSED, 0, mod, code, ch);

		// Characters in the ranges 0x3040–0x9FA5 and 0xF900–0xFA2D are shown as themselves. The
		// modifier prefix is dropped when mod is exactly Shift.
		if ((ch >= '\u3040' && ch <= '\u9FA5' ||
			ch >= '\uF900' && ch <= '\uFA2D')    &&
			  (ch != KeyEvent.CHAR_UNDEFINED) && (Character.isDefined(ch)) && (Character.isISOControl(ch) == false)) {
			tmp = "";
			if (mod != KeyEvent.SHIFT_MASK) {
				tmp += getModifier(mod);
			}
			if (code == KeyEvent.VK_ENTER) {
        if (rc == null) rc=Svc.getResourceBundle((byte)6);
				tmp += CHM.getResourceString(rc,"\u09f5");
			} else {
				tmp += String.valueOf(ch);
			}
		} else {
			if (code == 165) {
        if (rc == null) rc=Svc.getResourceBundle((byte)6);
				tmp = CHM.getResourceString(rc,"\u09fa");
			} else {
				switch(code) {
					case 196:
					case 214:
					case 220:
					case 223:
					case 228:
					case 246:
					case 252:
						// For these codes the code value itself is shown as the character.
						tmp = Character.toString((char)code);
						break;
					default:
						tmp = KeyEvent.getKeyText(code);
				}
			}
			// Outside the CJK ranges the modifier prefix always comes first, for example "<Ctrl>"
			// followed by the key name.
			tmp = getModifier(mod) + tmp;
		}
		return tmp;
	}

}
