/*
 * Runs the client side of a 3270 structured-field file transfer, moving a local file to or from
 * the host in blocks. startFT types a host command through the keyboard handler and starts a
 * start-up timer. After that, every host record reaches putData, which routes it by the 16-bit id
 * in bytes 2 and 3 to an open, close, set, get or insert handler; the handler answers with a reply
 * record or with null. Get reads and converts outgoing file bytes, while insert converts and
 * writes incoming bytes or takes a closing host message that ends the transfer through stopFT.
 * Shared fields hold the open resource, the block counters, the conversion tables loaded by
 * loadFTSch and the streams chosen by openStream from the template and code page.
 */
package hob.te;

import hob.comm.DSSUP;
import hob.tools.Timer;
import hob.tools.TimerHandler;
import hob.tools.logging.Log;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

/**
 * Diese Klasse beinhaltet die Funktionalitaet des Unterprotokolls SFFT der Struct-Field-Unterstuetzung.
 */
public final class FT3270 extends FT implements TimerHandler
{
    /**
     * Start-up timer created by startFT. onTimer stops the transfer if it fires while byFTState is
     * still 2, and abortFT kills it in that state.
     */
    protected Timer timeout = null;
    /**
     * Set by every call of sfftCloseStruct. The closing host message in sfftInsertStruct reads and
     * clears it to choose stop code 0 instead of 5.
     */
    protected boolean bClosedServiced = false;

    /**
     * Which resource the host has opened: 0 for none, 1 after a data open, 2 after a message open
     * or once an insert arrives while sending.
     */
    protected byte bySFOpen = 0;
    /**
     * Data block sequence number. It is reset on a data open and incremented before each
     * successful get or insert reply, where it is written big-endian into bytes 8 to 11.
     */
    protected int iDataBlk = 0;
    /**
     * Message block sequence number, reset on a message open and incremented for each host message
     * handled by sfftInsertStruct.
     */
    protected int iMsgBlk  = 0;
    /**
     * Text reader used instead of bis when sending an ASCII file with upload code page 5; getByte
     * reads it one line at a time.
     */
    protected BufferedReader br = null;
    /**
     * Text writer used instead of bos when receiving an ASCII file with download code page 5;
     * insertByte writes to it.
     */
    protected BufferedWriter bw = null;
    
	/*
	 * Conversion tables for the ASCII-EBCDIC translation
	 */
    protected byte[] unicodeToEbcdic   = null;
    /**
     * Every lookup into these tables uses an index masked to 0..255, so each table needs at least
     * 256 entries. loadFTSch fills them according to the conversion type and reset clears them.
     */
    protected char[] ebcdicToUnicode   = null;
    protected byte[] ansi819ToEbcdic   = null;
    protected char[] ebcdicToAnsi819   = null;
    protected byte[] oem850ToAnsi819   = null;
    protected byte[] ansi819ToOem850   = null;

    /**
     * These two link host-side byte values to the EBCDIC tables. ebcdicToUnknownAscii is the last
     * step of every table-based outgoing conversion, and unknownAsciiToEbcdic is the first step of
     * every table-based incoming one.
     */
    protected byte[] ebcdicToUnknownAscii = null;
    protected byte[] unknownAsciiToEbcdic = null;

    /**
     * Custom table from the conversion scheme, set only for conversion type 3. The helpers accept
     * it as a byte[] or a char[] and pass data through unchanged for any other type.
     */
    protected Object custTbl = null;
    /**
     * Current input line, already converted for sending and consumed one element per getByte call.
     * Null means the next call must read a new line.
     */
    protected int[] lineBuffer = null;
    /**
     * Index of the next element of lineBuffer to return.
     */
    protected int lineBufferPos = -1;
    /**
     * True when the last byte written in code page 5 mode was a carriage return not yet turned
     * into a line break, because the following byte decides whether it pairs with a line feed.
     */
    protected boolean bCRreceived = false;

	/**
	 * The Konstructur goes out an instantiates an Object of this Class
	 * @param frame is the owner of this instantiation.
	 */
    public FT3270 (Frame frame, DSSUP dsSup, Soul soul)
    {
        // Passes the negation of soul.bHoby2 to the base class; the same flag decides in startFT
        // whether the keyboard gets locked.
        super(frame, dsSup, soul, !soul.bHoby2);
    }

    /**
	 * This Method is to be called to start the File Transfer.
	 * @param bSend is the Kind of the File Transfer.
	 * @param pcName is the fullname of the PC-File.
	 * @param hostName is the fullname of the Host-File.
	 * @param schFT SchFT includes all ScheduleParametrs.
	 * @return returns false if an error occured else true
	 */
    public boolean startFT(boolean bSend, String pcName, String hostName,
            SchFT schFT)
    {
        // If the base start fails, nothing else happens here: no keyboard lock and no timer.
        if(! super.startFT(bSend, pcName, hostName, schFT))
            return false;
        
        // A locked keyboard means the command cannot be typed, so the transfer stops at once with
        // reason 11 before anything is sent.
        if(getComm().getPS().isKeybLocked())
        {
        	stopFT(11,null);
        	return false;
        }
        // The lock taken here is released by stopFT, which unlocks on every stop.
        if(! soul.bHoby2)
            soul.getKeyboard().setKybLock(true);
        
        
        // The command is the module name, then PUT when sending or GET when receiving, the host
        // file name, a space and the active template's options. For example, module FTX sending
        // host file DATA without a template gives "FTX PUT DATA ".
        String hostPrgCmd = schFT.moduleName;
        hostPrgCmd += (bSend ? " PUT " : " GET ");
        hostPrgCmd += hostName;
        hostPrgCmd += " ";
        FTTemplate ftTmplt = schFT.getActiveTemplate();
        hostPrgCmd += (ftTmplt != null ? ftTmplt.encodeOptions(bSend) : "");

        // Any failed key or write in sendFTkeys stops the transfer with reason 12.
        if(! sendFTkeys(hostPrgCmd))
        {
            stopFT(12,null);
            return false;
        }
        
        // State 2 means waiting for the host's first record, and putData moves it to 3. The timer
        // period is schFT.iTimeOut seconds in milliseconds, so 30 gives 30000.
        byFTState = 2;
        timeout = new Timer(this,schFT.iTimeOut * 1000,true);

        return true;
    }

