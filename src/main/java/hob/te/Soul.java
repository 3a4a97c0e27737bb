/*
 * Acts as the controller behind one session pane. It creates the communication object on first
 * use, then the keyboard built on it, and sends each HobAction to a command, function key, key
 * sequence, macro, URL or autologon token handler. Placeholders are expanded before text reaches
 * the host, a browser or a launched program: slash groups in key sequences become character codes,
 * percent groups read screen text, and hash groups insert user, system, session or prompted
 * values. All paths share the comm, keyb and destroyed fields, and after destroy the getters
 * refuse to build new objects.
 */
package hob.te;

import hob.comm.Hobjni;
import hob.lau.BundleTE;
import hob.lau.SchSess;
import hob.lau.Scheme;
import hob.lau.SchemeTag;
import hob.lau.Svc;
import hob.te.ohio.OhioSessionImpl;
import hob.tools.AHM;
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.ohio.iOhioAppletInterface;

/**
 *	The Soul class holds information and performs actions on behalf of a session pane.
 */
public class Soul implements HAListener {
    /**
     * Created on the first getComm call and cleared by destroyComm; keyboard creation, screen
     * reads and emulation queries all go through it.
     */
    protected Comm comm;
    protected boolean settingsDirty = false;
    protected Kyb keyb = null;
    /**
     * Stays null until the first addSoulListener call; fireSoulNotify checks for null before
     * locking it.
     */
    protected Vector soulListeners = null;
    /**
     * Read and set only while holding this object's monitor, so destroy runs its teardown at most
     * once and the getters can refuse to recreate objects afterwards.
     */
    protected boolean destroyed = false;
    public PaneSess paneSess = null;
    protected DisplayInfo displayInfo = null;
    /**
     * Used by the sessionid variable, where it is added to the letter 'A'.
     */
    protected int sessionNum;
    protected ResourceBundle resSess;
    protected FT ft = null;

    /**
     * Set and read through setActiveConnScheme and getActiveConnScheme.
     */
    public SchConn             activeSchConn = null;

    public boolean         bHoby2 = false;

    /**
     * Constructs a new Soul.
     * @param paneSess	the session pane the Soul belongs to
     */
    public Soul(PaneSess paneSess) {
        this.paneSess = paneSess;

        // Session resource strings, used here for the message shown when a URL cannot be opened
        // through the applet context.
        resSess = Svc.getResourceBundle((byte)4);
    }

    /**
     * Shuts down the session: notifies listeners, then destroys keyboard and communication.
     */
    public void destroy(Exception reason) {
        // The check and the flag update share one lock, so two concurrent callers cannot both run
        // the teardown; the second returns immediately.
        synchronized (this) {
            if (destroyed)
                return;
            destroyed = true;
        }
        if (reason != null)
            System.err.println("Shutting down session, reason: " + reason);

        // Listeners receive code 0 with the reason before the keyboard and communication objects
        // go away, so they can still reach them during the notification.
        fireSoulNotify(0, reason);
        // The keyboard goes first because it was built on the comm object; destroyed is already
        // true, so nothing below can recreate either one.
        destroyKeyboard();
        destroyComm();
    }

    /**
     * Returns the communication object, if not present a new one is created.
     *
     */
    public Comm getComm() throws RuntimeException    {
        // The first call builds the comm and initializes it with this soul; later calls return the
        // same instance until destroyComm clears it.
        if (comm == null)    {
            // After destroy, a missing comm is an error rather than a reason to create one, so
            // stray calls during shutdown fail instead of reviving the session.
            if (isDestroyed())   {
                Log.ds_log.m_log(null, 900, "Soul.getComm() failed: Soul destroyed", null, null);
                throw new RuntimeException("Soul.getComm() failed: Soul destroyed");
            }

            comm = new Comm();
            comm.init(this);
        }

        return comm;
    }

    protected final void destroyComm() {
        if (comm != null)    {
            // The field is cleared before disconnecting, so callers arriving during teardown see
            // no comm; listeners then get code 2 with the old object.
            Comm oldComm = comm;
            comm = null;

            if (oldComm.isConnected()) {
                oldComm.disconnect();
            }
            oldComm.destroy();
            fireSoulNotify(2, oldComm);
        }
    }

    /**
     * Returns true if the comm object is connected.
     */
    public boolean isConnected()    {
        // If no comm exists yet, this creates one; after destroy it throws RuntimeException.
        return getComm().isConnected();
    }

