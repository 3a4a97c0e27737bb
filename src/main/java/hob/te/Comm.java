package hob.te;

import hob.comm.DSSUP;
import hob.comm.InitSSH;
import hob.comm.WSPListener;
import hob.comm.WSP_Auth;
import hob.comm.b.DS9750Prt;
import hob.lau.JLaunch;
import hob.ssh.Init02;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.SingleColorMapImageFilter;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class handles the Data Stream Protocol (DSSUP implementations) and is the TEI core.
 */
public final class Comm implements WSPListener, KybDst, PSListener, Runnable
{

    /**
     * The terminal data (characters and attributes)
     */
    protected PS      ps;
    
    /**
     * Num of cols.
     */
    protected int     iCurrentcola ;
    /**
     * Num of rows.
     */
    protected int     iCurrentirowa ;
    protected char []    ascreenbuf ;
    protected int []     aattribbuf ;
    protected Socket     sock ;
    private volatile Thread     ds_thread ;
    protected boolean    connected ;
    protected boolean    bKeybLocked;
    protected char []    status ;
    protected boolean    bDiscThrd ;
    protected Soul       soul;
    /**
     * The data stream (emulator) implementation
     */
    public DSSUP      ds;
    /**
     * Specifies whether the host sent a graphic order
     */
    protected boolean    graphicActive ;
    /**
     * Specifies whether the connection with the host will be secure
     */
    protected boolean    secure ;

    /**
     * Indicates whether the connection with the host must be done through SSH.
     * This flag is not connected with the 'secure' flag: if both ssh and secure are true, 
     * it means that an SSL connection will be established and SSH runs on top of it.
     */
    protected boolean ssh;

    /**
     * Host Quiet Time 
     */
    protected int   iHostQuiet = 0;
    protected int   iCntPSListener = 0;

    protected boolean hostOIA = false;
    protected Dimension saveCharSize = null;
    
    /** The special character cache */
    protected Image[][] specialCache;
    /**
     * this field contains the ssh config parameters set by the client
     */
    String str_ssh_config[];

    
    protected Vector psListeners;
    private Vector masks;
    protected Vector commListeners;

    protected byte[]            reds = {(byte)0x0,(byte)0xff};
    protected byte[]            greens = {(byte)0x0,(byte)0xff};
    protected byte[]            blues = {(byte)0x0,(byte)0xff};
    protected IndexColorModel   icm = new IndexColorModel(1, 2, reds, greens, blues, 0);      
    protected Vector            specialChars;
    protected char              scOffset;

    protected SchOthers schOthers;
    protected SchConn schConn;
    protected short emuType = 0;
    protected String emuProtocol = "";

    protected Object lockFT = new Object();
    protected int ftRetc = -1;
    private boolean bFTDone = false;

    protected Object lockWC = new Object();

    private boolean bForceCursor = false;

    /**
    * Host name
    */
   private String str_host;

   
   /**
    * Last error message
    */
   private String str_errmsg;
   
   
    /* ############################################### Methods #################################### */



    /**
     * This method sets the parameters for a connection with a host.
     * 
     * @param soul <code>Soul</code>
     */
    public void init(Soul soul)
    {
        this.soul = soul;
        // A printer session has no visible screen, so it gets a 1x1 PS instead of the default
        // 80x24.
        ps = (soul.isPrinterSession() ? new PS(1,1): new PS(80,24));    // printer session
        ascreenbuf = ps.getChars();
        aattribbuf = ps.getAttrs();
        connected = false ;
        bKeybLocked = false ;
        bDiscThrd = false ;
        graphicActive = false ;
        secure = false;
        ssh = false;

        // The connection scheme must be read before loadDS, which selects the emulator from its
        // protocol type.
        schConn = (SchConn)soul.getScheme(229121);
        loadDS(schConn.getProtocolType());

        schOthers = (SchOthers)soul.getScheme(229133);
    }



    public void loadDS(int protocol)
    {
        String nameDS;

        switch (protocol)
        {
            case -2:
                // For a printer session, case -2 falls through to the 3270 data stream.
                if (!soul.isPrinterSession())
                {
                    schOthers = (SchOthers)soul.getScheme(229133);
                    String sHoby2 = schOthers.getVal ("HOBY2");
                    // HOBY2 is the default when the option is missing.
                    if (sHoby2 == null || sHoby2.equals ("Yes"))
                    {
                      nameDS = "hob.comm.b.DSHOBY2";
                      soul.bHoby2 = true;
                    }
                    else
                    {
                      nameDS = "hob.comm.b.DSHOBY"; 
                      soul.bHoby2 = false;
                    }
                    emuType = -2;
                    emuProtocol = "HOBY";
                    break;
                }

            case 1:
                nameDS = "hob.comm.a.DS3270";
                emuType = 1;
                emuProtocol = "3270";
                break;

            case 2:
                nameDS = (soul.isPrinterSession() ? "hob.comm.a.DS5250PRN" : "hob.comm.a.DS5250");
                emuType = 2;
                emuProtocol = "5250";
                break;

            case 3:
                nameDS = "hob.comm.b.DSVT";
                emuType = 3;
                emuProtocol = "VT";
                break;

            case 4:
                nameDS = "hob.comm.b.DSHP700";
                emuType = 4;
                emuProtocol = "HP700";
                break;

            case 5:
                nameDS = "hob.comm.b.DS97801";
                emuType = 5;
                emuProtocol = "SM97801";
                break;

            case 6:
                nameDS = "hob.comm.b.DS9750";

                if (soul.isPrinterSession())
                {
                    nameDS = "hob.comm.b.DS9750Prt";
                }

                emuType = 6;
                emuProtocol = "SM9750";
                break;

            case 7:
                nameDS = "hob.comm.b.DSVT";
                emuType = 7;
                emuProtocol = "SSH";
                break;

            default:
                nameDS = null;
        }

        // An unknown protocol leaves nameDS null. dynLoad then does nothing, and ds keeps its
        // previous value, which may be null.
        dynLoad(nameDS);
    }



    public void destroy()
    {
        disconnect();
        fireCommEvent(-7, 0);
    }   



