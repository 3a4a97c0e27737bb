package hob.te;

import static hob.te.HostSess.find;
import static hob.te.HostSess.shown;
import static hob.te.HostSess.waitFor;
import static org.junit.Assert.*;

import hob.lau.BundleTE;
import hob.lau.SchemeTag;
import hob.lau.Svc;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Macros recorded and played against the 3270 host stand-in, variables, prompts; the parser. */
public class MacroTest {

	/**
	 * Action ids passed to HostSess.act.
	 */
	static final int PLAY = 820510977, RECORD = 820510978, PAUSE = 820510979, STOP = 820510980,
			STEP = 820510981;

	static HostSess s;

	@BeforeClass
	public static void open() throws Exception {
		s = new HostSess(null);
	}

	@AfterClass
	public static void close() throws Exception {
		s.close();
	}

	/**
	 * Record (new macro "logon"): a user id with quotes, Tab, a password into the non-display
	 * field, Enter; the settings file holds it. Single step up to Enter (the password is in the
	 * field) and cancel; play with pause and resume; play and stop at once.
	 */
	@Test(timeout = 120000)
	public void recordAndPlay() throws Exception {
		s.reset();
		s.act(RECORD);
		Window d = shown(DlgMacSelect.class);
		find(d, TextField.class).setText("logon");
		post(new ActionEvent(find(d, Button.class, 2), ActionEvent.ACTION_PERFORMED, "")); // New
		// The test expects state 2 while recording, 1 while playing, 3 while paused and 0 once
		// ended.
		waitFor(() -> s.ps.macro.getMacroState() == 2);
		s.type("o''k");
		s.fn("tab field");
		s.type("p\"w'");
		s.fn("enter");
		s.waitRow(8, "Userid   : o''k");
		assertTrue(s.row(9).contains("Password : 4 characters"));
		s.act(STOP);
		waitFor(() -> s.ps.macro.getMacroState() == 0);

		SchMacro m = stored("logon");
		java.util.List<String> cmds = new ArrayList<String>();
		for (int i = 0; i < m.getNumCmds(); i++)
			cmds.add(m.getCmd(i));
		// The third recorded command is the password. Its argument is quoted encrypted text, which
		// is unquoted, decrypted and then unescaped.
		String pw = cmds.get(2);
		assertEquals(3, Macro.getCmdType(pw));
		String enc = Macro.getCmdArgs(3, pw)[0];
		assertFalse(enc.contains("p"));
		assertEquals("p\"w'", Macro.convertString(Svc.decrypt(enc.substring(1, enc.length() - 1)), true));
		// The encrypted text varies, so it is blanked before the list is compared.
		cmds.set(2, "");
		// The recorded SendKey doubles each single quote: o''k is stored as "o''''k".
		assertEquals(Arrays.asList("SendKey(\"o''''k\")", "SendKey(tab field)", "", "SendKey(enter)",
				"WaitHostQuiet(500 Milliseconds,10000 Milliseconds)"), cmds);

		// single step: execute three commands, look at the hidden field, cancel before Enter
		s.reset();
		s.act(STEP);
		pick("logon");
		// Button 2 executes the shown command; button 0 at Enter cancels, so the screen still
		// shows the filled fields.
		step("SendKey(\"o''''k\")", 2);
		step("SendKey(tab field)", 2);
		step("SendKeyPassword", 2);
		step("SendKey(enter)", 0);
		waitFor(() -> s.ps.macro.getMacroState() == 0);
		// Columns 16 to 19 of rows 2 and 3 are the user id and password fields before Enter.
		assertEquals("o''k", s.row(2).substring(16, 20));
		assertEquals("p\"w'", s.row(3).substring(16, 20));
		assertTrue(s.row(22).contains("Screen cleared."));

		// play, paused during the first command: it ends the command and waits until resumed
		s.reset();
		s.act(PLAY);
		pick("logon");
		s.act(PAUSE);
		waitFor(() -> s.ps.macro.getMacroState() == 3);
		// Held for 1.5 s to show the pause lasts until it is resumed.
		Thread.sleep(1500);
		assertEquals(3, s.ps.macro.getMacroState());
		assertEquals("o''k     ", s.row(2).substring(16, 25));
		// Positions never written hold '\0', so these are turned into blanks before comparing.
		assertEquals("    ", s.row(3).substring(16, 20).replace('\0', ' '));
		s.act(PAUSE);
		s.waitRow(8, "Userid   : o''k");
		assertTrue(s.row(9).contains("Password : 4 characters"));
		waitFor(() -> s.ps.macro.getMacroState() == 0);

		// play and stop: nothing is typed
		s.reset();
		s.act(PLAY);
		pick("logon");
		waitFor(() -> s.ps.macro.getMacroState() == 1);
		s.act(STOP);
		waitFor(() -> s.ps.macro.getMacroState() == 0);
		// The 1 s wait shows that nothing is typed after the stop.
		Thread.sleep(1000);
		assertEquals("         ", s.row(2).substring(16, 25).replace('\0', ' '));
	}