    /**
     * Returns the current emulation type; the printer flag is ignored.
     *
     * @param   bPrinter If true the emulation type for printer devices is
     *          requested, otherwise it's for the terminal.
     *
     * @return  Emulation type, 0 if no communication object is available.
     */
    public int getEmuType(boolean bPrinter)    {
        // Delegates unchanged, so terminal and printer callers get the same value.
        return getEmuType();
    }

    /**
     * Returns the current emulation type.
     */
    public int getEmuType()    {
        try {
            // Before destroy this call may create the comm; afterwards getComm throws and the
            // result is 0.
            return getComm().getEmuType();
        } catch (RuntimeException e)  {
            // Don't permit emulation calls to create an emulation when destroyed
            return 0;
        }
    }

    /**
     * Returns the main frame. The frame might change for one view or the other with the
     * MDI.
     */
    public Frame getMainFrame()    {
        return paneSess.getFrame();
    }

    /**
     * Get an id number for the session containing the soul.
     */
    public int       getSessionNumber()  {
        return sessionNum;
    }

    /**
     * Set an id number for the session containing the soul.
     */
    public void setSessionNumber(int iNum)    {
        sessionNum = iNum;
    }

    /**
     * Returns the keyboard object, if not present a new one is created.
     *
     */
    public Kyb getKeyboard()    throws RuntimeException   {
        // Building the keyboard also forces comm creation through getComm, so the keyboard always
        // wraps the current comm object.
        if (keyb == null)    {
            if (isDestroyed())   {
                Log.ds_log.m_log(null, 900, "Soul.getKeyboard() failed: Soul destroyed", null, null);
                throw new RuntimeException("Soul.getKeyboard() failed: Soul destroyed");
            }

            keyb = new Kyb(getComm(), this);
            // Listeners get code 3 with the new keyboard before it is wired to deliver actions
            // back.
            fireSoulNotify(3, keyb);
            // Actions raised by the keyboard come back through handleHA, which dispatches them via
            // performHA.
            keyb.addHAListener(this);
        }

        return keyb;
    }

    protected final void destroyKeyboard() {
        if (keyb != null) {
            Kyb oldKeyb = keyb;
            // The field is cleared and the old keyboard unhooked, so it no longer feeds actions
            // into this soul; listeners then get code 4.
            keyb = null;
            oldKeyb.removeHAListener(this);
            fireSoulNotify(4, oldKeyb);
        }
    }

    /**
     * Returns true if the soul has been destroyed
     */
    synchronized public boolean isDestroyed()    {
        return destroyed;
    }

    /**
     * Performs the given action.
     */
    @Override
    public void handleHA(HobAction hAction) {
        // The boolean result of performHA is dropped because the listener callback returns
        // nothing.
        performHA(hAction);
    }

    /**
     * Performs the given action.
     */
    public boolean performHA(HobAction hAction)  {
        // Categories are tested in a fixed order and the first match wins; an id matching none
        // returns false without side effects.
        if (HobAction.isCommand(hAction.id))
            return doCommand(hAction);
        else if (HobAction.isFunctionKey(hAction.id))
            return doFuncKey(hAction);
        else if (HobAction.isKeySequence(hAction.id))
            return doKeySeq(hAction);
        else if (HobAction.isMacro(hAction.id))
            return doMacro(hAction);
        else if (HobAction.isURL(hAction.id))
            return doURL(hAction);
        else if (HobAction.isToken(hAction.id))
            return doToken(hAction);
        return false;
    }

    /**
     * Performs the given function key.
     */
    public boolean doFuncKey(HobAction hAction) {

        KybInfo kybInfo;

        int id = hAction.id;
        // check for local function keys
        if (HobAction.isLocalKey(id))
            return doLocalFK(hAction);

        // This key code clears the session's pending key queue before being sent.
        if (id == 677511177 && HobAction.isFunctionKey(id))	{
            getKeyboard().clearKeyQueue();
        }
        kybInfo = new KybInfo(hAction.id);
        // Every other function key is wrapped in a KybInfo and handed to the keyboard; the return
        // value is the keyboard's result.
        return getKeyboard().sendKey(kybInfo, 0);
    }

    private boolean doLocalFK(HobAction hAction)   {
        // local function keys are handled in the panes ...
        // ... but first we handle function keys, which do not have
        // frontends in the panes ...
        int id = hAction.id;

        // This id toggles the upper-case lock here instead of being passed to the pane.
        if (id == 551747623)   {
            onUpperLock();
            return true;
        }

        // ... now let the panes handle their local function keys
        return paneSess.doLocalFK(id);

    }