    /**
	 * This Method is used to load Parameters from schFT into local
	 * Variables.
	 * @return returns false if an error occured else true
	 */
    public boolean loadFTSch()
    {
        // If the base load fails, the tables keep their previous contents.
        if(! super.loadFTSch())
            return false;

        // 
        // setup conversion 
        //       
        switch(schFT.getConvType(bSend))
        {
            // The conversion type picks which tables are loaded, while getByte and insertByte pick
            // the helper from the code page. When the two disagree, the helper finds its tables
            // null and passes the byte through. Type 1 loads the tables for the ANSI 819 path,
            // taken from the same table ids that type 5 uses for its Unicode tables.
            case 1:
            {
            	unicodeToEbcdic = null;
            	ebcdicToUnicode = null;
                ansi819ToEbcdic = (byte[]) DSSUP.getTable((short) 1102);
                ebcdicToAnsi819 = (char[]) DSSUP.getTable((short) 1002);
            	oem850ToAnsi819 = null;
            	ansi819ToOem850 = null;
                ebcdicToUnknownAscii = (byte[]) DSSUP.getTable((short) 5);
                unknownAsciiToEbcdic = (byte[]) DSSUP.getTable((short) 4);
                
                break;
            }
            // Type 2 adds the OEM 850 tables on top of the type 1 tables, because the OEM helpers
            // convert by way of ANSI 819.
            case 2:
            {
            	unicodeToEbcdic = null;
            	ebcdicToUnicode = null;
                ansi819ToEbcdic = (byte[]) DSSUP.getTable((short) 1102);
                ebcdicToAnsi819 = (char[]) DSSUP.getTable((short) 1002);
            	oem850ToAnsi819 = (byte[]) DSSUP.getTable((short) 2);
            	ansi819ToOem850 = (byte[]) DSSUP.getTable((short) 1);
                ebcdicToUnknownAscii = (byte[]) DSSUP.getTable((short) 5);
                unknownAsciiToEbcdic = (byte[]) DSSUP.getTable((short) 4);
                
                break;
            }
            // Type 3 keeps only the shared host tables plus a custom table from scheme 229136,
            // looked up by the direction's table id and owner. If no scheme is found, custTbl
            // becomes null and the custom helpers pass bytes through.
            case 3:
            {
            	unicodeToEbcdic = null;
            	ebcdicToUnicode = null;
                ansi819ToEbcdic = null;
                ebcdicToAnsi819 = null;
            	oem850ToAnsi819 = null;
            	ansi819ToOem850 = null;

                ebcdicToUnknownAscii = (byte[]) DSSUP.getTable((short) 5);
                unknownAsciiToEbcdic = (byte[]) DSSUP.getTable((short) 4);

                SchConvTbl schCT = (SchConvTbl) soul.getBundle().getSchemeAsIs(229136, 
	              				     					schFT.getConvTblID(bSend), 
      													schFT.getLocOwner(bSend));
                custTbl = schCT != null ? schCT.getCustomTable(dsSup) : null;

                break;           
            }
            // Type 4 clears every table, so all table-based helpers return their input unchanged.
            case 4:
            {
            	unicodeToEbcdic = null;
            	ebcdicToUnicode = null;
            	ansi819ToEbcdic = null;
            	ebcdicToAnsi819 = null;
            	oem850ToAnsi819 = null;
            	ansi819ToOem850 = null;
                ebcdicToUnknownAscii = null;
                unknownAsciiToEbcdic = null;
                
                break; 
            }
            // Type 5 fills the Unicode tables used by the code page 5 reader and writer.
            case 5:
            {
                unicodeToEbcdic = (byte[]) DSSUP.getTable((short) 1102);
                ebcdicToUnicode = (char[]) DSSUP.getTable((short) 1002);
                ansi819ToEbcdic = null;
                ebcdicToAnsi819 = null;
            	oem850ToAnsi819 = null;
            	ansi819ToOem850 = null;
                ebcdicToUnknownAscii = (byte[]) DSSUP.getTable((short) 5);
                unknownAsciiToEbcdic = (byte[]) DSSUP.getTable((short) 4);
                
                break;
            }
            // Unknown conversion types fail the load; tables already set stay as they were.
            default:
                return false;
        }
        
        return true;
    }

    /**
	 * This Method is to be called to send required Keys during the
	 * initilization-phase of FtSfs.
	 * @param hostPrgCmd contains the command which has to be written
	 * into the presentation space.
	 * @return returns false if an error occured else true
	 */
    public boolean sendFTkeys (String hostPrgCmd)
    {
        // Each keyhandle call sends one key code. A null result counts as failure and ends the
        // sequence with false, leaving any keys already sent in effect.
        if(dsSup.keyhandle(677511177, 1) == null)
        	return false;
        
        // Clear Screen
        if(schFT.bSendClr)
        {
            // Optional screen clear, followed by a 500 ms pause; an interrupt only shortens the
            // pause and is swallowed.
            if(dsSup.keyhandle(576782374, 1) == null)
            	return false;
            
            try { Thread.sleep(500); } catch(InterruptedException e) {}
        }

        // Two extra keys are sent for every host system value other than 4.
        if(schFT.iHostSys != 4)
        {
            if(dsSup.keyhandle(786432048,1) == null)
            	return false;
            
            if(dsSup.keyhandle(778043421, 1) == null)
            	return false;    
        }
        
        // After this key, the command text is written at the current caret position; any non-zero
        // result of writeInPS counts as failure.
        if(dsSup.keyhandle(673185837, 1) == null)
        	return false;
        
        // Write Pres-String        
        if(dsSup.writeInPS(getComm().getPS().getCaret(),hostPrgCmd,3,true) != 0)
        	return false;
        
        // Final key, sent only after the command text was written.
        if(dsSup.keyhandle(786497575, 1) == null)
        	return false;

        return true;
    } 

    /**
	 * This Method is mainly to stop the Filetranfer normaly due to 
     * a regualar Error-Messaage or regular Endpsot.
	 * @param iReason is the Reason of the Disconnection.
	 * @param  hostMsg is a Message from the Host if avalable.
	 */
    public void stopFT(int iReason, String hostMsg)
    {
        // The keyboard is unlocked after every stop, including stops that happen before startFT
        // locked it.
        super.stopFT(iReason,hostMsg);
        soul.getKeyboard().setKybLock(false);
    }