    /**
     * Enables the process of connection with the host.
     * 
     * @param host The host name
     * @param port The port number
     * @param bSecure Indicates whether there should be a secure connection
     * @throws Throwable
     */
    public void connect(String host, int port, boolean bSecure) throws Throwable
    {
        String connHost = null;
        str_host = host;
        int connPort = 0;
        int hPort = 8080;
        String strHttpHost = null;

        if (isConnected())
            return;

        // 9750 printer session
        if ((emuType == 6) && soul.isPrinterSession())
        {
            DS9750Prt ds = (DS9750Prt)this.ds;
            port = ds.getListenPort();
            host = "127.0.0.1";  // connect to the ds-printer over the loopback interface
            sock = new Socket(host, port);
            ds_thread = new Thread(this, "Comm-1");
            ds_thread.setPriority(Thread.NORM_PRIORITY - 1);
            connected = true;
            ds_thread.start();
            return;
        }

        // save parameters
        secure = bSecure;

        // make sure we have libs for SSL
        if (secure)
            CHM.getSSLsock(null, 0, soul.getMainFrame());


        // if the protocol is set to VT or VTSSL and SSH then we should establish an SSH
        // connection; the port is taken from the SSH config (default 22)
        if ( (schConn.getProtocolType() == 3 || schConn.getProtocolType() == 7) 
            && (schConn.getSubConnection().ssh == true) )
        {
            ssh = true;
            str_ssh_config =
                InitSSH.get_ssh_info(JLaunch.m_hlSet);
            // The SSH port is read from the first "port=" line of the config, up to CR or LF. A
            // missing key, a key at offset 0, or an unparsable value all give 22.
            int in1 = str_ssh_config[0].indexOf("port=");

            if (in1 > 0)
            {
                in1 = in1 + 5;
                int in2 = in1;
                while ( in2 < str_ssh_config[0].length()
                      && str_ssh_config[0].charAt(in2) != '\r'
                      && str_ssh_config[0].charAt(in2) != '\n')
                    in2++;
                try
                {
                    port = Integer.parseInt(str_ssh_config[0]
                        .substring(in1, in2));
                } 
                catch (Exception e)
                {
                    port = 22;
                }
            } 
            else
                port = 22;
        }

        // take wspserver connections (if any)
        Vector vWSP = null;
        // With WSP authentication, a gateway list must have more than one entry to be used. A
        // smaller list reports 6040 but still attempts the connect.
        if (schConn.bWSPAuth)
        {
            if (schConn.wspInherit && (CHM.vRD_VPN != null))
            {
                vWSP = CHM.vRD_VPN;
            }
            else
            if (schConn.wspList.size() > 1)
            {
                vWSP = schConn.wspList;
                if (!bSecure)
                    HobContext.setFeature("WSP_NO_SSL", "Y");
                else
                    HobContext.removeFeature("WSP_NO_SSL");
            }
            else
            {
                // no gateways specified
                fireCommEvent(6040, 0);
            }
            
            if (!schConn.wspPromptGate)   // connection through the specified gateway
                connHost = schConn.wspGateName;
            else
            {
                connHost = null;
                // prompt
            }
        }
        else
        {
            // check vpn gateway list
            if (CHM.vRD_VPN != null)
            {
                // A VPN gateway list forces SOCKS with encryption, even when bSecure was false.
                vWSP = CHM.vRD_VPN;
                emuProtocol = "SOCKS";
                secure = true;               // do strong encryption
            }
            connHost = host;
            connPort = port;
        }


        // tcp trace
        schOthers = (SchOthers)soul.getScheme(229133);
        String str_tcptrace = schOthers.getVal("tcptrace");
        if (str_tcptrace != null)
            HobContext.setFeature("tcptrace", str_tcptrace);

        // the http proxy/browser details if any
        if (schOthers.useDirect)
        {
            strHttpHost = null;
        }
        else
        if (schOthers.useHttpProxy)
        {
          strHttpHost = schOthers.httpHostName;
          String httpPort = schOthers.httpPort;
          
          if (httpPort == null)
            httpPort = "8080";
          // A non-numeric proxy port throws NumberFormatException out of connect.
          hPort = Integer.parseInt(httpPort);
        }
        else
        if (schOthers.useBrowser)
        {
          strHttpHost = "*";    // this means to use the browser's proxy
        }
        
        
        // make the connection and the authentication
        Startup ds_startup = CHM.get_startup();
        String userPwd[] = new String[3];
        userPwd[0] = ds_startup.user;
        userPwd[1] = ds_startup.password;

        // the WSP connection timeout (not the TCP socket connect time-out)
        int connTo = schConn.timeOutAck;
        
        // This returns before the connection exists. Completion arrives asynchronously through
        // WSPEvent on another thread.
        WSP_Auth.connect_to(userPwd, strHttpHost, hPort, connHost, connPort, connTo, emuProtocol, secure, vWSP, this);
    }
    
    
    
    /**
     * this is the entry point to the WSPListener interface.
     * The following interface is implemented by the Comm class in order to hook the end of the WSP connection 
     * setup process. Since the real process of setting up the WSP tunnel is realized in a different thread,
     * what we do here is to get notified that the connection was made. Then the running thread will continue
     * the execution.
     * 
     * @param id the event id (0 - ready)
     * @param sock the connected socket
     */
    public void WSPEvent(int id, Socket sock)
    {
        if (id != 0)
        {
            fireCommEvent(-4, id);
        } 
        else                // now in WSPListener thread
        {
            // if we also establish a SSH connection
            if (ssh)
            {
                Hashtable htSSH=new Hashtable();
                htSSH.put("type","VT");
                htSSH.put("host",str_host);
                htSSH.put("soul",soul);
                htSSH.put("comp",soul.getMainFrame());
                htSSH.put("wspListener",this); //the callback  (passing the socket as parameter)
                // Integer keys are the parameter slots InitSSH expects: 9 holds the socket already
                // set up, 11 the callback name, and 6 and 5 the two config strings.
                htSSH.put(new Integer(9),sock); //pass the already established SSL socket if any
                htSSH.put(new Integer(11),"m_ready_event"); // the method callback name
                //=== config info
                                                      
                if (str_ssh_config!=null)
                {
                  htSSH.put(new Integer(6),str_ssh_config[0]);
                  htSSH.put(new Integer(5),str_ssh_config[1]);
                  // The config is used once. A later reconnect without connect() passes no config.
                  str_ssh_config=null;
                }
                
                try 
                {
                  // Failures are printed and reported as a -4 comm event.
                  this.sock=getSSHsock(htSSH);
                }catch(Throwable t){t.printStackTrace(); fireCommEvent(-4, 0);}                
            } 
            else          
              m_ready_event(id, sock);
        }
    }

    
    