    private void onUpperLock() {
        Kyb kyb = getKeyboard();
        // Flips the keyboard flag and repaints the status pane so it shows the new state.
        kyb.bUpperLock = !(kyb.bUpperLock);
        paneSess.oiaPane.repaint();
    }

    public void m_on_capslock()   {
        Kyb kyb = getKeyboard();
        // Toggles the caps-lock flag and repaints the status pane; the overload below sets an
        // explicit value instead.
        kyb.bo_capslock = !(kyb.bo_capslock);
        paneSess.oiaPane.repaint();
    }

    public void m_on_capslock(boolean bo_on) {
        Kyb kyb = getKeyboard();
        kyb.bo_capslock = bo_on;
        paneSess.oiaPane.repaint();
    }

    /**
     * Performs the given command.
     */
    public boolean doCommand(HobAction hAction)  {
        Log.ds_log.m_log(null, 300, "Soul - doCommand() called with hobAction=" + (hAction != null ? hAction.shortName : "") +
                            " - hashcode=" + System.identityHashCode(this), null, null);

        if (hAction != null) {
            // The pane decides what the command does; a null action returns false after logging.
            return paneSess.doCommand(hAction.id);
        }
        return false;
    }

    /**
     * Opens the URL of the given action in a browser.
     */
    public boolean doURL(HobAction hAction) {
        return doURL(hAction.fullName);
    }

    /**
     * Opens the given URL in a browser.
     */
    public boolean doURL(String urlName)    {
        if (urlName == null)   return false;
        // If an applet is registered, the URL opens through its applet context; otherwise it goes
        // to the platform browser.
        Applet applet = (Applet) HobContext.getFeature("applet");

        // Percent variables are expanded first, so a group such as %PSAREA=0,10% puts screen text
        // into the address.
        urlName = replaceURL(urlName);
        if (applet == null)    {
            try {
                // Any failure other than a syntax error, and any failure of the file retry,
                // returns false without a message.
                C_jvmsupport.get_tools().m_browse(urlName);
            } catch (URISyntaxException ds_uri) {
                // not a valid URI: retry with the name as a file URL
                try {
                    // A local path that is not a valid URI is converted to a file URL and browsed
                    // again.
                    URL ds_url = new File (urlName).toURI().toURL();
                    C_jvmsupport.get_tools().m_browse(ds_url.toString());
                } catch (Exception ds_e1)  {
                    return false;
                }
            } catch (Exception ds_e2)  {
                return false;
            }

            return true;
        }
        else {
            try {
                // The target name "_blank" asks the browser for a new window.
                applet.getAppletContext().showDocument(new URL(urlName), "_blank");

                return true;
            }
            catch (MalformedURLException e)   {
                try {
                    applet.getAppletContext().showDocument(new URL("http://" + urlName), "_blank");

                    return true;
                }
                catch (MalformedURLException me) {
                    String eMessage = resSess.getString("\u0110") + " ";
                    MessageDialog.messageBox(getMainFrame(),
                                             eMessage + urlName,
                                             196609);

                    return false;
                }
            }
        }
    }

    /**
     * Executes the macro with the given id.
     */
    public boolean doMacro(HobAction hAction)    {
        // Both the macro id and its owner go to the pane, which locates and runs the macro.
        return paneSess.doMacro(hAction.getMacroId(), hAction.getMacroOwner());
    }

    /**
     * Sends key sequence to host.
     */
    public boolean   doKeySeq(HobAction hAction) {

        String        kSeq = hAction.fullName;

        return sendKeys(kSeq);
    }

    /**
     * Sends key sequence to host.
     */
    public boolean sendKeys(String kSeq)    {
        // Overwritten by every sendKey call, so the result reflects only the last key sent.
        boolean       flgOK = false;
        KybInfo kybInfo = null;


        // Null or empty sequences send nothing and return false.
        if ((kSeq == null) ||
            (kSeq.length() < 1))
            return flgOK;

        // Slash groups are decoded first, so the length checks below count decoded characters:
        // "/65;66/" becomes "AB", length 2, and gets bracket frames.
        kSeq = replaceKeySeq(kSeq);

        /*
         * Insert bracket frames, only if more than one character has to
         * be pressed. It prevents from inserting bracket frames when
         * only one key has been pressed.
         */
        if (kSeq.length() > 1) {
            // Opening frame key; its counterpart is sent after the characters.
            kybInfo = new KybInfo(536871027);
            flgOK = getKeyboard().sendKey(kybInfo, 0);

        }

        for (int i = 0; i < kSeq.length(); i++) {
            // Each character becomes one key event, in order; a rejected key does not stop the
            // loop.
            kybInfo = new KybInfo(kSeq.charAt(i));
            flgOK = getKeyboard().sendKey(kybInfo, 0);
        }

        if (kSeq.length() > 1) {
            kybInfo = new KybInfo(536871028);
            flgOK = getKeyboard().sendKey(kybInfo, 0);
        }

        return flgOK;
    }

