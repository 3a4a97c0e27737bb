package hob.te;

import hob.hlc.HlSet;
import hob.lau.Scheme;
import hob.tools.CHM;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class describes a file transfer scheme, that records and manages templates of
 * definition for file transfers.
 */
public final class SchFT extends Scheme {
	/**
	 * The member variable indicates the kind of file transfer to which this scheme
	 * applies: 0 for host transfers (VM, CICS or TSO), 1 for FTP.
	 */
    protected int iKind;

    // Host system related parameters.
	/**
	 * The member variable indicates the host system type of file transfer.
	 * It can be VM(CMS), CICS or TSO.
	 */
    public int iHostSys;
	/**
	 * The member variable indicates whether the buffered mode shall be in effect
	 * for file transfers.
	 */
    public boolean bBuffmode;
	/**
	 * The member variable indicates the name of the on-host module to be used for
	 * file transfers.
	 */
    public String moduleName;
	/**
	 * The member variable indicates whether the Clear key is sent to the host.
	 */
    public boolean bSendClr;
	/**
	 * The member variable holds the XDFileL setting of the scheme.
	 */
    public boolean bXDFilel;
	/**
	 * The member variable indicates, for transfers to a TSO host system, the time
	 * delay to be used.
	 */
    public int iTsoDelay;

	// Parameters for FTP host systems.
	/**
	 * The member variable indicates the name or IP address of the FTP server for a
	 * given remote FTP host system.
	 */
    public String srvName;
	/**
	 * The member variable indicates the TCP/IP port of the FTP server for a given
	 * remote FTP host system. By default, it is port 21.
	 */
    public int iFTPport;
	/**
	 * The member variable indicates a valid login name to access the FTP server.
	 */
    public String loginAs;
	/**
	 * The member variable indicates a password to log onto the FTP server, that
	 * corresponds to the login name (userid).
	 */
    public String password;
	/**
	 * The member variable indicates a default library to be used on the remote FTP
	 * host.
	 */
    public String library;
	/**
	 * The member variable indicates the number of connection requests (retries) to
	 * the FTP server to be made when a connection cannot be made to the server.
	 */
    public int iConnRetries;
	/**
	 * The member variable indicates whether login information will be requested
	 * by a login prompt.
	 */
    public boolean bPrompt;
	/**
	 * The member variable indicates whether FTP (File Transfer Protocol) sessions
	 * are secured by SSL (Secure Sockets Layers) protocol.
	 */
    public boolean bFTPSSLsecure;
	/**
	 * The member variable indicates that FTP sessions are secured by SSH
	 * (Secure SHell) protocol.
	 */
    public boolean bFTPSSHsecure;

	/**
	 * The member variable indicates a value that the next file transfer template is
	 * allowed to have.
	 */
    public int iNextID;
	/**
	 * The member variable indicates the list of FTTemplate instances.
	 */
    protected Vector vecTmplts;
	/**
	 * The member variable indicates the active template instance, which shall normally
	 * match the file to be transferred. Its value is NULL if no active template exists.
	 */
    protected FTTemplate tmpltActive;

	// Options common to all kinds of transfers.
	/**
	 * The member variable indicates the buffer size (in bytes) utilized during file
	 * transfer.
	 */
    public int iPktSize;
	/**
	 * The member variable indicates the timeout value when waiting for file transfers
	 * to complete. By default, 25 seconds are used.
	 */
    public int iTimeOut;
	/**
	 * The member variable indicates the state of the file transfer window.
	 */
    public int iWinState;
	/**
	 * The member variable indicates the delay between individual file transfers (in
	 * seconds); by default, 0 seconds are used for FTP and 1 second for TSO and VM/CMS.
	 */
    public int iDelayBetFiles;
	/**
	 * The member variable indicates whether the user shall be asked to confirm each
	 * file transfer request.
	 */
    public boolean bConfirm;
	/**
	 * The member variable indicates whether the subsequent transfers after the error
	 * should be skipped when an error is encountered during a file transfer.
	 */
    public boolean bStopOnErr;
	/**
	 * The member variable indicates whether an existing file with the same name
	 * should be automatically replaced or not by the transferring file.
	 */
    public boolean bAutoReplace;

	// Options available for FTP templates.
	/**
	 * The member variable indicates whether the FTP client shall use passive or
	 * non-passive mode of data transfer with respect to the FTP server; by default,
	 * the client uses passive mode.
	 */
    public boolean bUsePasvMode;
	/**
	 * The member variable indicates the line-end character mode for line-end
	 * translation.
	 */
    public int iLineEnd;
	/**
	 * The member variable indicates the ASCII code page used for uploads.
	 */
    public int iAscCodePg_U;
	/**
	 * The member variable indicates who the owner for above "iAscCodePg_U", is.
	 */
    public String locOwner_U;
	/**
	 * The member variable indicates the ID of the conversion table used to perform
	 * code page conversion during data transfers in upward direction.
	 */
    public int iConvTblID_U;
	/**
	 * The member variable indicates the ASCII code page used for downloads.
	 */
    public int iAscCodePg_D;
	/**
	 * The member variable indicates who the owner for above "iAscCodePg_D", is.
	 */
    public String locOwner_D;
	/**
	 * The member variable indicates the ID of the conversion table used to perform
	 * code page conversion during data transfers in downward direction.
	 */
    public int iConvTblID_D;