    public void m_ready_event(int id, Socket sock)
    {
        if (id != 0)
        {
            fireCommEvent(-4, id);
        } 
        else                // now in WSPListener thread
        {
            this.sock = sock;
            ds_thread = new Thread(this, "Comm-2");
            ds_thread.setPriority(Thread.NORM_PRIORITY - 1);

            // connected is set before the thread starts, so its first disconnect check sees a live
            // session.
            connected = true;
            ds_thread.start();
            
            // The thread may already have ended by this check. In that case the -5 ready event is
            // not fired.
            if (ds_thread.isAlive())
            {
                fireCommEvent(-5, 0);
            }
            else
            {
                // the thread has not been created
                Log.ds_log.m_log(null, 900, "Thread 'Comm-2' not running", null, null);
            }
        }
    }
    
    
    
    /**
     * this method does the same job as the above <code>connect(...)</code> method, the difference being made by 
     * the invocation into the <code>InitSSH</code> instead the WSP
     * 
     * @param htSSH hashtable in which has to be passed the following parameter:
     *                       - soul
     *                       - sshConfig[0] and sshConfig[1] :
     *                       - type (eg. "VT", "RDP", "W3270") : 
     *                        - host name 
     *                        - a component (usually the mainFrame)
     */
    public static Socket getSSHsock(Hashtable htSSH) throws Throwable
    {
       Object sock=null;
        //connect the VT emulator if available, else throws exception
        if (!CHM.isCompAvail(512))
            throw new IOException("HSSL-RETCODE:-8070");

        //calls to begin the connection (init),
        InitSSH.connect_ssh_prep((Component)htSSH.get("comp"),htSSH);
       
        //now connect, and we have a socket 
        Init02 SSHobj=new Init02();
        sock= SSHobj.connect_ssh(htSSH);

       return (Socket) sock;
    }
    
    
    
    public void disconnect()
    {
        if (!isConnected())
            return;

        // force disconnect
        ds.setstream(null);
        // Cleared before the rest of the teardown, so a second disconnect returns early.
        connected = false;

        // clear the display
        clearPSandOIA(true);

        // close socket
        try 
        { 
        	if(sock!=null)
        	{
            sock.close(); 
        	}
        } 
        catch (IOException e) 
        { 
        }
        sock = null;
        status = null;

        // disconnect the ds
        if (!bDiscThrd)
        {
            // Called from outside the reader thread: ds_thread is nulled so the reader loop stops.
            fireCommEvent(-6, 0);
            ds_thread = null;
        }
        else
            fireCommEvent(-11, 0);

        bDiscThrd = false;
    }   
    
    
    
    public void refresh()
    {
        // Marks the whole PS dirty and hides the cursor (-1) so every listener repaints.
        int [] updates = new int [] {0,0,0,ps.getLength(),-1,0 ,0};
        processUpdates (updates, false, true);
    }


    /**
     * updates the <code>PS</code> of the <code>ds</code> and fires the updates(to <code>OutputDevice</code>)
     */
    public final synchronized void processUpdates(int[] ipos, boolean updateOia, boolean clientUpdate)
    {
	    if (ds == null || ipos == null)
		    return;

	    // Flag 8 in ipos[0] marks an accumulator with nothing pending from the quiet-time logic in
	    // run(), so nothing is painted.
	    if (ipos[0] == 8)
		    return;

	    PSEvent evt = new PSEvent(this);

	    // Holding the PS lock keeps readers from seeing a half-replaced PS or buffers. Note that
	    // ps itself is reassigned inside this block.
	    synchronized(ps)
	    {
	    // check format changes
		    if (ipos[0] != 0)
		    {
			    // Bit 1 means the format changed. A new PS is created from the data stream's
			    // current size, and the buffer aliases must follow it.
			    if ((ipos[0] & 1) != 0)
			    {
				    // format changed
				    ps = new PS(ds.icola, ds.irowa);
				    ascreenbuf = ps.getChars();
				    aattribbuf = ps.getAttrs();

				    // Only a real size change (for example 80 to 132 columns) is reported as a
				    // format event. Otherwise only the whole screen is invalidated.
				    if (ds.icola != iCurrentcola ||
					ds.irowa != iCurrentirowa)
				    {
					    // mode change 80 <=> 132
					    iCurrentcola = ds.icola;
					    iCurrentirowa = ds.irowa;
					    // refresh the status line
					    evt.setOIA(true);
					    char[] OIAtext = ps.getOIAtext();
					    ds.getstatusline(80,OIAtext);
					    evt.setFormat(true);
				    }
				    else
				    {
					    // same format
					    evt.setScreenInvalid(true);
				    }
			    }

			    // Bit 2 means the host sent new special character images.
			    if ((ipos[0] & 2) != 0)
				loadSpecialCharacters();
		    }



		    // check alarm
		    if (ipos[1] != 0)
			    evt.setHostAlarm(true);

		    // check dirty area
		    if (ipos[2] < ipos[3])
		    {
			    evt.setAreaInvalid(ipos[2],ipos[3]);

			    ds.display(ipos[2], ipos[3], ascreenbuf, aattribbuf);
		    }


		    // The caret is left alone when ipos[4] is negative, or when there is no format change
		    // and the position is unchanged. A pending setCaret call (bForceCursor) overrides the
		    // "unchanged" case so the event still fires.
		    if (ipos[4] < 0 ||
				    ((ipos[0] == 0) &&
				     (ipos[4] == ps.getCaret()) && !bForceCursor
				    )
			)
	    {
			    // cursor not used or cursor not changed
/* 1 */		if (ipos[4] < 0)
			    ps.bCaretVisible = false;
/* 2 */		else
			    ps.bCaretVisible = true;
	    }
	    else
	    {
			    // position changed

			    if (ipos[4] < ps.getLength())
			    {
				    ps.setCaret(ipos[4]);
                    		ps.bCaretVisible = true;

				    if (bForceCursor)
					bForceCursor = false;

				    evt.setCaretMoved(true);
			    }
			    else
			    {   // the cursor is out of the bounds
				    System.out.println("Setting cursor to 0, due to out of bounds");
			    }
	    }

		    // check unformated area UNUSED
		    if (ipos[5] != 0)
			    ;


		    // check OIA
		    if (ipos[6] != 0 || updateOia)
		    {
			    evt.setOIA(true);
			    char[] OIAtext = ps.getOIAtext();
			    ds.getstatusline(80,OIAtext);
			    // Only OIA value 1 asks for the row/column indicator to be recomputed.
			    if (ipos[6] == 1)
				    ps.updateRowCol();

			    // The keyboard counts as locked when either of the low two bits of the keyboard
			    // state is set. A lock change is what wakes the waitHostQuiet waiters through
			    // onPSUpdate.
			    boolean locked = ((ds.getKeyBoardState() & 3) != 0);
			    if (locked != bKeybLocked)
			    {
				    bKeybLocked = locked;
				    evt.setLocked(true);
				    ps.setKeybLock(bKeybLocked);
			    }
		    }

		    // Graphics flags exist only in result arrays longer than 8. Bit 0x10 starts graphics
		    // mode and 0x20 ends it; each fires its own comm event. Bit 1 just marks a graphic
		    // update.
		    if (ipos.length > 8 && ipos[8] != 0) // Graphics
		    {

			    if ((ipos[8] & 0x10) != 0)
			    {
				    graphicActive = true;
				    fireCommEvent(-8, 0);
			    }
			    else if ((ipos[8] & 0x20) != 0)
			    {
				    graphicActive = false;
				    fireCommEvent(-9, 0);
			    }
			    else if ((ipos[8] & 1) != 0)
			    {
				    evt.setGraphic(true);

			    }
		    }
	    } // sync (ps)

		// The event is fired after the PS lock is released, so that listeners running in line on
		// the dispatch thread do not run under it.
		evt.setClientUpdate(clientUpdate);
		
		firePSUpdate(evt);
    }