    /**
     * Performs the given program call.
     */
    public boolean doRunProgram(String progName)   {
        // Null or empty program names start nothing.
        if ((progName == null) ||
            (progName.length() <= 0))
            return false;

        // keep the unexpanded name for logging, the expanded one may contain credentials
        String rawProgName = progName;
        // split the command line first, so that expanded values stay single arguments
        StringTokenizer st = new StringTokenizer(progName);
        // Sized for the raw token count; tokens that expand to empty are skipped, so count may end
        // smaller and the array is trimmed below.
        String[] parts = new String[st.countTokens()];
        int count = 0;
        while (st.hasMoreTokens()) {
            // Hash variables are expanded token by token; a null result, as from a var: prompt
            // that yields no value, cancels the launch before anything runs.
            String arg = replaceArgs(st.nextToken());
            if (arg == null)
                return false;
            // Percent variables are expanded after hash ones, so a hash value that itself contains
            // %...% is expanded as well.
            String part = replaceURL(arg);
            if (part.length() > 0)
                parts[count++] = part;
        }
        String[] cmdArray = new String[count];
        // For "prog #sysuser#" this gives a two-element array whose second element is the system
        // user name, even if that name contains spaces.
        System.arraycopy(parts, 0, cmdArray, 0, count);
        try {
            // The array form passes each element as one argument, without shell parsing.
            Runtime.getRuntime().exec(cmdArray);
            return true;
        } catch (IOException ds_exp) {
            Log.ds_log.m_log(null, 900, "Cannot run program '" + rawProgName + "' (" + ds_exp.getMessage() + ")", 1001, null);
        }

        return false;
    }

    /**
     * Performs the given applet call, loads and starts the applet
     * with the given name.
     */
    public boolean doApplet(String appletName)    {
        Class appletClass;
        iOhioAppletInterface appletObj;
        String[] args;

        try {
            // split name and parameters
            appletName = appletName.trim();
            // The first blank-separated word is the class name and the rest are arguments:
            // "pkg.Tool a b" gives class pkg.Tool and args {"a","b"}. A null name throws on trim,
            // and the method returns false.
            String[] appletInfo = CHM.tokenize(appletName, " ");
            appletName = appletInfo[0];

            // set arguments
            args = new String[0];
            if (appletInfo.length > 1) {
                args = new String[appletInfo.length-1];
                System.arraycopy(appletInfo, 1, args, 0, args.length);
            }
        }
        catch (Exception ds_e) {
            return false;
        }

        // try to determine the application/applet class
        appletObj = null;
        try {
            // The class is loaded by name and built with its no-argument constructor; if it does
            // not implement iOhioAppletInterface the cast fails and false is returned.
            appletClass = Class.forName(appletName);
            appletObj = (iOhioAppletInterface) appletClass.newInstance();
        }
        catch (Throwable e)    {
            System.err.println(e);
            return false;
        }

        // remember the designated application/applet as
        // 'OhioSession' object
        try {
            // A session without a frame gets an empty session name.
            String sessName = "";
            if (paneSess.getFrame() != null)
                sessName = paneSess.getFrame().getTitle();
            OhioSessionImpl ohioSession = new OhioSessionImpl(paneSess, "", sessName);
            // The object is given an OHIO session bound to this pane before it runs; a failure
            // here is only printed, and launching continues.
            appletObj.init(ohioSession);
        }
        catch (Exception e)    {
            System.err.println(e.getMessage());
        }

        // execute the applet
        try {
            try {
                // try to run an applet
                Applet launcherApplet = (Applet) HobContext.getFeature("applet");
                // Objects that are not Applets throw ClassCastException here and take the
                // application path below. The launcher applet passed along may be null, as doURL
                // also allows.
                new AppletFrame((Applet) appletObj, launcherApplet);      // ClassCastException!
            }
            catch (ClassCastException e) {
                // try to run an application
                Method mainM = appletClass.getMethod("main", new Class[] { String [].class });
                mainM.invoke(null, new Object[] { args });

            }
            return true;
        }
        catch (Exception e) {
            System.err.println(e);
            return false;
        }
    }