    /**
	 * This Method is to be called to reset locales Variables of this Class
	 * normaly if a new Filetransfer is to be started.
	 */
    public void reset()
    {
        // Clears the per-transfer state. Until loadFTSch runs again, every conversion helper sees
        // null tables and returns its input unchanged.
        super.reset();

        // initialisise local variables
        timeout = null;
        bClosedServiced = false;
        bySFOpen = 0;
        iDataBlk = 0;
        iMsgBlk  = 0;
        
		unicodeToEbcdic = null;
		ebcdicToUnicode = null;
		ansi819ToEbcdic = null;
		ebcdicToAnsi819 = null;
		oem850ToAnsi819 = null;
		ansi819ToOem850 = null;
		
		ebcdicToUnknownAscii = null;
		unknownAsciiToEbcdic = null;
		
		// Dropping the line buffer and any pending carriage return keeps leftovers of an earlier
		// text transfer out of the next one.
		lineBuffer = null;
		lineBufferPos = -1;
		bCRreceived = false;
    }

    /**
	 * The Method is used to Open the BufferedInpuStream or BufferedOutputStream 
	 * depending on the kind of the File Transfer.:
	 * <br>eg. Send means : open(bis) or Get means : open(bos).
	 * <br>bis and bos are the meber-instances of the Superclass FT.
	 * @param raf is the File to be transfered.
	 * @throws IOException Exception
	 */
    public void openStream(RandomAccessFile raf) throws java.io.IOException
    {
    	// Without a schedule no stream is opened, and isStreamOpened then also reports false.
    	if(schFT == null)
    		return;
    	
        FTTemplate ftTmplt = schFT.getActiveTemplate();
        
        // Sending reads the file and receiving writes it; both streams wrap the file descriptor of
        // raf.
        if(bSend)
        {
            DataInputStream dis = new DataInputStream(new FileInputStream(raf.getFD()));
        	// The text reader is chosen only when the template is absent or ASCII for upload and
        	// the upload code page is 5; InputStreamReader here decodes with the platform default
        	// charset. isStreamOpened and closeStream repeat this condition, so it must still hold
        	// when they run or they look at the other field.
        	if ((ftTmplt == null || ftTmplt.isAscii(true)) && schFT.iAscCodePg_U == 5) 
        	    br = new BufferedReader(new InputStreamReader(dis));
            else                                    
                bis = new BufferedInputStream(dis);
        }
        else
        {
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(raf.getFD()));
        	// Same choice for download, using iAscCodePg_D; the writer encodes with the platform
        	// default charset.
        	if ((ftTmplt == null || ftTmplt.isAscii(false)) && schFT.iAscCodePg_D == 5) 
                bw = new BufferedWriter(new OutputStreamWriter(dos));
            else                                    
                bos = new BufferedOutputStream(dos);
        }
  }

    /**
     * Method to check if the used streams are open.
     * @return returns true if used stream is open else false
     */
    public boolean isStreamOpened()
    {
      	// Repeats openStream's selection, so it reports on the stream that openStream would have
      	// created for the current direction.
      	if(schFT == null)
    		return false;

        FTTemplate ftTmplt = schFT.getActiveTemplate();
        
        if(bSend)
        {
        	if ((ftTmplt == null || ftTmplt.isAscii(true)) && schFT.iAscCodePg_U == 5) 
                return br != null;
            else                                    
                return bis != null;
        }
        else
        {
        	if ((ftTmplt == null || ftTmplt.isAscii(false)) && schFT.iAscCodePg_D == 5) 
        	    return bw != null;
            else                                    
            	return bos != null;
        }
  }

    /**
     * Method to close the used streams.
     * @throws IOException 
     */
    public void closeStream() throws java.io.IOException
    {
        if(schFT == null)
            return;

        FTTemplate ftTmplt = schFT.getActiveTemplate();
        
        // Uses the same selection as openStream. Each closed stream field is set to null, so a
        // second call does nothing.
        if(bSend)
        {
            if ((ftTmplt == null || ftTmplt.isAscii(true)) && schFT.iAscCodePg_U == 5) 
            {
            	if(br != null)
            	{
            		br.close();
            		br = null;
            	}
            }
            else                                    
    		{
            	if(bis != null)
            	{
            		bis.close();
            		bis = null;
            	}
            }
        }
        else
        {
        	if ((ftTmplt == null || ftTmplt.isAscii(false)) && schFT.iAscCodePg_D == 5) 
        	{
        	    if(bw != null)
        	    {
        	    	// A carriage return still held back by insertByte becomes a final line break
        	    	// before the writer closes.
        	    	if(bCRreceived)
        	    	{
		        		bw.newLine();
		        		bCRreceived = false;
        	    	}
        	    	
        	        bw.close();
        	        bw = null;
        	    }
        	}
            else                                    
        	{
            	if(bos != null)
            	{
                	bos.close();
                	bos = null;
            	}
        	}       
        }
  }

    /**
    * Abort Method. It is used to awake the filetransfer from its usualy loop and control its wish to stop.
    */
   public void abortFT()
   {
       switch(byFTState)
       {
           // While waiting for the host's first record there is no exchange in progress, so the
           // start timer is killed and the transfer stops with reason 5 at once.
           case 2:
               if(timeout != null)
                   timeout.kill();
               
               Log.ds_log.m_log(null, 1000, "FT3270 - abortFT(): Filetransfer aborted during timeout", "1001", null);
               stopFT(5,null);
               
               break;
           // During the exchange only the stop flag is set to 5, so sfftOpenStruct still accepts a
           // message open and the host can deliver its closing message. The 30000 ms exception
           // timer is created once even if abort repeats, and onTimer stops with reason 5 if
           // byFTState is still 3 when it fires.
           case 3:
               byFTStop = 5;
               if(exceptionTimer == null)
                   exceptionTimer = new Timer(this,30000L,true);
               
               break;
           // In any other state the abort is only logged.
           default:
               Log.ds_log.m_log(null, 1000, "FT3270 - abortFT(): Invalid Filetransfer state during user cancellation", "1002", null);
       }
   }
   
   /*
    * Stops the file transfer when the start timeout or the exception timer expires.
    */
   public boolean onTimer(Timer timer)
   {
       // The timer's identity decides the action. Either known timer returns false even when the
       // state has moved on and nothing is stopped, and any other timer gets true.
       if(timer.equals(timeout)) 
       {
           if(byFTState == 2)
           {
               // The stop flag is set to 2 before stopFT, matching the stop reason.
               byFTStop = 2;
               Log.ds_log.m_log(null, 1000, "FT3270 - abortFT(): Filetransfer timeout expired", "1003", null);
               stopFT(2,null);
           }
           return false;
       }
       else if(timer.equals(exceptionTimer)) 
       {
           if(byFTState == 3)
           {
               byFTStop = 5;
               Log.ds_log.m_log(null, 1000, "FT3270 - abortFT(): Filetransfer exception timer abortion", "1004", null);
               stopFT(5,null);
           }
           return false;
       }
              
       return true;
   }
       
    /**
	 * This Method is called by the Presentation bridge if new Data from Host
	 * arrives. This Method suposes a data in on FT-struct_mode about
	 * which the correct Handling will be choosen.
	 * @param hostData is the new Data received.
	 */
    public byte[] putData(byte[] hostData)
    {
        byte[] pcData = null;
        
        switch(byFTState)
        {
            // The first record in state 2 switches to state 3, so a later firing of the start
            // timer no longer stops anything.
            case 2:
                byFTState=3;
                    
                pcData = structModeFT(hostData);
                    
                break;
            case 3:
                    
                pcData = structModeFT(hostData);
                    
                break;
            // Records arriving in any other state stop the transfer with reason 6 and get no
            // reply.
            default:
                Log.ds_log.m_log(null, 1000, "FT3270 - abortFT(): Filetransfer invalid state error", "1005", null);
                stopFT(6,null);
                return null;
        }

        return pcData;
    }

    /**
	 * This Method is called by putData and finds out which Operation
	 * is to be handles
	 * @param hostData includes the HostData.
	 */
    public byte[] structModeFT(byte[] hostData)
    {
        // The id is bytes 2 and 3 read big-endian; for example, bytes D0 45 give 0xD045 and go to
        // sfftSetStruct.
        int iD0XX = makeInt(hostData[3],hostData[2]);
        switch (iD0XX)
        {
            case 0xd000:
                return  sfftOpenStruct(hostData); 
            case 0xd041:
                return sfftCloseStruct(hostData);
            case 0xd045:
                return sfftSetStruct(hostData);
            case 0xd046:
                return sfftGetStruct(hostData);
            case 0xd047:
                // Records with id 0xD047 whose byte 4 is 0x11 get no handler and no reply, and so
                // do unknown ids.
                if(hostData[4] != 0x11)
                    return sfftInsertStruct(hostData);
                break;
        }
        
        return null;      
    }

    /**
	 * Die Hilfsmethode handhabt die OpenOperation For the SFFT from the
	 * 3270-Version of FT.
	 * @param hostData includes the HostData.
	 * @return tho byte-Array from the Local Host.
	 */
    public byte[] sfftOpenStruct(byte[] hostData)
    {
        // A reason of 0 means success; any other value is placed at byte 8 of the negative reply.
        byte    byReason = 0 ;
        // Templates compared against the record from byte 2 on: the first for a send with a
        // non-message mode, the second for all other opens.
        byte byOPEN_SProtocol[] = {(byte)0xD0, (byte)0x00, (byte)0x12, (byte)0x01, (byte)0x06, (byte)0x01, (byte)0x01, (byte)0x04, 
                							(byte)0x03, (byte)0x0A, (byte)0x0A, (byte)0x00, (byte)0x01, (byte)0x00, (byte)0x00, (byte)0x00,
                							(byte)0x00, (byte)0x01, (byte)0x00, (byte)0x50, (byte)0x05, (byte)0x52, (byte)0x03, (byte)0xF0};
        byte byOPEN_RProtocol[] = {(byte)0xD0, (byte)0x00, (byte)0x12, (byte)0x01, (byte)0x06, (byte)0x01, (byte)0x01, (byte)0x04, 
        											(byte)0x03, (byte)0x0A, (byte)0x0A, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x11, 
        											(byte)0x01, (byte)0x01, (byte)0x00, (byte)0x50, (byte)0x05, (byte)0x52, (byte)0x03, (byte)0xF0};
        // Byte 2 of each reply holds its total length minus one, 5 for the six-byte positive reply
        // and 9 for the ten-byte negative one.
        byte byOPEN_PResp[] =  {(byte)0x88, (byte)0x00, (byte)0x05, (byte)0xD0, (byte)0x00, (byte)0x09};
        byte byOPEN_NResp[] =  {(byte)0x88, (byte)0x00, (byte)0x09, (byte)0xD0, (byte)0x00, (byte)0x08,
                                            (byte)0x69, (byte)0x04, (byte)0x00, (byte)0x00};
                                                             
        byte byCnt = 0 ;
        int  iOpenMode;     

        // Bytes 0 and 1 give the record length big-endian. The scan starts one below it and walks
        // back to the last 0x3A byte, stopping at index 0 if there is none.
        int iLen = makeInt(hostData[1], hostData[0]);
        iLen--;
        
        // search backwards for the ':' preceding the open mode
        for(;iLen > 0 && hostData[iLen] != 0x003A;iLen--);
        
        // The mode takes the 0x3A byte as its low byte and the byte after it as its high byte, so
        // 0x3A followed by 0x4D gives 0x4D3A. Opens are accepted for any mode while byFTStop is 1,
        // and only for the message mode while it is 0 or 5; otherwise the reason is 2.
        iOpenMode = makeInt(hostData[iLen],hostData[iLen + 1]);

        // 
        // Test for valid state and mode
        //
        if(   (   (byFTStop == 0
                    || byFTStop == 5) 
                && iOpenMode == 0x4D3A)
            || (byFTStop == 1))
        {
            //
            // Host contains correct version of open protocol?
            //
            if(bSend && iOpenMode != 0x4D3A)
            {
                // Any mismatching byte gives reason 101 and ends the comparison. The record must
                // hold at least 26 bytes for these comparisons.
                for(byCnt=0;byCnt < byOPEN_SProtocol.length; byCnt++)
                {
                    if(hostData[2 + byCnt] != byOPEN_SProtocol[byCnt])
                    {
                        byReason = 101;
                        break;
                    }
                }
            }
            else
            {
                for(byCnt=0;byCnt < byOPEN_RProtocol.length; byCnt++)
                {
                    if(hostData[2 + byCnt] != byOPEN_RProtocol[byCnt])
                    {
                        byReason = 101;
                        break;
                    }
                }
            }
            
            if(byReason == 0)
            {   
                //
                // Resource availibilty
                //
                switch(iOpenMode)
                {
                    // A data open succeeds only when nothing is open yet and resets the data block
                    // counter. It still gets reason 32 when openStream has not produced the stream
                    // this direction needs, and reason 1 when a resource is already open.
                    case 0x443A:		// data
                        if (bySFOpen == 0)
                        {
                            bySFOpen = 1;
                            iDataBlk = 0; 
								
            				if(! isStreamOpened())
            					byReason = 32;	
                        }
                        else
                            byReason = 1;	
                        
                        break;
                    case 0x4D3A:		// message
                        // A message open is refused with 101 only when sending while no data
                        // resource is open; otherwise it marks the message resource open. The
                        // message counter is reset either way.
                        if(bSend && (! bSend || bySFOpen != 1) )
                            byReason = 101;			
                        else
                            bySFOpen = 2;			

                        iMsgBlk = 0;
                        break;
                    default:
                        // Any mode other than the two handled above is refused with reason 1.
                        byReason = 1;				
                        
                        break;
                }                
            }
        }
        else
            byReason = 2;				
        
       if(byReason != 0)
        {   
            byOPEN_NResp[8] = byReason;
            return	byOPEN_NResp;
        }
        else
            return byOPEN_PResp;
    }

    /**
     * Die Hilfsmethode handhabt das SET-Paket fuer die Struct-Mode Zeichenuebertragung.
     * @param hostData includes the HostData.
     * @return tho byte-Array from the Local Host.
     */
    public static byte[] sfftSetStruct(byte[] hostData)
    {
        // Static and stateless: a matching record gets no reply (null) and a mismatch gets the
        // negative reply with reason 101. The record must hold at least 15 bytes.
        byte byReason = 0;

        byte bySET_Protocol[] = {(byte) 0xD0, (byte) 0x45, (byte) 0x11, (byte) 0x01, (byte) 0x05, (byte) 0x00,
                                                    (byte) 0x06, (byte) 0x00, (byte) 0x09, (byte) 0x05, (byte) 0x01,
                                                    (byte) 0x03, (byte) 0x00};
        byte bySET_NResp[] = {(byte) 0x88, (byte) 0x00, (byte) 0x09, (byte) 0xD0, (byte) 0x45, (byte) 0x08,
                                                        (byte) 0x69, (byte) 0x04, (byte) 0x00, (byte) 0x00};

        for (byte byCnt = 0; byCnt < bySET_Protocol.length; byCnt++)
        {
            if(hostData[2 + byCnt] != bySET_Protocol[byCnt])
            {
                byReason = 101;
                break;
            }
        }
        
       if(byReason != 0)
        {   
            bySET_NResp[8] = byReason;
            return	bySET_NResp;
        }
        else
            return null;
    }

    /**
     * Die Hilfsmethode handhabt das Get-Paket fuer die Struct-Mode Zeichenuebertragung.
     * @param hostData includes the HostData.
     * @return tho byte-Array from the Local Host.
     */
    public byte[] sfftGetStruct(byte[] hostData)
    {
        // The reply buffer is sized to the packet size and trimmed later; the 17-byte reply header
        // is copied to its start, so iPktSize must be at least 17.
        byte[] fileData = new byte[schFT.iPktSize];
        byte byReason = 0;            
    
        byte byGET_Protocol[] = {(byte) 0xD0, (byte) 0x46, (byte) 0x11, (byte) 0x01, (byte) 0x04, (byte) 0x00, (byte) 0x80};
        
        // Take care: byte 1 and 2 must be set dynamically!
        byte byGET_PResp[] = {(byte) 0x88, (byte) 0x00, (byte) 0x00, (byte) 0xD0, (byte) 0x46, (byte) 0x05,
                                                        (byte) 0x63, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                                                        (byte) 0xC0, (byte) 0x80, (byte) 0x61, (byte) 0x00, (byte) 0x00};
                                                                                        
        byte byGET_NResp[] = { (byte) 0x88, (byte) 0x00, (byte) 0x09, (byte) 0xD0, (byte) 0x46, (byte) 0x08,
                                                        (byte) 0x69, (byte) 0x04, (byte) 0x00, (byte) 0x00 };
        int iPRespLen; 
        byte byCnt = 0;
        int  iCnt = 0;
                        
        // Gets are served only while byFTStop is 1; otherwise the reason is 2.
        if(byFTStop == 1)
        {
            for(byCnt = 0; byCnt < byGET_Protocol.length; byCnt++)
            {
                if(hostData[2 + byCnt] != byGET_Protocol[byCnt])
                {
                    byReason=101;	
                    break;                                   
                }
            }
            
           if(byReason == 0)
            {
                iPRespLen = byGET_PResp.length;
                
                System.arraycopy(byGET_PResp,0,fileData,0,iPRespLen);    
                
                try
                {
                    int iByte = -1;
                    int iDataRead = 0;
                    
                    // Reads at most iPktSize minus 17 file bytes and stops early at end of input;
                    // getByte does the code page conversion.
                    for(iCnt = 0; iCnt < schFT.iPktSize - iPRespLen; iCnt++) // to avoid Buffer overflow
                    {       
	                	if((iByte = getByte()) != -1)
    	                {
        	                fileData[iPRespLen +  iCnt] = (byte)iByte;
            	            iDataRead++;
                	    }
                    	else
                        	break;
                    }
                    
                    /*
                     *  fix fileData/setup correct total response length
                     */
                 
                    if(iPRespLen + iDataRead < schFT.iPktSize)
                    {
                        // For example, a packet size of 2000 with 100 bytes read leaves 117 used
                        // bytes, so the buffer is cut to 117.
                        byte []tmp = fileData;
                        fileData = new byte [iPRespLen + iDataRead];
                        System.arraycopy(tmp,0,fileData,0,iPRespLen + iDataRead); 
                    }
                        
                    if(iDataRead > 0)
                    {
                        // Bytes 1 and 2 get the total length minus one: 100 bytes read give 116,
                        // which is 0x0074.
                        short sLWORD = (short)(((iDataRead + iPRespLen - 1) & 0xFFFF));
                        fileData[1] = (byte)(sLWORD >>> 8);
                        fileData[2] = (byte)(sLWORD & 0xFF);

                        /*
                         *  Fix length in SF-Lengthfield
                         */
                				
                        sLWORD = (short) (iDataRead + 5);
                        // Bytes 15 and 16 hold the data length plus 5, for example 105 for 100
                        // bytes, matching the 5 that sfftInsertStruct subtracts on receipt.
                        fileData[15] = (byte)(sLWORD >>> 8);
                        fileData[16] = (byte)(sLWORD & 0xFF);
						
                        /*
                         *  set Sequence number
                         */
                				
                        iDataBlk++;
                        // The 32-bit counter is written big-endian to bytes 8 to 11, so block
                        // 0x00010002 gives 00 01 00 02.
                        short sHWORD = (short) (iDataBlk >>> 16);
                        sLWORD = (short) ((iDataBlk & 0xFFFF));
                        fileData[8] = (byte) (sHWORD >>> 8);
                        fileData[9] = (byte) (sHWORD & 0xFF);
                        fileData[10] = (byte) (sLWORD >>> 8);
                        fileData[11] = (byte) (sLWORD & 0xFF);
                        
                        if(ftWin != null)
                            ftWin.setFTBytesTranfered(iDataRead);
                    }
                    else	// end of file reached
                    {
                        // A read that yields no data gets reason 34 instead of an empty block, and
                        // the progress display is set to 100 percent.
                        byReason = 34;
                        if(ftWin != null)
                            ftWin.setTranferedPercentTo100();
                    }
                }
                catch(Throwable ex)
                {
                    // Any Throwable while reading, including a null stream, becomes reason 62.
                    byReason = 62;
                }
            }
        }
        else
            byReason = 2; 
            
        if(byReason != 0) 
        {
            byGET_NResp[8] = byReason;
            return byGET_NResp;
        }   
        else
            return fileData;
    } 

    /**
     * Methode zum holen des naechsten Zeichens aus dem Stream.
     * @return das gelesene Zeichen.
     * @throws java.io.IOException
     */
    public final int getByte() throws java.io.IOException
    {
        int iData = -1;
        int iCP = schFT.iAscCodePg_U;
        FTTemplate ftTmplt = schFT.getActiveTemplate();
        // Because && binds before ||, code page 4 reads raw bytes whatever the template, and a
        // non-ASCII template reads raw bytes for any code page.
        if(ftTmplt != null && ! ftTmplt.isAscii(true) || iCP == 4)
            return bis.read();
        
        // ANSI 819
        if (iCP == 1)
        {
			// Code pages 1 to 3 read one byte and convert it unless it is the end-of-stream value
			// -1.
			iData = bis.read();
			if(iData != -1)
           	 	iData = ansi819ToUnka(iData);
        }

        // OEM 850
        if (iCP == 2)
        {
			iData = bis.read();
			if(iData != -1)
            	iData = oem850ToUnka(iData);
        }

        if (iCP == 3)
        {
			iData = bis.read();
			if(iData != -1)
            	iData = custToUnka(iData);      
        }           
        if (iCP == 5)
        {
            // Code page 5 reads a whole line, appends CR LF because readLine strips the
            // terminator, and converts every character at once. An empty line still yields two
            // elements, and at end of file nothing is buffered and -1 is returned.
            if(lineBuffer == null)
            {
                // the whole line is read and converted at once
	            String line = br.readLine();
	            
	            if(line != null)
	            {
	            	StringBuffer tmpLine = new StringBuffer(line);
	                tmpLine = tmpLine.append("\r\n");
	                line = tmpLine.toString();
	                lineBufferPos = 0;
	                lineBuffer = new int[line.length()]; 
	                for(int i = 0; i < line.length(); i++)
	                    lineBuffer[i] = unicodeToUnka(line.charAt(i));
	            }   
            }
	        if(lineBuffer != null && lineBufferPos < lineBuffer.length)
	        {
		        iData = lineBuffer[lineBufferPos++];
	            // Dropping the buffer after its last element makes the next call read the
	            // following line. Code page values outside 1 to 5 return -1, which sfftGetStruct
	            // treats as end of file.
	            if(lineBufferPos == lineBuffer.length)
	            	lineBuffer = null;
	        }
        }
        
        return iData;
  }

   /**
    * Methode zum Uebersetzen von ANSI819-Zeichen in das DS-interne Format.
    * @param iData das zu uebersetzende Zeichen.
    * @return der uebersetzte Wert.
    */
  public final int ansi819ToUnka(int iData)
  {
      // Two lookups: file byte to EBCDIC, then EBCDIC to the host-side value. Each index is masked
      // with 0xFF because the tables hold signed bytes, so a stored -64 becomes index 192.
      if(ansi819ToEbcdic != null && ebcdicToUnknownAscii != null)
      {
          int ebcValue = ansi819ToEbcdic[iData & 0xFF];
          return ebcdicToUnknownAscii[ebcValue & 0xFF] & 0xFF;
      }
      else
          return iData;
  }
  
  /**
   * Maps OEM 850 to ANSI 819 first and then reuses ansi819ToUnka. All three tables must be loaded,
   * as conversion type 2 does; otherwise the input is returned.
   */
  public final int oem850ToUnka(int iData)
  {
      if(oem850ToAnsi819 != null && ansi819ToEbcdic != null && ebcdicToUnknownAscii != null)
      {
          int value819 = oem850ToAnsi819[iData & 0xFF]; 
          return ansi819ToUnka(value819); 
      }
      else
          return iData;
  }
  
  /**
   * The custom table maps the file byte to EBCDIC, and ebcdicToUnknownAscii then gives the
   * host-side value. A table of any other type returns the input unchanged.
   */
  public final int custToUnka(int iData)
  {
      if(ebcdicToUnknownAscii != null && custTbl != null)
      {
          int ebcValue;
          
          if (custTbl instanceof byte[])
              ebcValue = ((byte[])custTbl)[iData & 0xFF];
          else if(custTbl instanceof char[])
              ebcValue = ((char[])custTbl)[iData & 0xFF];
          else
              return iData;
              
          return ebcdicToUnknownAscii[ebcValue & 0xFF] & 0xFF;
      }
      else
          return iData;
  }
  
  /**
   * Values above 256 are replaced before the lookup: 0x20AC becomes 0x80 and anything else becomes
   * 0x20. The value is then masked to 0..255 for the two lookups.
   */
  public final int unicodeToUnka(int iData)
  {
      if(unicodeToEbcdic != null && ebcdicToUnknownAscii != null)
      {
          int ebcValue;
          if(iData > 256)
          {
              if(iData == 0x20AC)
                  iData = 0x80;
              else
                  iData = 0x20;
          }
          
          ebcValue = unicodeToEbcdic[iData & 0xFF];
          return ebcdicToUnknownAscii[ebcValue & 0xFF] & 0xFF;
      }
      else
          return iData;
  }
  
    /**
	 * Method to handle the 3270 Insert-Request.
	 * @param hostData 
	 * @return the Bytearry which is to send to the host.
	 */ 
    public byte[] sfftInsertStruct(byte[] hostData)
    {
        byte	byReason = 0;
        byte byINSERTDATA_Protocol[] = { (byte) 0xD0, (byte) 0x47, (byte) 0x04, (byte) 0xC0, (byte) 0x80, (byte) 0x61 };
        byte byINSERT_PResp[] = { (byte) 0x88, (byte) 0x00, (byte) 0x0B, (byte) 0xD0, (byte) 0x47, (byte) 0x05,
                                                    (byte) 0x63, (byte) 0x06, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, };
        byte byINSERT_NResp[] = { (byte) 0x88, (byte) 0x00, (byte) 0x09, (byte) 0xD0, (byte) 0x47, (byte) 0x08,
                                                    (byte) 0x69, (byte) 0x04, (byte) 0x00, (byte) 0x00 };                
        byte byCnt = 0;
        int iDataWritten = 0;
        
        // Inserts are handled while byFTStop is 1 or while the message resource is open, so a
        // closing message can still arrive after an abort has set byFTStop to 5.
        if(byFTStop == 1 
            || bySFOpen == 2)
        {
            for(byCnt=0;byCnt < byINSERTDATA_Protocol.length; byCnt++)
            {
                if(hostData[2 + byCnt] != byINSERTDATA_Protocol[byCnt])
                {
                    byReason = 101;	
                    break;                                   
                }
            }
            
           if(byReason == 0)
            {
                    // Bytes 8 and 9 give the field length big-endian, and subtracting 5 leaves the
                    // data length, with the data starting at byte 10. For example, 0x0069 gives
                    // 100 bytes at 10 to 109.
                    int iDataLen = makeInt(hostData[9],hostData[8]);
                    iDataLen -= 5;	// datalen in Insert-Field
                    
                    if(iDataLen > 0)	
                    {  
                        // While sending, every insert is treated as the host's message, so
                        // bySFOpen is forced to 2.
                        if(bSend)
                        	bySFOpen = 2;
                        
                        if(bySFOpen == 1)
                        {
                            try
                            {                       
                                for(int iCnt = 0; iCnt < iDataLen; iCnt++)
                                {
                                    // Each data byte goes through insertByte, which applies the
                                    // download code page conversion.
                                    insertByte(hostData[10 + iCnt]);
                            
                                    iDataWritten ++;
                                }
                                
                                if(iDataWritten == iDataLen)
                                {
                                    // The positive reply carries the new data block number
                                    // big-endian in bytes 8 to 11.
                                    iDataBlk++;
                                    short sHWORD = (short) (iDataBlk >>> 16);
                                    short sLWORD = (short) ((iDataBlk & 0xFFFF));                                                                             
                                    
                                    byINSERT_PResp[8] = (byte) (sHWORD >>> 8);
                                    byINSERT_PResp[9] = (byte) (sHWORD & 0xFF);
                                    byINSERT_PResp[10] = (byte) (sLWORD >>> 8);
                                    byINSERT_PResp[11] = (byte) (sLWORD & 0xFF);
                                    
                                    if(ftWin != null)
                                        ftWin.setFTBytesTranfered(iDataLen);
                                }
                                else
                                    byReason = 71;	
                            }
                            catch(Throwable ex)
                            {
                                // A failure before any byte was written gives reason 62; a failure
                                // after partial writing gives 71.
                                byReason = 62;
                                if(iDataWritten > 0)        
                                    byReason = 71;
                            }
                        }
                        else
                        {
                        	// Close stream here
                        	try
							{
                            	// Message path: the output stream is closed first, ignoring close
                            	// errors, so the file is finished before the transfer stops.
                            	closeStream();
							}
                        	catch(IOException ex)
							{}
                                                   
                            StringBuffer msg = new StringBuffer();;            
                            
                            // host message is terminated by '$'
                            for(byCnt = 0; byCnt < iDataLen; byCnt++)
                            {
                                // The text runs until the first 0x24 byte or the end of the data,
                                // and each byte is taken directly as a char value.
                                if(hostData[10 + byCnt] != 0x24)
                                    msg.append((char)hostData[10 + byCnt]);
                                else
                                    break;
                            }
                            
                            //set Sequence number
                            iMsgBlk++;
                            // The message block number goes big-endian into bytes 8 to 11 of the
                            // positive reply.
                            short sHWORD = (short) (iMsgBlk >>> 16);
                            short sLWORD = (short) ((iMsgBlk & 0xFFFF));                                                                            
                            
                            byINSERT_PResp[8] = (byte) (sHWORD >>> 8);
                            byINSERT_PResp[9] = (byte) (sHWORD & 0xFF);
                            byINSERT_PResp[10] = (byte) (sLWORD >>> 8);
                            byINSERT_PResp[11] = (byte) (sLWORD & 0xFF);

                            // Two text digits at bytes 15 and 16 are parsed as a decimal number.
                            // The stop code passed on is then 0 when a close was serviced before
                            // this message and 5 otherwise, and the flag is cleared for the next
                            // transfer.
                            int iStopCode = Integer.parseInt(new String(hostData, 15, 2));
                            
                            if(bClosedServiced)
                            {
                                bClosedServiced = false;
                                iStopCode = 0;
                            }
                            else
                            {
                                Log.ds_log.m_info("FT3270 - sfftInsertStruct(): Close file not serviced");
                                iStopCode = 5;
                            }
                            
                            Log.ds_log.m_info("FT3270 - sfftInsertStruct(): Close partition=" + partition);
                            
                            // Ends the transfer with the host's text as its message.
                            stopFT(iStopCode,msg.toString());
                        }
                    }                    
                    else if (iDataLen == 0)
                    	byReason = 112;
                    else
                    	byReason = 110;
            }
        }
        else
            byReason = 2;
        
       // Any negative result while sending also stops the transfer with reason 6; when receiving,
       // only the negative reply is returned.
       if(byReason != 0) 
        {
            if(bSend)
            {  
                Log.ds_log.m_log(null, 1000, "FT3270 - sfftInsertStruct(): Filetransfer protocol error", "1006", null);
                stopFT(6,null);                       
            }
            
            byINSERT_NResp[8] = byReason;
            return byINSERT_NResp;
        }
        else                    
            return byINSERT_PResp;
    }

    /**
     * Methode zum schreiben eines Zeichen in den Stream.
     * @param byData das zu schreibende Zeichen.
     * @throws java.io.IOException
     */
    public final void insertByte(byte byData) throws java.io.IOException
    {
        int iData = byData;
        int iCP = schFT.iAscCodePg_D;
        FTTemplate ftTmplt = schFT.getActiveTemplate();
        // Code page 4 or a non-ASCII template writes the byte as received; bos.write keeps only
        // its low 8 bits, so sign extension has no effect.
        if(ftTmplt != null && ! ftTmplt.isAscii(false) || iCP == 4)
        {
            bos.write(iData);
            return;
        }
        
        if (iCP == 1)		// ANSI 819
        {
            iData = unkaToAnsi819(byData);
            bos.write(iData);
            return;
        }

        if (iCP == 2)		// OEM 850
        {
            iData = unkaToOem850(byData);
            bos.write(iData);
            return;
        }

        if (iCP == 3)
        {
            iData = unkaToCust(byData);
            bos.write(iData);
			return;
        }
        // Carriage returns are held back: CR LF gives one newLine, CR followed by A gives newLine
        // and then A, and a lone LF also gives newLine. newLine writes the platform line
        // separator, and code pages outside 1 to 5 write nothing.
        if (iCP == 5)		
        {
            iData = unkaToUnicode(byData);

            if(bCRreceived && iData != 0x0A)
            	bw.newLine();
            
            bCRreceived = iData == 0x0D;
            if(! bCRreceived)
            {
            	if(iData == 0x0A)
            		bw.newLine();
            	else
            		bw.write(iData);
            }
        }
  }

    /**
     * Method to convert the Unknown-Ascii to Ansi819.
     * @param byData the Unknown-Ascii contain Byte.
     * @return the ANSI-819 Code.
     */
   public final int unkaToAnsi819(byte byData)
   {
       // Converts the host-side value to EBCDIC and then to a char. Results above 0x100 are
       // replaced, 0x20AC by 0x80 and others by 0x20, before being returned.
       if(unknownAsciiToEbcdic != null && ebcdicToAnsi819 != null)
       {
           int ebcValue = unknownAsciiToEbcdic[byData & 0xFF];
           char cUnicode = ebcdicToAnsi819[ebcValue & 0xFF];
           
           if(cUnicode > 0x0100)
           {
               if(cUnicode == 0x20AC)
                   cUnicode = 0x80;
               else
                   cUnicode = 0x20;
           }
           
           return cUnicode;
       }
       else
           return byData;
   }

    /**
     * Method to convert the Unknown-Ascii to OEM 850.
     * @param byData the Unknown-Ascii contain Byte.
     * @return the OEM-850 Code.
     */
   public final int unkaToOem850(byte byData)
   {
       // Goes through unkaToAnsi819 and then ansi819ToOem850. The table holds signed bytes, so the
       // result can be negative, and bos.write uses only its low 8 bits.
       if(unknownAsciiToEbcdic != null && ebcdicToAnsi819 != null && ansi819ToOem850 != null)
       {
           int value819 = unkaToAnsi819(byData);
           return ansi819ToOem850[value819 & 0xFF];
       }
       else
           return byData;
   }
  
    /**
     * Method to convert the Unknown-Ascii with the custom table.
     * @param byData the Unknown-Ascii contain Byte.
     * @return the converted Code.
     */
  public final int unkaToCust(byte byData)
  {
      // A byte[] entry is returned as its signed value. char[] entries above 256 are replaced the
      // same way as in the other helpers, 0x20AC by 0x80 and others by 0x20.
      if(unknownAsciiToEbcdic != null && custTbl != null)
      {
          int ebcValue = unknownAsciiToEbcdic[byData & 0xff];
          
          if (custTbl instanceof byte[])
              return ((byte[])custTbl)[ebcValue & 0xFF];
          else if(custTbl instanceof char[])
          {
              int custVal = ((char[])custTbl)[ebcValue & 0xFF];

              if(custVal > 256)
              {
                  if(custVal == 0x20AC)
                      custVal = 0x80;
                  else
                      custVal = 0x20;
              }

              return custVal;
          }
          else
              return byData;
      }
      else
          return byData;
  }
  
   public final int unkaToUnicode(byte byData)
   {
       // Returns the table's char without range replacement; in code page 5 mode the writer
       // encodes it.
       if(unknownAsciiToEbcdic != null && ebcdicToUnicode != null)
       {
           int ebcValue = unknownAsciiToEbcdic[byData & 0xFF];
           return ebcdicToUnicode[ebcValue & 0xFF];
       }
       else
           return byData;
   }
  
    /**
	 * Method to handle the 3270 Close-Request of the file transfer.
	 * @param hostData 
	 * @return the Bytearry which is to send to the host.
	 */ 
    public byte[] sfftCloseStruct(byte[] hostData)
    {
        byte	byReason = 0;
        byte	byCnt;
        byte byCLOSE_Protocol[] = { (byte) 0xD0, (byte) 0x41, (byte) 0x12 };
        byte byCLOSE_PResp[] = { (byte) 0x88, (byte) 0x00, (byte) 0x05, (byte) 0xD0, (byte) 0x41, (byte) 0x09 };
        byte byCLOSE_NResp[] = { (byte) 0x88, (byte) 0x00, (byte) 0x09, (byte) 0xD0, (byte) 0x41, (byte) 0x08,
                                                (byte) 0x69, (byte) 0x04, (byte) 0x00, (byte) 0x00 };     

        // Set before any check, so even a rejected close makes the following host message stop
        // with code 0.
        bClosedServiced = true;

        // Accepted only while byFTStop is non-zero; otherwise the reason is 93.
        if(byFTStop != 0)
        {
            // Only three bytes are compared, and a mismatch gives reason 96.
            for (byCnt = 0; byCnt < byCLOSE_Protocol.length; byCnt++)
            {
                if (hostData[2 + byCnt] != byCLOSE_Protocol[byCnt])
                {
                    byReason = 96;
                    break;
                }
            }

            if(byReason == 0)
            {
                // Closing resets byFTStop to 0, after which sfftOpenStruct accepts only a message
                // open. A stream that is not open, or a failed close, gives reason 3.
                if(isStreamOpened())
                {        
                    try
                    {
                        closeStream();
                        
                        byFTStop = 0;
                    }
                    catch (java.io.IOException exc)
                    {
                        byReason = 3;
                    }
                }
                else
                    byReason = 3;
            }
        }
        else
            byReason = 93;
            
       if(byReason != 0) 
        {
            byCLOSE_NResp[8] = byReason;
            return byCLOSE_NResp;
        }   
        else
            return byCLOSE_PResp;
    }    

    /**
     * Builds an unsigned 16-bit value from a low and a high byte.
     * @param byValueLow the low byte.
     * @param byValueHigh the high byte.
     * @return the combined value.
     */
    public static int makeInt(byte byValueLow, byte byValueHigh)
    {
	// Both bytes are masked to 0..255 so sign extension cannot leak in. For example, low 0x45 with
	// high 0xD0 gives 0xD045, and low 0xFF with high 0xFF gives 65535, never a negative number.
	int   retWord = byValueHigh;

        retWord &= 0x00FF;
        retWord <<= 8;
	
        byte byHelp = byValueLow;
	int   iHelp = (int)byHelp;
	
        iHelp &= 0x00FF;
			
	return retWord | iHelp;
    }
}