    /**
     * the main DSs thread
     */
    public void run()
    {
        int ilenread       = -1;
        int[] updateResult = null;
        final byte[] stribufi = new byte[2048];
        // the data streams ()
        DataInputStream   dsin = null;
        DataOutputStream  dsout = null;

        int m_updateResult[] = new int[21];
        boolean iErr = false;
        
        try
        {
            dsin  = new DataInputStream(sock.getInputStream());
            dsout = new DataOutputStream(sock.getOutputStream());
            ds.setstream(dsout);
            Thread thisThread = Thread.currentThread();

            // The loop runs only while this thread is still the current ds_thread. Disconnect from
            // outside nulls ds_thread, so the loop stops after the current read.
            while (ds_thread == thisThread)
            {
                try
                {
                    // A read may throw InterruptedIOException only while iHostQuiet has set a
                    // socket timeout. That timeout is how the host "quiet" moment is detected
                    // below.
                    ilenread = dsin.read(stribufi);
                } catch (InterruptedIOException e)
                {
                        // The host has been silent for iHostQuiet ms, so the updates merged so far
                        // are flushed in one go. Right after a flush, m_updateResult[0] is 8,
                        // which processUpdates ignores, so an idle repeat paints nothing.
                        processUpdates(m_updateResult, false, false);
                        // Hoby-lag problem solution:
                        // disable timeout, and update manually by
                        // setting the flag update(ALL_CHANGED)

                        sock.setSoTimeout(0);
                        // After the flush, the accumulator is reset to the "nothing pending" state
                        // (flag 8). The range starts at the PS end so the min/max merge below can
                        // shrink it.
                        java.util.Arrays.fill(m_updateResult, 0);

                        m_updateResult[0] = 8;
                        m_updateResult[2] = ps.getLength() - 1;
                        // ignore the timeout and go on
                        continue;
                } catch (Throwable ds_th)
                {                        
                    // Socket errors are logged, and any other failure also ends the loop as if end
                    // of stream was reached.
                    if ((ds_th.getCause()) instanceof SocketException)
                  	    Log.ds_log.m_log(null, 900, "Exception", null, ds_th);
                    ilenread = -1;
                }
                if (ilenread != -1)
                {
                    updateResult = ds.procstream(stribufi, ilenread);
                    if (updateResult != null)
                    {
                        // Index 9 exists only for streams that report connection state: -1 means
                        // the host is ready, and any other non-zero value is a disconnect code
                        // that ends the loop.
                        if (9 < updateResult.length)
                        {
                            if (updateResult[9] == -1)
                                fireCommEvent(-5, 0);
                            else
                            if (updateResult[9] != 0)  // disconnect server 
                            {
                                iErr = true;
                                break; 
                            }
                        }
                        // With a quiet time set, updates are only collected here and painted once
                        // the host pauses. This avoids repainting for every small packet.
                        if (iHostQuiet > 0)
                        {
                               // Hoby-lag problem solution
                               sock.setSoTimeout(iHostQuiet);

                              // An update with flag 8 alone carries nothing to merge.
                              if (updateResult[0] !=  8)
                              {
                                    // merge the calculated values

                                    // reinit the ALL_CHANGED bit in order to
                                    // get into this block at the next cycle too
                                    m_updateResult[0] &= ~8;

                                    m_updateResult[0] |= updateResult[0];
                                    m_updateResult[1] |= updateResult[1];
                                    m_updateResult[7] |= updateResult[7];
                                    m_updateResult[8] |= updateResult[8]; // graphics

                                    // The cursor and unformatted fields are taken from the latest
                                    // update, not ORed, because they are positions rather than
                                    // flags.
                                    m_updateResult[4] = updateResult[4];
                                    m_updateResult[5] = updateResult[5];
                                    m_updateResult[6] |= updateResult[6];

                                    // The dirty range is widened to cover both areas: lowest start
                                    // and highest end.
                                    if (m_updateResult[2] > updateResult[2])
                                    {
                                          m_updateResult[2] = updateResult[2];
                                    }

                                    if (m_updateResult[3] < updateResult[3])
                                    {
                                              m_updateResult[3] = updateResult[3];
                                    }

                                    // add graphics to the updates
                                    m_updateResult[8] |= updateResult[8];
                              }
                        }
                        else
                              processUpdates(updateResult, false, false);
                    }
                    else
                    	break;
                } 
                else 
                	break;   // end while
            }

            // A reader stopped by a disconnect from outside (which clears connected before it
            // closes the socket, and nulls ds_thread) reports nothing more and leaves the state
            // alone: it may already belong to the next connection.
            if (ds_thread != thisThread || !connected)
                return;

            // A host-requested disconnect reports its own code. A normal end of stream reports
            // -10.
            if (iErr == true)
            	fireCommEvent(updateResult[9], 0);
            else
            	fireCommEvent(-10, 0);
        } catch (IOException e)
        {
            String msg = e.getMessage();
            // This SSH return code and a "connection reset" are treated as a normal close (-10).
            // Other IO errors report -4.
            if (msg != null && msg.startsWith("HSSH-RETCODE:-8642"))
                fireCommEvent(-10, 0);
            else
            if (msg != null && msg.indexOf("reset")!=-1)  // connection reset
                fireCommEvent(-10, 0);
            else
                fireCommEvent(-4, 0);
        }
        
        // The flag tells disconnect() that it runs from the reader thread. It then fires -11 and
        // leaves ds_thread alone instead of firing -6 and nulling it.
        bDiscThrd = true;

        try 
        { 
            if (dsout!=null)
                dsout.close(); 
            
            if (dsin!=null)
                dsin.close(); 
        } 
        catch (IOException e) 
        {
        }

        // The thread's own disconnect clears the screen and closes the socket. It returns at once
        // if connected was already cleared by an earlier call.
        disconnect();
    }