    /**
     * Handle tokens (used by autologon).
     */
    public boolean    doToken(HobAction hAction)    {

        // "1" types the user name, "2" the password with field checks, "3" the session name, "4"
        // the system user and "5" the computer name; any other token returns false.
        String token = hAction.token;

        if (token.equalsIgnoreCase("1"))
            return sendKeys(getUserName());
        else if (token.equalsIgnoreCase("2"))
            return sendKeysPW(getUserPwd());
        else if (token.equalsIgnoreCase("3"))
            return sendKeys(getSessTag().name);
        else if (token.equalsIgnoreCase("4"))
            return sendKeys(getSysUserName());
        else if (token.equalsIgnoreCase("5"))
            return sendKeys(getSysCompName());

        return false;
    }

    /**
     *	Send password string to host but handle false characters for
     *	protected field.
     */
    private    boolean    sendKeysPW(String keySeq)   {
        // Characters are sent one at a time, and the field attribute is checked before each.
        // Sending stops as soon as the check fails, and characters already sent stay sent.
        for (int j = 0; j < keySeq.length(); j++)    {

            // don't send any additional character if "no echo" is set
            int attr = 0;
            PS ps = getComm().getPS();
            // The screen object is locked so the caret and its attribute are read as one
            // consistent pair.
            synchronized (ps)    {
                // At caret position 0 the attribute is not read and stays 0, which fails the check
                // below.
                if (ps.getCaret() > 0) {
                    attr = ps.getAttr(ps.getCaret());
                }

            }
            // When bit 0x1000 of the attribute is clear, the user hears a beep and sending stops
            // with false.
            if ((attr & 0x1000) == 0)   {
                Toolkit.getDefaultToolkit().beep();
                return false;
            }

            if (!getKeyboard().sendKey(new KybInfo(keySeq.charAt(j)), 0))
                return false;
        }

        return true;
    }

    /**
     * Replaces the /code/ groups in the given key sequence with the
     * characters they encode.
     */
    public String replaceKeySeq(String kSeq)    {
        String          result = "";
        String           tmp;

        boolean binary = true;
        // A lone "/" is sent as a literal slash rather than as an unterminated group.
        if ( kSeq.length() == 1 && kSeq.charAt(0) == '/') return kSeq;

        for (int i = 0; i < kSeq.length(); i++) {
            if (kSeq.charAt(i) == '/')   {
                tmp = "";
                // Collects everything up to the closing slash; i ends on that slash, so the outer
                // loop resumes after it.
                for (i++; i < kSeq.length(); i++) {
                    if (kSeq.charAt(i) == '/')  break;
                    tmp = tmp + kSeq.charAt(i);
                }
                // An unterminated group ends processing: "ab/12" returns only "ab".
                if (i >= kSeq.length())
                    return result;

                // an empty group ("//") yields a literal '/'
                if (tmp.length() == 0)   {
                    result = result + kSeq.charAt(i);
                    continue;
                }
                /*
                 * An optional "b:" (decimal) or "h:" (hexadecimal) prefix
                 * selects the base; several values are separated by ";".
                 */
                tmp = tmp.trim();
                binary = true;
                int k = tmp.indexOf(':');
                // The letter right before the colon selects the base: h or H for hex, b or B for
                // decimal. Any other letter stops processing and returns what was decoded so far.
                if (k > 0)    {
                    if (tmp.charAt(k - 1) == 'h' ||    tmp.charAt(k - 1) == 'H')
                        binary = false;
                    else if (tmp.charAt(k - 1) == 'b' || tmp.charAt(k - 1) == 'B')
                        binary = true;
                    else
                        return result;
                    tmp = tmp.substring(k + 1);
                }
                // Each semicolon-separated value yields one character: "/h:41;42/" decodes to
                // "AB", and "/65/" decodes decimal 65 to "A".
                String[] datas = CHM.tokenize(tmp, ";");

                for (int j = 0; j < datas.length; j++)    {
                    String data = datas[j];
                    data = data.trim();
                    try {
                        // Values longer than three characters, unparsable ones and results of 256
                        // or more are skipped silently.
                        if (data.length() > 0 &&
                            data.length() <= 3) {
                            short num = Short.parseShort(data, binary ? 10   //	 base
                                                                      : 16); // hx base
                            if (num < 256)    // no unicode characters
                                result =
                                    result +
                                    (char)num;
                        }
                    }
                    catch (NumberFormatException e) {}
                }
            }
            else
                result = result + kSeq.charAt(i);
        }
        return result;
    }