	/**
	 * Constructor. 
	 * @param schemeID
	 * @param node
	 * @param member
	 */
    public SchFT(int schemeID, PNode node, Member member) {
        // 228611 is the fixed value passed to Scheme for this type of scheme.
        super(228611, schemeID, node, member);
    }

    // Return an instance of PNode that contains a default template.
    protected PNode getDefaultNode() {
        PNode node = super.getDefaultNode();
        // Default templates depend on both the kind and the host system, so both must be set
        // before this call.
        node = getNode(getKind(), iHostSys, node);
        return node;
    }

    /**
     * Write the default settings and templates for the given kind into a node.
     * @param iKind
     * @param iHostSys
     * @param node
     * @return node
     */
    public static PNode getNode(int iKind, int iHostSys, PNode node) {
        if (node == null)
            node = new PNode();

        // Kind 0 is a host transfer and stores the host system by name. Any other kind stores it
        // as a number.
        node.writeInt("Kind", iKind, 0);

        if (iKind == 0) {
            String data = null;

            switch (iHostSys) {
            case 2:
                data = "VM";
                break;

            case 3:
                data = "CICS";
                break;

            case 4:
                data = "TSO";
                break;

            // Unknown host system values are written as VM.
            default:
                data = "VM";
                break;
            }

            node.writeString("HostSystem", data, "VM");

        } else {
            node.writeInt("HostSystem", iHostSys, 0);
        }

        // the default templates are appended to node
        PNode tmpltNode = addDefaultTemplates(iKind, iHostSys);
        node.addNode(tmpltNode);

        return node;
    }


    /**
     * Get the default template for a scheme depending on the system type (VM, CICS, TSO)
     * or FTP (iHostSys has no meanings in this case).
     * @param iKind    the scheme kind
     * @param iHostSys the host system type
     * @return         a node holding the default templates
     */
    public static PNode addDefaultTemplates(int iKind, int iHostSys) {
        String tmpltData = null;

        if (iKind == 0) {
            String txtData = null;

            switch (iHostSys) {
            case 3:
                txtData = "(ASCII CRLF)";
                // The Order line lists IDs 1 then 0, so the Binary mask "*.bin" is tried before
                // the catch-all Text template "*".
                tmpltData = "Templates|Order=1,0,<1|Name=Binary|SendOpt=(BINARY NOCRLF)|RecvOpt=(BINARY NOCRLF)<WCs<0|L=*.bin|R=* BIN>>>" + "<0|Name=Text|SendOpt=" + txtData + "|RecvOpt=" + txtData + "<WCs<0|L=*|R=*>>>";
                break;

            case 4:
                txtData = "ASCII CRLF";
                // For VM and TSO the Binary template stores options as a single no-break space,
                // which decodes as no options.
                tmpltData = "Templates|Order=1,0,<1|Name=Binary|SendOpt=\u00a0|RecvOpt=\u00a0<WCs<0|L=*.bin|R=* BIN>>>" + "<0|Name=Text|SendOpt=" + txtData + "|RecvOpt=" + txtData + "<WCs<0|L=*|R=*>>>";
                break;

            default:
                txtData = "(ASCII CRLF";
                tmpltData = "Templates|Order=1,0,<1|Name=Binary|SendOpt=\u00a0|RecvOpt=\u00a0<WCs<0|L=*.bin|R=* BIN>>>" + "<0|Name=Text|SendOpt=" + txtData + "|RecvOpt=" + txtData + "<WCs<0|L=*|R=*>>>";
                break;
            }
        } else {
            String txtData = "ASCII";
            // For FTP, Text matches "*.txt" and "*.text" first, and the Binary template with no
            // options takes every other file.
            tmpltData = "Templates|Order=1,0,<1|Name=Text|SendOpt=" + txtData + "|RecvOpt=" + txtData + "<WCs<0|L=*.txt|R=*.txt>" + "<1|L=*.text|R=*.txt>>>" + "<0|Name=Binary<WCs<0|L=*|R=*>>>";
        }

        PNode tmpltNode = new PNode(tmpltData.getBytes());

        return tmpltNode;
    }