	/**
	 * A macro started as an action (toolbar, key, hotspot): prompts for the user id and, masked,
	 * the password; PutVar asks for a variable not in the variables file and stores it, SetVar
	 * stores screen text; PutVar types a stored value as it is ('/' too); #var:name# reads it.
	 */
	@Test(timeout = 120000)
	public void variablesAndPrompts() throws Exception {
		// "path" exists beforehand, so PutVar(path) types it unchanged; "account" is missing, so
		// PutVar(account) asks for it.
		java.nio.file.Files.write(new java.io.File(s.dir, "variables.properties").toPath(),
				"path=a/b//c\n".getBytes());
		s.reset();
		SchMacro m = (SchMacro) s.bundle.createScheme(228619, null, null);
		m.setName("vars");
		for (String c : new String[] { "PromptUser(editfield, \"User?\")", "SendKey(tab field)",
				"PromptUser(editfield, password, \"Password?\")", "SendKey(tab field)",
				"PutVar(account)", "SendKey(enter)", "WaitHostQuiet(500 Milliseconds,10000 Milliseconds)",
				"SetVar(655, 5, who)", "PromptUser(\"Done\")", "PositionCursor(r22, c16)",
				"PutVar(path)", "SendKey(enter)" })
			m.addCmd(c);
		s.bundle.saveScheme(m);
		s.bundle.commit();
		// Starts the macro as an action by its scheme id, not through the play dialog.
		EventQueue.invokeLater(() -> s.soul.performHA(HobAction.fromActStr("5,#" + m.getID() + ",,")));
		answer(DlgPromptUser.class, "alice", (char) 0);
		// The masked prompt must echo '*'; the plain prompts have no echo char (0).
		answer(DlgPromptUser.class, "pw", '*');
		answer(DlgPutVar.class, "4711", (char) 0);
		// PromptUser("Done") shows a message box; the screen is checked while the macro waits on
		// it.
		shown(hob.tools.MessageDialog.class);
		assertTrue(s.row(8).contains("Userid   : alice"));
		assertTrue(s.row(9).contains("Password : 2 characters"));
		assertTrue(s.row(10).contains("Account  : 4711"));
		answer(hob.tools.MessageDialog.class, null, (char) 0);
		s.waitRow(8, "Command  : a/b//c");
		java.util.Properties p = new java.util.Properties();
		p.load(new java.io.FileInputStream(new java.io.File(s.dir, "variables.properties")));
		assertEquals("4711", p.getProperty("account"));
		assertEquals("alice", p.getProperty("who"));
		assertEquals("[alice] 3270", s.soul.replaceArgs("[#var:who#] #sessionname#"));
	}