    /**
     * Handle embedded variables.
     */
    private String replaceURL(String url)  {
        // Splits the text on '%' and alternates between segments. Even segments are copied and odd
        // ones are passed to replaceURLArg, so "a%PSAREA=0,3%b" becomes "a", the first three
        // screen characters, then "b".
        StringBuffer buf = new StringBuffer();
        String token;
        int offset = 0;
        boolean isArg = false;
        for (;;) {
            token = nextToken(url, offset, '%');

            if (token != null) {
                // The +1 skips the delimiter; once offset passes the last character nextToken
                // returns null and the loop ends, so a trailing '%' adds nothing.
                offset += token.length() + 1;
                if (isArg) {
                    String rep = replaceURLArg(token);

                    // A variable that yields null, such as an unknown name, disappears from the
                    // output.
                    if (rep != null)
                        buf.append(rep);
                }
                else
                    buf.append(token);
                isArg = !isArg;
            }

            if (token == null)
                break;
        }
        return buf.toString();
    }

    /**
     * Handle embedded variables.
     */
    private String replaceURLArg(String arg)    {
        // An empty group, from "%%", produces a literal percent sign.
        if (arg.length() == 0)
            return "%";

        int offset = 0;

        String token;

        //Test for PSAREA=
        token = nextToken(arg, offset, '=');
        if (token != null) {
            offset += token.length() + 1;

            // Only PSAREA is recognised, ignoring case. For "PSAREA=10,5", offset becomes 7, then
            // psOffset 10 and psLen 5, returning five screen characters starting at position 10.
            if (token.toLowerCase(Locale.ENGLISH).equals("psarea"))   {
                int psOffset = -1;
                int psLen = -1;
                //Test for Offset,
                token = nextToken(arg, offset, ',');
                // A missing or non-numeric value leaves -1, which means the caret position for the
                // offset or the end of the row for the length. A bare "PSAREA" uses both defaults.
                if (token != null) {
                    offset += token.length() + 1;

                    try {
                        psOffset = Integer.parseInt(token);
                    }
                    catch (NumberFormatException e) {}
                }

                //test for Length
                token = nextToken(arg, offset, ',');
                if (token != null) {
                    offset += token.length() + 1;

                    try {
                        psLen = Integer.parseInt(token);
                    }
                    catch (NumberFormatException e) {}
                }

                try {
                    PS ps = getComm().getPS();
                    synchronized(ps)    {
                        // An offset at or past the end of the screen yields null; this runs before
                        // the caret default, so -1 passes.
                        if (psOffset >= ps.getLength())
                            return null;

                        if (psOffset < 0)
                            psOffset = ps.getCaret();

                        if (psLen < 0) {
                            int row = ps.rowOf(psOffset);

                            // The default length reaches from psOffset to posOf(row + 1, 0), the
                            // first column of the following row index.
                            psLen = ps.posOf(row+1,  0) - psOffset;
                        }
                        else {
                            // An explicit length is clipped to the screen end: offset 1900 and
                            // length 100 on a screen of length 1920 give 20 characters.
                            if (psOffset + psLen > ps.getLength())
                                psLen = ps.getLength() - psOffset;
                        }
                        return new String(ps.getChars(), psOffset, psLen);
                    }
                }
                catch (Exception e) {
                    // Any failure while reading the screen, including one from a destroyed soul,
                    // drops the variable.
                    return null;
                }

            }
        }
        return null;
    }

    private static String nextToken(String str, int offset, char delim) {
        // Returns null once offset is past the last character. Otherwise it returns the text from
        // offset up to the next delimiter or the end, which is empty when the delimiter sits at
        // offset.
        if (offset <= str.length() - 1) {
            int n = str.indexOf(delim, offset);
            return str.substring(offset, (n != -1) ? n : str.length());
        }
        return null;
    }