    /**
     * Loads the file transfer scheme from the given node.
     * @param node the node
     */
    public void load(PNode node) {
        super.load(node);

        setKind(node.readInt("Kind", 0));

        if (getKind() == 0) {
            String data = node.readString("HostSystem", "VM");

            // An unknown host name leaves iHostSys at its previous value, not at VM.
            if (data.equalsIgnoreCase("VM"))
                iHostSys = 2;
            else if (data.equalsIgnoreCase("CICS"))
                iHostSys = 3;
            else if (data.equalsIgnoreCase("TSO"))
                iHostSys = 4;

            data = node.readString("BufferedMode", "No");
            bBuffmode = data.equalsIgnoreCase("Yes");

            moduleName = node.readString("Module", "IND$FILE");

            data = node.readString("SendClearKey", "No");
            bSendClr = data.equalsIgnoreCase("Yes");

            data = node.readString("XDFileL", "No");
            bXDFilel = data.equalsIgnoreCase("Yes");

            iTsoDelay = node.readInt("TSOTimeDelay", 6000);

        } else {
            iHostSys = node.readInt("HostSystem", 0);
            srvName = node.readString("FTP_Server", "localhost");
            iFTPport = node.readInt("FTP_Port", 21);
            loginAs = node.readString("FTP_UserID", "anonymous");

            // encrypted password, falling back to the plain one if not present
            String data = node.readString("FTP_PwEnc", "");

            // The plain FTP_Password entry is read only when no encoded entry exists. save always
            // writes the encoded form.
            if (data.equals("")) {
                password = node.readString("FTP_Password", "");
            } else {
                char[][] ppchPwd = new char[1][];
                ppchPwd[0] = null;

                // A password is set only when the call returns true. Otherwise the value from any
                // earlier load stays in place.
                if (HlSet.AUrps2(data.toCharArray(), "FileTransfer".toCharArray(), ppchPwd))
                    password = new String(ppchPwd[0]);
            }

            library = node.readString("FTP_Library", "");
            iConnRetries = node.readInt("FTP_ConnectRetries", 5);
            bPrompt = node.readBool("FTP_Prompt", false);
            bFTPSSLsecure = node.readBool("FTP_SSLsecure", false);
            bFTPSSHsecure = node.readBool("FTP_SSHsecure", false);
        }

        // Old wildcards are released and the list is emptied before parsing, so loading twice does
        // not duplicate templates. The active template is cleared next because it could point into
        // the old list.
        freeTemplateData(getTemplates());
        // Templates are parsed after the kind and host system are set, because their option
        // defaults and parenthesis rules depend on both.
        iNextID = parseTemplates(node, getTemplates());

        // Reset the active template.
        tmpltActive = null;

        // General options.
        iPktSize = node.readInt("Pktsize", 2500);
        iTimeOut = node.readInt("TimeOut", 25);
        iWinState = node.readInt("FTWinState", 0);

        // The default delay differs by kind, 1 second for host and 0 for FTP. save must use the
        // same defaults.
        if (getKind() == 0)
            iDelayBetFiles = node.readInt("TimeDelay", 1);
        else
            iDelayBetFiles = node.readInt("TimeDelay", 0);

        bConfirm = node.readBool("ConfirmTransfer", false);
        bStopOnErr = node.readBool("StopOnError", false);
        bAutoReplace = node.readBool("AutoReplace", true);

        bUsePasvMode = node.readBool("UsePasvMode", true);

        iLineEnd = node.readInt("LineEndMode", 0);

        iAscCodePg_U = node.readInt("ASCIICodePage_U", 1);
        // The owner defaults to the member's ID, which is the same default save uses, so an
        // unchanged owner is not written.
        locOwner_U = node.readString("LO_CT_Scheme_U", member.getMID());
        iConvTblID_U = node.readInt("CT_Scheme_U", 0);

        iAscCodePg_D = node.readInt("ASCIICodePage_D", 1);
        locOwner_D = node.readString("LO_CT_Scheme_D", member.getMID());
        iConvTblID_D = node.readInt("CT_Scheme_D", 0);
    }

    /**
     * Save a file transfer scheme to the given node.
     * @param node the node
     */
    public void save(PNode node) {
        String data = null;

        super.save(node);

        node.writeInt("Kind", getKind(), 0);

        if (getKind() == 0) {
            // There is no default case, so a host system other than 2, 3 or 4 writes null here.
            switch (iHostSys) {
            case 2:
                data = "VM";
                break;

            case 3:
                data = "CICS";
                break;

            case 4:
                data = "TSO";
                break;
            }

            node.writeString("HostSystem", data, "VM");
            data = (bBuffmode == true) ? "Yes" : "No";
            node.writeString("BufferedMode", data, "No");

            node.writeString("Module", moduleName, "IND$FILE");

            data = (bSendClr == true) ? "Yes" : "No";
            node.writeString("SendClearKey", data, "No");

            data = (bXDFilel == true) ? "Yes" : "No";
            node.writeString("XDFileL", data, "No");

            node.writeInt("TSOTimeDelay", iTsoDelay, 6000);

        } else {
            node.writeInt("HostSystem", iHostSys, 0);

            node.writeString("FTP_Server", srvName, "localhost");
            node.writeInt("FTP_Port", iFTPport, 21);
            node.writeString("FTP_UserID", loginAs, "anonymous");

            char[][] ppchPwd = new char[1][];

            // This throws if password is null, for instance when a scheme was never loaded as FTP.
            // On a failed call an empty FTP_PwEnc is written, which load then treats as absent.
            if (HlSet.AUrps1(password.toCharArray(), "FileTransfer".toCharArray(), ppchPwd))
                node.writeString("FTP_PwEnc", new String(ppchPwd[0]), "");
            else
                node.writeString("FTP_PwEnc", "", "");

            node.writeString("FTP_Library", library, "");
            node.writeInt("FTP_ConnectRetries", iConnRetries, 5);
            node.writeBool("FTP_Prompt", bPrompt, false);
            node.writeBool("FTP_SSLsecure", bFTPSSLsecure, false);
            node.writeBool("FTP_SSHsecure", bFTPSSHsecure, false);
        }

        encodeTemplates(node, getTemplates(), iNextID);

        node.writeInt("Pktsize", iPktSize, 2500);
        node.writeInt("TimeOut", iTimeOut, 25);
        node.writeInt("FTWinState", iWinState, 0);

        if (getKind() == 0)
            node.writeInt("TimeDelay", iDelayBetFiles, 1);
        else
            node.writeInt("TimeDelay", iDelayBetFiles, 0);

        node.writeBool("ConfirmTransfer", bConfirm, false);
        node.writeBool("StopOnError", bStopOnErr, false);
        node.writeBool("AutoReplace", bAutoReplace, true);

        node.writeBool("UsePasvMode", bUsePasvMode, true);

        node.writeInt("LineEndMode", iLineEnd, 0);

        node.writeInt("ASCIICodePage_U", iAscCodePg_U, 1);
        node.writeString("LO_CT_Scheme_U", locOwner_U, member.getMID());
        node.writeInt("CT_Scheme_U", iConvTblID_U, 0);

        node.writeInt("ASCIICodePage_D", iAscCodePg_D, 1);
        node.writeString("LO_CT_Scheme_D", locOwner_D, member.getMID());
        node.writeInt("CT_Scheme_D", iConvTblID_D, 0);
    }