	/** Command lines as stored: their type and arguments (joined by |; null = invalid). */
	@Test
	public void commandParsing() {
		String t = "So he said \"Check ''MATH'' grades\" '";
		// convertString(..., false) followed by convertString(..., true) must give back the
		// original text.
		assertEquals(t, Macro.convertString(Macro.convertString(t, false), true));
		String[][] c = {
				{ "SendKey(\"a \"\"b\"\", c\")", "2", "\"a \"\"b\"\", c\"" },
				{ "sendkey ('x')", "2", "'x'" },
				{ "SendKey(#UserName#)", "2", "#UserName#" },
				{ "SendKey(pf3)", "2", "pf3" },
				{ "SendKey(\"abc)", "2", null },
				{ "SendKey(#foo#)", "2", null },
				{ "SendKeyPassword (\"0a1b\")", "3", "\"0a1b\"" },
				{ "PromptUser(editfield, password, \"Pw, please\")", "4", "editfield|password|\"Pw, please\"" },
				{ "PromptUser(password, \"x\")", "4", null },
				{ "Wait(5 Seconds, until \"a, \"\"b\"\"\" at r1 c2)", "5", "5|Seconds|Off|On|text|\"a, \"\"b\"\"\"|On|1|2" },
				{ "Wait(until status(ALPHA-NUM))", "5", "0|Milliseconds|Off|On|status(ALPHA-NUM)||Off|0|0" },
				{ "Wait(5 Minutes)", "5", null },
				{ "WaitHostQuiet(2000 Milliseconds, 60 Seconds)", "6", "2000|Milliseconds|60|Seconds" },
				{ "WaitForKeys(3 Seconds, pf3)", "7", "3|Seconds|pf3" },
				{ "WaitForKeys(enter)", "7", "0|Seconds|enter" },
				{ "PositionCursor(r2, c10)", "8", "2|10" },
				{ "PositionCursor(p81)", "8", "81" },
				{ "Window(CngName, \"Title\")", "9", "CngName|\"Title\"" },
				{ "Window(Hide, \"x\")", "9", null },
				{ "Macro(\"logon\")", "10", "logon" },
				{ "Shell(\"prog -x\", minimized)", "13", "prog -x|minimized" },
				{ "URL(\"http://h/%psarea=0,4%\")", "14", "http://h/%psarea=0,4%" },
				{ "SendList(\"c:\\a, b.txt\", \"HOST \"\"X\"\"\", \"IND$FILE\")", "15",
						"\"c:\\a, b.txt\"|\"HOST \"X\"\"|\"IND$FILE\"" },
				{ ":start", "17", "start" },
				{ "Goto start", "18", "start" },
				{ "Goto", "18", null },
				{ "// any text", "21", "any text" },
				{ "Applet(\"a.B x y\")", "22", "a.B x y" },
				{ "PutVar(account)", "23", "account" },
				{ "PutVar(a b)", "23", null },
				{ "SetVar(5, 10, v1)", "24", "5|10|v1" },
				{ "SetVar(5, x, v1)", "24", null },
				{ "ExpressLogonUserID(\"APPL1\")", "25", "APPL1" },
				{ "hello world", "1", "hello world" } };
		for (String[] x : c) {
			assertEquals(x[0], Integer.parseInt(x[1]), Macro.getCmdType(x[0]));
			String[] a = Macro.getCmdArgs(Integer.parseInt(x[1]), x[0]);
			// null stands for an invalid line; otherwise the arguments are joined with "|".
			assertEquals(x[0], x[2], a == null ? null : String.join("|", a));
		}
	}

	/** Waits for the dialog of class c, enters text (checking the echo char), presses OK. */
	static void answer(Class c, String text, char echo) throws Exception {
		Window w = shown(c);
		if (text != null) {
			TextField t = find(w, TextField.class);
			assertEquals(echo, t.getEchoChar());
			t.setText(text);
		}
		Button b = find(w, Button.class);
		// The first Button in these dialogs is taken to be OK.
		post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
		waitFor(() -> !w.isShowing());
	}

	/** Picks the macro name in the shown play dialog (double-click on the list item). */
	static void pick(String name) throws Exception {
		List l = find(shown(DlgMacSelect.class), List.class);
		// The item is selected on the event thread before the action is posted.
		EventQueue.invokeAndWait(() -> l.select(Arrays.asList(l.getItems()).indexOf(name)));
		post(new ActionEvent(l, ActionEvent.ACTION_PERFORMED, name));
	}

	/** The macro of that name as stored in the settings file. */
	static SchMacro stored(String name) {
		// A new BundleTE reads the folder again, so this shows what was saved and not the
		// launcher's in-memory copy.
		BundleTE b = new BundleTE(s.dir.getPath());
		for (SchemeTag t : b.getSchemes(228619, 2, 0, false))
			if (t.name.equals(name))
				return (SchMacro) b.getSchemeAsIs(228619, t.schemeID, t.member);
		return null;
	}

	/** Waits for the single-step question on the command cmd and presses button n. */
	static void step(String cmd, int n) throws Exception {
		Window[] w = new Window[1];
		waitFor(() -> {
			for (Window x : Window.getWindows()) {
				// The single-step question is matched by its message text, which contains the
				// command.
				JOptionPane p = x.isShowing() ? find(x, JOptionPane.class) : null;
				if (p != null && p.getMessage().toString().contains(cmd))
					w[0] = x;
			}
			return w[0] != null;
		});
		EventQueue.invokeAndWait(() -> find(w[0], JButton.class, n).doClick());
		waitFor(() -> !w[0].isShowing());
	}

	static void post(AWTEvent e) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}
}