    /**
     * Handle embedded ## variables.
     * Variable  are delimited by an "#" sign
     */
    public String replaceArgs(String text) {
        int pos = 0;
        String repArg;
        StringBuffer buf = null;

        // Walks through pairs of '#'; the buffer is created only when a '#' appears, so text
        // without one is returned unchanged.
        while (pos < text.length()) {
            // search for # char
            int delim = text.indexOf('#', pos);
            if (delim < 0) {
                if (pos == 0)
                    return text;
                else    {
                    buf.append(text.substring(pos));
                    break;
                }
            }

            if (buf == null)
                buf = new StringBuffer(text.substring(0, delim));
            else
                buf.append(text.substring(pos, delim));

            // A '#' as the last character calls replaceArg(null), which returns "#", so "a#" stays
            // "a#".
            if (text.length() <= delim + 1) {
                repArg = replaceArg(null);
                if (repArg != null)
                    buf.append(repArg);
                else
                    return null;
                break;
            }
            else {
                // "x#sysuser#y" replaces the middle with the system user name. An unclosed "a#b"
                // treats "b" as the name, which is unknown and yields "", giving "a".
                int delimClose = text.indexOf('#', delim + 1);
                if (delimClose >= 0) {
                    repArg = replaceArg(
                        text.substring(delim + 1, delimClose));

                    // A null value from replaceArg aborts the whole expansion, and null is
                    // returned to the caller.
                    if (repArg != null) {
                        buf.append(repArg);
                        pos = delimClose + 1;
                    }
                    else
                        return null;
                }
                else {
                    repArg = replaceArg(text.substring(delim + 1));

                    if (repArg != null) {
                        buf.append(repArg);
                        break;
                    }
                    else
                        return null;
                }
            }
        }

        return (buf == null) ? text : buf.toString();
    }

    private String replaceArg(String arg)   {
        // An empty name, as in "##", produces a literal '#'.
        if ( (arg == null) ||
            (arg.length() == 0) )
            return "#";

        if ("username".equalsIgnoreCase(arg))  {
            return getUserName();
        }
        else if("userpw".equalsIgnoreCase(arg))  {
            return getUserPwd();
        }
        else if ("sysuser".equalsIgnoreCase(arg)) {
            return getSysUserName();
        }
        else if ("syscomp".equalsIgnoreCase(arg)) {
            return getSysCompName();
        }
        else if ("sessionname".equalsIgnoreCase(arg)) {
            return paneSess.getSessTag().name;
        }
        else if ("sessionid".equalsIgnoreCase(arg)) {
            // Maps the session number onto letters and adds a dot: number 0 gives "A.", number 2
            // gives "C.".
            char sessId = (char)(((int)'A') +    getSessionNumber());
            return sessId + ".";
        }
        // variable values, asked from the user if not yet known
        else    if    (arg.toLowerCase(Locale.ENGLISH).startsWith("var:".toLowerCase(Locale.ENGLISH)))   {

            // Values live in the shared Svc variable properties; "var:file" looks up "file" and
            // asks the user only when no value is stored.
            Properties p = Svc.getVarProp();
            String key = arg.substring("var:".length(), arg.length());
            String prop = p.getProperty(key);
            if (prop == null)  {
                try {
                    DlgPutVar dlg = new DlgPutVar(AHM.getNearestFrame(null), key);
                    dlg.setVisible(true);
                    // Entered values are stored so later expansions reuse them; a null value is
                    // not stored and is returned, which makes replaceArgs return null.
                    prop = dlg.getVal();
                }
                catch (Exception e) {
                    System.out.println(e);
                    // A dialog failure yields an empty value instead of null, so expansion
                    // continues.
                    return "";
                }
                if (prop != null)    {
                    p.put(key, prop);
                    paneSess.props = p;
                }
            }
            return prop;
        }
        else if ("sessiondimensions".equalsIgnoreCase(arg)) {

            // The connection scheme's scrsize code selects a fixed columns-by-rows string. Unknown
            // codes fall back to "80x24", and code 7 returns a localized text with an English
            // default.
            int scrSize = ((SchConn)paneSess.getScheme(229121)).scrsize;
            switch (scrSize)    {
                case 0:
                    return "80x24";
                case 1:
                    return "80x32";
                case 2:
                    return "80x43";
                case 3:
                    return "132x27";
                case 4:
                    return "80x48";
                case 5:
                    return "160x25";
                case 6:
                    return "132x24";
                case 7:
                    String str_tmp_userdef = "User defined";
                    try    {
                        str_tmp_userdef = Svc.getResourceBundle((byte)1).getString("\u0d00");
                    }
                    catch    (Throwable e) {
                        str_tmp_userdef = "User defined";
                    }

                    return str_tmp_userdef;
                default:
                    return "80x24";
            }
        }
        else if    ("ownlu".equalsIgnoreCase(arg)) {
            return "";
        }
        else if    ("applicationlu".equalsIgnoreCase(arg)) {
            return "";
        }
        else if ("trm".equalsIgnoreCase(arg)) {
            try    {
                // Reads r.hxml from the program home and returns the string stored under this
                // session's name, or "" when the file is absent or reading fails.
                byte[] byHobr = CHM.getLFile(CHM.m_OurHome + File.separator + "r.hxml", 0, -1);
                if( byHobr==null ) return "";
                PNode p = new PNode(byHobr);
                String key = getSessTag().name;
                String value = p.readString( key, "" );
                return value;
            }
            catch (Exception e)    {
                return "";
            }
        }
        // Unrecognised names expand to an empty string, not null, so they never cancel an
        // expansion.
        return "";
    }

