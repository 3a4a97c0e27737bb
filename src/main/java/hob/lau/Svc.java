package hob.lau;

import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.logging.Log;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Services of the launcher used throughout the emulator: resource bundles, the readers of the
 * status line (OIA), the macro variables file, images and small dialogs.
 * <p>
 * <b>OIA layout.</b> The OIA is an 80-character line (PS.getOIAtext()) that the data stream
 * fills with DSSUP.getstatusline(80, buf); columns count from 0, unused columns are blanks.
 * <table border="1">
 * <tr><th>columns</th><th>text</th><th>meaning</th><th>reader</th></tr>
 * <tr><td>0</td><td>'4'</td><td>system available: the connection to the host is up</td>
 * <td>isSysAvailable</td></tr>
 * <tr><td>1</td><td>'A'</td><td>subsystem ready: the host session is established and the data
 * stream runs (3270: after the 3270-mode negotiation; 5250, VT and others: after connecting)
 * </td><td>isSubSysReady</td></tr>
 * <tr><td>2</td><td>'?', 'S' or 'B'</td><td>owner of the presentation space: '?' unowned,
 * 'S' system services (SSCP-LU session), 'B' application (LU-LU session); blank: none
 * (not connected, or an emulation without owners)</td><td>getOwner: 1, 2, 3; 0 for blank
 * </td></tr>
 * <tr><td>7</td><td>'S'</td><td>HOBY2 only: a transfer is active, requests are refused (read
 * by PaneSess.onTransferFile)</td><td></td></tr>
 * <tr><td>8</td><td>'X'</td><td>keyboard input inhibited; the reason follows in column 10
 * </td><td></td></tr>
 * <tr><td>10-19</td><td>"()"</td><td>clock: waiting for the host (after an AID key)</td>
 * <td>isClock</td></tr>
 * <tr><td></td><td>"SYSTEM"</td><td>system lock: the host has locked the keyboard</td>
 * <td>isSystem</td></tr>
 * <tr><td></td><td>"BUSY"</td><td>terminal busy (local processing)</td><td>isBusy</td></tr>
 * <tr><td></td><td>"PROG nnn"</td><td>program check nnn (data stream error)</td>
 * <td>isProgErr</td></tr>
 * <tr><td></td><td>"MACH nnn"</td><td>machine check nnn</td><td>isMachErr</td></tr>
 * <tr><td></td><td>"COMM nnn"</td><td>communication check nnn</td><td>(none)</td></tr>
 * <tr><td></td><td>any other text, e.g. "&lt;-&gt;" (protected field), "NUM" (numeric field),
 * "-f" (function not allowed), "&gt;|&lt;" (too much entered)</td><td>operator error, reset
 * by the Reset key</td><td>isOpErr</td></tr>
 * <tr><td>24-25</td><td>"MW"</td><td>message waiting (3270, HOBY and 5250 sessions)</td>
 * <td>isMessageWaiting</td></tr>
 * <tr><td>42-44</td><td>"NUM"</td><td>the cursor is in a numeric-only field</td>
 * <td>isAlphaNum (false)</td></tr>
 * <tr><td>61-64</td><td>"CAPS"</td><td>Caps Lock, drawn by OiaPane into blank columns</td>
 * <td></td></tr>
 * <tr><td>73-79</td><td>"rr/cc "</td><td>cursor row and column, written by PS.updateRowCol</td>
 * <td></td></tr>
 * </table>
 * isAlphaNum is true when the system is available, input is not inhibited and the cursor is
 * not in a numeric-only field (the state a macro's "status(ALPHA-NUM)" waits for).
 */
public final class Svc {

	/** Base names of the bundles by number (5 is not used). */
	private static final String[] BUNDLES = { "hob.lau.RcCommon", "hob.lau.RcSat",
			"hob.lau.RcLaunch", "hob.te.res.RcHA", "hob.lau.RcSess", null, "hob.te.res.RcTE" };

	/**
	 * One slot per bundle number; a slot stays null until its bundle is first asked for.
	 */
	private static final ResourceBundle[] bundles = new ResourceBundle[BUNDLES.length];

	/** The macro variables, loaded on first use. */
	private static Properties varProp;

	private Svc() {
	}

	// ---- action ids -----------------------------------------------------------------------

	/** Returns the RcHA bundle key of an action id (hex digits of all 32 bits). */
	public static String rcID(int id) {
		// Negative ids give eight digits, e.g. -1 gives "ffffffff".
		return Integer.toHexString(id);
	}

	/** Returns the action id of an RcHA bundle key; the inverse of rcID. */
	public static int fkID(String key) {
		// parseUnsignedInt takes "ffffffff" back to -1, where parseInt would throw.
		return Integer.parseUnsignedInt(key, 16);
	}

	/**
	 * Returns bundle n (loaded once) for the default locale, else English: 0 common texts,
	 * 1 terminal texts, 2 launcher, 3 action names (hob.te.res.RcHA), 4 session, 6 emulator texts
	 * (hob.te.res.RcTE).
	 */
	public static ResourceBundle getResourceBundle(byte n) {
		synchronized (bundles) {
			// n must be 0 to 6; for 5 the result is always null. The lock makes each bundle load
			// only once.
			if (bundles[n] == null && BUNDLES[n] != null)
				bundles[n] = CHM.getResourceBundle(BUNDLES[n]);
			return bundles[n];
		}
	}

	// ---- OIA readers (layout: see the class comment) --------------------------------------

	private static boolean at(String oia, int col, String text) {
		// A null OIA, or one too short to hold text at col, reads as if those columns were blank.
		return oia != null && oia.startsWith(text, col);
	}

	private static boolean inhibited(String oia, String reason) {
		return at(oia, 8, "X") && at(oia, 10, reason);
	}

	public static boolean isSysAvailable(String oia) {
		return at(oia, 0, "4");
	}

	public static boolean isSubSysReady(String oia) {
		return at(oia, 1, "A");
	}

	public static boolean isAlphaNum(String oia) {
		return isSysAvailable(oia) && !at(oia, 8, "X") && !at(oia, 42, "NUM");
	}

	public static boolean isOpErr(String oia) {
		// The reason must start at column 10; a blank there, or an OIA shorter than 11 characters,
		// is no operator error.
		if (!at(oia, 8, "X") || oia.length() < 11 || oia.charAt(10) == ' ')
			return false;
		// Any text at column 10 that is none of the named reasons counts, e.g. "NUM" or "-f".
		return !isClock(oia) && !isSystem(oia) && !isBusy(oia) && !isProgErr(oia)
				&& !isMachErr(oia) && !inhibited(oia, "COMM");
	}

	public static boolean isClock(String oia) {
		return inhibited(oia, "()");
	}

	public static boolean isBusy(String oia) {
		return inhibited(oia, "BUSY");
	}

	public static boolean isSystem(String oia) {
		return inhibited(oia, "SYSTEM");
	}

	public static boolean isMachErr(String oia) {
		return inhibited(oia, "MACH");
	}

	public static boolean isProgErr(String oia) {
		return inhibited(oia, "PROG");
	}

	/**
	 * Tells whether "MW" is shown. Only the 3270 (1), HOBY (-2) and 5250 (2) emulations have a
	 * message-waiting indicator; for the others it is false.
	 */
	public static boolean isMessageWaiting(String oia, int emuType) {
		return (emuType == 1 || emuType == -2 || emuType == 2) && at(oia, 24, "MW");
	}

	/** Returns the owner of the presentation space: 0 none, 1 unowned, 2 SSCP, 3 application. */
	public static int getOwner(String oia) {
		// Any character at column 2 other than '?', 'S' or 'B' also gives 0.
		return at(oia, 2, "?") ? 1 : at(oia, 2, "S") ? 2 : at(oia, 2, "B") ? 3 : 0;
	}

	// ---- protocols ------------------------------------------------------------------------

	/**
	 * Returns the component bit (as CHM.isCompAvail) of an emulation type, the protocol code of
	 * hob.hlc.HlSetsvc: -2 and 1 give 1 (3270), 2 gives 2 (5250), 3 gives 4 (VT), 4 gives 64
	 * (HP700), 5 gives 128 (SM97801), 6 gives 1024 (SM9750), 7 gives 512 (SSH); others 0.
	 */
	public static int EMU_to_I_V_Convert(int protocol) {
		switch (protocol) {
		case -2:
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 4;
		case 4:
			return 64;
		case 5:
			return 128;
		case 6:
			return 1024;
		case 7:
			return 512;
		default:
			return 0;
		}
	}

	// ---- stored passwords -----------------------------------------------------------------

	private static int mask(int i) {
		// Only the low 16 bits count, so int overflow of the product on long strings changes
		// nothing. mask(0) is 0x5A3C, mask(1) is 0xF873.
		return (0x5A3C + i * 0x9E37) & 0xFFFF;
	}

	/** Hides s for storing: four hex digits per character. */
	public static String encrypt(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// The char and the mask are both 16 bits, so the XOR has at most four hex digits;
			// shorter ones are padded, e.g. "7d" becomes "007d".
			String h = Integer.toHexString(s.charAt(i) ^ mask(i));
			sb.append("0000".substring(h.length())).append(h);
		}
		return sb.toString();
	}

	/** Reverses encrypt; text that encrypt cannot have written is returned as it is. */
	public static String decrypt(String s) {
		// Any text whose length is divisible by 4 and that parses as hex is decoded, even if
		// encrypt did not write it; "" gives "".
		if (s.length() % 4 != 0)
			return s;
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < s.length() / 4; i++)
				sb.append((char) (Integer.parseInt(s.substring(i * 4, i * 4 + 4), 16) ^ mask(i)));
		} catch (NumberFormatException e) {
			return s;
		}
		return sb.toString();
	}

	// ---- macro variables ------------------------------------------------------------------

	/** Returns the macro variables file &lt;home&gt;/variables.properties (it may not exist). */
	public static File loadVarFile() {
		return new File(CHM.m_OurHome, "variables.properties");
	}

	/** Writes p to the variables file; p becomes the variables getVarProp returns. */
	public static synchronized void saveVarFile(Properties p) {
		try {
			OutputStream out = new FileOutputStream(loadVarFile());
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
			// varProp changes only after the file was written, so a failed write keeps the
			// previous variables and getVarProp does not return p.
			varProp = p;
		} catch (Exception e) {
			Log.ds_log.m_log(null, 900, "Cannot write the variables file", null, e);
		}
	}

	/** Returns the macro variables (the live object, read from the variables file once). */
	public static synchronized Properties getVarProp() {
		if (varProp == null) {
			// Assigned before reading, so a missing or unreadable file leaves empty or partly read
			// variables that are not read again until saveVarFile replaces them.
			varProp = new Properties();
			File f = loadVarFile();
			if (f.exists()) {
				try {
					InputStream in = new FileInputStream(f);
					try {
						varProp.load(in);
					} finally {
						in.close();
					}
					CHM.removeHash(varProp);
				} catch (Exception e) {
					Log.ds_log.m_log(null, 900, "Cannot read the variables file", null, e);
				}
			}
		}
		return varProp;
	}

	// ---- images and names -----------------------------------------------------------------

	/**
	 * Loads image name, or defName when name is null, "" or not found, from the folder
	 * HobContext "image.dir"; a toolbar image (tb) has the prefix "TB_BIG_" (large) or
	 * "TB_SMALL_". A name without extension gets ".png".
	 * 
	 * @return the image, or null if neither is found
	 */
	public static Image getImg(String name, String defName, boolean large, Class ctx, boolean tb) {
		// With the default folder, a large toolbar image named "OPEN" is looked up as
		// "/hob/images/TB_BIG_OPEN.png".
		String dir = (String) HobContext.getFeature("image.dir", "/hob/images/");
		String prefix = !tb ? "" : large ? "TB_BIG_" : "TB_SMALL_";
		Image img = null;
		if (name != null && name.length() > 0)
			img = CHM.getResourceImg(ctx, dir + prefix + withExt(name));
		if (img == null && defName != null && defName.length() > 0)
			img = CHM.getResourceImg(ctx, dir + prefix + withExt(defName));
		return img;
	}

	private static String withExt(String name) {
		// Any dot counts as an extension, so "a.b" stays as it is while "OPEN" becomes "OPEN.png".
		return name.indexOf('.') < 0 ? name + ".png" : name;
	}

	/**
	 * Returns the default icon of a session type (SchSess.getSessType: 1 printer, else display).
	 * This build has one icon per type, whatever the two flags say.
	 */
	public static String getSessionImageName(int sessType, boolean b1, boolean b2) {
		return sessType == 1 ? "SESS_PRINTER.png" : "SESS_DISPLAY.png";
	}

	/**
	 * Tells whether file is usable as the local file of a transfer: for sending an existing
	 * readable file, for receiving a name that is not a folder, in an existing folder.
	 */
	public static boolean isFNValid(String file, boolean bSend) {
		if (file == null || file.trim().length() == 0)
			return false;
		File f = new File(file);
		if (bSend)
			return f.isFile() && f.canRead();
		// getAbsoluteFile comes first: a bare name such as "x.txt" has no parent of its own and
		// would be rejected; made absolute, its parent is the current folder.
		File dir = f.getAbsoluteFile().getParentFile();
		return !f.isDirectory() && dir != null && dir.isDirectory();
	}

	// ---- FTP login ------------------------------------------------------------------------

	/**
	 * Returns the user and password for an FTP/SFTP login to server. An empty login stands for
	 * the logged-on user (luName, luPwd). With bPrompt a modal dialog asks for them, filled with
	 * the user. The scheme id and the SSH flag do not change the prompt.
	 * 
	 * @return {user, password}, or null if the user cancelled the dialog
	 */
	public static String[] getFTPUnPw(Window parent, String login, String pw, String server,
			boolean bPrompt, int schemeID, boolean bSSH, String luName, String luPwd) {
		String[] r = { login, pw };
		// An empty login replaces the password as well, so pw is dropped even when it is set.
		if (login == null || login.length() == 0)
			r = new String[] { luName, luPwd };
		if (!bPrompt)
			return r;
		ResourceBundle rl = getResourceBundle((byte) 2), rc = getResourceBundle((byte) 0);
		final Dialog dlg = new Dialog(parent, CHM.msgFormat(CHM.getResourceString(rl, "\u0303"),
				new Object[] { server }), Dialog.ModalityType.APPLICATION_MODAL);
		// The password field starts empty; with the prompt, only what is typed there is returned.
		final TextField tfUser = new TextField(r[0], 24), tfPw = new TextField(24);
		tfPw.setEchoChar('*');
		Button ok = new Button(CHM.getResourceString(rc, "\u0100"));
		final Button cancel = new Button(CHM.getResourceString(rc, "\u0101"));
		// An array holds the result because the listener can only reach final locals.
		final boolean[] bOk = new boolean[1];
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter in either text field counts as OK, since only the Cancel button gives
				// false.
				bOk[0] = e.getSource() != cancel;
				dlg.dispose();
			}
		};
		ok.addActionListener(al);
		cancel.addActionListener(al);
		tfUser.addActionListener(al);
		tfPw.addActionListener(al);
		Panel fields = new Panel(new GridLayout(2, 2, 4, 4));
		fields.add(new Label(CHM.getResourceString(rl, "\u0301")));
		fields.add(tfUser);
		fields.add(new Label(CHM.getResourceString(rl, "\u0302")));
		fields.add(tfPw);
		Panel btns = new Panel(new FlowLayout(FlowLayout.RIGHT));
		btns.add(ok);
		btns.add(cancel);
		dlg.add(fields, BorderLayout.CENTER);
		dlg.add(btns, BorderLayout.SOUTH);
		dlg.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// The user field is already filled, so the cursor goes to the password.
				tfPw.requestFocus();
			}

			public void windowClosing(WindowEvent e) {
				// Closing the window leaves bOk false, so the caller gets null, as for Cancel.
				dlg.dispose();
			}
		});
		dlg.pack();
		AHM.centerComponent(dlg);
		dlg.setVisible(true);
		// The dialog is application modal, so setVisible returns only after dispose and bOk is
		// settled here.
		return bOk[0] ? new String[] { tfUser.getText(), tfPw.getText() } : null;
	}
}