    public int writeInPS(int iPos, String sData, int iMode, boolean bConvert)
    {
        int iRet = ds.writeInPS(iPos, sData, iMode, bConvert);
        // Only the dirty range and cursor are set; all flags stay zero. A cursor of -1 keeps the
        // caret as it was.
        int [] updates = new int [10] ;

        updates [2] = iPos;
        // The dirty range runs from the write position to the end of the screen, because the
        // written data may wrap.
        updates [3] = ds.irowa * ds.icola;
        updates [4] = -1;

        processUpdates (updates,false, true);
        return iRet;
    }

    public int writeInPS(int iPos, char [] cData, int iLength, int iMode, boolean bConvert)
    {
        int iRet = ds.writeInPS(iPos, cData, iLength, iMode, bConvert);
        int [] updates = new int [10] ;

        updates [2] = iPos;
        updates [3] = ds.irowa * ds.icola;
        updates [4] = iPos;

        processUpdates (updates,false, true);
        return iRet;
    }


    public void setCaret(int row, int col, boolean mouseTriggered)
    {
        int pos = ps.posOf(row, col);
        setCaret(pos, mouseTriggered);
    }



    public void setCaret(int pos, boolean mouseTriggered)
    {
        if (ds == null)
            return;

        // Forces processUpdates to report the caret even if the data stream returns the same
        // position.
        bForceCursor = true;

        int [] updateResult = ds.setCursor(pos);

        processUpdates(updateResult, true, true);
    }



    /**
     * method from KybDst interface
     */
    public boolean sendChar(char character)
    {
        if (ds == null)
            return false;

        int [] updateResult = ds.keyhandle(character, 0);

        // HOBY HOST ADAPTATION //////////
        processUpdates(updateResult, false, true);

        // in HOBY the data is shifted on the screen
        // if on the character position some character exists
        // to determine this the status line 6 (of updateResult)
        // will keep the right value set
        if (emuType == -2 && updateResult[6] != 0)
        {
            // wait for the host to be idle
            waitHostQuiet(500, 300);
        }

        return true;
    }



    // method from KybDst interface
    public boolean sendFunction(int code)
    {
        if (ds == null)
            return false;

        int [] updateResult = ds.keyhandle(code, 1);

        processUpdates (updateResult, false, true);

        // local functions
        if (HobAction.isLocalKey (code) || HobAction.isCommand(code))
            return false;

        return true;
    }



    /**
     * this method from the PSListener, trap the PSupdate event, fired by the PS
     * @param pse the PSEvent object
     */
    public void onPSUpdate(PSEvent pse)
    {
        // typeahead trigger, this is ok
        if (pse.isLocked())
        {
            // A lock change wakes threads in waitHostQuiet and waitHostKeybUnlock that wait on
            // this object.
            synchronized (this) { notifyAll(); }
        }

        // position change
        // screen change
        if (pse.isCaretMoved() || pse.isAreaInvalid())
        {
            // A caret move or screen change wakes waitCursor so it rechecks its condition.
            synchronized (lockWC) { lockWC.notifyAll(); }
        }
    }



    // ///////////// SPECIAL CHARACTERS ///////////

    /**
     * processes the series of image representing the special characters sets
     * by storing this images into a vector of Image
     */
    public void loadSpecialCharacters()
    {
        if (ds == null)
            return;

        if (ds.strspecialchar != null)
        {
            specialChars = imageParse(ds.strspecialchar);
            synchronized(specialChars)
            {
                // The first char of strspecialchar is the character code of the first special
                // image. getSpecialChar subtracts it to get the vector index.
                scOffset = ds.strspecialchar[0];
            }

            // the cache to store the duplicates
            specialCache = new Image[specialChars.size()][8];
        }
    }



