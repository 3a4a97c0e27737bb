/*
 * Records terminal keystrokes into a macro scheme and plays macro scripts back. While recording,
 * the instance stands in as keyboard destination, so sendChar and sendFunction see every key. They
 * batch typed characters into SendKey or encrypted SendKeyPassword lines and forward each key to
 * the previous destination. Playback runs on a worker thread started by play: run walks the lines
 * by index, getCmdType classifies each line, getCmdArgs parses its arguments and execMcrCmd
 * dispatches it. Goto, Gosub, return and nested Macro calls rewrite the shared position fields,
 * and UI calls and the worker coordinate through macroState, this object's monitor and thread
 * interruption.
 */
package hob.te;

import hob.lau.BundleTE;
import hob.lau.Scheme;
import hob.lau.SchemeTag;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.MessageDialog;
import hob.tools.logging.Log;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Acts as a keyboard destination, so keys pass through it while recording or during WaitForKeys,
 * and as the Runnable whose run method is the playback loop. play and record refuse to start
 * unless the state is 0 or 5, so one instance plays or records one macro at a time.
 */
public class Macro implements KybDst, Runnable {
    /**
     * Command table of 30 rows, each {keyword, command type code, localized description}.
     * getCmdType tries the rows in this order with a case-insensitive prefix match, so order
     * matters: "SendKeyPassword(...)" first matches the "SendKey" row, is rejected because the
     * next character is neither a space nor '(', and then matches row 1.
     */
    public static Object[][] cmdsInfo;

    // 0 idle, 1 play, 2 record, 3 play paused, 4 record paused, 8 single step
    private byte macroState = 0;
    /**
     * Kind of the batch held in recKeys: 2 for plain keys, 3 for keys typed where the caret
     * attribute has bit 0x1000 set, and -1 before the first recorded character. A change of kind
     * flushes the previous batch through recordKeys, so each recorded line holds one kind.
     */
    private byte byRecType = -1;

    private Soul soul;
    private BundleTE bundle;
    private PaneSess paneSess;
    /**
     * Keyboard destination that was active before this instance took over. It is restored when
     * recording pauses or stops and after WaitForKeys, and sendChar and sendFunction forward every
     * key to it.
     */
    private KybDst dest;

    /**
     * Written by play and stopPlay from the UI side, hence volatile. run checks the interrupt
     * flag of its own thread instead, because stopPlay sets this to null and a later play
     * replaces it.
     */
    private volatile Thread tMacro;
    /**
     * Macro being recorded or played. doMacro replaces it with a called macro, and run puts the
     * caller back from vecOfExecutingMcrs once the called macro's last line is done.
     */
    private SchMacro schMacro;
    /**
     * Characters typed since the last flush; null or empty means nothing is pending. recordKeys
     * turns the content into one command line and resets this to null.
     */
    private StringBuffer recKeys;
    private ResourceBundle resSess, resComm, resTE;
    /**
     * Frame bounds saved by the Maximize and Minimize window commands and handed to Restore; null
     * until one of them has run on this instance.
     */
    private Rectangle lastSessFsize = null;
    public boolean bStartedFromDhom = false;
    /**
     * Monitor that doWaitForKeys waits on; sendFunction notifies it when the awaited function key
     * passes through.
     */
    private Object lockWFK = new Object();
    /**
     * Action id that WaitForKeys is waiting for, or -1 when no such wait is active. stopPlay reads
     * a value other than -1 as the sign that the keyboard destination must be handed back.
     */
    private int wfkFnt = -1;
    /**
     * Set by stopPlay and cleared by play. When a command fails after a stop, run shows a plain
     * stopped message and ends, instead of asking whether to continue.
     */
    private boolean bo_stopped = false;
    /**
     * Index of the Gosub line to come back to, or -1. Only one level is kept: a second Gosub
     * before return overwrites it, and return resets it to -1.
     */
    private int nRetPos = -1;
    /**
     * Index of the line being executed. It is a field because Goto, Gosub, return and doMacro
     * rewrite it, and run's loop increments it after each command, so each jump stores the index
     * one before the next line to run; doMacro, for example, stores -1 so the called macro starts
     * at 0.
     */
    private int nPos = 0;
    /**
     * Label of the latest Gosub, shown in log lines as ":label:"; return clears it back to the
     * empty string.
     */
    private String str_subroutine = "";
    /**
     * Timeout flag of the last Wait; together with the two flags below it is read and cleared by
     * the Ontimeout command.
     */
    private boolean bWaitTimedOut = false;
    private boolean bWaitFKTimedOut = false;
    private boolean bWaitHQTimedOut = false;
    /**
     * Stack of suspended callers, each an Object[] of {SchMacro, Integer line index, Integer Gosub
     * return index}. doMacro pushes, run pops, and both run's exit and stop clear it.
     */
    private Vector vecOfExecutingMcrs = new Vector();

    static {
        // Runs once when the class loads; the descriptions come from the resource bundle fetched
        // here, while the keywords and type codes are fixed literals.
        ResourceBundle resTE = Svc.getResourceBundle((byte) 6);

        // getCmdType loops over exactly 30 rows, so adding a command means growing this array and
        // that loop bound together.
        cmdsInfo = new Object[30][3];
        cmdsInfo[0][0] = "SendKey";
        cmdsInfo[0][1] = 2;
        cmdsInfo[0][2] = CHM.getResourceString(resTE, "\u08b0");

        cmdsInfo[1][0] = "SendKeyPassword";
        cmdsInfo[1][1] = 3;
        cmdsInfo[1][2] = CHM.getResourceString(resTE, "\u08b1");

        cmdsInfo[2][0] = "PromptUser";
        cmdsInfo[2][1] = 4;
        cmdsInfo[2][2] = CHM.getResourceString(resTE, "\u08b2");

        cmdsInfo[3][0] = "Wait";
        cmdsInfo[3][1] = 5;
        cmdsInfo[3][2] = CHM.getResourceString(resTE, "\u08b3");

        cmdsInfo[4][0] = "WaitHostQuiet";
        cmdsInfo[4][1] = 6;
        cmdsInfo[4][2] = CHM.getResourceString(resTE, "\u08b4");

        cmdsInfo[5][0] = "WaitForKeys";
        cmdsInfo[5][1] = 7;
        cmdsInfo[5][2] = CHM.getResourceString(resTE, "\u08b5");

        cmdsInfo[6][0] = "PositionCursor";
        cmdsInfo[6][1] = 8;
        cmdsInfo[6][2] = CHM.getResourceString(resTE, "\u08b6");

        cmdsInfo[7][0] = "Window";
        cmdsInfo[7][1] = 9;
        cmdsInfo[7][2] = CHM.getResourceString(resTE, "\u08b7");

        cmdsInfo[8][0] = "Macro";
        cmdsInfo[8][1] = 10;
        cmdsInfo[8][2] = CHM.getResourceString(resTE, "\u08c6");

        cmdsInfo[9][0] = "Alarm";
        cmdsInfo[9][1] = 12;
        cmdsInfo[9][2] = CHM.getResourceString(resTE, "\u08c0");

        cmdsInfo[10][0] = "Shell";
        cmdsInfo[10][1] = 13;
        cmdsInfo[10][2] = CHM.getResourceString(resTE, "\u08b9");

        cmdsInfo[11][0] = "URL";
        cmdsInfo[11][1] = 14;
        cmdsInfo[11][2] = CHM.getResourceString(resTE, "\u08ba");

        cmdsInfo[12][0] = "SendList"; // send list
        cmdsInfo[12][1] = 15;
        cmdsInfo[12][2] = CHM.getResourceString(resTE, "\u08c2");

        cmdsInfo[13][0] = "ReceiveList"; // receive list
        cmdsInfo[13][1] = 16;
        cmdsInfo[13][2] = CHM.getResourceString(resTE, "\u08c3");

        // Label lines start with a colon, for example ":retry"; type 17 makes execMcrCmd treat
        // them as no-ops and lets doGoto search for them.
        cmdsInfo[14][0] = ":";
        cmdsInfo[14][1] = 17;
        cmdsInfo[14][2] = CHM.getResourceString(resTE, "\u08bd");

        cmdsInfo[15][0] = "Goto";
        cmdsInfo[15][1] = 18;
        cmdsInfo[15][2] = CHM.getResourceString(resTE, "\u08be");

        cmdsInfo[16][0] = "Gosub";
        cmdsInfo[16][1] = 19;
        cmdsInfo[16][2] = CHM.getResourceString(resTE, "\u08bf");

        cmdsInfo[17][0] = "return";
        cmdsInfo[17][1] = 20;
        cmdsInfo[17][2] = CHM.getResourceString(resTE, "\u08c1");

        // Lines starting with // are comments, logged and otherwise skipped during playback.
        cmdsInfo[18][0] = "//";
        cmdsInfo[18][1] = 21;
        cmdsInfo[18][2] = CHM.getResourceString(resTE, "\u08b8");

        cmdsInfo[19][0] = "Applet";
        cmdsInfo[19][1] = 22;
        cmdsInfo[19][2] = CHM.getResourceString(resTE, "\u08bb");

        cmdsInfo[20][0] = "PutVar";
        cmdsInfo[20][1] = 23;
        cmdsInfo[20][2] = CHM.getResourceString(resTE, "\u08c4");

        cmdsInfo[21][0] = "SetVar";
        cmdsInfo[21][1] = 24;
        cmdsInfo[21][2] = CHM.getResourceString(resTE, "\u08c5");

        cmdsInfo[22][0] = "ExpressLogonUserID"; // ExpressLogonUserID
        cmdsInfo[22][1] = 25;
        cmdsInfo[22][2] = CHM.getResourceString(resTE, "\u08c7");

        cmdsInfo[23][0] = "ExpressLogonPW";
        cmdsInfo[23][1] = 26;
        cmdsInfo[23][2] = CHM.getResourceString(resTE, "\u08c8");

        cmdsInfo[24][0] = "InsertLDAPvariable";
        cmdsInfo[24][1] = 27;
        cmdsInfo[24][2] = CHM.getResourceString(resTE, "\u08c9");

        cmdsInfo[25][0] = "GetCursorRow";
        cmdsInfo[25][1] = 28;
        cmdsInfo[25][2] = CHM.getResourceString(resTE, "\u08cd");

        cmdsInfo[26][0] = "GetCursorColumn";
        cmdsInfo[26][1] = 29;
        cmdsInfo[26][2] = CHM.getResourceString(resTE, "\u08ce");

        cmdsInfo[27][0] = "RestoreCursorPos";
        cmdsInfo[27][1] = 30;
        cmdsInfo[27][2] = CHM.getResourceString(resTE, "\u08cf");

        // The empty keyword prefix-matches every line, but getCmdType only returns it for text
        // that is empty or begins with '('; other text goes on to the Ontimeout row and then falls
        // back to type 1 anyway.
        cmdsInfo[28][0] = "";
        cmdsInfo[28][1] = 1; // free text, no command keyword
        cmdsInfo[28][2] = CHM.getResourceString(resTE, "\u08bc");

        cmdsInfo[29][0] = "Ontimeout";
        cmdsInfo[29][1] = 31;
        cmdsInfo[29][2] = CHM.getResourceString(resTE, "\u08ca");
        }

    /**
     * Stores the session collaborators and loads three resource bundles used for dialog, message
     * and status-bar texts; no playback or recording starts here.
     */
    public Macro(Soul soul, BundleTE bundle, PaneSess pSess) {
        this.soul = soul;
        this.bundle = bundle;
        paneSess = pSess;

        resSess = Svc.getResourceBundle((byte) 4);
        resComm = Svc.getResourceBundle((byte) 0);
        resTE = Svc.getResourceBundle((byte) 6);
    }