    /**
     * Get the character used to specify wildcard substitutions in a mask.
     * For FTP sessions, the '%' character is used.
     * For CICS sessions, the ''' character is used.
     * For TSO sessions, the '(' character is used.
     * Otherwise, the '&' character is used.
     * @return a string
     */
    public final String getBaseKey() {
        if (getKind() == 1)
            return "%";

        switch (iHostSys) {
        case 3:
            return "'";

        case 4:
            return "(";

        default:
            return "&";
        }
    }

    /**
     * Parse the templates from the PNode
     * @param node      the node
     * @param vecTmplts the list of templates
     * @return          the next template ID
     */
    protected final int parseTemplates(PNode node, Vector vecTmplts) {
        // getNode adds a missing "Templates" child, so its defaults apply.
        PNode tmpltsNode = node.getNode("Templates");
        int iNextID = tmpltsNode.readInt("NextID", 10);
        String orderTmpls = tmpltsNode.readString("Order", "");

        // Templates are read in the listed order, which is also the matching order in
        // matchTemplate. IDs missing from the node are skipped.
        String[] order = CHM.tokenize(orderTmpls, " ,");

        for (int i = 0; i < order.length; i++)
            parseTemplate(order[i], tmpltsNode, vecTmplts);

        return iNextID;
    }

    /**
     * Parse the template from the PNode
     * @param tmpltOrder the template order
     * @param tmpltsNode the node
     * @param vecTmplts  the vector of templates
     */
    protected final void parseTemplate(String tmpltOrder, PNode tmpltsNode, Vector vecTmplts) {
        PNode templateNode = tmpltsNode.getNode(tmpltOrder);

        if (templateNode == null)
            return;

        // default options depend on the kind and host system
        String sendOpts = "";
        String recvOpts = "";

        // The defaults here must match those passed to writeString in encodeTemplate. Otherwise
        // options equal to a default would read back differently. A host system other than 2, 3 or
        // 4 gets empty defaults.
        if (getKind() == 0) {
            switch (iHostSys) {
            case 2:
                sendOpts = templateNode.readString("SendOpt", "(ASCII CRLF");
                recvOpts = templateNode.readString("RecvOpt", "(ASCII CRLF");
                break;

            case 3:
                sendOpts = templateNode.readString("SendOpt", "(ASCII CRLF)");
                recvOpts = templateNode.readString("RecvOpt", "(ASCII CRLF)");
                break;

            case 4:
                sendOpts = templateNode.readString("SendOpt", "ASCII CRLF");
                recvOpts = templateNode.readString("RecvOpt", "ASCII CRLF");
                break;
            }
        } else if (getKind() == 1) {
            sendOpts = templateNode.readString("SendOpt", "BINARY");
            recvOpts = templateNode.readString("RecvOpt", "BINARY");
        }

        FTTemplate template = new FTTemplate(getKind(), iHostSys);

        // Each entry in Order must be an integer, since it doubles as the template ID. For
        // example, "1" gives ID 1 and names child node "1".
        template.setID(Integer.parseInt(tmpltOrder));
        template.setName(templateNode.readString("Name", ""));
        // The raw options are stored before the parentheses are stripped, so they are saved back
        // in their original bracketed form.
        template.setSendOpts(sendOpts);
        template.setRecvOpts(recvOpts);

        // handle send and receive options
        if ((sendOpts = validParenthesis(sendOpts)) == null)
            return;

        decodeOptions(sendOpts, template, true, true);

        if ((recvOpts = validParenthesis(recvOpts)) == null)
            return;

        decodeOptions(recvOpts, template, false, true);

        PNode wcsNode = templateNode.getNode("WCs");

        if (wcsNode != null)
            template = parseWildCards(wcsNode, template);

        vecTmplts.addElement(template);
    }

