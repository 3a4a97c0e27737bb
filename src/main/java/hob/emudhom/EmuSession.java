package hob.emudhom;

import hob.dhom.DhomClient;
import hob.dhom.IdhomApp;
import hob.dhom.IdhomClient;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class EmuSession implements IdhomClient
{
	
  protected DhomClient	dhomClient = null;
  protected IdhomApp	idhomApp = null;
  protected int			nParam = -1;
  
  protected String	szOwner = null;
  protected int		nID = -1;
  protected int		nType = -1;
  
  
  // constructor
  //   creates our EmuSession object, but does not connect to the Server
  public EmuSession (String szOwner, int nID, int nType)
  {
    // Every session opens its own DhomClient, separate from the one held by EmuSystem; it is not
    // connected until connect is called.
    this.dhomClient = new DhomClient (this, CHM.m_OurHome);
    this.szOwner = szOwner;
    this.nID = nID;
    this.nType = nType;
  }// end constructor
  
  // connect
  //   connects to the server given by szServer
  //   using the port given by nPort
  //   this must be called after the constructor, but
  //   before the other dhom calls
  //   returns true    <--> successful connection
  //           false    --> unsuccessful
  public boolean connect (String szServer, int nPort)
  {
    return this.dhomClient.connect (szServer, nPort);
  }// end connect //
  
  
  // the actual dhom calls (terminal emulator connection) \\
  
  // getPSInfo
  //   indicates, wheter a PS is defined or not
  //   filles pnRet with parameters defining the PS's attributes
  // parameter:
  //   pnRet      --> PNode, uses "Res" key
  public boolean	 getPSInfo (PNode pnRet)
  {
	// sendCmd returning 1 only means the exchange worked; the server's own verdict is the "Res"
	// flag.
	if (this.dhomClient.sendCmd ((short) 1, null, pnRet) == 1)
	{
	  return pnRet.readBool ("Res", false);
	}// end if
	else
	{
	  return false;
	}// end if
  }// end getPSInfo //
  
  // readPS
  //   read contents of PS layer(s) given by nLayer,
  //   using the following layer bits:
  //   1	the text of the screen/PS
  //   2	the attributes of the screen/PS
  // parameter:
  //   objAttr   	--> Object[], if not NULL and the attribute layer is requested,
  //                  objAttr[0] is replaced by a ref to the allocated int[]
  //   pnPSinfo  	--> PNode, will contain attributes of the PS and the retcode indication,
  //                  uses following keys:
  //                  "Res" boolean		<--> result indication
  //                  "Len" int32		<--> (only Attr) length of objAttr in ints
  // returns:
  //   true , if the operation was successful, false if not
  public boolean   readPS (int nLayer, Object[] objAttr, PNode pnPSinfo)
  {
	PNode		pnParam = new PNode();
	Object[]	objDataIn = new Object[1];
	boolean		bSuccess = false;
	int[]		attr = null;
	int			nAttrLen = -1;
	  
	pnParam.writeInt ("Lyr", nLayer, 1);
	 
	// The overload taking an Object[] collects the raw byte block that follows the reply node;
	// objDataIn[0] stays null if none is sent.
	if (this.dhomClient.sendCmd ((short) 2, pnParam, pnPSinfo, null, objDataIn) == 1)
	{
	  bSuccess = pnPSinfo.readBool("Res", false);
	  if(bSuccess)
	  {
		// Attributes are decoded only when bit 2 of nLayer is set and a holder array was passed;
		// the text layer arrives in pnPSinfo under "Txt".
		if((nLayer & 2) != 0 && objAttr != null)
		{
		  // The "Len" value counts ints, not bytes; without it 1920 ints are assumed. Each int
		  // takes 4 bytes, so 1920 ints need 7680 bytes of raw data.
		  nAttrLen = pnPSinfo.readInt("Len", 1920);
		  nAttrLen = nAttrLen * 4;
		  // A raw block shorter than the announced length fails the call rather than leaving
		  // objAttr holding a partly filled array.
		  if(objDataIn[0] != null && ((byte[])objDataIn[0]).length >= nAttrLen)
	      {
		    attr = new int[nAttrLen/4];
		    try
	        {
		      DataInputStream dis = new DataInputStream(new ByteArrayInputStream((byte[])objDataIn[0]));
		      for (int i = 0; i < (nAttrLen/4); i++)
		      {
		        // DataInputStream reads big-endian ints, so the server's attribute bytes are taken
		        // most significant byte first.
		        attr[i] = dis.readInt();
		      }// end for
		      dis.close();
		      objAttr[0] = attr;
		    }// end try
		    catch (IOException e)
		    {
		      System.err.println(e);
		      bSuccess = false;
		    }// end catch
		  }// end if
		  else
		    bSuccess = false;
	    }// end if
		else if(objDataIn[0] != null)
		  bSuccess = false;
	  }// end if
	}// end if
	return bSuccess;
  }// end readPS //
  
  // readPS (short version, passing the PS contents in Text layer only)
  //   filles objText[0] with the PS content as text
  // returns:
  //   true , if the operation was successful, false if not
  public boolean 	readPS (Object[] objText)
  {
    PNode	pnPSinfo = new PNode ();
    
    // Only the text layer (bit 1) is requested and objAttr is null, so no raw block must come back
    // for this call to succeed.
    if ((objText != null) && this.readPS (1, null, pnPSinfo))
    {
      // An absent "Txt" key yields an empty string, still reported as success.
      objText[0] = (Object)pnPSinfo.readString("Txt", "");
      return true;
    }// end if
    return false;
  }// end readPS (short) //
  
  // sendKeys
  //   causes the server to send the keys given in pnParams to the host
  // parameters:
  //   pnParams ===> PNode with the keys to send
  // returns: 	true	<-> if succesful, keys processed
  public boolean   sendKeys (PNode pnParams)
  {
	// Every nonzero code from sendKeysEx, server codes included, maps to false.
	if (this.sendKeysEx (pnParams) == 0)
	{
	  return true;
	}// end if
	else
	{
	  return false;
	}// end if
  }// end sendKeys //
  
  // sendKeysEx
  //   (extended version)
  //   causes the server to send the keys given in pnParams to the host
  // parameters:
  //   pnParams ===> PNode with the keys to send
  // returns:
  //          0 		<--> if succesful, keys sent
  //          9   		-->  communication error or no return code received
  //          otherwise the return code of the server
  public int   sendKeysEx (PNode pnParams)
  {
	PNode		pnRet = new PNode ();
	
	if (this.dhomClient.sendCmd ((short) 4, pnParams, pnRet) == 1)
	{
	  // A reply without "Retcode" counts as 9, the same value used for a failed send, so callers
	  // cannot tell those two cases apart.
	  return pnRet.readInt("Retcode", 9); // Successful if Keys are sent
	}// end if
	else
	{
	  return 9;
	}// end if
  }// end sendKeysEx //
  
  // readOIA
  //   filles pnOIAinfo params with the current informations about the OIA
  // returns: 
  //          true, if pnOIAinfo successfully filled
  //          false, if something went wrong (no Connection)
  public boolean      readOIA (PNode pnOIAinfo)
  {
	if (this.dhomClient.sendCmd ((short) 5, null, pnOIAinfo) == 1)
	{
	  return pnOIAinfo.readBool ("Res", false);
	}// end if
	else
	{
	  return false;
	}// end if
  }// end readOIA //

  // setCursorPos
  //   set the cursor to position given by nPos
  // parameters:
  //   nPos    --> int,  position to which the cursor is to be set
  // return:
  //   true, if Cursor is set,
  //   false, if argument error or communication error
  public boolean      setCursorPos (int nPos)
  {
	PNode		pnParam = new PNode (), pnRet = new PNode ();
	
	pnParam.writeInt ("Cursor", nPos, 0);
	if (this.dhomClient.sendCmd ((short) 7, pnParam, pnRet) == 1)
	{
	  return pnRet.readBool ("Res", false);
	}// end if
	else
	{
	  return false;
	}// end if
  }// end setCursorPos //
  
  // waitHostQuiet
  //   Wait until server gets host quiet for nQuiet [ms]
  //   (quiet means there is no PS change)
  //   If server gets no quiet in nTimeout [ms], waitHostQuiet returns false
  // parameters:
  //   nQuiet    --> Period of quiet [ms]
  //   nTimeout  --> exception after nTimeout [ms]
  public boolean      waitHostQuiet (int nQuiet, int nTimeOut)
  {
    int     nRet = this.waitHostQuietEx (nQuiet, nTimeOut);
    
    if (nRet == 0)
	  return true;
    else
      return false;
  }// end waitHostQuiet //
  
  // waitHostQuietEx
  //   Wait until server gets host quiet for nQuiet [ms]
  //   (quiet means there is no PS change)
  // parameters:
  //   nQuiet    --> Period of quiet [ms]
  //   nTimeout  --> exception after nTimeout [ms]
  // return:
  //   0, if host is quiet within given Timeout,
  //   9, if communication error,
  //   otherwise the return code of the server
  public int      waitHostQuietEx (int nQuiet, int nTimeOut)
  {
	PNode		pnParam = new PNode (), pnRet = new PNode ();
	int			nRet;
	
	// A quiet period of 100 ms is the default the node falls back to when no value is written.
	pnParam.writeInt ("QTime", nQuiet, 100);
	pnParam.writeInt ("Timeout", nTimeOut, 0);
	
	if (this.dhomClient.sendCmd ((short) 15, pnParam, pnRet) == 1)
	{
      // As in sendKeysEx, a missing "Retcode" is reported as 9.
      nRet = pnRet.readInt("Retcode", 9);
	  return nRet;
    }// end if
    else
    {
	  return 9; 
    }
  }// waitHostQuietEx //
  
  // getScheme
  //   Reads the color scheme
  // parameters:
  //   nType      --> type of the scheme
  //   pnRet      --> PNode containing the color scheme
  //   bWantData  --> whether the scheme data shall be returned
  // return: 
  //          true, if pnRet successfully filled
  //          false, if something went wrong (no connection)
  public boolean      getScheme(int nType, PNode  pnRet, boolean bWantData)
  {
  	PNode	pnParam = new PNode();
  	  
  	pnParam.writeInt("SchTyp", nType, 0);
  	  
  	pnParam.writeBool("WantData", bWantData, false);
  	
  	if (this.dhomClient.sendCmd ((short) 17, pnParam, pnRet) == 1)
  	{
	  return pnRet.readBool ("Res", false);
  	}// end if
  	else
 		return false;
  }// end getScheme //
  
  // startPSNotify
  //   asynchronously receive PS update notifications
  //   you can turn off PS Updates if you are not interested anymore with bStart being false
  // parameters:
  //   bStart       --> true, if the server should start the notification process
  //                    false, if the server should stop it
  //   bWantData    --> true: data on Update, false: information only
  //   returns:
  //          true    --> succesfully started the notification process
  //          false   --> some kind of error occured
  public boolean 	startPSNotify (boolean bStart, boolean bWantData)
  {
	  boolean bRet;
	  
	  PNode	pnParam = new PNode();
	  
	  pnParam.writeBool("On", bStart, false);	
	  pnParam.writeBool("WantData", bWantData, false);
	  
	  bRet = startNotify((short)19, pnParam);
	  Log.ds_log.m_log(null, 300, "EmuSession - startPSNotify() called with bStart=" + bStart + " bWantData=" + bWantData + " SessID=" + nID + " returned " + bRet + " for idhomApp=" +System.identityHashCode(idhomApp) + " - hashcode="+System.identityHashCode(this),null, null);
	  return bRet;
	
	  }//end startPSNotify//
  
  // startKeysNotify
  //   asynchronously receive keyboard update notifications
  // returns:
  //   true 	means successfully started sending of Updates
  //   false 	means any kind of problem
  public boolean		 startKeysNotify (int nType, boolean bStart)
  {
    boolean bRet;
    
    PNode pnParam = new PNode();
    
    pnParam.writeBool("On", bStart, false);
    pnParam.writeInt("KeyTyp", nType, 0);
    bRet = startNotify((short)24, pnParam);
    Log.ds_log.m_log(null, 300, "EmuSession - startKeysNotify() with bStart=" + bStart + " keyType=" + nType + " SessID=" + nID + " returned " + bRet + " for idhomApp=" + System.identityHashCode(idhomApp) + " - hashcode="+System.identityHashCode(this),null, null);
    return bRet;
  }// end startKeysNotify //
  
  
  // setup Notifications for a given command
  //   sCmd		--> the command type
  //   bStart		--> sent as the "On" parameter
  public boolean		startNotify (short sCmd, boolean bStart)
  {
	PNode		pnParams = new PNode ();
	
	pnParams.writeBool ("On", bStart, false);
	return startNotify (sCmd, pnParams);
  }// end startNotify //
  
  // setup Notifications for a given command
  //   sCmd		--> the command type
  //   pnParams	--> PNode param to send
  public boolean		startNotify (short sCmd, PNode pnParams)
  {
    boolean		bo_ret = false;
    PNode		pnRet = new PNode ();
    
    // Any command code may be sent; the reply's "Res" flag decides the result, and a failed send
    // returns false.
    if (this.dhomClient.sendCmd (sCmd, pnParams, pnRet) == 1)
    {
      bo_ret = pnRet.readBool("Res", false);
    }// end if

    return bo_ret;
  }// end startNotify //
  
  // getFields
  //   filles pnRet params with the current informations about the Fields
  // parameters:
  //   objFA	--> Object[] ref storage or NULL,
  //              objFA[0] will be set to int[]
  //   pnRet   --> PNode, uses following keys:
  //          "Res" boolean    	<--> result indication
  //          "Cnt" int32    	<--> number of fields
  // returns: 
  //          true, if pnRet successfully filled
  //          false, if something went wrong (no Connection)
  public boolean      getFields (Object[] objFA, PNode pnRet)
  {
	boolean		bSuccess = false;
	Object[]	objDataIn = new Object[1];
	int 		nFields = 0;
	  
	if (this.dhomClient.sendCmd ((short) 26, null, pnRet, null, objDataIn) == 1)
	{
	  bSuccess = pnRet.readBool("Res", false);
	  if(bSuccess)
	  {
	    // With no holder array or no raw block, success depends only on "Res"; objFA is left
	    // untouched.
	    if(objFA != null && objDataIn[0] != null)
	    {
		  // The count is fields, and each field uses 4 ints, so fa ends with nFields*4 entries.
		  nFields = pnRet.readInt("Cnt", 0);
		  // This compares the byte length with nFields*4, while reading nFields*4 ints takes
		  // nFields*16 bytes; a shorter block makes readInt throw EOFException, which is caught
		  // below and clears bSuccess.
		  if(((byte[])objDataIn[0]).length >= (nFields * 4))
		  {		  
			int[] fa = new int[nFields * 4];
			try
		    {
		      DataInputStream dis = new DataInputStream(new ByteArrayInputStream((byte[])objDataIn[0]));
		      for (int i = 0; i < fa.length; i++)
		      {
		        fa[i] = dis.readInt();
		      }// end for
		      dis.close();
		      objFA[0] = fa;
		    }// end try
		    catch (IOException e)
		    {
		      System.err.println(e);
		      bSuccess = false;
		    }// end catch
		  }// end if
		  else
		    bSuccess = false;
	    }// end if
	  }// end if
	}// end if
	return bSuccess;
  }// end getFields //
  
  // getSchemeNames
  //   Reads the color scheme names
  // parameters:
  //   nType   --> type of the scheme
  //   pnRet   --> PNode containing the color scheme names
  // return: 
  //          true, if pnRet successfully filled
  //          false, if something went wrong (no connection)
  public boolean      getSchemeNames(int nType, PNode pnRet)
  {
	PNode		pnParam;
	
	pnParam = new PNode();
	  
	pnParam.writeInt("SchTyp", nType, 0);
	  
	if (this.dhomClient.sendCmd ((short) 28, pnParam, pnRet) == 1)
	{
	  return pnRet.readBool ("Res", false);
	}// end if
	else
	  return false;
  }// end getSchemeNames //
  
  // playMacro
  //   plays a macro in the background
  //   if macro cannot be started, false is returned
  // parameters:
  //   mcrName	- name of macro to play
  //   mcrId	- id of macro to play
  //   mcrOwner	- owner of macro
  //   bSync		- sync flag
  // return value:
  //   true if macro could be started 
  public boolean playMacro(String mcrName, int mcrId, String mcrOwner, boolean bSync)
  {
    PNode	pnParam = new PNode();
	PNode	pnRet = new PNode();
	boolean bRet;
	  
	pnParam.writeString ("Name", mcrName, "");
	pnParam.writeInt ("ID", mcrId, 0);
	pnParam.writeString ("LO", mcrOwner, "");
	pnParam.writeBool ("Sync", bSync, false);

	if (this.dhomClient.sendCmd ((short) 29, pnParam, pnRet) == 1)
	{
		bRet = pnRet.readBool ("Res", false);
	}// end if
	else
		bRet = false;
	return bRet;
  }// end playMacro //
  
  
  /**
   * Notifications go to the IdhomApp set by setNotifyProc, with the nParam given there; before
   * that call they are logged and dropped.
   */
  public void onNotify (short sCmd, PNode pnNotify, byte[] rawData)
  {
    if( idhomApp != null)
	{
	  Log.ds_log.m_log(null, 300, "EmuSession - onNotify(), received notification for idhomApp=" + System.identityHashCode(idhomApp) + " command/mask=" + sCmd + " nParam=" + nParam + " SessID=" + nID + " - hashcode=" + System.identityHashCode(this),null, null);
      idhomApp.onNotify(sCmd, pnNotify, rawData, nParam);
	}// end if
	else
	{
	  Log.ds_log.m_log(null, 300, "EmuSession - onNotify(), notification for command/mask=" + sCmd + " nParam=" + nParam + " SessID=" + nID + " is lost as the idhomApp is not set" + " - hashcode=" + System.identityHashCode(this),null, null);
      System.err.println("IdhomClient ==> setNotifyProc not called, Notifications are lost");
	}// end else
  }// end onNotify //
  
  public void onDisconnect ()
  {
    if (this.idhomApp != null)
	{
      this.idhomApp.onDisconnect(this.nParam);
	}// end if
	else
	{
	  System.err.println("IdhomClient ==> setNotifyProc not called, Notifications are lost");
	}// end else
  }// end onDisconnect //
  
  /**
   * nParam is passed back unchanged with every onNotify and onDisconnect call so one IdhomApp can
   * tell its sessions apart.
   */
  public void setNotifyProc (IdhomApp idhomApp, int nParam)
  {
    // hold pointer to our IdhomApp
    this.idhomApp = idhomApp;
    // hold parameter for that
    this.nParam = nParam;
    
    Log.ds_log.m_log(null, 300, "EmuSession - setNotifyProc(), called with idhomApp=" + System.identityHashCode(idhomApp) + " nParam=" + nParam + " SessID=" + nID + " - hashcode=" + System.identityHashCode(this),null, null);
  }// end setNotifyProc //
  

  
  public String	getOwner (){ return this.szOwner; }// end getOwner //
  public int	getID () { return this.nID; }// end getID //
  public int	getType () { return this.nType; }// end getType //
}// end class EmuSession //