    /**
     * Set the current display information from the comm obj.
     */
    public void setDisplayInfo(DisplayInfo di)   {
        displayInfo  = di;
    }

    /**
     * Get the display information from the comm obj.
     */
    public DisplayInfo getDisplayInfo()    {
        return displayInfo;
    }

    public FT    getFTobj()
        { return ft; }
    public boolean isFTinProgress()
        { return (ft!=null && ft.getFTstate()!=0); }
    public boolean        isPrinterSession()
        { return paneSess.getSessTag().isPrnSess(); }
    public SchemeTag getSessTag()
        { return paneSess.getSessTag(); }
    public SchemeTag getSchTag(int typ)
        { return ((SchSess)paneSess.getSessTag().scheme).getSchemeTag(typ); }
    public void        setActiveConnScheme(SchConn scheme)
        { activeSchConn = scheme; }
    public SchConn    getActiveConnScheme()
        { return activeSchConn; }
    public Scheme getScheme(int typ)
        { return paneSess.getScheme(typ); }
    public BundleTE    getBundle()
        { return paneSess.getBundle(); }
    public String    getUserName() {
        String name = paneSess.getBundle().getLUName();
        // Only the part after the first '=' is used: "ABC=user1" yields "user1", and a name
        // without '=' is returned whole.
        int pos = name.indexOf("=");
        if (pos == -1) {
            return name;
        }

        return name.substring(pos+1);
    }
    public String    getUserPwd() {
        String pw = paneSess.getBundle().getLUPwd();
        // A null password becomes an empty string, so sendKeysPW and the userpw variable get text
        // rather than null.
        if(pw!=null) {
            return pw;
        }
        else {
            return "";
        }
    }
    public String    getSysUserName()    {

        String name = "";
        try {
            // If reading the property throws, the empty default is kept.
            name = System.getProperty("user.name");
        }
        catch (Exception e) {
            System.out.println("Security Exception : user name cannot be accessed.");
        }
        return name;
    }
    public String    getSysCompName()    {
        // The native helper is asked for the computer name only when osType is 0. Otherwise, or
        // when the helper fails, the system user name is returned instead.
        if (CHM.osType == 0) {
            try {
                Hobjni hobjni = new Hobjni(CHM.m_OurHome);
                return hobjni.getComputerName();
            }
            catch (Throwable e){}
        }
        return getSysUserName();
    }
    synchronized public void addBundleListener(BundleListener listener) {
        // Listeners are registered on the pane's bundle, not kept by this soul.
        paneSess.getBundle().addBundleListener(listener);
    }
    synchronized public void removeBundleListener(BundleListener listener)   {
        paneSess.getBundle().removeBundleListener(listener);
    }


    /**
     * Adds specified SoulListener to the list.
     */
    public void addSoulListener(SoulListener listener)    {
        // Null listeners are ignored; the same listener may be added more than once and is then
        // notified once per entry.
        if (listener != null) {
            if (soulListeners == null)    {
                soulListeners = new Vector();
            }
            synchronized (soulListeners)  {
                soulListeners.addElement(listener);
            }
        }
    }

    /**
     * Fire notify on soul objects.
     */
    protected void    fireSoulNotify(int notify, Object arg)    {
        // Codes sent from this class are 0 for destroy with the reason, 2 for a removed comm, 3
        // for a created keyboard and 4 for a removed keyboard.
        if (soulListeners != null) {
            //	make a clone, so we do not lock the vector during the loop
            Vector targets;
            synchronized (soulListeners)    {
                if (soulListeners.size() == 0)
                    return;
                targets = (Vector)soulListeners.clone();
            }

            // Callbacks run on the calling thread, in the order listeners were added.
            for (Enumeration enu = targets.elements(); enu.hasMoreElements(); )
                ((SoulListener)enu.nextElement()).onSoulNotify(notify, arg);
        }
    }
}