    /**
     * Parse the wild cards from the PNode
     * @param wcsNode  the node
     * @param template the template instance
     * @return         the modified template instance
     */
    protected final FTTemplate parseWildCards(PNode wcsNode, FTTemplate template) {
        Vector vecWCNodeNames = new Vector();
        Enumeration enu = wcsNode.enumNodes();

        while (enu.hasMoreElements())
            vecWCNodeNames.addElement((String) enu.nextElement());

        // sort the node names
        String[] wcKeyNums = new String[vecWCNodeNames.size()];
        vecWCNodeNames.copyInto(wcKeyNums);

        // Wildcard nodes are sorted by name to restore their saved order. The names are indexes
        // written by encodeWildcard, such as "0" and "1".
        CHM.sort(wcKeyNums, null);

        for (int i = 0; i < wcKeyNums.length; i++) {
            PNode wcNode = wcsNode.getNode(wcKeyNums[i]);

            if (wcNode != null) {
                String local = wcNode.readString("L", "");
                String remote = wcNode.readString("R", "");

                template.addWildCards(local, remote);
            }
        }

        return template;
    }

    /**
     * Encode a list of templates into the parse node.
     * @param node      the node
     * @param vecTmplts the list of the templates
     * @param iNextID   the next template ID
     */
    protected final void encodeTemplates(PNode node, Vector vecTmplts, int iNextID) {
        String orderTmpls = "";

        // With no templates, no Templates child is written at all, and a later load then finds
        // none.
        if (vecTmplts.size() > 0) {
            PNode tmpltsNode = new PNode();
            tmpltsNode.setName("Templates");

            for (int i = 0; i < vecTmplts.size(); i++) {
                FTTemplate template = (FTTemplate) vecTmplts.elementAt(i);

                if (encodeTemplate(template, tmpltsNode)) {
                    Object[] args = { new Integer(template.getID()) };
                    // Each ID is followed by a comma, so the list ends with one, for example
                    // "1,0,". The tokenizer in parseTemplates ignores the empty tail.
                    orderTmpls += CHM.msgFormat("{0},", args);
                }
            }

            tmpltsNode.writeString("Order", orderTmpls, "");
            tmpltsNode.writeInt("NextID", iNextID, 10);
            node.addNode(tmpltsNode);
        }
    }

    /**
     * Encode a template into the given node.
     * @param template  the template
     * @param tmpltsNode the node
     * @return          true if successful
     */
    protected final boolean encodeTemplate(FTTemplate template, PNode tmpltsNode) {
        if (template == null || tmpltsNode == null)
            return false;

        Object[] args = { new Integer(template.getID()) };
        String name = CHM.msgFormat("{0}", args);
        PNode tmpltNode = new PNode();
        tmpltNode.setName(name);
        tmpltNode.writeString("Name", template.getName(), "");

        if (getKind() == 0) {
            String sendOptions = template.getSendOpts();

            // Empty host options are written as a single no-break space rather than as "". This
            // keeps them distinct from the host-specific default passed to writeString, so
            // parseTemplate reads back empty options instead of the default. nextWord later treats
            // that character as no options.
            if (sendOptions.length() == 0)
                sendOptions = "\u00a0";

            String recvOptions = template.getRecvOpts();

            if (recvOptions.length() == 0)
                recvOptions = "\u00a0";

            switch (iHostSys) {
            case 2:
                tmpltNode.writeString("SendOpt", sendOptions, "(ASCII CRLF");
                tmpltNode.writeString("RecvOpt", recvOptions, "(ASCII CRLF");
                break;

            case 3:
                tmpltNode.writeString("SendOpt", sendOptions, "(ASCII CRLF)");
                tmpltNode.writeString("RecvOpt", recvOptions, "(ASCII CRLF)");
                break;

            case 4:
                tmpltNode.writeString("SendOpt", sendOptions, "ASCII CRLF");
                tmpltNode.writeString("RecvOpt", recvOptions, "ASCII CRLF");
                break;
            }

        } else if (getKind() == 1) {
            // FTP options are written unchanged. Empty FTP options do not get the no-break-space
            // treatment that host options do.
            tmpltNode.writeString("SendOpt", template.getSendOpts(), "BINARY");
            tmpltNode.writeString("RecvOpt", template.getRecvOpts(), "BINARY");
        }

        Vector vecWCmaps = template.getWildCards();
        int wcsNum = vecWCmaps.size();

        if (wcsNum > 0) {
            PNode wcsNode = new PNode();
            wcsNode.setName("WCs");

            for (int i = 0; i < wcsNum; i++) {
                // Each wildcard entry is a pair. Index 0 is the local mask and index 1 is the
                // remote mask.
                String[] wcMap = (String[]) vecWCmaps.elementAt(i);
                encodeWildcard(wcMap, wcsNode, i);
            }
            tmpltNode.addNode(wcsNode);
        }
        tmpltsNode.addNode(tmpltNode);
        return true;
    }