    /**
     * converts the input bitmap in an images
     * @param ch the array storing the images
     * @return the array of image
     */
    Vector imageParse(char[] ch)
    {
        byte[]  transImage ;
        Vector  images = new Vector();
        int     offset = 1;

        while (offset < ch.length)
        {
            // Each image starts with one header char: the high byte is the width and the low byte
            // is the height. A width of 0 gives zero pixels and zero data chars; no image is added
            // and the offset stays past that header.
            int imageWidth = ch[offset]>>8;
            int imageHeight = ch[offset++]&0xFF;
            int noOfPixels = imageWidth*imageHeight;
            // Pixels are packed 16 per char, most significant bit first, so the count is rounded
            // up. For example, a 10x12 image has 120 pixels and needs 8 chars, the last 8 bits
            // being padding.
            int charNeeded = noOfPixels/16;
        if ((noOfPixels % 16) > 0) charNeeded++;
        transImage = new byte[charNeeded*16];
        int transImageOffset=0;
        for (int i=offset; i<(offset+charNeeded); i++)
        {
            for (int j=0; j<16; j++)
            {
            // Each bit becomes one index into icm: 1 selects white and 0 selects black. White is
            // later recoloured by SingleColorMapImageFilter.
            transImage[transImageOffset++] = (byte)(((ch[i]&(0x8000>>j))>0)?1:0);
            }
        }
        if (transImageOffset>0)
        {
            // The scan width equals imageWidth, so the padding bits after imageWidth*imageHeight
            // are never read.
            images.addElement(new MemoryImageSource(imageWidth, imageHeight, icm, transImage, 0, imageWidth));
            offset +=charNeeded;
        }
        }
        return images;
    }




    /**
     *
     * Retrieves the image for a character
     * Resolves the caching
     */
    public Image getSpecialChar(char index, int Attr, Dimension charSize, Color color)
    {
        if (specialChars == null)
            loadSpecialCharacters();

        // The index may come out negative or too large when the char is not a special character.
        // It is range-checked below before any cache access.
        int endIndex = index-scOffset;

        synchronized(specialChars)
        {
            if (specialChars.isEmpty())
                return null;

            if (endIndex < 0 || endIndex >= specialChars.size())
                return null;

            // if the cache is invalid flush it
            if (!charSize.equals(saveCharSize))
            {
                for (int i1=0; i1<specialChars.size(); i1++)
                {
                for (int i2=0; i2<8; i2++)
                {
                    Image image = specialCache[i1][i2];

                    if (image != null)
                    image.flush();
                    specialCache[i1][i2] = null;
                }
                }
                // save the size
                saveCharSize = charSize;
            }

            // get from cache
            Image image = specialCache[endIndex][Attr];

            // not cached yet, build new image
            if (image == null)
            {
            try
            {
                    image = Toolkit.getDefaultToolkit()
                                           .createImage((MemoryImageSource)specialChars.elementAt(endIndex));

                    SingleColorMapImageFilter filter = new SingleColorMapImageFilter(Color.white.getRGB(), color.getRGB());
                    FilteredImageSource src = new FilteredImageSource(image.getSource(), filter);

            // SCALE_FAST scaling to the current cell size. The result is cached until the size
            // changes.
            image = Toolkit.getDefaultToolkit().createImage(src).getScaledInstance(
                                                                 charSize.width,
                                                                 charSize.height,
                                                                 Image.SCALE_FAST);

                    specialCache[endIndex][Attr] = image;
            } catch(ArrayIndexOutOfBoundsException aioobe) { return null; }
            }
            return image;
        }
    }


    /**
     * Start a download or upload file using the FT protocol if it is available
     * @param pcName PC file name
     */
    public boolean onStartFT (Frame parent, boolean bUpload, String pcName, String hostName, SchFT schFT)
    {
        if (schFT == null)
            return false;

        synchronized(lockFT)
        {
            bFTDone = false;
        }

        if (schFT.getKind() == 0)
            return ds.startFT(parent, bUpload, pcName, hostName, schFT);
        
        FTFTP ftFTP = new FTFTP(parent, ds, soul);
        return ftFTP.startFT(bUpload, pcName, hostName, schFT);
    }



    public void onStopFT (int iReason, SchFT schFT)
    {
        if (schFT != null && schFT.getKind() == 0)
            ds.onStopFT(iReason);
        
        notifyFT(iReason);
    }



    /**
     * Waits for the ds.onStopFT method invocation
     * @return return code
     */
    int waitFT()
    {
        // A notifyFT issued before the wait starts is kept in bFTDone, so it is not lost.
        synchronized(lockFT)
        {
            // Blocks with no timeout until notifyFT is called. An interrupt returns 9.
            try { while (!bFTDone) lockFT.wait();  }
            catch (InterruptedException ie) { return 9; }
            bFTDone = false;
        }

        // after the transfer wait for host to be "normal"
        if (!waitHostQuiet(500, 10000))
            return 9;

        return ftRetc;
    }


    /**
     * Notifies the waiter of the ds.onStopFT method invocation
     * @param iReason the return code
     */
    public void notifyFT(int iReason)
    {
        ftRetc = iReason;

        synchronized(lockFT)
        {
            bFTDone = true;
            lockFT.notifyAll();
        }
    }


    /**
     * Test if the current session is totally initialized
     * @return boolean
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Returns the current <code>PS</code>.
     */
    public PS getPS()
    {
        return ps;
    }

    /**
     * Returns the fields
     * @return fields
     */
    public int[] getFieldsEx()
    {
        return ds.getFieldsEx();
    }



    /**
     * Clear the <code>PS</code> and the OIA
     */
    final void clearPSandOIA(boolean bContent)
    {
        int [] update = new int [8];
        update[0] = 1; // format

        if (bContent)
        {
            update[2] = 0 ;
            // The dirty range covers the whole PS, and the OIA flag makes the status line refresh.
            update[3] = ps.getLength() -1;   // zone to update
        }

        update[4] = 0; // cursor

        update[6] = 1;// OIA

        processUpdates (update, false, false);

        // put the client in a non typing state
        PSEvent evt = new PSEvent (this);

        char[] OIAtext = ps.getOIAtext();
        // The OIA text is blanked after the update so the client shows no input state.
        java.util.Arrays.fill (OIAtext, ' ');
        evt.setOIA(true);
        firePSUpdate(evt);
    }



