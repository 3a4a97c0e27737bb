/*
 * Holds one connection scheme's settings and moves them between public fields and a PNode. load
 * reads the SubConnType key into connType and builds a matching SubConn through createSubConnData,
 * which then loads its own keys. After that, load reads the shared keys plus the group that
 * getProtocolType selects, and save writes the same keys with the same defaults so a round trip
 * keeps each value. getProtocolType reads both connType and the SubConn's data, so both must be
 * set before any per-type group is read or written. getNode and getDefaultNode put the SubConnType
 * string into a node.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Vector;

public final
    class SchConn extends Scheme
    {
    public boolean useEuro;
    public boolean bWSPAuth;
    public int codePage;
    public boolean alarm;
    public int scrsize;
    public int scrwidth;
    public int scrheight;
	public boolean dynmodel;
	public int terminal;
	public boolean send7bit;
    public int timeOutConn;
    public int timeOutAck;
    public int timeOutDisc;
    public int timeOutKeepAlive;
    /**
     * Bit set tested by getProtocolType and matched exactly by getBaseKey; load sets it from the
     * SubConnType string.
     */
    public int connType;
    /**
     * Built by createSubConnData from connType; it stays null when that method returns false, and
     * save then writes no sub-connection keys.
     */
    public SubConn subConnection;
    public int cellSize;
    public String strApp;
    public String strUserMsg;
    public boolean useAddrApp;
    public String strLclStat;
    public boolean bSSOn;
    public boolean wspInherit;
    /**
     * Flat list of pairs: a String from WSP_Sn followed by an Integer from WSP_Pn. save casts the
     * elements in this order and writes size()/2 pairs, so an odd trailing element is not written.
     */
    public Vector wspList;
    public boolean wspPromptGate;
    public String wspGateName;
    
    public SchConn(
        int schemeID,
        PNode pnn,
        Member member)
        {
        super(229121, schemeID, pnn, member);
        }

    /**
     * Writes the SubConnType string that SubConn gives for connType into pnn, or into a new PNode
     * when pnn is null, and returns that node, so a caller can pass null and use the result.
     */
    public static PNode getNode(
        int connType,
        PNode pnn)
        {
        String typecfg;
        if (pnn == null)
            pnn = new PNode ();

        typecfg = SubConn.getSubConnectionType (connType);
        pnn.writeString ("SubConnType", typecfg, "");

        return (pnn);
        }

    public SubConn getSubConnection()
        {
        return (subConnection);
        }

    // maps the connection type bits to a protocol type; -2 is VT with HOBCOM support
    public int getProtocolType ()
        {
        // Bits are tested in a fixed order and the first match wins: for connType 0x20400 the
        // 0x400 test comes first, so the result is 1 or -2, not 7. A value with none of the tested
        // bits also gives 1.
        if ((connType & 0x400) == 0x400)
            {
            // -2 needs both the sub-connection and its data, so before createSubConnData has run,
            // or when getHOBCOMData returns null, the 0x400 case gives 1.
            if (subConnection != null)
                {
                HobComData hoby;
                hoby = subConnection.getHOBCOMData ();
                if (hoby != null && hoby.hobcomSupport)
                    {
                    return (-2);
                    }
                }
            return (1);
            }
        else if ((connType & 0x800) == 0x800)
            return (2);
        else if ((connType & 0x1000) == 0x1000)
            return (3);
        else if ((connType & 0x20000) == 0x20000)
            return (7);
        else if ((connType & 0x4000) == 0x4000)
            return (4);
        else if ((connType & 0x8000) == 0x8000)
            return (5);
        else if ((connType & 0x10000) == 0x10000)
            return (6);
        else
            return (1);
        }

    /**
     * Picks the SubConn class from the type name SubConn returns for connType and sets that type
     * on it. For a name outside both lists it returns false and leaves subConnection unchanged.
     */
    public boolean createSubConnData()
        {
        // connType 0 gets a SCTELNET set to 9984, but the field itself stays 0, so getProtocolType
        // takes its last branch and returns 1 and getBaseKey returns ">".
        if (connType == 0)
            {
            subConnection = new SCTELNET ();
            ((SCTELNET)subConnection).setSubConnectionType(9984);
            return (true);
            }
        String connVal = SubConn.getSubConnectionType (connType);
        if (connVal.equals ("3270TELNET")
            || connVal.equals ("5250TELNET"))
            {
            subConnection = new SCTELNET ();
            ((SCTELNET)subConnection).setSubConnectionType(connType);
            return (true);
            }
        else if (connVal.equals ("HP700TELNET")
            || connVal.equals ("SM97801TELNET")
            || connVal.equals ("SM9750TELNET")
            || connVal.equals ("VTSSH")
            || connVal.equals ("VTTELNET"))
            {
            subConnection = new SCVTTELNET ();
            ((SCVTTELNET)subConnection).setSubConnectionType(connType);
            return (true);
            }
        return (false);
        }

    public void load(PNode pnn)
        {
        String tempstr;
        boolean subConnDataLoaded;

        // Base keys come first, and connType must be read before createSubConnData. The
        // sub-connection must load before any getProtocolType call below, because the -2 result
        // depends on its data.
        super.load (pnn);

        tempstr = pnn.readString ("SubConnType", "");
        connType = SubConn.getSubConnectionType (tempstr);

        subConnDataLoaded = createSubConnData ();

        if (subConnDataLoaded)
            subConnection.load (pnn);

        // These five keys are read for every protocol type; ConnACK_Timeout is the only one with a
        // nonzero default.
        timeOutConn = pnn.readInt ("AutoconnTimeout", 0);
        timeOutAck = pnn.readInt ("ConnACK_Timeout", 55);
        timeOutDisc = pnn.readInt ("ConnTimeout", 0);
        timeOutKeepAlive = pnn.readInt ("KeepAlive", 0);
        bWSPAuth = pnn.readBool ("WSP", false);

        // This group is shared by types 1, -2 and 2. SSon is read here only for type 2; types 3
        // and 7 read it in their own block.
        if (getProtocolType () == 1
            || getProtocolType () == -2
            || getProtocolType () == 2)
            {
            useEuro = pnn.readBool ("Euro", false);
            codePage = pnn.readInt ("CodePage", -1);
            tempstr = pnn.readString ("HostAlarm", "On");
            // Any HostAlarm value other than exactly "On" turns the alarm off.
            alarm = (tempstr.compareTo ("On") == 0);
            if (getProtocolType () == 2)
                bSSOn = pnn.readBool ("SSon", false);
            }

        if (getProtocolType () == 1
            || getProtocolType () == -2)
            {
            scrsize = pnn.readInt ("ScreenModel", 0);
            scrwidth = pnn.readInt ("ScreenWidth", 80);
            scrheight = pnn.readInt ("ScreenHeight", 24);
            dynmodel = pnn.readBool ("DynamicModel", false);
            }

        if (getProtocolType () == 3
	        || getProtocolType () == 7)
	        {
	        // The default terminal type is 6 when bit 0x20000 is set (protocol 7) and 3 otherwise;
	        // save uses the same expression, so both sides agree on the default.
	        terminal = pnn.readInt ( "TerminalType", ((connType & 0x20000) == 0x20000) ? 6 : 3);

		    String sendCodes = pnn.readString ("7Bit", "Yes");
		    // equalsIgnoreCase lets "yes" or "YES" enable 7-bit sending; any other text, "No"
		    // included, disables it.
		    send7bit = sendCodes.equalsIgnoreCase ("Yes");

			bSSOn = pnn.readBool ("SSon", false);
            tempstr = pnn.readString ("HostAlarm", "On");
            alarm = (tempstr.compareTo ("On") == 0);
		    }

	    if (getProtocolType () == 4)
		    {
            terminal = pnn.readInt ("TerminalType", 0);

            String sendCodes = pnn.readString ("7Bit", "Yes");
            send7bit = sendCodes.equalsIgnoreCase ("Yes");
		    }

	    if (getProtocolType () == 5)
		    {
            String sendCodes = pnn.readString ("7Bit", "Yes");
            send7bit = sendCodes.equalsIgnoreCase ("Yes");
		    }

        if (getProtocolType () == 6)
            {
            // Type 6 reads Euro and CodePage under the same keys and defaults as the block for
            // types 1, -2 and 2.
            useEuro = pnn.readBool ("Euro", false);
            codePage = pnn.readInt ("CodePage", -1);
            strApp = pnn.readString ("Application", "$DIALOG");
            strUserMsg = pnn.readString ("UserMsg", "");
            useAddrApp = pnn.readBool ("UseAddr", false);
            strLclStat = pnn.readString ("LclStat", "");
            }

        if (getProtocolType () == 1
            || getProtocolType () == -2)
            cellSize = pnn.readInt ("CharCellHeight", 0);

        wspInherit = pnn.readBool ("WSPInherit", true);
        // SrvCnt is the number of pairs. Each index i reads WSP_Si and then WSP_Pi and adds them
        // as two consecutive elements, the layout save expects.
        int iCnt = pnn.readInt ("SrvCnt", 0);
        if (wspList == null)
            wspList = new Vector ();
        for (int i = 0; i < iCnt; i++)
            {
            wspList.addElement (pnn.readString ("WSP_S" + Integer.toString(i), ""));
            wspList.addElement (new Integer (pnn.readInt ("WSP_P" + Integer.toString(i), 0)));
            }
        wspPromptGate = pnn.readBool ("WSPPrmptGate", true);
        wspGateName = pnn.readString ("WSPGateName", "");
        }

    public void save(PNode pnn)
        {
        // Same order as load: base keys, then the sub-connection's keys when one exists, then the
        // shared and per-type keys.
        super.save (pnn);

        if (subConnection != null)
            {
            subConnection.save (pnn);
            }

        pnn.writeInt ("AutoconnTimeout", timeOutConn, 0);
        pnn.writeInt ("ConnACK_Timeout", timeOutAck, 55);
        pnn.writeInt ("ConnTimeout", timeOutDisc, 0);
        pnn.writeInt ("KeepAlive", timeOutKeepAlive, 0);
        pnn.writeBool ("WSP", bWSPAuth, false);

        // Each block below writes only the keys load reads for the same protocol type, with the
        // same defaults; fields that belong to other types are not written.
        if (getProtocolType () == 1
            || getProtocolType () == -2
            || getProtocolType () == 2)
            {
            pnn.writeBool ("Euro", useEuro, false);
            pnn.writeInt ("CodePage", codePage, -1);
            pnn.writeString ("HostAlarm", (alarm ? "On" : "Off"), "On");
            if (getProtocolType () == 2)
                pnn.writeBool ("SSon", bSSOn, false);
            }

        if (getProtocolType () == 1
            || getProtocolType () == -2)
            {
            pnn.writeInt ("ScreenModel", scrsize, 0);
            pnn.writeInt ("ScreenWidth", scrwidth, 80);
            pnn.writeInt ("ScreenHeight", scrheight, 24);
            pnn.writeBool ("DynamicModel", dynmodel, false);
            }

        // Types 3 and 7 write TerminalType, 7Bit, SSon and HostAlarm, matching the keys and
        // defaults load reads for them.
        if (getProtocolType () == 3
	        || getProtocolType () == 7)
	        {
		    pnn.writeInt ("TerminalType", terminal, ((connType & 0x20000) == 0x20000) ? 6 : 3);
		    pnn.writeString ("7Bit", (send7bit ? "Yes" : "No"), "Yes");
			pnn.writeBool ("SSon", bSSOn, false);
            pnn.writeString ("HostAlarm", (alarm ? "On" : "Off"), "On");
		    }

        if (getProtocolType () == 4)
		    {
		    pnn.writeInt ("TerminalType", terminal, 0);
		    pnn.writeString ("7Bit", (send7bit ? "Yes" : "No"), "Yes");
		    }

		if (getProtocolType () == 5)
			pnn.writeString ("7Bit", (send7bit ? "Yes" : "No"), "Yes");

        if (getProtocolType () == 6)
            {
            pnn.writeBool ("Euro", useEuro, false);
            pnn.writeInt ("CodePage", codePage, -1);
            pnn.writeString ("Application", strApp, "$DIALOG");
            pnn.writeString ("UserMsg", strUserMsg, "");
            pnn.writeBool ("UseAddr", useAddrApp, false);
            pnn.writeString ("LclStat", strLclStat, "");
            }

        if (getProtocolType () == 1
            || getProtocolType () == -2)
            pnn.writeInt ("CharCellHeight", cellSize, 0);

        pnn.writeBool ("WSPInherit", wspInherit, true);
        // The pair count is size()/2: five elements write SrvCnt 2 and pairs 0 and 1. iCnt equals
        // i on every pass.
        pnn.writeInt ("SrvCnt", wspList.size ()/2, 0);
        int iCnt = 0;
        for (int i = 0; i < wspList.size ()/2; i++)
            {
            pnn.writeString ("WSP_S" + Integer.toString(iCnt), (String)wspList.elementAt (i*2), "");
            pnn.writeInt ("WSP_P" + Integer.toString(iCnt), ((Integer)wspList.elementAt (i*2 + 1)).intValue (), 0);
            iCnt++;
            }
        pnn.writeBool ("WSPPrmptGate", wspPromptGate, true);
        pnn.writeString ("WSPGateName", wspGateName, "");

        }


    /**
     * Returns the superclass default node with the SubConnType string for the current connType
     * added.
     */
    protected PNode getDefaultNode ()
        {
        PNode pnn = super.getDefaultNode ();

        pnn = getNode (connType, pnn);

        return (pnn);
        }


    /**
     * Maps the exact connType values listed to one-character keys; any other value, including 0 or
     * a listed value with extra bits set, yields ">".
     */
    public final String getBaseKey()
        {
        String name;

        switch (connType)
            {
        case 9984:
            name = "!";
            break;
        case 12544:
            name = "#";
            break;
        case 41216:
            name = "H";
            break;
        case 11008:
            name = "F";
            break;
        case 24832:
            name = "G";
            break;
        case 73984:
            name = "I";
            break;
        case 139520:
            name = "@";
            break;
        default:
            name = ">";
            break;
            }

        return (name);
        }
    }