    /**
     * Encode a wild card into an instance of PNode instance
     * @param wcMap    the local and remote wild card
     * @param wcsNode  the node
     * @param iPos     the index of the wild card
     */
    protected final void encodeWildcard(String[] wcMap, PNode wcsNode, int iPos) {
        Object[] args = { new Integer(iPos) };
        String name = CHM.msgFormat("{0}", args);

        PNode wcNode = new PNode();
        wcNode.setName(name);
        wcNode.writeString("L", wcMap[0], "");
        wcNode.writeString("R", wcMap[1], "");

        wcsNode.addNode(wcNode);
    }

    /**
     * Create a single template (ID is 0) matching all files from the given options.
     * The template is added to the templates if its options decode without error.
     * For host transfers, the host system is derived from the parentheses of the
     * options.
     * 
     * @param iKind   the file transfer kind (0 for host, 1 for FTP)
     * @param opts    the options to be decoded
     * @param bSend   true if it is for an upload task
     */
    protected final void useUniqueTemplate(int iKind, String opts, boolean bSend) {
        setKind(iKind);

        if (iKind == 0) {
            iHostSys = 2;

            if (opts != null && opts.length() > 0) {
                // The host system is inferred from the bracketing alone. "(..." means VM, "(...)"
                // means CICS, and anything without '(' means TSO. Empty or null options leave VM.
                if (opts.charAt(0) == '(') {
                    opts = opts.substring(1);

                    // An opts of just "(" becomes empty after the substring, so charAt(-1) here
                    // throws StringIndexOutOfBoundsException.
                    if (opts.charAt(opts.length() - 1) == ')') {
                        opts = opts.substring(0, opts.length() - 1);
                        iHostSys = 3;
                    }
                } else { // no leading parenthesis means TSO
                    iHostSys = 4;
                }
            }
        }

        if (iKind == 1)
            iHostSys = 0;

        FTTemplate template = new FTTemplate(iKind, iHostSys);

        template.setID(0);
        template.addWildCards("*", "*");

        if (bSend)
            template.setSendOpts(opts);
        else
            template.setRecvOpts(opts);

        // The template is added only when every word decodes, so a partly understood option string
        // leaves the template list unchanged. Earlier templates are not cleared.
        if (decodeOptions(opts, template, bSend, true) == 0)
            getTemplates().addElement(template);
    }

    /**
     * Sets template host options from individual parse of options.
     * The options NOCLEAR, CLEAR, PROGRESS, QUIET, TIME and PKTSIZE are applied
     * to the scheme, all others are passed to the template.
     * 
     * @param opts   the options
     * @param template   a template instance
     * @param bSend  true if it refers to an upload task
     * @param bClear true if it needs to clear all existing options
     * @return       the error type, 0 for successful
     */
    protected final int decodeOptions(String opts, FTTemplate template, boolean bSend, boolean bClear) {
        // Clearing happens before the empty check, so empty options still reset the template's
        // options for that direction.
        if (bClear)
            template.clearOptions(bSend);

        if (opts == null || opts.length() <= 0)
            return 0;

        String[] word_opts = nextWord(opts);
        String word = word_opts[0];
        opts = word_opts[1];

        while (word != null && word.length() > 0) {
            if (getKind() == 0) {
                if (word.equalsIgnoreCase("NOCLEAR")) {
                    bSendClr = false;

                } else if (word.equalsIgnoreCase("CLEAR")) {
                    bSendClr = true;

                } else if (word.equalsIgnoreCase("PROGRESS")) {
                    iWinState = 0;

                } else if (word.equalsIgnoreCase("QUIET")) {
                    iWinState = 1;

                } else if (word.regionMatches(true, 0, "TIME", 0, 4)) {
                    String arg = null;

                    // TSO writes the value inside the word itself, as in "TIME(30)", so the digits
                    // are cut out of this word. Other hosts take the value from the following
                    // word, as in "TIME 30", which also consumes that word.
                    if (iHostSys == 4) {
                        // TSO form: TIME(value)
                        int iCnt = 4;
                        int iLen = word.length();

                        // Spaces are skipped and at most one '(' is stepped over. For example,
                        // "TIME(30)" gives iCnt 5 and the argument "30".
                        while (iCnt < iLen) {
                            if (word.charAt(iCnt) == ' ') {
                                iCnt++;
                            } else if (word.charAt(iCnt) == '(') {
                                iCnt++;
                                break;
                            } else {
                                break;
                            }
                        }

                        // A closing ')' is dropped when present. Without one, the rest of the word
                        // is used, so "TIME30" gives "30".
                        if (word.charAt(iLen - 1) == ')')
                            arg = word.substring(iCnt, iLen - 1);
                        else
                            arg = word.substring(iCnt);

                    } else {
                        word_opts = nextWord(opts);
                        arg = word_opts[0];
                        opts = word_opts[1];
                    }
                    decodeTime(arg);

                } else if (word.regionMatches(true, 0, "PKTSIZE", 0, 7)) {
                    String arg = null;

                    if (iHostSys == 4) {
                        // TSO form: PKTSIZE(value)
                        int iCnt = 7;
                        int iLen = word.length();

                        while (iCnt < iLen) {
                            if (word.charAt(iCnt) == ' ') {
                                iCnt++;
                            } else if (word.charAt(iCnt) == '(') {
                                iCnt++;
                                break;
                            } else {
                                break;
                            }
                        }

                        if (word.charAt(iLen - 1) == ')')
                            arg = word.substring(iCnt, iLen - 1);
                        else
                            arg = word.substring(iCnt);

                    } else {
                        word_opts = nextWord(opts);
                        arg = word_opts[0];
                        opts = word_opts[1];
                    }
                    decodePktSize(arg);

                } else {
                    int fttError = template.decodeOption(word, bSend);

                    // Error 1 means the template does not know the word. It is kept as a helper
                    // word and the loop continues, unless appendHelper changes the code; the value
                    // stays 1 and is returned below.
                    if (fttError == 1) {
                        template.appendHelper(word, bSend);

                    } else if (fttError == 4) {
                        // the option takes the next word as its argument
                        word_opts = nextWord(opts);
                        String arg = word_opts[0];
                        opts = word_opts[1];

                        fttError = template.decodeOptionWithArg(word, arg, bSend);
                    }

                    if (fttError != 0)
                        return fttError;
                }
            } else {
                // For FTP, any error from the template is reported as 3. Scheme-level words such
                // as TIME are not recognised here.
                int fttError = template.decodeOption(word, bSend);

                if (fttError != 0)
                    return 3;
            }

            word_opts = nextWord(opts);
            word = word_opts[0];
            opts = word_opts[1];
        }

        return 0;
    }