    /**
     * Load the emulator.
     * @param stream the name of the ds
     */
    final void dynLoad (String stream)
    {
        if (stream != null)
        {
            try
            {
                // The data stream class is built by name with the Soul as its only constructor
                // argument. Any failure is printed and leaves ds unchanged.
                ds = (DSSUP)CHM.dynamicNewInstance(stream, new Object [] {soul});

                // init graphic
                int [] update = new int [8];
                // Forces a format update so the PS takes the new emulator's size before the sizes
                // are stored.
                update [0] = 1;
                update [4] = 0;

                processUpdates (update, true, false);

                loadSpecialCharacters();
                iCurrentcola = ds.icola ;
                iCurrentirowa = ds.irowa ;
            }
            catch (Exception e)
            {
                System.out.println("Comm - dynamicallyLoadStreamAndTransmitter : dynamically loading failed ");
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns the protocol.
     * @return the protocol 
     */
    public short getEmuType()
    {
        return emuType;
    }



    /**
     * Returns true if the current session is secure
     * @return true if the current session is secure 
     */
    public boolean isSecure()
    {
        return isConnected() && secure;
    }

    /**
     * Returns true if the current session is in SSH version.
     * This method does not consider if the is trough SSL or not.
     * For example you can have VTSSL/SSH then both isSecure() and isSecureSSH()
     * will return true;
     * @return true if the current session is secure 
     */
    public boolean isSecureSSH()
    {
        return isConnected() && ssh;
    }


    /**
     * Sets the host quiet time used as socket timeout while reading
     * 
     * @param iTime the quiet time in milliseconds
     */
    public void setHostQuietTime(int iTime)
    {
      iHostQuiet = iTime;
    }

    /**
     * Waits for the host to be in a "not busy" state.
     * 
     * @param kybFreeTime
     * @param maxTime
     * @return <code>true</code> if the host quiet time was honoured, <code>false</code> otherwise.
     */
    public boolean waitHostQuiet(int kybFreeTime, int maxTime)
    {
    	boolean [] bTimeElapsed = new boolean [1];
    	return waitHostQuiet(kybFreeTime, maxTime, bTimeElapsed);
    }
    
    /**
     * This method waits for the host to be in a "not busy" state after completing a specific action.
     *  
     * @param kybFreeTime
     * Maximum free keyboard time in milliseconds.
     * @param maxTime
     * Maximum allowed time to wait for the host.
     * @return <code>true</code> if the host quiet time was honoured, <code>false</code> otherwise.
     */
    public boolean waitHostQuiet(int kybFreeTime, int maxTime, boolean [] bTimeElapsed)
    {
        bTimeElapsed[0] = true;
    	boolean bRet = false;
        
        long startTime, 
             currentTime;
    	
    	// The PS listener is registered only once however many waits run at once; iCntPSListener
    	// counts the active waiters. The counter itself is updated outside any lock.
    	if (iCntPSListener == 0)
    	{
            synchronized(this)
            {
                addPSListener(this);
            }
        }
        iCntPSListener++;

        // until first free time
        startTime = currentTime =  System.currentTimeMillis();

        // A maxTime of 0 waits without limit.
        while (((currentTime - startTime) < maxTime) || (maxTime == 0))
        {
            try
            {
                synchronized(this)
                {
                    // First waits for the lock state to change, for at most the time left. A
                    // still-locked keyboard after that ends the wait as failed.
                    if (ps.isKeybLocked())
                    {
                        if (maxTime == 0)
                            wait();
                        else
                            wait(maxTime - (currentTime - startTime));
                    }

                    // if keyboard is still locked -> exit 
                    if (ps.isKeybLocked())
                        break;

                    // check keyboard state
                    wait(kybFreeTime);

                    // the time is succesfully elapsed
                    if (!ps.isKeybLocked())  // if currently keybl is unlocked
                    {
                            // false in bTimeElapsed means the host became quiet before the time
                            // ran out.
                            bTimeElapsed[0] = false;
                            bRet = true;
                            break;
                    }
                }
            }
            catch (InterruptedException ie)
            {
            }
            currentTime = System.currentTimeMillis();
        }

        if (iCntPSListener > 0)
            iCntPSListener--;

        if (iCntPSListener == 0)
            removePSListener(this);
    
        return bRet;
    }



    /**
     * Waits for first change of the keyb lock state
     * @return true - success; false - timeout
     */
    public boolean waitHostKeybUnlock()
    {
        boolean bRet = false;

        // Polls every 30 ms for up to 5 s. An unlock must still hold after a further 20 ms to
        // count, which filters short unlock pulses.
        int MSTEP = 30;
        int maxTime = 5000;
        long startTime, 
             currentTime;
        
        if (iCntPSListener == 0)
        {
            synchronized(this)
            {
                addPSListener(this);
            }
        }
        iCntPSListener++;

        // until first free time
        startTime = currentTime =  System.currentTimeMillis();
        while ((currentTime - startTime) < maxTime)
        {
                try
                {
                        synchronized(this)
                        {
                                wait(MSTEP);
                                if (!ps.isKeybLocked())
                                {
                                        // check a second time
                                        wait(20);
                                        if (!ps.isKeybLocked())
                                        {
                                            bRet = true;
                                            break;
                                        }
                                }
                        }
                }
                catch (InterruptedException ie)
                {
                }
                currentTime = System.currentTimeMillis();
        }

        if (iCntPSListener > 0)
            iCntPSListener--;

        if (iCntPSListener == 0)
            removePSListener(this);

        return bRet;
    }



    public boolean waitCursor(boolean bUntil, int curPos, int maxTime, String text)
    {
        boolean [] bTimeElapsed = new boolean [1];
        return waitCursor(bUntil, curPos, maxTime, text, bTimeElapsed);
    }



    /**
     * Waits for cursor to move or stay at a position, or until PS contains specific text.
     *
     * @param bUntil   false - while, true - until
     * @param curPos   display position to wait for
     * @param maxTime  timeout (0 - no timeout)
     * @param text     text to wait for on the screen; null or "" - cursor only
     *
     * @return false if the parameters are invalid or the wait was interrupted, true otherwise
     */
    public boolean waitCursor(boolean bUntil, int curPos, int maxTime, String text, boolean [] bTimeElapsed)
    {
        bTimeElapsed[0] = true;
        boolean bCurOnly = true;

        // check parameters
        if (maxTime < 0)
            return false;

        if (text != null && text.length() > 0)
            bCurOnly = false;

        // A cursor-only wait needs a position inside the PS. A text wait accepts -1 as "anywhere".
        if (bCurOnly && (curPos < 0 || curPos >= ps.getLength()))
            return false;

        if (iCntPSListener == 0)
        {
            synchronized(this)
            {
                addPSListener(this);
            }
        }
        iCntPSListener++;
        boolean bRet = true;

        try
        {
            long startTime, 
                 currentTime;
            startTime = currentTime = System.currentTimeMillis();
            while (((currentTime - startTime) < maxTime) || (maxTime == 0))
            {
                // check condition
                if (    (bCurOnly && bUntil && ps.getCaret() == curPos)
                     || (bCurOnly && !bUntil && ps.getCaret() != curPos)
                     || (!bCurOnly && bUntil && findText(text, curPos))
                     || (!bCurOnly && !bUntil && !findText(text, curPos)) )
                {
                    bTimeElapsed[0] = false;
                    bRet = true;
                    break;
                }                    

                // wait for a screen update
                synchronized(lockWC)
                {
                    // Each wait is bounded by the time left. Wakeups come from caret or screen
                    // changes through lockWC.
                    if (maxTime > 0)
                        lockWC.wait(maxTime - (currentTime - startTime));
                    else
                        lockWC.wait();
                }
                currentTime = System.currentTimeMillis();
            }
        }
        catch (InterruptedException ie)
        {
            bRet = false;
        }
        finally
        {
            if (iCntPSListener > 0)
                iCntPSListener--;

            if (iCntPSListener == 0)
                removePSListener(this);
        }

        return bRet;
    }



    /**
     * Check if an text is on the screen.
     * @param text text to be searched for
     * @param curPos position of the text, if -1 specified, the text may be anywhere
     * @return true if the text was found
     */
    public boolean findText(String text, int curPos)
    {
        if (text != null && text.length() > 0)
        {
            // Searches a snapshot of the shared screen buffer. A curPos outside the buffer makes
            // regionMatches return false.
            String strPS = new String(ascreenbuf);
            if (curPos != -1)
                return strPS.regionMatches(curPos, text, 0, text.length());

            return strPS.indexOf(text) != -1;
        }
        return false;
    }



    public synchronized void addCommListener(CommListener listener)
    {
        if (commListeners == null)
        {
          commListeners = new Vector();
        }
        commListeners.addElement(listener);
    }



    public synchronized void removeCommListener(CommListener listener)
    {
        if (commListeners != null)
        {
          commListeners.removeElement(listener);
        }
    }

    
    
    public void fireCommEvent(int id, int cause)
    {
        Vector targets;

        synchronized (this)
        {
            if (commListeners == null)
                 return;

            // Listeners are called on a copy, so a listener that unregisters during dispatch does
            // not disturb the loop.
            targets = (Vector) commListeners.clone();
        }

        
        final Vector targets_ = targets;
        final int id_ = id;
        final int cause_ = cause;
        Runnable ds_docommevent = new Runnable() 
            {
                public void run() 
                {
                    for (int n = 0; n < targets_.size(); n++) 
                    ((CommListener)targets_.elementAt(n)).doCommEvent(id_, cause_);
                }
            };
        
        // Listeners always run on the AWT event thread: directly if already on it, otherwise
        // queued.
        if (EventQueue.isDispatchThread()) {
            ds_docommevent.run();
        }
        else
            {
           	EventQueue.invokeLater(ds_docommevent);
            }
    }



    public synchronized void addPSListener(PSListener listener)
    {
        // A mask of -1 has every bit set, so the listener receives all change kinds.
        addPSListener (listener, -1);
    }



    /**
     * Adds the PSListener to the listener list 
     * @param <code>PSListener</code> listener
     */
    public synchronized void addPSListener(PSListener listener, int mask)
    {
        if (psListeners == null)
        {
            psListeners = new Vector();
            masks = new Vector ();
        }
        psListeners.addElement(listener);
        // masks runs parallel to psListeners. Both are only changed together under this lock so
        // indexes stay aligned.
        masks.addElement(new Integer(mask));
    }



    /**
     * Removes the <code>PSListener</code> from the listener list
     * @param <code>PSListener</code> listener
     */
    public synchronized void removePSListener(PSListener listener)
    {
        if (psListeners != null)
        {
            // Only the first registration of a listener is removed. Adding it twice means it must
            // be removed twice.
            int index = psListeners.indexOf(listener);
            if (index != -1)
            {
                psListeners.removeElementAt(index);
                masks.removeElementAt(index);
            }
        }
    }   



    /**
     * Fires a update of the PS.
     * @param evt <code>PSEvent</code> the psEvent 
     */
    public void firePSUpdate (final PSEvent evt)
    {
        // Events with no change flags are not delivered at all.
        if (evt.getChanges () == 0)
        return;

        Vector targets;
        Vector targetMasks;

        synchronized(this)
        {
            if (psListeners == null) return;
            targets = (Vector) psListeners.clone();
            targetMasks = (Vector) masks.clone();
        }

        final Vector targets_masks = targetMasks;
        
        Runnable ds_onpsupdate = new Runnable() 
                {
                    public void run ()
                    {
                        for(int n=0; n < targets.size(); n++)
                        {
                        	int targetMask = ((Integer)targets_masks.elementAt(n)).intValue();
                            // A listener gets the event only if its mask shares a bit with the
                            // event's changes.
                            if ((targetMask & evt.getChanges()) != 0)
                                ((PSListener)targets.elementAt(n)).onPSUpdate(evt);
                        }
                    }
                };
        if (EventQueue.isDispatchThread())
        {
            ds_onpsupdate.run();
        }
        else
        {
            EventQueue.invokeLater(ds_onpsupdate);
        }
   }
   
   public String getLastErrorMsg()
   {
       return str_errmsg;
   }
   
   public void setLastErrorMsg(String strp_errmsg)
   {
       str_errmsg=strp_errmsg;
   }
}