    /**
     * Playback loop run on the thread created by play. It waits for the host to settle, then
     * executes lines until the last one, an interrupt from stopPlay, a Stop in single-step mode,
     * or a failure the user declines to pass over. When a called macro ends, its caller resumes
     * after the Macro line. On exit the stack is emptied, state returns to 0 and notifyAll wakes
     * any thread waiting on this object.
     */
    public void run() {

        // make sure we have sent host a chance to respond
        // before we issue the next command
        soul.getComm().waitHostQuiet(500, 10000);

        // Buttons of the single-step dialog: choosing index 0 stops, index 1 skips the line, and
        // index 2, the default, runs it.
        Object[] options = { CHM.getResourceString(resComm, "\u0101"),
                CHM.getResourceString(resSess, ","),
                CHM.getResourceString(resSess, "-") };

        try {
            // The destination is read again on the worker thread, so forwarded keys reach whatever
            // was active when playback began.
            dest = soul.getKeyboard().getDest();
            nRetPos = -1;
            boolean bo_skip = false;
            // The interrupt check is how stopPlay ends the loop between commands; a command
            // already running returns first, or is woken from its wait by the same interrupt.
            for (nPos = 0; (nPos < schMacro.getNumCmds())
                    && !Thread.currentThread().isInterrupted(); nPos++) {
                // Lines are trimmed before classification, so leading spaces never change the
                // command type.
                String cmd = schMacro.getCmd(nPos).trim();
                bo_skip = false;

                // State 8 is single-step mode: before each line a modal dialog shows the macro
                // name, the 1-based line number and the line text, and the worker blocks in
                // setVisible until the user answers.
                if (macroState == 8) {
                    // ask user for confirmation to execute the command
                    JOptionPane optionPane = new JOptionPane(
                            CHM.getResourceString(resTE, "\u044b")
                                    + " (" + schMacro.getName() + ")" + "\n\n"
                                    + CHM.getResourceString(resSess, ".")
                                    + String.valueOf(nPos + 1) + ",  " + cmd
                                    + "\n\n", JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.YES_NO_CANCEL_OPTION, null, options,
                            options[2]);
                    JDialog dialog = optionPane.createDialog(getFrame(),
                            CHM.getResourceString(resSess, "+"));
                    dialog.setContentPane(optionPane);
                    dialog
                            .setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    optionPane.setInitialValue(options[2]);
                    optionPane.setInitialSelectionValue(options[2]);
                    C_jvmsupport.get_tools().m_set_always_on_top(dialog, true);
                    dialog.setVisible(true);
                    // Closing the dialog without a button leaves null, treated like Stop; any
                    // answer other than Stop or Skip runs the line.
                    Object selected_value = optionPane.getValue();
                    if (selected_value == null
                            || selected_value.equals(options[0]))
                        break; // Stop
                    else if (selected_value.equals(options[1])) bo_skip = true; // Skip
                }

                if (!bo_skip) {
                    // A false result covers both a command that failed and one whose arguments did
                    // not parse.
                    if (!execMcrCmd(cmd)) {

                        // After a stop the failure is reported and playback ends; otherwise a
                        // second message box asks, and only answer code 4 lets the loop continue
                        // with the next line.
                        if (bo_stopped) {
                            MessageDialog.messageBox(
                                    AHM.getNearestFrame(getFrame()), CHM
                                            .msgFormat(resSess, "/",
                                                    new String[] { cmd }),
                                    33554433);
                            break;
                        }
                        else if (MessageDialog.messageBox(
                                AHM.getNearestFrame(getFrame()), CHM
                                        .msgFormat(resSess, "'",
                                                new String[] { cmd }),
                                33554446) != 4)
                            break;
                    }
                    // we have executed the cmd - possibly asynchronously
                    synchronized (this) {
                        // In state 3 the worker parks on this object's monitor after finishing the
                        // line, and pause() calls notifyAll to resume it. The check runs only
                        // after a command, so a pause requested mid-command takes effect at the
                        // next line boundary.
                        try {
                            if (macroState == 3) {
                                wait();
                            }
                        }
                        catch (InterruptedException ds_e) {
                            // Restoring the interrupt flag lets the for-loop condition see the
                            // stop and end playback.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                if (nPos + 1 == schMacro.getNumCmds()
                        && vecOfExecutingMcrs.size() > 0) {
                    // back to the previous executing macro
                    Object[] mcrInfo = (Object[])vecOfExecutingMcrs
                            .elementAt(vecOfExecutingMcrs.size() - 1);
                    vecOfExecutingMcrs.removeElementAt(vecOfExecutingMcrs
                            .size() - 1);
                    schMacro = (SchMacro)mcrInfo[0];
                    nPos = ((Integer)mcrInfo[1]).intValue();
                    nRetPos = ((Integer)mcrInfo[2]).intValue();
                }
            }
        }
        catch (RuntimeException e) {
        }

        // Cleanup also runs when a RuntimeException ended the loop, so the UI is reset to state 0
        // and any thread waiting on this object is woken.
        vecOfExecutingMcrs.clear();
        setMacroState((byte) 0);
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Runs one macro line and reports success. The line is classified and parsed first; a null
     * argument array or a wrong argument count leaves success false without running anything.
     * Types with no case here, such as free text (1), also return false. Goto, Gosub, return and
     * Macro change the playback position instead of acting on the session.
     */
    protected boolean execMcrCmd(String cmd) {
        boolean success = false;
        final String LOGCLASS = "hob.macro";

        int cmdType = getCmdType(cmd);
        String[] cmdParams = getCmdArgs(cmdType, cmd);

        // getCmdType returns -1 only for a null line.
        if (cmdType != -1) {
            switch (cmdType) {

            // The argument keeps its delimiters from parseSendKey: "..." or '...' send the inner
            // text as keys, #...# sends a token value, and anything else is looked up as a
            // function key token. For example SendKey("ab") sends a and then b, and
            // SendKey(#username#) sends the user name.
            case 2: // SendKey
                if ((cmdParams != null) && (cmdParams.length > 0))
                    if ((cmdParams[0].length() > 0)
                            && (cmdParams[0].charAt(0) == '\"')
                            && (cmdParams[0].endsWith("\"")) || // "..."
                            (cmdParams[0].length() > 0)
                            && (cmdParams[0].charAt(0) == '\'')
                            && (cmdParams[0].endsWith("'"))) // '...'
                        success = doSendKey(cmdParams[0].substring(1,
                                cmdParams[0].length() - 1));
                    else if ((cmdParams[0].length() > 0)
                            && (cmdParams[0].charAt(0) == '#')
                            && (cmdParams[0].endsWith("#"))) // #...#
                        success = doSendToken(cmdParams[0].substring(1,
                                cmdParams[0].length() - 1));
                    else
                        // Function Key
                        success = doSendFnKey(cmdParams[0]);
                break;

            // The quoted text holds the encrypted password written by recordKeys; doSendKeyPW
            // decrypts it before typing. An argument without matching quotes leaves success false.
            case 3: // SendKeyPassword
                if ((cmdParams != null) && (cmdParams.length == 1))
                    if ((cmdParams[0].length() > 0)
                            && (cmdParams[0].charAt(0) == '\"')
                            && (cmdParams[0].endsWith("\"")) || // "..."
                            (cmdParams[0].length() > 0)
                            && (cmdParams[0].charAt(0) == '\'')
                            && (cmdParams[0].endsWith("'"))) { // '...'
                        String keySeq = cmdParams[0].substring(1,
                                cmdParams[0].length() - 1);
                        success = doSendKeyPW(keySeq, true);
                    }
                break;

            // parsePromptU keeps the quotes on the last element; doPromptUser strips them before
            // showing the text.
            case 4: // PromptUser
                if ((cmdParams != null) && (cmdParams.length > 0)) {
                    success = doPromptUser(cmdParams);
                }
                break;

            // parseWait returns exactly nine fields whenever it succeeds, so this length check
            // only filters out a failed parse.
            case 5: // Wait
                if (cmdParams != null && cmdParams.length == 9) {
                    success = doWait(cmdParams);
                }
                break;

            case 6: // WaitHostQuiet
                // The four fields are quiet time, unit, maximum time and unit, already validated
                // by parseHostQuiet.
                if (cmdParams != null && cmdParams.length == 4) {
                    success = doHostQuiet(cmdParams);
                }
                break;

            case 7: // WaitForKeys
                if (cmdParams != null && cmdParams.length > 0) {
                    success = doWaitForKeys(cmdParams);
                }
                break;

            case 8: // PositionCursor
                if (cmdParams != null && cmdParams.length > 0) {
                    success = doPosCursor(cmdParams);
                }
                break;

            case 9: // Window
                if (cmdParams != null && cmdParams.length > 0) {
                    success = doWindow(cmdParams);
                }
                break;

            // doMacro only switches schMacro and the position fields; the called macro's lines are
            // then executed by run's loop.
            case 10: // Macro
                if (cmdParams != null && cmdParams.length == 1) {
                    success = doMacro(cmdParams[0]);
                }
                break;

            case 12: // Alarm
                // Alarm ignores its arguments, so a bare "Alarm", for which parseSimple returns
                // null, still beeps and succeeds.
                Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                        + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Alarm", null, null);
                Toolkit.getDefaultToolkit().beep(); // beep
                success = true;
                break;

            case 13: // execute program
                // Shell's optional second field "minimized" is parsed, but only the command text
                // is passed to doRunProgram.
                if (cmdParams != null && cmdParams.length > 0) {
                    Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                            + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                            + "Execute Program ('" + cmdParams[0] + "')",
                            null, null);
                    success = soul.doRunProgram(cmdParams[0]);
                }
                break;

            case 14: // URL
                // parseUrl has already removed the quotes and rejected an empty URL.
                if (cmdParams != null && cmdParams.length == 1) {
                    Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                            + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                            + "URL (" + cmdParams[0] + ")", null, null);
                    success = soul.doURL(cmdParams[0]);
                }
                break;

            // SendList and ReceiveList share doFileTransfer; the boolean selects the direction.
            case 15: // SendList
                if (cmdParams != null && cmdParams.length == 3) {
                    success = doFileTransfer(true, cmdParams);
                }
                break;

            case 16: // ReceiveList
                if (cmdParams != null && cmdParams.length == 3) {
                    success = doFileTransfer(false, cmdParams);
                }
                break;

            case 17: // label
                // Reaching a label does nothing; a bare ":" yields null arguments and is logged
                // with an empty name.
                Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                        + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Set Label (:" + (cmdParams != null ? cmdParams[0] : "")
                        + ")", null, null);
                success = true; // NOP
                break;

            case 18: // Goto
                if (cmdParams != null && cmdParams.length == 1) {
                    Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                            + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                            + "Goto Label (:" + cmdParams[0] + ")", null, null);
                    // doGoto returns the label line's index, and the loop increment then runs the
                    // line after the label. An unknown label leaves success false.
                    int gotoPos = doGoto(cmdParams[0]);
                    if (gotoPos != -1) {
                        nPos = gotoPos;
                        success = true;
                    }
                }
                break;

            case 19: // Gosub
                if (cmdParams != null && cmdParams.length == 1) {
                    Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                            + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                            + "Goto Subroutine (:" + cmdParams[0] + ")", null,
                            null);
                    // str_subroutine is set even when the label is missing. nRetPos takes the
                    // Gosub line's index, so return resumes right after it.
                    str_subroutine = cmdParams[0];
                    int gosubPos = doGoto(cmdParams[0]);
                    if (gosubPos != -1) {
                        nRetPos = nPos;
                        nPos = gosubPos;
                        success = true;
                    }
                }
                break;

            case 20: // return
                Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                        + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Return", null, null);
                // Return jumps back to the index saved by Gosub; without a pending Gosub it fails,
                // which run then reports.
                str_subroutine = "";
                if (nRetPos != -1) {
                    nPos = nRetPos;
                    nRetPos = -1;
                    success = true;
                }
                break;

            case 21: // comment
                // Comments are only logged; a bare "//" gives null arguments and an empty logged
                // text.
                Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                        + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Comment (\"" + (cmdParams != null ? cmdParams[0] : "") + "\")", null,
                        null);
                success = true; // NOP
                break;

            case 22: // Applet
                if (cmdParams != null && cmdParams.length > 0) {
                    Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                            + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                            + "Execute Applet (" + cmdParams[0] + ")", null,
                            null);
                    // parseSimple has already removed the quotes around the applet argument.
                    success = soul.doApplet(cmdParams[0]);
                }
                break;

            case 23: // PutVar
                if ((cmdParams != null) && (cmdParams.length == 1)) {
                    // The variable name was checked by parseSimple to contain no space, bracket or
                    // equals sign.
                    success = doPutVar(cmdParams[0]);
                }
                break;

            case 24: // SetVar
                if ((cmdParams != null) && (cmdParams.length == 3)) {
                    success = doSetVar(cmdParams);
                }
                break;

            case 25: // ExpressLogonUserID
              if ((soul.getEmuType() == 1)
                  && (cmdParams != null) && (cmdParams.length == 1)) {
                // Only for emulation type 1: the user id, with quotes removed by
                // parseExpLgnUserID, is stored in the connection data before the "exp uid"
                // function token is sent.
                soul.getComm().ds.sAppID = cmdParams[0];
                success = doSendFnKey("exp uid");
                }
              break;

          case 26: // ExpressLogonPW
              // ExpressLogonPW takes no arguments and, like the user id command, works only for
              // emulation type 1.
              if (soul.getEmuType() == 1) {
                  success = doSendFnKey("exp pw");
              }
              break;

          case 27: // InsertLDAPvariable
              if ((cmdParams != null) && (cmdParams.length == 2)) {
                  success = doInsertLDAPvar(cmdParams[0], cmdParams[1]);
              }
              break;

          case 28: // GetCursorRow
              // The three cursor commands ignore any arguments and go through the variables file.
              success = doSaveCursorRow();
              break;

          case 29: // GetCursorColumn
              success = doSaveCursorCol();
              break;

          case 30: // RestoreCursorPos
              success = doRestoreCursorPos();
              break;

          case 31: // Ontimeout
              // Ontimeout runs its embedded command only when one of the three timeout flags is
              // set, then clears all three; without a timeout it succeeds without acting. The
              // embedded command follows the keyword after a space, as in "Ontimeout Goto retry",
              // which parseSimple turns into "Goto retry".
              if (cmdParams != null && cmdParams.length == 1) {
                  success = true;
                  if (bWaitTimedOut == true || bWaitFKTimedOut == true || bWaitHQTimedOut == true) {
                      success = execMcrCmd(cmdParams[0]);
                      bWaitTimedOut = false;
                      bWaitFKTimedOut = false;
                      bWaitHQTimedOut = false;
                  }
              }
              break;

            default:
                break;
            }
        }

        return success;
    }

    // KybDst interface methods
    public boolean sendFunction(int code) {
        // Receives each function key while this instance is the keyboard destination. During
        // recording a pending typed batch is flushed first, so the recorded order matches the
        // typing order, and the key is appended as SendKey(token). If WaitForKeys waits for this
        // key, its timeout flag is cleared and the waiter woken. The key is then logged and
        // forwarded to the saved destination while this object's lock is held.
        synchronized (this) {
            if (macroState == 2) {
                if (byRecType == 2
                        || byRecType == 3)
                    recordKeys();
                recordFnKey(code);
            }

            // unblock command after got fn key
            if (code == wfkFnt) {
                synchronized (lockWFK) {
                    bWaitFKTimedOut = false;
                    lockWFK.notifyAll();
                }
            }

            Log.ds_log.m_log("hob.macro", 500, "Macro '"
                    + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                    + "Send Function Key ("
                    + HobAction.fromId(code).shortName + ")", null, null);
            return dest.sendFunction(code);
        }
    }

    public boolean sendChar(char ch) {
        // Receives each typed character. While recording, bit 0x1000 of the attribute at the caret
        // decides whether the character joins a password batch (3) or a plain batch (2); a switch
        // of kind flushes the old batch first. The log shows '*' for password-batch characters
        // during recording. The character is then forwarded to the saved destination.
        synchronized (this) {
            if (macroState == 2) {
                int attr = 0;
                PS ps = soul.getComm().getPS();
                synchronized (ps) {
                    attr = ps.getAttr(ps.getCaret());
                }
                if ((attr & 0x1000) != 0) {
                    if (byRecType != 3)
                        recordKeys();
                    byRecType = 3;
                }
                else {
                    if (byRecType != 2)
                        recordKeys();
                    byRecType = 2;
                }
                if (recKeys == null)
                    recKeys = new StringBuffer();
                recKeys.append(ch);
            }
            Log.ds_log.m_log("hob.macro", 500, "Macro '"
                    + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                     + "Send Character (" + (macroState == 2 && byRecType == 3 ? '*' : ch) + ")", null, null);
            return dest.sendChar(ch);
        }
    }

    // UI interface methods
    public synchronized boolean record(Scheme scheme)
    {
        // Starts recording into the given scheme, only from state 0 or 5; the current destination
        // is saved and this instance installed, so every key passes through sendChar and
        // sendFunction. In any other state the call returns false and changes nothing.
        try {
            if (macroState == 0 || macroState == 5) {
                dest = soul.getKeyboard().getDest();
                schMacro = (SchMacro)scheme;
                setMacroState((byte) 2);
                soul.getKeyboard().setDest(this);
            }
            else
                return false;
        }
        catch (RuntimeException e) {
        }
        return true;
    }

    /**
     * Starts playback from state 0 or 5 and returns at once; action becomes the new state, and run
     * treats 8 as single-step and 3 as paused. A new minimum-priority worker thread is created for
     * each call and the old reference dropped. Returns false without starting when recording or
     * playback is already active.
     */
    public synchronized boolean play(Scheme scheme, byte action) throws Exception {
        if (macroState != 0 && macroState != 5)
            return false;
        try {
            dest = soul.getKeyboard().getDest();
            schMacro = (SchMacro)scheme;
            setMacroState(action);
            bo_stopped = false;
            if (tMacro != null)
                tMacro = null; // we always create a new thread
            tMacro = new Thread(this, "Macro-1");
            tMacro.setPriority(Thread.MIN_PRIORITY);
            tMacro.start();
        }
        catch (RuntimeException e) {
        }
        return true;
    }

    /**
     * Toggles pause: playing (1) becomes paused (3), recording (2) becomes paused recording (4)
     * with the keyboard handed back, and each paused state resumes to its running state. Resuming
     * passes through state 7, so paneSess.macroUI sees it before the final state. notifyAll wakes
     * a worker parked after a line and also one inside a plain timed Wait, which then ends early.
     * Other states return false.
     */
    public synchronized boolean pause()
    {
        try {
            switch (macroState) {
            case 1:
                setMacroState((byte) 3);
                break;

            case 2:
                soul.getKeyboard().setDest(dest);
                setMacroState((byte) 4);
                break;

            case 3:
                notifyAll();
                setMacroState((byte) 7);
                setMacroState((byte) 1);
                break;

            case 4:
                soul.getKeyboard().setDest(this);
                setMacroState((byte) 7);
                setMacroState((byte) 2);
                break;

            case 8:
                notifyAll();
                setMacroState((byte) 7);
                setMacroState((byte) 8);
                break;

            default:
                return false;
            }
        }
        catch (RuntimeException e) {
        }
        return true;
    }

    /**
     * Ends whatever is running: play states interrupt the worker through stopPlay, record states
     * save the macro through stopRecord. The caller stack is cleared and state 0 set here at once,
     * while the worker may still be finishing its current command. Returns false in any other
     * state.
     */
    public synchronized boolean stop()
    {
        switch(macroState) {
        case 1:
        case 3:
        case 8:
            stopPlay();
            break;

        case 2:
        case 4:
            stopRecord();
            recKeys = null;
            break;

        default:
            return false;
        }
        vecOfExecutingMcrs.clear();
        setMacroState((byte) 0);
        return true;
    }

    // Private methods
    private void recordKeys()
    {
        // Turns the pending batch into one command line. Plain keys become SendKey("...") with
        // each quote doubled by convertString, so typing He said "hi" yields SendKey("He said
        // ""hi"""). Password keys are doubled the same way, encrypted with Svc.encrypt and written
        // as SendKeyPassword ("..."), which parseSendKeyPW and execMcrCmd read back. An empty
        // batch adds nothing.
        String cmd;
        if (recKeys != null && recKeys.length() > 0) {
            if (byRecType == 2) {
                schMacro.addCmd("SendKey(\"" + convertString(recKeys.toString(), false) + "\")");
            }
            else if (byRecType == 3) {
                String password = recKeys.toString();
                password = convertString(password, false);
                password = Svc.encrypt(password);
                Object args[] = { "SendKeyPassword", password };
                cmd = "{0} (\"{1}\")";
                cmd = CHM.msgFormat(cmd, args);
                schMacro.addCmd(cmd);
            }
        }
        // The batch is dropped even when it was empty or of no known kind, so the next character
        // starts a fresh one.
        recKeys = null;
    }

    private void recordFnKey(int code)
    {
        // Appends the function key as an unquoted token, which parseSendKey reads back as a
        // function key. For AID keys a WaitHostQuiet line with 500 ms quiet time and a 10000 ms
        // limit follows, the same values run waits with before its first line.
        HobAction ha = HobAction.fromId(code);
        if (ha != null) {
            schMacro.addCmd("SendKey(" + ha.token + ")");
            // if we know this is an AID key, we wait for a host response
            if (HobAction.isAidKey(code)) {
                schMacro.addCmd("WaitHostQuiet(500 Milliseconds,10000 Milliseconds)");
            }
        }
    }

    private void stopRecord()
    {
        // Hands the keyboard back before flushing, so no further key lands in the batch, then
        // appends the last batch, marks the scheme dirty, and saves and commits it through the
        // bundle.
        try {
            soul.getKeyboard().setDest(dest);
            recordKeys();
            schMacro.setDirty(true);
            bundle.saveScheme(schMacro);
            bundle.commit();
        }
        catch (RuntimeException e) {
        }
    }

    private void stopPlay()
    {
        // Asks the worker to stop. If it is blocked in WaitForKeys, the keyboard destination is
        // handed back at once. The interrupt ends waits that throw InterruptedException and is
        // seen by run's loop condition, and bo_stopped makes run report a resulting failure as a
        // stop.
        try {
            Log.ds_log.m_log("hob.macro", 800, "Stop macro '"
                    + schMacro.getName() + "'", null, null);
            if (wfkFnt != -1) {
                soul.getKeyboard().setDest(dest);
                wfkFnt = -1; // not blocked anymore
            }
            if (tMacro != null) {
                tMacro.interrupt();
                tMacro = null;
            }
            bo_stopped = true;
        }
        catch (RuntimeException e) {
        }
    }

    private void setMacroState(byte state)
    {
        // Every state change is pushed to the pane so its controls follow; assigning macroState
        // directly would skip that.
        macroState = state;
        paneSess.macroUI(macroState);
    }

    public byte getMacroState()
    {
        return macroState;
    }

    // commands
    private boolean doSendKey(String keySeq)
    {
        // Quotes doubled in the macro text are collapsed before sending, and the collapsed text is
        // what gets logged.
        keySeq = convertString(keySeq, true);
        Log.ds_log.m_log("hob.macro", 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Send Keys (" + keySeq + ")", null, null);
        return sendKeySequence(keySeq);
    }

    private boolean doSendKeyUserPrompt(String keySeq)
    {
        // Same sending path as doSendKey but with no log entry, so text the user typed into a
        // prompt, possibly a password, stays out of the log.
        return sendKeySequence(convertString(keySeq, true));
    }


    private boolean sendKeySequence(String keySeq) {
        // Each character goes to the keyboard as its own KybInfo with mode 0; the first refused
        // key ends the sequence with false, leaving earlier keys already sent. An empty sequence
        // returns true.
        int j;
        for (j = 0; j < keySeq.length(); j++) {
            if (!soul.getKeyboard().sendKey(new KybInfo(keySeq.charAt(j)), 0))
                return false;
        }
        return true;
    }

    private boolean doSendFnKey(String fnKey)
    {
        // Unknown tokens give -1 and fail after being logged.
        int fnId = HobAction.getIdFromToken(fnKey);
        Log.ds_log.m_log("hob.macro", 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Send Function Key (" + fnKey + ")", null, null);
        if (fnId == -1)
            return false;
        if (!soul.getKeyboard().sendKey(new KybInfo(fnId), 0))
            return false;
        return true;
    }

    private boolean doSendToken(String token)
    {
        // Tokens match case-insensitively, and parseSendKey only lets these five through. The user
        // password is sent via doSendKeyPW without decryption.
        if (token.equalsIgnoreCase("username"))
            return doSendKey(soul.getUserName());
        else if (token.equalsIgnoreCase("userpw"))
            return doSendKeyPW(soul.getUserPwd(), false);
        else if (token.equalsIgnoreCase("sessionname"))
            return doSendKey(soul.getSessTag().name);
        else if (token.equalsIgnoreCase("sysuser"))
            return doSendKey(soul.getSysUserName());
        else if (token.equalsIgnoreCase("syscomp"))
            return doSendKey(soul.getSysCompName());
        else
            return false;
    }

    private boolean doSendKeyPW(String keySeq, boolean bDecrypt)
    {
        // Only values read from the macro are encrypted, so decryption runs only when asked and
        // the text is non-empty. A null value becomes "" through convertString and succeeds with
        // nothing sent.
        if(bDecrypt && keySeq !=null && keySeq.length() > 0)
            keySeq = Svc.decrypt(keySeq);
        keySeq = convertString(keySeq, true);
        Log.ds_log.m_log("hob.macro", 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Send Password (*****)", null, null);
        // For each character the attribute at the current caret is checked: the key goes out with
        // mode 1 when bit 0x1000 is set or the emulation type is 3 to 7; otherwise the method
        // stops with false, after any earlier characters were already sent.
        for (int j = 0; j < keySeq.length(); j++) {
            int attr = 0;
            PS ps = soul.getComm().getPS();
            synchronized (ps) {
                attr = ps.getAttr(ps.getCaret());
            }
            if ((attr & 0x1000) != 0
                    || (soul.getEmuType() == 4)
                    || (soul.getEmuType() == 6)
                    || (soul.getEmuType() == 5)
                    || (soul.getEmuType() == 3)
                    || (soul.getEmuType() == 7)) {
                if (!soul.getKeyboard().sendKey(new KybInfo(keySeq.charAt(j)), 1))
                    return false;
            }
            else
                return false;
        }
        return true;
    }

    /**
     * Executes Wait with the nine fields from parseWait: time, unit, while flag, until flag,
     * condition kind, quoted text, at flag, and 1-based row and column. The status bar text gets a
     * suffix during the wait and is restored on every return path. Any exception, such as a bad
     * number, is logged and makes the command fail.
     */
    private boolean doWait(String[] params) {
        final String LOGCLASS = "hob.macro";
        String str_macro = "";
        try {
            if (paneSess.statusBar != null) {
                str_macro = paneSess.statusBar.m_get_macro();
                paneSess.statusBar.m_set_macro(str_macro + "-\'"
                        + CHM.getResourceString(resTE, "\u08b3") + "\'");
            }

            // The time is converted to milliseconds: "5 Seconds" gives 5000, and zero or negative
            // values become 0.
            int time = Integer.parseInt(params[0]);
            if (time > 0) {
                if (params[1].equalsIgnoreCase("Seconds"))
                    time *= 1000;
            }
            else
                time = 0;

            int pos = -1;
            String text = null;
            boolean bParseRC;
            boolean bWhile = params[2].equalsIgnoreCase("On");
            boolean bUntil = params[3].equalsIgnoreCase("On");
            boolean bAlpha = params[4].equalsIgnoreCase("status(ALPHA-NUM)");

            Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                    + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                    + "Wait (" + time
                    + " milliseconds while=" + params[2] + ", until="
                    + params[3] + ", " + params[4]
                    + ((!params[5].equals("")) ? ("=" + params[5]) : "")
                    + ", at=" + params[6] + ", row=" + params[7] + ", column=" + params[8] + ")",
                    null, null);

            // The condition is built while holding the presentation-space lock, so the row, column
            // and length checks see one consistent screen.
            if (bWhile || bUntil) {
                PS ps = soul.getComm().getPS();
                synchronized (ps) {
                    bParseRC = false;
                    if (params[4].equalsIgnoreCase("text")) {
                        // The text field still carries its quotes; they are removed and doubled
                        // quotes collapsed, and an empty result fails the command.
                        text = params[5].substring(1, params[5].length() - 1);
                        text = convertString(text, true);
                        if (text == null || text.length() == 0) {
                            if (paneSess.statusBar != null)
                                paneSess.statusBar.m_set_macro(str_macro);
                            return false;
                        }
                        // A text condition needs a position only with "at"; a cursor condition
                        // always needs one.
                        if (params[6].equalsIgnoreCase("On"))
                            bParseRC = true;
                    }
                    else if (params[4].equalsIgnoreCase("cursor")) {
                        bParseRC = true;
                    }
                    else if (!params[4].equalsIgnoreCase("status(ALPHA-NUM)")) {
                        if (paneSess.statusBar != null)
                            paneSess.statusBar.m_set_macro(str_macro);
                        // invalid "wait condition"
                        return false;
                    }
                    if (bParseRC) {
                        // Rows and columns are 1-based in the macro, so r1 c1 becomes posOf(0, 0);
                        // a position outside the screen fails.
                        int row = Integer.parseInt(params[7]) - 1;
                        int col = Integer.parseInt(params[8]) - 1;
                        pos = ps.posOf(row, col);
                        if (pos < 0 || pos >= ps.getLength()) {
                            if (paneSess.statusBar != null)
                                paneSess.statusBar.m_set_macro(str_macro);
                            // invalid "wait condition"
                            return false;
                        }
                    }
                }
            }

            // Nothing to wait for, as in Wait(0 Milliseconds), counts as failure.
            if (time == 0 && pos == -1 && text == null && !bAlpha) {
                if (paneSess.statusBar != null)
                    paneSess.statusBar.m_set_macro(str_macro);
                return false;
            }

            // ALPHA-NUM waits for keyboard unlock without a time limit and leaves bWaitTimedOut
            // untouched. Other conditions go to waitCursor, where bUntil selects until versus
            // while, and the elapsed flag it fills becomes bWaitTimedOut for Ontimeout.
            if (bWhile || bUntil) {
                boolean bRet;
                if (bAlpha)
                    bRet = soul.getComm().waitHostKeybUnlock(); // no timeout
                else {
                    boolean[] bTimeElapsed = new boolean[1];
                    bRet = soul.getComm().waitCursor(bUntil, pos, time, text, bTimeElapsed);
                    bWaitTimedOut = bTimeElapsed[0];
                }
                if (paneSess.statusBar != null)
                    paneSess.statusBar.m_set_macro(str_macro);
                return bRet;
            }
            else {
                // Plain timed wait on this object's monitor; time is positive here, because the
                // earlier check rejects a zero time without a condition. The flag is set before
                // waiting, so a completed plain wait counts as a timeout for Ontimeout, and a
                // notifyAll from pause() ends it early without clearing the flag. An interrupt
                // from stopPlay fails the command.
                synchronized (this) {
                    try {
                        // plain timed wait
                        bWaitTimedOut = true;
                        wait(time);
                    }
                    catch (InterruptedException e) {
                        if (paneSess.statusBar != null)
                            paneSess.statusBar.m_set_macro(str_macro);
                        return false;
                    }
                }
            }

        }
        catch (Exception ds_exp) {
            String str_msg = ds_exp.getMessage();
            Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                    + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                    + "Wait () - Error ("
                    + ((str_msg == null) ? "unknown" : str_msg) + ")", null, null);
            if (paneSess.statusBar != null)
                paneSess.statusBar.m_set_macro(str_macro);
            return false;
        }
        if (paneSess.statusBar != null)
            paneSess.statusBar.m_set_macro(str_macro);
        return true;
    }

    /**
     * Runs WaitHostQuiet with fields quiet time, unit, maximum time and unit. Both times are
     * converted to milliseconds after the raw values are logged, so WaitHostQuiet(2 Seconds, 60
     * Seconds) waits for 2000 ms of quiet within at most 60000 ms. The elapsed flag from the
     * connection feeds Ontimeout; a bad number fails the command.
     */
    private boolean doHostQuiet(String[] params) {
        final String LOGCLASS = "hob.macro";
        try {
            int quietTime = Integer.parseInt(params[0]);
            int maxTime = Integer.parseInt(params[2]);
            Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                    + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                    + "WaitHostQuiet (" + params[0]
                    + (params[1].equalsIgnoreCase("Milliseconds") ? " milliseconds" : " seconds")
                    + " until maximum wait time=" + params[2]
                    + (params[3].equalsIgnoreCase("Milliseconds") ? " milliseconds)" : " seconds)"), null,
                    null);

            if (params[1].equalsIgnoreCase("Seconds"))
                quietTime *= 1000;
            if (params[3].equalsIgnoreCase("Seconds"))
                maxTime *= 1000;
            boolean[] bTimeElapsed = new boolean[1];
            boolean bRet = soul.getComm().waitHostQuiet(quietTime, maxTime, bTimeElapsed);
            bWaitHQTimedOut = bTimeElapsed[0];
            return bRet;
        }
        catch (NumberFormatException nfe) {
            Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                    + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                    + "WaitHostQuiet () - Error", null, null);
            return false;
        }
    }

    /**
     * Runs SendList or ReceiveList with three quoted fields: local file, host file and transfer
     * scheme name. A field without surrounding double quotes fails the command. The scheme is
     * looked up by case-insensitive name, and when none matches null is passed to onStartFT. The
     * worker then blocks in waitFT, and return codes 0, 3 and 4 count as success.
     */
    private boolean doFileTransfer(boolean bSend, String[] params) {
        final String LOGCLASS = "hob.macro";
        Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + (bSend ? "Send" : "Receive") + "List (" + params[0] + ", "
                + params[1] + ", " + params[2] + ")", null, null);
        if (!(params[0].length() != 0) || params[0].charAt(0) != '"'
                || !(params[0].endsWith("\"")) || !(params[1].length() != 0)
                || params[1].charAt(0) != '"' || !(params[1].endsWith("\""))
                || !(params[2].length() != 0) || params[2].charAt(0) != '"'
                || !(params[2].endsWith("\"")))
            return false;
        String pcFile = params[0].substring(1, params[0].length() - 1);
        String hostFile = params[1].substring(1, params[1].length() - 1);
        String schemeName = params[2].substring(1, params[2].length() - 1);
        SchFT schFT = null;
        SchemeTag[] sTags = bundle.getSchemes(228611, 2, 256, false);
        for (int i = 0; i < sTags.length; i++) {
            if (schemeName.equalsIgnoreCase(sTags[i].name)) {
                schFT = (SchFT)bundle.getSchemeAsIs(
                        228611, sTags[i].schemeID,
                        sTags[i].member);
                break;
            }
        }
        // If onStartFT refuses the transfer, the command fails before any waiting.
        if (!soul.getComm().onStartFT(AHM.getNearestFrame(getFrame()), bSend, pcFile, hostFile, schFT))
            return false;
        int ftRetc = soul.getComm().waitFT();
        return (ftRetc == 0 || ftRetc == 3 || ftRetc == 4);
    }


    /**
     * Finds the first label line whose name matches case-insensitively and returns its index, or
     * -1. Only the current macro is searched, so a Goto cannot reach a label in a caller or a
     * called macro.
     */
    private int doGoto(String label) {
        for (int i = 0; i < schMacro.getNumCmds(); i++) {
            String cmd = schMacro.getCmd(i).trim();
            int cmdType = getCmdType(cmd);
            if (cmdType == 17) {
                String[] cmdParams = getCmdArgs(cmdType, cmd);
                if ((cmdParams != null) && (cmdParams.length == 1)
                        && (label.equalsIgnoreCase(cmdParams[0]))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Runs WaitForKeys with fields time, unit and function key token. The instance becomes the
     * keyboard destination so sendFunction can spot the key, then waits on lockWFK for the given
     * milliseconds, or without limit when the time is 0, as Object.wait(0) does. The awaited key
     * still reaches the session because sendFunction forwards it. An unknown token skips the wait
     * and succeeds.
     */
    private boolean doWaitForKeys(String[] params) {
        final String LOGCLASS = "hob.macro";
        int time = 0;
        try {
            // "30 Seconds" becomes 30000; zero or negative becomes 0, which means no time limit
            // below.
            time = Integer.parseInt(params[0]);
            if (time > 0) {
                if (params[1].equalsIgnoreCase("Seconds"))
                    time *= 1000;
            }
            else
                time = 0;
        }
        catch (Exception e) {
            return false;
        }
        boolean bRet = true;
        String fntTkn = params[2];
        wfkFnt = HobAction.getIdFromToken(fntTkn);

        Log.ds_log.m_log(LOGCLASS, 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Wait for Function Key (key=" + fntTkn + ", time=" + time + ")",
                null, null);

        String str_macro = "";
        if (paneSess.statusBar != null) {
            str_macro = paneSess.statusBar.m_get_macro();
            paneSess.statusBar.m_set_macro(str_macro + "-\'"
                    + CHM.getResourceString(resTE, "\u08b5") + "\'");
        }
        if (wfkFnt != -1) {
            soul.getKeyboard().setDest(this);
            synchronized (lockWFK) {
                try {
                    // The flag starts as timed out and only sendFunction clears it when the key
                    // arrives, so a wait that runs out leaves it set for Ontimeout. An interrupt
                    // from stopPlay fails the command.
                    bWaitFKTimedOut = true;
                    lockWFK.wait(time);
                }
                catch (InterruptedException e) {
                    bRet = false;
                } // interrupted
            }
            // The destination is restored whichever way the wait ended.
            soul.getKeyboard().setDest(dest);
        }
        if (paneSess.statusBar != null)
            paneSess.statusBar.m_set_macro(str_macro);
        wfkFnt = -1;
        return bRet;
    }

    /**
     * Moves the caret: one field is an absolute screen position used as is, two fields are a
     * 1-based row and column, so r3 c10 becomes posOf(2, 9). Positions at or past the screen
     * length fail, and any parse error fails the command.
     */
    private boolean doPosCursor(String[] params) {
        try {
            boolean bRet = true;
            PS ps = soul.getComm().getPS();
            synchronized (ps) {
                if (params.length == 1) {
                    int pos = Integer.parseInt(params[0]);
                    Log.ds_log.m_log("hob.macro", 500,
                            "Macro '" + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                                    + "Set Cursor (position=" + pos + ")", null, null);
                    if (pos < ps.getLength())
                        soul.getComm().setCaret(pos, false);
                    else
                        bRet = false;
                }
                else if (params.length == 2) {
                    int row = Integer.parseInt(params[0]) - 1;
                    int col = Integer.parseInt(params[1]) - 1;
                    Log.ds_log.m_log("hob.macro", 500,
                            "Macro '" + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                                    + "Set Cursor (row=" + row + ", column=" + col + ")", null, null);
                    int pos = ps.posOf(row, col);
                    if (pos < ps.getLength())
                        soul.getComm().setCaret(pos, false);
                    else
                        bRet = false;
                }
                else
                    bRet = false;
            }
            return bRet;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies a window action to the session frame. Maximize and Minimize remember the current
     * bounds for a later Restore. Show clears the iconified bit, then briefly sets always-on-top
     * around toFront and requestFocus to raise the window. CngName strips the title's quotes,
     * collapses doubled quotes and locks the title only when it is non-empty; an empty title
     * passes null. The pane's buttons are refreshed afterwards in every case.
     */
    private boolean doWindow(String[] params)
    {
        boolean bRet = true;
        Frame ds_frm = (Frame)getFrame();
        if (!params[0].equals("CngName")) {
            Log.ds_log.m_log("hob.macro", 500, "Macro '"
                    + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                     + "Set Window State (" + params[0] + ")", null, null);
        }
        if (params[0].equals("Hide")) {
            ds_frm.setVisible(false);
        }
        else if (params[0].equals("Show")) {
            ds_frm.setVisible(true);
            int im_state = C_jvmsupport.get_tools().m_get_extended_state(ds_frm);
            im_state &= ~Frame.ICONIFIED;
            C_jvmsupport.get_tools().m_set_extended_state(ds_frm, im_state, null);
            // bring the session window to the front
            C_jvmsupport.get_tools().m_set_always_on_top(ds_frm, true);
            ds_frm.toFront();
            ds_frm.requestFocus();
            C_jvmsupport.get_tools().m_set_always_on_top(ds_frm, false);
        }
        else if (params[0].equals("Maximize")) {
            lastSessFsize = ds_frm.getBounds();
            C_jvmsupport.get_tools().m_set_extended_state(ds_frm, Frame.MAXIMIZED_BOTH, null);
        }
        else if (params[0].equals("Minimize")) {
            lastSessFsize = ds_frm.getBounds();
            C_jvmsupport.get_tools().m_set_extended_state(ds_frm, Frame.ICONIFIED, null);
        }
        else if (params[0].equals("Restore")) {
            C_jvmsupport.get_tools().m_set_extended_state(ds_frm, Frame.NORMAL, lastSessFsize);
        }
        else if (params[0].equals("CngName")) {
            if (params.length != 2) {
                bRet = false;
            }
            else {
                params[1] = params[1].substring(1, params[1].length() - 1);
                params[1] = convertString(params[1], true);
                Log.ds_log.m_log("hob.macro", 500,
                        "Macro '" + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Set Window Title ('" + params[1] + "')", null, null);
                paneSess.setWinTtlLock(false); // unlock
                if (paneSess.setWindowTitle(params[1].length() > 0 ? params[1] : null))
                    paneSess.setWinTtlLock(params[1].length() > 0); // lock if needed
            }
        }
        else
            bRet = false;
        paneSess.lPanel.enableBtns(); // refresh buttons
        return bRet;
    }

    private Component getFrame()
    {
        // Dialog parent: the session frame when there is one, else the pane itself.
        if (paneSess.getFrame() != null)
            return paneSess.getFrame();
        else
            return paneSess;
    }

    private boolean doMacro(String param) {
        Log.ds_log.m_log("hob.macro", 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Play macro ('" + param + "')", null, null);

        if (param.length() <= 0)
            return false;
        SchemeTag[] sTags = bundle.getSchemes(228619, 2, 0, false);
        if (sTags.length == 0)
            return false;
        Scheme sch = null;
        for (int i = 0; i < sTags.length; i++) {
            if (param.equals(sTags[i].name)) {
                sch = bundle.getScheme(
                        228619,
                        sTags[i].schemeID, sTags[i].member, null);
                break;
            }
        }
        if (sch == null)
            return false;
        Object[] mcrInfo = { schMacro, Integer.valueOf(nPos),
                Integer.valueOf(nRetPos) };
        vecOfExecutingMcrs.addElement(mcrInfo);
        // jump to the main paragraph of the new executing macro
        schMacro = (SchMacro)sch;
        nPos = -1;
        nRetPos = -1;
        return true;
    }

    /**
     * The prompt text is the last field, quotes still on. With only that field a message box
     * appears and the command succeeds. With "editfield" an input dialog opens, masked when a
     * third field "password" is present; accepted input is typed as keys, and cancelling still
     * succeeds. Exceptions from the dialog fail the command.
     */
    private boolean doPromptUser(String[] params)
    {
        boolean bRet = true;

        int index = params.length - 1;
        params[index] = params[index].substring(1, params[index].length() - 1);
        params[index] = convertString(params[index], true);

        if (params.length == 1) {
            Log.ds_log.m_log("hob.macro", 500,
                "Macro '" + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Prompt User (message=\"" + params[index] + "\")", null, null);
            MessageDialog.messageBox(AHM.getNearestFrame(getFrame()),
                        params[index],
                        33619969);
        }
        else {
            try {
                Log.ds_log.m_log("hob.macro", 500,
                    "Macro '" + schMacro.getName() + "' - "
                    + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                    + "Prompt User  (message=\"" + params[index] + "\", type='input field')", null, null);
                DlgPromptUser dlg = new DlgPromptUser(AHM.getNearestFrame(getFrame()),
                                                params[index], params.length > 2);
                dlg.setVisible(true);
                boolean bAcc = dlg.getAccepted();
                if ( bAcc ) {
                    String strl_input = dlg.getUserText();
                    Log.ds_log.m_log("hob.macro", 500,
                        "Macro '" + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Prompt User Input (\"" + (params.length > 2 ? "*****" : strl_input) + "\")", null, null);
                    bRet = doSendKeyUserPrompt(strl_input);
                 }
            }
            catch (Exception e) {
                System.out.println(e);
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Types the value of a named variable from the variables file. If the name is not stored, a
     * dialog asks for a value and the answer is saved; cancelling fails. An error reading the file
     * fails the command.
     */
    private boolean doPutVar(String varName) {
        File f = Svc.loadVarFile();
        Properties p = new Properties();
        if(f!=null && f.exists()) {
            try {
            FileInputStream fis = new FileInputStream(f);
            p.load(fis);
            CHM.removeHash(p);
            fis.close();
                }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        String varVal = p.getProperty(varName);
        if (varVal == null) {
            // var not found, let's ask user for value
            DlgPutVar dlg = new DlgPutVar(AHM.getNearestFrame(getFrame()), varName);
            dlg.setVisible(true);
            varVal = dlg.getVal();
            if (varVal == null) {
                // user canceled
                return false;
            }
            // save new value on variables file
            p.put(varName, varVal);
            Svc.saveVarFile(p);
        }

        // Duplicate all appearances of "/" character in the variable value string
        StringBuilder sb = new StringBuilder();
        // Example: a/b becomes a//b, and the log line below shows the doubled form.
        for (int i = 0; i < varVal.length(); i++) {
          sb.append(varVal.charAt(i));
          if (varVal.charAt(i) == '/') { sb.append('/'); }
        }
        varVal = sb.toString();

        // send keys
        Log.ds_log.m_log("hob.macro", 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Get Variable (name=" + varName + ", value=\"" + varVal + "\", file=\""
                 + (f != null ? f.getPath() : "") + "\")", null, null);
        return soul.sendKeys(varVal);
    }

    /**
     * Copies a slice of the screen text into a variable. The 1-based start becomes an index
     * clamped to 0, and the length is cut at the screen end, so start 1915 with length 10 on a
     * 1920-character screen takes 6 characters. Only text panes are handled, and a start past the
     * end fails. The value is written only when the variables file already exists, and the command
     * succeeds either way.
     */
    private boolean doSetVar(String[] params) {
        int start = 0, length = 0;
        String varName = params[2];
        try {
            start = Integer.parseInt(params[0]) - 1;
            if (start < 0)
                start = 0;
            length = Integer.parseInt(params[1]);
        }
        catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return false;
        }

        PaneTE paneTE = paneSess.getPaneTE();
        if (paneTE instanceof PaneTxt) {
            char[] chars = ((PaneTxt)paneTE).ps.getChars();
            if (start < chars.length) {
                if ((start + length) > chars.length)
                    length = (chars.length - start);
                // get variable value
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < (start + length); i++)
                    sb.append(chars[i]);

                // save on variables file
                File f = Svc.loadVarFile();
                Properties p = new Properties();
                if (f != null && f.exists()) {
                    Log.ds_log.m_log("hob.macro", 500, "Macro '"
                            + schMacro.getName() + "' - "
                            + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                            + "Set Variable (name=" + varName + ", position=" + start
                            + ", length=" + length + ", value=\"" + sb.toString() + "\", file=\""
                            + f.getPath() + "\")", null, null);
                    try {
                        FileInputStream fis = new FileInputStream(f);
                        p.load(fis);
                        fis.close();
                        CHM.removeHash(p);
                        p.put(varName, sb.toString());
                        Svc.saveVarFile(p);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return false;
                        }
                    }
                return true;
            }
        }
        return false;
    }

    /**
     * Save current cursor column to variables file.
     *
     * @return true if current column was successfully saved in variables file
     */
    private boolean doSaveCursorCol() {
        // The caret's column is stored under ECLPS.cursor_col, and only when the variables file
        // exists; doRestoreCursorPos reads it back in the same units.
        PaneTE paneTE = paneSess.getPaneTE();
        if (paneTE instanceof PaneTxt) {
            int iml_col = ((PaneTxt)paneTE).ps.colOf(((PaneTxt)paneTE).ps.getCaret());
            StringBuilder sb = new StringBuilder();
            sb.append(iml_col);
            File f = Svc.loadVarFile();
            Properties p = new Properties();
            if (f != null && f.exists()) {
                Log.ds_log.m_log("hob.macro", 500, "Macro '"
                        + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Save Cursor Column (name=\"ECLPS.cursor_col\", "
                        + "value=\"" + sb.toString() + "\", file=\""
                        + f.getPath() + "\")", null, null);
                try {
                    FileInputStream fis = new FileInputStream(f);
                    p.load(fis);
                    fis.close();
                    CHM.removeHash(p);
                    p.put("ECLPS.cursor_col", sb.toString());
                    Svc.saveVarFile(p);
                    return true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Save current cursor row to variables file.
     *
     * @return true if current row was successfully saved in variables file
     */
    private boolean doSaveCursorRow() {
        // The caret's row is stored under ECLPS.cursor_row, and only when the variables file
        // exists; doRestoreCursorPos reads it back in the same units.
        PaneTE paneTE = paneSess.getPaneTE();
        if (paneTE instanceof PaneTxt) {
            int iml_row = ((PaneTxt)paneTE).ps.rowOf(((PaneTxt)paneTE).ps.getCaret());
            StringBuilder sb = new StringBuilder();
            sb.append(iml_row);
            File f = Svc.loadVarFile();
            Properties p = new Properties();
            if (f != null && f.exists()) {
                Log.ds_log.m_log("hob.macro", 500, "Macro '"
                        + schMacro.getName() + "' - "
                        + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                        + "Save Cursor Row (name=\"ECLPS.cursor_row\", "
                        + "value=\"" + sb.toString() + "\", file=\""
                        + f.getPath() + "\")", null, null);
                try {
                    FileInputStream fis = new FileInputStream(f);
                    p.load(fis);
                    fis.close();
                    CHM.removeHash(p);
                    p.put("ECLPS.cursor_row", sb.toString());
                    Svc.saveVarFile(p);
                    return true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Restore current cursor position from variables file
     *
     * @return true if current cursor position was successfully restored from variables file
     */
    private boolean doRestoreCursorPos() {

        // Reads the saved row and column from the variables file; a missing entry or a missing
        // file counts as 0, and the pair goes to setCaret unchanged, so it round-trips the values
        // written by the save commands. A read error fails the command.
        File f = Svc.loadVarFile();
        Properties p = new Properties();
        if (f != null && f.exists()) {
            try {
            FileInputStream fis = new FileInputStream(f);
            p.load(fis);
            CHM.removeHash(p);
            fis.close();
                }
            catch (Exception ds_exp) {
                ds_exp.printStackTrace();
                return false;
            }
        }

        String varValRow = p.getProperty("ECLPS.cursor_row");
        String varValCol = p.getProperty("ECLPS.cursor_col");
        Log.ds_log.m_log("hob.macro", 500, "Macro '"
                + schMacro.getName() + "' - "
                + (!str_subroutine.equals("") ? ":" + str_subroutine + ":" : "")
                + "Restore Cursor Position (ECLPS.cursor_row=" + varValRow + ", "
                + "ECLPS.cursor_col=" + varValCol + ", file=\""
                 + (f != null ? f.getPath() : "") + "\")", null, null);

        int iml_row = 0;
        int iml_col = 0;
        if (varValRow != null)
            iml_row = Integer.parseInt(varValRow);
        if (varValCol != null)
            iml_col = Integer.parseInt(varValCol);

        // move cursor now
        paneSess.currentPane.soul.getComm().setCaret(
            iml_row, iml_col, false);

        return true;
    }

    /**
     * Send the content of an LDAP attribute as keys.
     *
     * @param str_ldap_attr_name The name of the LDAP attribute.
     * @param str_ldap_filter_name The filter name (not used).
     *
     * @return true if the keys were successfully sent, otherwise false.
     */
    private boolean doInsertLDAPvar(String str_ldap_attr_name,
                                    String str_ldap_filter_name)
    {
        // Looks up one LDAP attribute and types its content. The first returned vector must hold a
        // multiple of three elements, at least three, and element 2 is taken as the content bytes,
        // decoded with the platform default charset and typed without quote conversion. Any
        // exception fails the command.
        try {
            String[] strr_ldap_attrname = new String[] { str_ldap_attr_name };
            int[] imr_ldap_attrowner = new int[] { 0 };
            Vector[] vec_ldapattr
                 = paneSess.lPanel.hlSet.getfiles(paneSess.lPanel.smMID,
                                       strr_ldap_attrname, imr_ldap_attrowner);
            if ((vec_ldapattr == null) || (vec_ldapattr.length < 1))
                return false;

            // take the data buffer of the first LDAP attribute
            Vector vec_ldap_file = vec_ldapattr[ 0 ];
            if ((vec_ldap_file.size( ) < 3) || (vec_ldap_file.size( ) % 3 != 0))
                return false;

            if (vec_ldap_file.elementAt(2) == null)
                return false;
            String str_ldapattr_content = new String(  // use default encoding
                                            (byte[])vec_ldap_file.elementAt(2));
            return sendKeySequence(str_ldapattr_content);
        } // try
        catch (Exception ds_e) {
            return false;
        }
    }

    /** ***********************************************************************
     * Converts the text of a command value.
     * Needed to handle strings that include quotes.
     * When saving to a macro the 'single'/"double" quotes declared in the text
     * are doubled. When loading these doubled quotes are condensed.
     *
     *    eg. "So Radio said ""Check ''MATH'' grades"""
     *
     * @param    cmdValTxt   A string of command arguments.
     * @param    load        States the routine is being activated
     *                       while loading or saving the macro
     ************************************************************************ */
    public static String convertString(String cmdValTxt, boolean load)
    {
      // Save mode doubles every ' and "; load mode collapses each pair of equal quotes to one.
      // Trace for load of a""b: index 1 sees a second quote next, skips to index 2 and appends one
      // quote, giving a"b. Reading past the end at the last character throws
      // IndexOutOfBoundsException, which is caught, so that character is still appended. Null
      // input returns "".
      int cnt = 0;
      StringBuilder tmp = new StringBuilder();

      if (cmdValTxt != null) {
        if (load) {
          for (; cnt < cmdValTxt.length() ; cnt++) {
            try {
              if (cmdValTxt.charAt((cnt+1)) == '"'  && cmdValTxt.charAt(cnt) == '"') {
                ++ cnt;
              } else if (cmdValTxt.charAt((cnt+1)) == '\''  && cmdValTxt.charAt(cnt) == '\'') {
                ++ cnt;
              }
            }
            catch (IndexOutOfBoundsException e) { }
            tmp.append(cmdValTxt.charAt((cnt)));
          }
        } else {
          for (; cnt < cmdValTxt.length() ; cnt++) {
            if (cmdValTxt.charAt(cnt) == '"') {
              tmp.append('"');
            } else if (cmdValTxt.charAt(cnt) == '\'') {
              tmp.append('\'');
            }
            tmp.append(cmdValTxt.charAt(cnt));
          }
        }
      }
      return tmp.toString();
    }

    /** ***********************************************************************
     * Returns the type of a <code>String</code> containing macro information
     * which enables the routine to determine the occurrence (and place) of an
     * appropriate command/keyword in the string, and if valid returns the
     * command type.
     *
     * @param    cmdViewTxt    The <code>String</code> containing the command entry
     *                         (text).
     * @return                 An <code>int</code> equating to a pre-defined
     *                         command type.
     ************************************************************************ */
    public static int getCmdType(String cmdViewTxt)
    {
      // Classifies a line by scanning cmdsInfo in order. For most keywords the match must be
      // followed by end of text, a space or '('; "WaitHostQuiet(...)" therefore skips the "Wait"
      // row and matches its own. The keyword-only types listed below accept any continuation, so
      // "Alarmxyz" is type 12. Text matching no keyword is free text, type 1; null is -1.
      int cmdType     = 0;
      int cmdLen      = 0;
      int cnt;

      if (cmdViewTxt == null)
        return -1;

      cmdViewTxt = cmdViewTxt.trim();
      for (cnt = 0 ; cnt < 30 ; cnt++){
        cmdLen = ((String)cmdsInfo[cnt][0]).length();
        if (cmdViewTxt.regionMatches(true, 0, ((String)cmdsInfo[cnt][0]), 0, cmdLen)) {
          cmdType = ((Integer)cmdsInfo[cnt][1]).intValue();
          if (cmdType == 12 ||
              cmdType == 20 ||
              cmdType == 26 ||
              cmdType == 21 ||
              cmdType == 31 ||
              cmdType == 17 ||
              cmdType == 29 ||
              cmdType == 28 ||
              cmdType == 30)
          {
              // keyword alone identifies these commands
          }
          else if (cmdViewTxt.length() > cmdLen &&
              !(cmdViewTxt.charAt(cmdLen) == ' ' || cmdViewTxt.charAt(cmdLen) == '('))
          {
            continue;
          }
          return cmdType;
        }
      }

      return 1;
    }

    /** ***********************************************************************
     * Returns an array containing the command argument(s) for the given
     * command type.
     *
     * @param    cmdType     a specified command chosen
     * @param    cmd         The string containing the command entry (text).
     * @return               An array containing the command arguments, or
     *                       <code>null</code>.
     ************************************************************************ */
    public static String[] getCmdArgs(int cmdType, String cmd)
    {
      // Each parser returns null for malformed arguments; -1, 11 and other unknown types also give
      // null.
      cmd = cmd.trim();
      switch (cmdType) {
      case 1:  return parseSimple("", cmd);
      case 2:  return parseSendKey(cmd);
      case 3:  return parseSendKeyPW(cmd);
      case 4:  return parsePromptU(cmd);
      case 5:  return parseWait(cmd);
      case 6:  return parseHostQuiet(cmd);
      case 7:  return parseWFK(cmd);
      case 8:  return parsePosCur(cmd);
      case 9:  return parseWindow(cmd);
      case 10: return parseMacro(cmd);
      case 12: return parseSimple("Alarm", cmd);
      case 13: return parseRun(cmd);
      case 14: return parseUrl(cmd);
      case 15: return parseFileTransfer("SendList", cmd);
      case 16: return parseFileTransfer("ReceiveList", cmd);
      case 17: return parseSimple(":", cmd);
      case 18: return parseSimple("Goto", cmd);
      case 19: return parseSimple("Gosub", cmd);
      case 20: return parseSimple("return", cmd);
      case 21: return parseSimple("//", cmd);
      case 22: return parseSimple("Applet", cmd);
      case 23: return parseSimple("PutVar", cmd);
      case 24: return parseSetVar(cmd);
      case 25: return parseExpLgnUserID(cmd);
      case 26: return parseSimple("ExpressLogonPW", cmd);
      case 27: return parseLDAPVar(cmd);
      case 28: return parseSimple("GetCursorRow", cmd);
      case 29: return parseSimple("GetCursorColumn", cmd);
      case 30: return parseSimple("RestoreCursorPos", cmd);
      case 31: return parseSimple("Ontimeout", cmd);
      default: return null;
      }
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> object with arguments relating to the
     * <code>SendKey</code> command. <p>
     *
     * Note : The argument is a function key, keys between double or single
     * quotes, or a token between # characters.
     *
     * @param    cmd           The command String.
     * @return String            Send Key args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseSendKey(String cmd)
    {
        // Accepts three shapes and returns the argument with its delimiters: a function key token
        // with none of ", ' or # at either end, text between matching quotes, or one of five token
        // names between # signs. Half-delimited input such as "abc without a closing quote is
        // rejected.
        String tmp = extractArgs("SendKey", cmd);
        String[] result;

        if ((tmp == null) || (tmp.length()==0))
            return null;

        if (((tmp.charAt(0) != '\"' && !tmp.endsWith("\""))
             && ((tmp.charAt(0) != '\'' && !tmp.endsWith("'")))
             && ((tmp.charAt(0) != '#' && !tmp.endsWith("#")))) ) {
            // function key
        }
        else if (tmp.charAt(0) == '\"' && tmp.endsWith("\"")) {
            // keys between ""
        }
        else if (tmp.charAt(0) == '\'' && tmp.endsWith("'")) {
            // keys between ''
        }
        else if (tmp.charAt(0) == '#' && tmp.endsWith("#")) {
            // token between ##
            String tkn = tmp.substring(1, tmp.length()-1);
            if (tkn.equalsIgnoreCase("username")
                  || tkn.equalsIgnoreCase("userpw")
                    || tkn.equalsIgnoreCase("sessionname")
                      || tkn.equalsIgnoreCase("sysuser")
                        || tkn.equalsIgnoreCase("syscomp"))
            {
                // valid token
            }
            else
                return null;
        }
        else
            return null;

        result = new String[1];
        result[0] = tmp;
        return result;
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> class object containing arguments
     * relating to the Shell command. The command argument includes
     * the path to the external program and its parameters.<p>
     *
     * Arguments/command format :- Shell("command" [, minimized])
     *
     * @param cmd                  The command String.
     * @return String[]            Run Parameter <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseRun(String cmd)
    {
        // Requires a leading double quote; the last double quote closes the command, so inner
        // quotes stay in it. An optional ", minimized" in any case adds a second field in lower
        // case: Shell("prog -x", Minimized) gives {prog -x, minimized}. Anything else after the
        // closing quote is rejected.
        String cmdName = "Shell";
        String tmp = extractArgs(cmdName, cmd);
        String[] result;

        if ((tmp == null) || (tmp.length()==0))
            return null;

        // Double quotes are required
        if (tmp.charAt(0) != '\"')
            return null;

        tmp = tmp.substring(1, tmp.length());
        int index = tmp.lastIndexOf('"');
        if (index == -1)
            return null;

        String lastPart = tmp.substring(index + 1).trim();
        tmp = tmp.substring(0, index);

        if (lastPart.length() > 0 && lastPart.charAt(0) == ',') {
            // 2 parameters (command, minimized)
            lastPart = lastPart.substring(1).trim();
            if (lastPart.equalsIgnoreCase("minimized")) {
                result = new String[2];
                result[0] = tmp;
                result[1] = "minimized";
                return result;
            }
            else
                return null;    // invalid parameter => error!
        }
        else if (lastPart.trim().length() > 0)
            return null;    // should not contain anything else than a "," in the last part!

        result = new String[1];
        result[0] = tmp;
        return result;
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> object with arguments relating to the
     * <code>URL</code> command. <p>
     * Note : This command is in the form :-
     * <code>URL(&quot;url&quot;)</code>
     *
     * @param cmd                  The command String.
     * @return String[]            URL Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseUrl(String cmd)
    {
        // The URL must be quoted and non-empty; it is returned without its quotes.
        String tmp = extractArgs("URL", cmd);
        String[] result;

        if ((tmp == null) || (tmp.length()==0))
            return null;

        if ((tmp.charAt(0) == '\"') && (tmp.endsWith("\""))) {
            tmp = tmp.substring(1, tmp.length()-1);
            if (tmp.length() == 0) return null;

            result = new String[1];
            result[0] = tmp;
            return result;
        }
        else
            return null;
    }

    /** ***********************************************************************
     * Returns <code>String[]</code> object with parameters relating to the
     * 'WaitHostQuiet' command. <p>
     *
     * Note : This command is in the form :-
     * <code>WaitHostQuiet({min. quiet time} [Milliseconds || Seconds],
     *          {max. waiting time} [Milliseconds || Seconds])</code><p>
     *
     * <ul>
     *   <li>WaitHostQuiet(2000 Milliseconds, 60 Seconds)
     * </ul>
     *
     * @param cmd                  the WaitHostQuiet command.
     * @return String[]            WaitHostQuiet Args <code>String[]</code>.
     ************************************************************************ */
   public static String[] parseHostQuiet(String cmd)
    {
        // Splits on spaces and commas and takes the first four tokens: WaitHostQuiet(2000
        // Milliseconds, 60 Seconds) gives {2000, Milliseconds, 60, Seconds}. Tokens beyond the
        // fourth are ignored; fewer tokens, non-numeric times or other units give null.
        String cmdName = "WaitHostQuiet";
        String tmp = extractArgs(cmdName, cmd);
        if (tmp == null)
            return null;

        // retrieve parameters
        StringTokenizer sTokenizer = new StringTokenizer(tmp, " ,");
        String[] result = new String[4];
        for (int i = 0; i < result.length; i++) {
            if (sTokenizer.hasMoreTokens())
                result[i] = sTokenizer.nextToken();
            else
                return null;// no more parameters
        }

        try {
            Integer.parseInt(result[0]);
            Integer.parseInt(result[2]);
        }
        catch (NumberFormatException nfe) {
            return null;
        }

        if (!result[1].equalsIgnoreCase("Seconds") && !result[1].equalsIgnoreCase("Milliseconds"))
            return null;

        if (!result[3].equalsIgnoreCase("Seconds") && !result[3].equalsIgnoreCase("Milliseconds"))
            return null;

        return result;
    }

    /** ***********************************************************************
     * Parses a command and builds the argument <code>String[]</code>
     * array for the 'Wait' command.<p>
     *
     * Note: The command argument is in the form :-<p>
     * <code>Wait([{time} Milliseconds || Seconds],
     * [while || until],
     * [status(ALPHA-NUM) || cursor r{row} c{column} || &quot;text&quot; [at r{row} c{column}]])</code>
     *
     * @param    cmd           The command String.
     * @return String[]           Wait Args <code>String[]</code>.
     ************************************************************************ */
     public static String[] parseWait(String cmd)
     {
       // Fills nine fields with defaults for a plain 0 ms wait and overwrites them from the
       // tokens. For Wait(10 Seconds, until "READY" at r2 c5) the result is {10, Seconds, Off, On,
       // text, "READY", On, 2, 5}. The time part may be left out when the arguments start with
       // while or until.
       String[] result = { "0", "Milliseconds", "Off", "Off", "", "", "Off", "0", "0" };
       String[] cmdArgs;
       String tmp      = extractArgs("Wait", cmd);
       boolean bParseRC;

       if ((tmp == null) || (tmp.length() == 0))
         return null;
       cmdArgs = tokenizeWait(tmp);

       if(cmdArgs.length == 0)
         return null;

       int iml_index_args = 0;
       if (!cmdArgs[iml_index_args].trim().equalsIgnoreCase("while") &&
           !cmdArgs[iml_index_args].trim().equalsIgnoreCase("until")) {
         result[0] = cmdArgs[0].trim();
         result[1] = cmdArgs[1].trim();
         iml_index_args = 2;
         // check time parameter validity!
         try {
           Integer.parseInt(result[0]);
         }
         catch (NumberFormatException nfe) {
           return null;
         }
         // check time unit parameter validity!
         if (!result[1].equalsIgnoreCase("Seconds")
             && !result[1].equalsIgnoreCase("Milliseconds")) {
           return null;
         }
       }

       try {
         // At most one of while or until is switched on; if the token is neither, both stay Off
         // and the plain timed wait is returned below.
         if (cmdArgs[iml_index_args].trim().equalsIgnoreCase("while")) {
           result[2] = "On";
         }
         else if (cmdArgs[iml_index_args].trim().equalsIgnoreCase("until")) {
           result[3] = "On";
         }
         ++iml_index_args;
         // Until/While keyword IS present
         bParseRC = false;
         if (result[2].equals("On")
             || result[3].equals("On")) {
           if ( cmdArgs[iml_index_args].trim().equalsIgnoreCase("cursor")) {
             result[4] = "cursor";        // status text
             bParseRC = true;
             ++ iml_index_args;
           }
           else if (cmdArgs[iml_index_args].trim().equalsIgnoreCase("status(ALPHA-NUM)")) {
             result[4] = cmdArgs[iml_index_args].trim();
             // Please note that result[5] = "" => nothing to compare
           }
           else {
             // this is the case if "text" => string is expected
             result[4] = "text";
             result[5] = cmdArgs[iml_index_args].trim();
             if (result[5].length() == 0 || result[5].charAt(0) != '\"')
               return null;
             // Tokens are joined back with single spaces until the text holds an even number of
             // double quotes.
             while(isNumOfDblQuotesOdd(result[5]) && iml_index_args < (cmdArgs.length-1))
             {
               ++ iml_index_args;
               result[5] += (" " + cmdArgs[iml_index_args].trim());
             }
             // Text glued to "at", like "READY"at, is split here: the last two characters must be
             // at, and the remainder must end with a quote.
             if (!result[5].endsWith("\"")) { // check for "at" keyword !!!
               String sAT = result[5].substring(result[5].length()-2, result[5].length()); // at
               result[5] = result[5].substring(0, result[5].length()-2);
               if(result[5].endsWith("\"") && sAT.equalsIgnoreCase("at"))
                  { result[6] = "On"; bParseRC = true; }
               else
                 return null;
             }
             // Otherwise, with more than four tokens, the next token is tested for a separate
             // "at".
             if (cmdArgs.length > 4 && !bParseRC) { // array is big enough
               ++ iml_index_args;// to check for "at" keyword !!!
               if (cmdArgs[iml_index_args].trim().equalsIgnoreCase("at"))
                 { result[6] = "On"; bParseRC = true; }
             }
           }
           if (!bParseRC)
             return result;
           ++iml_index_args;
           // Row and column tokens need an r or c prefix in either case and must be positive after
           // it; r0 or c-1 gives null.
           result[7] = cmdArgs[iml_index_args].trim();       // check row parameter validity!
           if( !((result[7].length() > 0 && result[7].charAt(0) == 'r') ||
                 (result[7].length() > 0 && result[7].charAt(0) == 'R')) ) {
             return null;
           }
           result[7] = result[7].substring(1);
           ++iml_index_args;
           result[8] = cmdArgs[iml_index_args].trim();       // check column parameter validity!
           if( !((result[8].length() > 0 && result[8].charAt(0) == 'c') ||
                 (result[8].length() > 0 && result[8].charAt(0) == 'C')) ) {
             return null;
           }
           result[8] = result[8].substring(1);
           try {
             if (Integer.parseInt(result[7]) > 0 && Integer.parseInt(result[8]) > 0) {
               return result;
             }
             else {
               return null;   // invalid row and/or column
             }
           }
           catch (NumberFormatException nfe) {
             return null;
           }
         }
         else {
           // no condition: plain timed wait
           return result;
         }
       }
       catch(IndexOutOfBoundsException e) {
          // Running out of tokens ends parsing with the fields filled so far and defaults for the
          // rest.
          return result;
       }
     }


     /** *************************************************************
     * Returns a <code>String[]</code> object which has been
     * tokenized at each word and where a valid string identifier is encountered.
     *
     * @param   cmd       The command String
     * @return  String[]  A tokenized <code>String[]</code> object
     ****************************************************************/
     private static String[] tokenizeWait(String cmd)
     {
        // Keeps everything from the first to the last double quote as one token, so spaces and
        // commas inside the text survive; the parts before and after are split on spaces and
        // commas.
        int iFirstQuote = cmd.indexOf('\"');
        int iLastQuote = cmd.length();
        String userText = "";
        if (iFirstQuote != -1) {
          //Tokenize parameters split by the FIRST & LAST DOUBLE QUOTES
          // string = part 1 " string " part 2
          iLastQuote = cmd.lastIndexOf('\"');
          userText = cmd.substring(iFirstQuote, iLastQuote+1);
          String[] cmdTmp1 = CHM.tokenize(cmd.substring(0, iFirstQuote), " ,");
          String[] cmdTmp2 = CHM.tokenize(cmd.substring(iLastQuote+1), " ,");
          String[] cmdArgs = new String[cmdTmp1.length + 1 + cmdTmp2.length];
          System.arraycopy(cmdTmp1, 0, cmdArgs, 0, cmdTmp1.length);
          cmdArgs[cmdTmp1.length] = userText;
          System.arraycopy(cmdTmp2, 0, cmdArgs, cmdTmp1.length+1 , cmdTmp2.length);
          return cmdArgs;
        }
        else {
          return CHM.tokenize(cmd, " ,");
          }
     }


    /** ***********************************************************************
     * Builds an argument <code>String[]</code> for either a Send or Receive
     * file transfer list command.
     * A send list command format :- <code>SendList("pc file",
     *              "host file", "scheme name")</code>
     *
     * @param cmdName              "SendList", "ReceiveList".
     * @param cmd                  The command String.
     * @return String[]            File transfer Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseFileTransfer(String cmdName, String cmd)
    {
        // Scans characters: outside quotes, commas end a field, spaces are skipped and a quote
        // opens a field, while any other character rejects the line. Inside, a doubled quote adds
        // one quote character and a single one closes. Fields keep their quotes, so "a.txt", "b",
        // "s1" gives three quoted strings; execMcrCmd checks the field count.
        String tmp = extractArgs(cmdName, cmd);
        if (tmp == null)
            return null;

        // retrieve command parameters
        String entry = "";
        boolean open = false; // "" -> "" (open -> closed)
        Vector vec = new Vector();
        for (int i = 0; i < tmp.length(); i++) {
            if (open) {
                if (tmp.charAt(i) == '\"') { // "
                    if (i + 1 < tmp.length() && tmp.charAt(i + 1) == '\"') // ""
                        i++;
                    else
                        open = !open;
                }
                else if (tmp.charAt(i) == '\'') { // '
                    if (i + 1 < tmp.length() && tmp.charAt(i + 1) == '\'')// ''
                        i++;
                    else
                        open = !open;
                }
                entry += tmp.charAt(i);
            }
            else if (tmp.charAt(i) == ',') {
                vec.addElement(entry);
                entry = "";
            }
            else if (tmp.charAt(i) == ' ') {
                continue;
            }
            else if (tmp.charAt(i) == '\"' || tmp.charAt(i) == '\'') {
                open = !open;
                entry += tmp.charAt(i);
            }
            else
                return null;
        }
        vec.addElement(entry);

        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> object with arguments relating to the
     * <code>SendKeyPassword</code> command.<p>
     *
     * Note: This command is in the form :-
     *                  <code>SendKeyPassword (&quot;encrypted password&quot;)</code>
     *
     * @param cmd                  The command String.
     * @return String[]            Send Key Password Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseSendKeyPW(String cmd)
    {
        // Returns the raw text inside the parentheses without checks; execMcrCmd verifies the
        // quotes.
        String cmdName = "SendKeyPassword", tmp;
        tmp = extractArgs(cmdName, cmd);
        if (tmp == null)
            return null;

        String[] result = new String[1];
        result[0] = tmp;
        return result;
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> object with the single argument of
     * simple commands (free text, labels, Goto, Gosub, Applet, PutVar, ...).
     *
     * @param cmdName                The command name.
     * @param cmd                    The command String.
     * @return String[]            Command Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseSimple(String cmdName, String cmd)
    {
        // Branches by keyword: free text keeps the whole line; Applet and InsertLDAPvariable need
        // one quoted value in parentheses, returned without quotes; PutVar needs a bare name in
        // parentheses; every other keyword takes the trimmed text after it. A bare keyword yields
        // null there, which execMcrCmd tolerates for keyword-only commands such as Alarm or
        // return. Labels, Goto and Gosub need exactly one word, so ":my label" is rejected.
        String tmp;
        String[] result = new String[1];

        if (cmdName.equals("")) {
            // "free" command
            result[0] = cmd;
        }
        else if (cmdName.equals("Applet") || cmdName.equals("InsertLDAPvariable")) {
            // "" -> "" (open -> closed)
            tmp = extractArgs(cmdName, cmd);
            if (tmp == null || tmp.length()==0)
                return null;
            if (tmp.charAt(0) != '\"' || !tmp.endsWith("\""))
                return null;

            tmp = tmp.substring(1, tmp.length() - 1);
            result[0] = tmp;
        }
        else if (cmdName.equals("PutVar")) {
            // var name without spaces or any of these characters: = [ ]
            tmp = extractArgs(cmdName, cmd);
            if (tmp == null)
                return null;
            tmp = tmp.trim();
            if (tmp.length() == 0)
                return null;
            if (tmp.indexOf(' ') != -1
                    || tmp.indexOf('[') != -1
                    || tmp.indexOf(']') != -1
                    || tmp.indexOf('=') != -1)
                return null;
            result[0] = tmp;
        }
        else {
            // Nothing to extract except extract trailing and leading spaces
            int cmdLen = cmdName.length();
            // is it the correct command?
            if (!cmdName.equalsIgnoreCase(cmd.substring(0, cmdLen)))
                return null;
            // has any parameter?
            if (cmd.length() <= cmdLen)
                return null;
            tmp = cmd.substring(cmdLen);
            tmp = tmp.trim();
            if ((cmdName.equals(":") || cmdName.equals("Goto") || cmdName.equals("Gosub"))
                && (tmp.length() == 0 || tmp.indexOf(' ') != -1))
                {
                return null; // : without label
                }
            result[0] = tmp;
        }

        return result;
    }

    /** ***********************************************************************
     * Builds and returns an <code>String[]</code> Parameter list for the
     * &quot;InsertLDAPvariable&quot; command.<br>
     * Command format <br>
     * <code>InsertLDAPvariable(&quot;attribute name&quot; [, &quot;filter name&quot;])</code>
     *
     * @param cmd                  The command String.
     * @return String[]             InsertLDAPvariable Args.
     ************************************************************************ */
    public static String[] parseLDAPVar(String cmd) {
        // Splits on commas; a single quoted attribute name gets an empty second field. Both fields
        // must be quoted and are returned without quotes, so InsertLDAPvariable("mail") gives mail
        // and an empty string. Three or more fields are returned unchanged, and execMcrCmd then
        // leaves success false.
        String tmp = extractArgs("InsertLDAPvariable", cmd);
        if (tmp == null || tmp.length()==0)
            return null;
        String[] args = CHM.tokenize(tmp, ",");
        if (args.length == 1) {
            // fill second parameter with "" before validation
            String[] args2 = new String[2];
            System.arraycopy(args, 0, args2, 0, args.length);
            args = args2;
            args[1] = "\"\"";
        }
        if (args.length == 2) {
            args[0] = args[0].trim();
            args[1] = args[1].trim();
            if (!(args[0].length() != 0) || args[0].charAt(0) != '\"'
                    || !(args[0].endsWith("\"")) || !(args[1].length() != 0)
                    || args[1].charAt(0) != '\"' || !(args[1].endsWith("\"")))
                return null;
            args[0] = args[0].substring(1, args[0].length() - 1);
            args[1] = args[1].substring(1, args[1].length() - 1);
        }
        return args;
    }

    /** ***********************************************************************
     * Builds and returns a <code>String[]</code> Parameter list for the
     * &quot;SetVar&quot; command.
     * Command format <br>
     * <code>SetVar(position, length, var name)</code>
     *
     * @param cmd                  The command String.
     * @return String[]            Set Var Args.
     ************************************************************************ */
    public static String[] parseSetVar(String cmd)
    {
        // Needs exactly three comma-separated fields: two integers and a variable name without
        // spaces, brackets or equals signs, as in SetVar(1, 8, user).
        String tmp = extractArgs("SetVar", cmd);
        if(tmp==null || tmp.length()==0)
            return null;
        String[] args = CHM.tokenize(tmp, ",");
        if (args.length != 3)
            return null;
        args[0] = args[0].trim();
        args[1] = args[1].trim();
        args[2] = args[2].trim();
        // verify first/second args
        try {
            Integer.parseInt(args[0]);
            Integer.parseInt(args[1]);
        }
        catch (NumberFormatException nfe) {
            return null;
        }
        // verify third arg
        if (args[2].indexOf(' ') != -1
                || args[2].indexOf('[') != -1
                || args[2].indexOf(']') != -1
                || args[2].indexOf('=') != -1)
            return null;
        return args;
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> object with arguments relating to the
     * <code>WaitForKeys</code> command. <p>
     *
     * Note: This command is in the form :-
     * <code>WaitForKeys([{time} Milliseconds || Seconds,] key)</code>
     *
     * @param cmd  The command String.
     * @return String[]  WaitForKeys Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseWFK(String cmd)
    {
        // Without a comma the whole text is the key token and the time defaults to 0 Seconds,
        // which doWaitForKeys treats as no time limit. With a comma the part before it is split on
        // spaces into time and unit: WaitForKeys(30 Seconds, X) gives {30, Seconds, X}.
        String[] cmdArgs;
        String[] result = new String[3];
        String tmp = extractArgs("WaitForKeys", cmd);

        if ((tmp == null) || (tmp.length()==0))
            return null;

        // no "," found: only the function key
        if (tmp.indexOf(',') == -1) {
            cmdArgs = new String[1];
            cmdArgs[0] = tmp;
        }
        else {
            String[] tmpCmdArgs = CHM.tokenize(tmp, ",");
            cmdArgs = new String[3];
            cmdArgs[2] = tmpCmdArgs[1]; // function key
            tmpCmdArgs = CHM.tokenize(tmpCmdArgs[0], " ");
            cmdArgs[0] = tmpCmdArgs[0];     // time
            cmdArgs[1] = tmpCmdArgs[1]; // time unit
            }

        if (cmdArgs.length == 0)
            return null;
        if (cmdArgs.length == 1) {
            result[0] = "0";
            result[1] = "Seconds";
            result[2] = cmdArgs[0].trim();
        }
        else {
            result[0] = cmdArgs[0].trim();
            result[1] = cmdArgs[1].trim();
            result[2] = cmdArgs[2].trim();
        }

        // check time parameter validity!
        try {
            Integer.parseInt(result[0]);
        }
        catch (NumberFormatException nfe) {
            return null;
        }
        // check time unit parameter validity!
        if (!result[1].equalsIgnoreCase("Seconds") && !result[1].equalsIgnoreCase("Milliseconds"))
            return null;
        return result;
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> object with arguments relating to the
     * <code>PositionCursor</code> command.<p>
     *
     * Note: This command is in the form :-<code>PositionCursor(p{pos})</code> or
     * <code>PositionCursor(r{row}, c{column})</code>
     *
     * @param cmd  The command String.
     * @return String[] Position Cursor Args <code>String[]</code>.
     *
     ************************************************************************ */
    public static String[] parsePosCur(String cmd)
    {
        // Accepts p{pos} or r{row}, c{col}; the first character of each field is dropped and the
        // rest must parse as an integer, so PositionCursor(r3, c10) gives {3, 10}.
        String cmdName = "PositionCursor";
        String tmp = extractArgs(cmdName, cmd);
        if ((tmp == null) || tmp.length()==0)
            return null;
        String[] args = CHM.tokenize(tmp, ",");
        if (args.length == 2) {
            args[0] = args[0].trim();
            args[1] = args[1].trim();
            if (args[0].length() <= 1 && args[0].charAt(0) != 'r' && args[0].charAt(0) != 'R')
                return null;
            if (args[1].length() <= 1 && args[1].charAt(0) != 'c' && args[1].charAt(0) != 'C')
                return null;
            args[0] = args[0].substring(1);
            args[1] = args[1].substring(1);
            // verify rows and columns
            try {
                Integer.parseInt(args[0]);
                Integer.parseInt(args[1]);
            }
            catch (NumberFormatException nfe) {
                return null;
            }
        }
        else if (args.length != 1)
            return null;
        else {
            args[0] = args[0].trim();
            if(args[0].length() <= 1 && args[0].charAt(0) != 'p' && args[0].charAt(0) != 'P')
                return null;
            args[0] = args[0].substring(1);
            // verify positions
            try {
                Integer.parseInt(args[0]);
            }
            catch (NumberFormatException nfe) {
                return null;
            }
        }
        return args;
    }

    /** ***********************************************************************
     * Returns an <code>String[]</code> object with arguments relating to the
     * window command. <br>
     * Command format <br>
     * <code>Window( {window action} [, "new title"])</code> <p>
     *
     * window action can be one of these things:
     * <ul>
     *   <li>Hide
     *   <li>Show
     *   <li>Maximize
     *   <li>Minimize
     *   <li>Restore
     *   <li>CngName
     * </ul>
     *
     * Note: new title must be specified only if action is CngName.
     *
     * @param cmd  The command String.
     * @return String[] Window Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseWindow(String cmd)
    {
        // Actions are case-sensitive. A second field is allowed only for CngName and must be
        // quoted; its quotes stay for doWindow to remove.
        String tmp = extractArgs("Window", cmd);
        if (tmp == null || tmp.length()==0)
            return null;
        String[] args = CHM.tokenize(tmp, ",");
        if (args.length == 2) {
            // should have 2 values
            args[0] = args[0].trim();
            args[1] = args[1].trim();
            if (!(args[1].length() != 0) || args[1].charAt(0) != '\"'
                    || !(args[1].endsWith("\"")))
                return null;
            if (!args[0].equals("CngName"))
                return null;
        }
        else if (args.length != 1)
            return null;
        else {
            // should have 1 value
            args[0] = args[0].trim();
            if (!args[0].equals("Hide") && !args[0].equals("Show")
                    && !args[0].equals("Maximize")
                    && !args[0].equals("Minimize")
                    && !args[0].equals("Restore"))
                return null;
            }
        return args;
    }

    /** ************************************************************************
     * Returns an <code>String[]</code> object with arguments relating to the
     * <code>Macro</code> command. <br>
     * Command format :- <code>Macro(&quot;{macro name}&quot;)</code>
     *
     * @param cmd  The command String.
     * @return String[] Macro Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parseMacro(String cmd)
    {
        // The macro name must be quoted and non-empty; it is returned without its quotes.
        String tmp = extractArgs("Macro", cmd);
        String[] result;

        if ((tmp == null) || (tmp.length()==0))
            return null;

        if ((tmp.charAt(0) == '\"') && (tmp.endsWith("\""))) {
            tmp = tmp.substring(1, tmp.length()-1);
            if (tmp.length() == 0) return null;

            result = new String[1];
            result[0] = tmp;
            return result;
        }
        else
            return null;
    }

    /** ***********************************************************************
     * Builds and returns an <code>String[]</code> Parameter list for the
     * &quot;PromptUser&quot; command.<br>Command
     * format <br><code>PromptUser([editfield, [password,]] &quot;text
     * prompt&quot;)</code>
     *
     * @param cmd  The command String.
     * @return String[] PromptUser Args <code>String[]</code>.
     ************************************************************************ */
    public static String[] parsePromptU(String cmd)
    {
        // The optional keywords must appear in this order and in lower case, each followed by a
        // comma; the prompt must be quoted and keeps its quotes. PromptUser(editfield, password,
        // "PIN?") gives {editfield, password, "PIN?"}.
        String tmp = extractArgs("PromptUser", cmd);
        if ((tmp == null) || (tmp.length()==0))
            return null;
        Vector vecTmp = new Vector();
        if (tmp.startsWith("editfield")) {
            vecTmp.addElement("editfield");
            tmp = tmp.substring("editfield".length(), tmp.length());
            tmp = tmp.trim();
            if ((tmp.length() == 0) || (tmp.charAt(0) != ','))
                return null;
            tmp = tmp.substring(1, tmp.length());
            tmp = tmp.trim();
            if (tmp.startsWith("password")) {
                vecTmp.addElement("password");
                tmp = tmp.substring("password".length(), tmp.length());
                tmp = tmp.trim();
                if ((tmp.length() == 0) || (tmp.charAt(0) != ','))
                    return null;
                tmp = tmp.substring(1, tmp.length());
                tmp = tmp.trim();
            }
        }
        if ((tmp.length()==0) || (tmp.charAt(0) != '\"') || (!tmp.endsWith("\"")))
            return null;
        vecTmp.addElement(tmp);
        String[] args = new String[vecTmp.size()];
        vecTmp.copyInto(args);
        return args;
    }

    /** ***********************************************************************
     * Returns a single element array containing the command argument(s) for the
     * ExpressLogonUserID command, or <code>null</code> if the command argument(s)
     * cannot be correctly parsed.
     *
     * @param    cmd           The command String.
     * @return                 a String Command Arguments.
     ************************************************************************ */
    public static String[] parseExpLgnUserID(String cmd)
    {
      // Same quoting rule as parseMacro: a quoted, non-empty user id is returned without its
      // quotes.
      String tmp = extractArgs("ExpressLogonUserID", cmd);
      String[] result;

      if ((tmp == null) || (tmp.length() == 0))
        return null;

      if ((tmp.charAt(0) == '\"') && (tmp.endsWith("\""))) {
        tmp = tmp.substring(1, tmp.length() - 1);
        if (tmp.length() == 0)
          return null;

        result = new String[1];
        result[0] = tmp;
        return result;
      }
      else
        return null;
    }

    /** ************************************************************************
     * Returns a single <code>String</code> containing the parameters/arguments for
     * the particular command.
     *
     * @param cmdName              command name of string
     * @param cmd                  String object containing the command.
     * @return String              <code>null</code> if not valid or cannot be parsed
     *                             or the required command tag line cannot be
     *                             extracted.
     ************************************************************************ */
    public static String extractArgs(String cmdName, String cmd)
    {
        // Nothing to extract except extract trailing and leading spaces
        int cmdLen = cmdName.length();

            // has any parameters?
        if (cmd.length() <= cmdLen)
            return null;
            // is it the correct command?
        if (!cmdName.equalsIgnoreCase(cmd.substring(0, cmdLen)))
            return null;
        // The keyword matches case-insensitively, then the rest, once trimmed, must be wrapped in
        // parentheses; the inner text is returned trimmed and may be empty. SendKey ( "ab" ) gives
        // "ab" with its quotes, while anything after the closing parenthesis makes the check fail.
        String tmp = cmd.substring(cmdLen);

        tmp = tmp.trim();    // remove spaces at the end
        // search for ( and ) - enclose the command
        if (tmp.length() < 2 || !(tmp.charAt(0) == '(' && tmp.charAt(tmp.length()-1) == ')'))
            return null;
        tmp = tmp.substring(1, tmp.length()-1);
        tmp = tmp.trim();
        return tmp;

    }
    /**
     * Counts double quotes; parseWait uses an odd count to tell that a quoted text is still open,
     * as in "READY with one quote.
     */
    public static boolean isNumOfDblQuotesOdd(String text)
    {
      int nCnt = 0;
      for (int i=0; i< text.length(); i++) {
        if(text.charAt(i) == '\"')
          ++ nCnt;
      }
      return nCnt%2 == 1; // if nCnt%2 = 1 => the number is odd
    }
}