    /**
     * Remove the left parenthesis, or remove both left and right parentheses.
     * @param opts   the options
     * @return       the options with parentheses stripped, null if invalid
     */
    protected final String validParenthesis(String opts) {
        // Empty options, or the no-break space that stands for them, are valid for every kind and
        // pass through unchanged.
        if (opts.length() == 0 || opts.equals("\u00a0"))
            return opts;

        if (opts.charAt(0) == '(') {
            // A leading parenthesis is rejected for FTP and TSO, and for CICS when there is no
            // closing one. Returning null makes parseTemplate drop the whole template.
            if (getKind() == 1 || iHostSys == 4 ||
                (iHostSys == 3 && opts.charAt(opts.length() - 1) != ')'))
                return null;

            // Only the opening parenthesis is stripped for VM. For example, "(ASCII CRLF" becomes
            // "ASCII CRLF", while the CICS form "(ASCII CRLF)" loses both ends.
            opts = opts.substring(1);

            // CICS options are enclosed in parentheses
            if (iHostSys == 3)
                opts = opts.substring(0, opts.length() - 1);

        } else { // only FTP and TSO options go without a leading parenthesis
            // VM and CICS options must start with '('. Without one they are invalid and the
            // template is dropped.
            if (getKind() != 1 && iHostSys != 4)
                return null;
        }

        return opts;
    }

    /**
     * Get time.
     * @param time   the time value in string
     */
    protected final void decodeTime(String time) {
        // A value that fails to parse stays -1 and is then replaced by the range checks below.
        int timeOut = -1;

        try {
            timeOut = Integer.parseInt(time);
        } catch (NumberFormatException e) {
        }

        if (getKind() == 0) {
            if (timeOut < 20 || timeOut > 32767) {
                // For host transfers the accepted range is 20 to 32767, and anything outside it,
                // including an unparsable value (left at -1), becomes 20. For FTP the accepted
                // range is 1 to 32767 and anything outside it falls back to 1, not to the default
                // of 25 used by load.
                timeOut = 20;
            }
        } else if (getKind() == 1) {
            if (timeOut < 1 || timeOut > 32767) {
                timeOut = 1;
            }
        }

        iTimeOut = timeOut;
    }

    /**
     * Get packet size.
     * @param pktSize the packet size in string
     */
    protected final void decodePktSize(String pktSize) {
        int size = -1;

        try {
            size = Integer.parseInt(pktSize);
        } catch (NumberFormatException e) {
        }

        // Sizes outside 256 to 32000, and unparsable text (-1), fall back to 2500, the same
        // default load uses.
        if ((size < 256) || (size > 32000)) {
            size = 2500;
        }

        iPktSize = size;
    }

    /**
     * Get the first word separated by a space character.
     * @param opts the options separated by spaces
     * @return the first word and the remaining options
     */
    protected final String[] nextWord(String opts) {
        String[] word_opts = new String[2];

        // A string that is exactly one no-break space counts as empty. encodeTemplate stores empty
        // host options in that form, so reading them back yields no words instead of one odd word.
        // Both array slots stay null when there is nothing left, which ends the loop in
        // decodeOptions.
        if (opts != null && opts.length() > 0 && !opts.equals("\u00a0")) {
            // Trimming comes after the no-break-space check, so leading or doubled spaces give no
            // empty words. For example, "  A  B" yields "A" and then "B".
            opts = opts.trim();

            int index = opts.indexOf(' ');

            if (index != -1) {
                word_opts[0] = opts.substring(0, index);
                word_opts[1] = opts.substring(index + 1);
            } else {
                word_opts[0] = opts;
                word_opts[1] = "";
            }
        }

        return word_opts;
    }

    /**
     * Clean up the templates.
     * @param vecTmplts  the vector of templates
     */
    protected final void freeTemplateData(Vector vecTmplts) {
        for (int i = 0; i < vecTmplts.size(); i++) {
            FTTemplate template = (FTTemplate) vecTmplts.elementAt(i);
            template.cleanWildcards();
        }

        vecTmplts.removeAllElements();
    }

    /**
     * Make a copy of the original templates.
     */
    public final Vector cloneTemplateData() {
        Vector orgTemplates = getTemplates();
        Vector copyTemplates = new Vector();

        for (int i = 0; i < orgTemplates.size(); i++) {
            FTTemplate orgTmplt = (FTTemplate) orgTemplates.elementAt(i);
            // Copies get the scheme's current kind and host system, so they follow any change made
            // since the templates were parsed.
            FTTemplate copyTmplt = (FTTemplate) orgTmplt.clone();
            copyTmplt.setKind(getKind());
            copyTmplt.setHostSys(iHostSys);
            copyTemplates.addElement(copyTmplt);
        }

        return copyTemplates;
    }

    /**
     * Match the file name with one of the templates; if successful, the matched
     * template is set as the active template. If unsuccessful, the active template
     * is cleared.
     * @param bSend  true for upload task
     * @param name   the file name
     * @return       the template being matched
     */
    public final FTTemplate matchTemplate(boolean bSend, String name) {
        Vector vecTmplts = getTemplates();

        for (int i = 0; i < vecTmplts.size(); i++) {
            FTTemplate template = (FTTemplate) vecTmplts.elementAt(i);

            // The first match in list order wins. That is the Order sequence, so more specific
            // masks must come before catch-alls.
            if (template != null && template.isMatched(bSend, name)) {
                setActiveTemplate(template);
                return template;
            }
        }

        setActiveTemplate(null);
        return null;
    }

    /**
     * Get the active template.
     * @return the active template
     */
    public final FTTemplate getActiveTemplate() {
        return tmpltActive;
    }

    /**
     * Set the active template.
     * @param val the active template
     */
    public final void setActiveTemplate(FTTemplate val) {
        tmpltActive = val;
    }

    /**
     * Reset the conversion table ID of the given direction to 0 and its owner to
     * the member, if a table ID is set.
     * @param bSend   true for upload task
     */
    public final void clearConvTblID(boolean bSend) {
        // Nothing changes when no table is set, so the owner is kept as it is.
        if ((bSend && iConvTblID_U != 0) || (!bSend && iConvTblID_D != 0)) {
            setLocOwner(bSend, member.getMID());
            setConvTblID(bSend, 0);
        }
    }

    /**
     * Set the kind of scheme for file transfers. Either 0 (host) or 1 (FTP);
     * other values are ignored.
     * 
     * @param val	value
     */
    public final void setKind(int val) {
        // Other values are ignored, so a bad kind stored in a node leaves the previous kind in
        // place.
        if (val == 0 || val == 1)
            iKind = val;
    }

    /**
     * Get the kind of scheme for file transfers. Either 0 (host) or 1 (FTP).
     * 
     * @return	the kind
     */
    public final int getKind() {
        return (iKind);
    }

    /**
     * Get the templates.
     * @return	the templates
     */
    public final Vector getTemplates() {
        // The list is created lazily, so callers never get null from here even after
        // setTemplates(null).
        if (vecTmplts == null)
            vecTmplts = new Vector();

        return (vecTmplts);
    }

    /**
     * Set the templates.
     * @param tmplts    the templates
     */
    public final void setTemplates(Vector tmplts) {
        vecTmplts = tmplts;
    }


    /**
     * Set the conversion type.
     * @param bSend   true for upload task
     * @param nType   the conversion type
     */
    public final void setConvType(boolean bSend, int nType) {
        if (bSend)
            iAscCodePg_U = nType;
        else
            iAscCodePg_D = nType;
    }

    /**
     * Get the conversion type.
     * @param bSend   true for upload task
     * @return        the conversion type
     */
    public final int getConvType(boolean bSend) {
        return (bSend ? iAscCodePg_U : iAscCodePg_D);
    }

    /**
     * Set the location of the external scheme of conversion table.
     * @param bSend   true for upload task
     * @param val     the location of the scheme
     */
    public final void setLocOwner(boolean bSend, String val) {
        if (bSend)
            locOwner_U = val;
        else
            locOwner_D = val;
    }

    /**
     * Get the location of the external scheme of conversion table.
     * @param bSend   true for upload task
     * @return        the location of the scheme
     */
    public final String getLocOwner(boolean bSend) {
        return (bSend ? locOwner_U : locOwner_D);
    }

    /**
     * Set the table of ID for conversion between ANSI and EBCDIC.
     * @param bSend   true for upload task
     * @param iID     the table ID
     */
    public final void setConvTblID(boolean bSend, int iID) {
        if (bSend)
            iConvTblID_U = iID;
        else
            iConvTblID_D = iID;
    }

    /**
     * Get the table of ID for conversion between ANSI and EBCDIC.
     * @param bSend   true for upload task
     * @return        the table ID
     */
    public final int getConvTblID(boolean bSend) {
        return (bSend ? iConvTblID_U : iConvTblID_D);
    }
}
