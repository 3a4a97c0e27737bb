package hob.emudhom;

import hob.dhom.DhomClient;
import hob.dhom.IdhomApp;
import hob.dhom.IdhomClient;
import hob.lau.JLaunch;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

public class EmuSystem implements IdhomClient 
 {

  protected Applet    userApplet = null;
  protected DhomClient dhomClient = null;
  protected IdhomApp  idhomApp = null;
  protected int         nParam = -1;
  protected String    szServer = null;
  
  
  public EmuSystem () {this(null);}
  
  public EmuSystem (Applet userApplet) 
  {  
    this.userApplet = userApplet;
    
    if(this.userApplet != null){
      HobContext.setFeature("applet", userApplet);
    }
    
    CHM.setSysParam (null, userApplet);
    
    try
    {
      // Load the hobjni native library if it is installed
      if(CHM.loadNative(this.getClass(), "hobjni", 5) == -1)
      {
        Log.ds_log.m_log(null, 900, 
        "EmuSystem - Hobjni was not installed", "1001",null);
      } 
    }
    catch (Exception dsl_e)
    {   
     Log.ds_log.m_log(null, 900, 
            "EmuSystem - Hobjni was not installed", "1002", dsl_e);
     }
    
    // startDHOM Client
    this.dhomClient = new DhomClient (this, CHM.m_OurHome);
  } 
  
  public boolean start(int nShowWin, String szServer, int nPort) 
  {
    this.szServer = szServer;
    String strType = null;
    String str_suppressautoloading = "";
    Properties props = loadStartLauncherFile();
    
    if(props != null){
      // Type "1" later chooses the H_DHOM_TE service, anything else H_DHOM_JTERM; "2" is the
      // default.
      strType = props.getProperty("type", "2");
      str_suppressautoloading = props.getProperty("suppressautoloading", "0");
    }
    Log.ds_log.m_info("EmuSystem(start): ShowWin=" + nShowWin +
       ", Server="+ szServer + ", Port=" + nPort + ", Type=" + strType + ", Suppressautoloading=" + str_suppressautoloading);
    
    // Suppressed autoloading returns false before any launcher is started or any connect is
    // attempted.
    if(str_suppressautoloading.equals("1"))
       return false;
    
    // Message shown if the launcher cannot be started or reached
    ResourceBundle rcTools = CHM.getResourceBundle("hob.tools.res.ResTools");
    String msg = CHM.getResourceString(rcTools, "\u0260");
    
    if(props != null){
        if(!startLauncher(nShowWin, szServer, nPort, props)) {   
          // The launcher message comes up when the launcher cannot be started and again when it
          // cannot be reached; a return value of 16 opens the help page.
          int nRet = MessageDialog.messageBox(AHM.getNearestFrame(null), "EmuDhom", msg, 196625);
          if(nRet == 16)
		    CHM.showDoc(rcTools, "StartLauncherInfo.html");
          return false;
        }// end if          

        int nTimeout = 0;
        try{
           String timeout = props.getProperty("timeout", "20");
           // The timeout is in seconds; a value that does not parse falls back to 20, giving 40
           // attempts 500 ms apart.
           nTimeout = Integer.parseInt(timeout);
        }
        catch(Exception ds_e){
          nTimeout = Integer.parseInt("20");
        }
        
        // try to connect every 500 ms until the timeout (in seconds) has passed
        for(int i = 0; i < (nTimeout * 2); i++){
          
          try{
            Thread.sleep(500);
          }
          catch(InterruptedException e){
          }
          if(strType != null && strType.equalsIgnoreCase("1")){
            if(this.dhomClient.connectEx ("H_DHOM_TE", nPort))
             {return true;}
          }
          else {        
            if(this.dhomClient.connectEx ("H_DHOM_JTERM", nPort))
             {return true;}
          }
        }// end for
        
        int nRet = MessageDialog.messageBox(AHM.getNearestFrame(null), "EmuDhom", msg, 196625);
        if(nRet == 16)
        	CHM.showDoc(rcTools, "StartLauncherInfo.html");
        return false;
      }// end if
      else {
        return false;
      }// end else    
    }// end start //

  public void stop () {
	  this.dhomClient.disconnect();
  }
  
  // getSessionsInformation
  //   gets information about active sessions
  // returns:
  //   true, if pnRet could be filled succesfully, false if any problems occured
  public boolean	getSessionsInformation (PNode pnRet)
  {
	// Success here means only that the exchange worked; "Res" in pnRet is not checked, unlike
	// closeSession and quit.
	if (this.dhomClient.sendCmd ((short) 1, null, pnRet) == 1)
	{
	  return true;
	}// end if
	else
	{
	  return false;
	}// end else
  }// end getSessionsInformation //
  
  // getSessionInformation
  //   gets information about a given session
  // returns:
  //   true, if pnRet could be filled succesfully, false if any problems occured
  public boolean	getSessionInformation (PNode pnArg, PNode pnRet)
  {
	if (this.dhomClient.sendCmd ((short) 2, pnArg, pnRet) == 1)
	{
	  return true;
	}// end if
	else
	{
	  return false;
	}// end else
  }// end getSessionInformation //
  
  // startSession
  //   communicates to the server
  //   to start or connect to a terminal emulator session
  // parameters:
  //   owner		--> owner of the session you want to start or connect to
  //   id			--> ID of the session you want to start or connect to
  //   type		--> type of the session you want to start or connect to
  //   active		--> set, if you only want to connect to an already active session
  // returns:
  //   success -> EmuSession object connected to the port returned by the server
  //   problems -> NULL
  public EmuSession	 startSession (String szOwner, int nID, int nType, boolean bActiveOnly)
  {
	EmuSession	emuSession = null;
	PNode		pnParam = new PNode (), pnRet = new PNode ();
	boolean		bSuccess;
	int		nPort;
	
	pnParam.writeInt ("ID", nID, 0);
	pnParam.writeString ("LO", szOwner, "");
	pnParam.writeInt ("Typ", nType, 0);
	pnParam.writeBool ("Act", bActiveOnly, false);
    Log.ds_log.m_info("EmuSystem - startSession(owner=" + szOwner +
     ", SessID=" + nID + ", type=" + nType + ", active=" + bActiveOnly + ')');
	
	if (this.dhomClient.sendCmd ((short) 3, pnParam, pnRet) == 1)
	{
	  bSuccess = pnRet.readBool ("Res", false);
	  // A session counts only if the server both sets "Res" and returns a positive port; that port
	  // is opened on the host given to start.
	  nPort = pnRet.readInt ("Port", 0);
	  if (bSuccess && nPort > 0)
	  {
	    emuSession = new EmuSession (szOwner, nID, nType);
	    // szServer is set only in start; if start was never called, the session connects with a
	    // null server name.
	    if (!emuSession.connect (this.szServer, nPort))
	    {
          Log.ds_log.m_info("EmuSystem - startSession(couldn't connect to " + szServer + ':' + nPort + ')');
		  emuSession = null;
        }// end if
	  }// end if
	}// end if
	return emuSession;
  }// end startSession //
  
  // closeSession
  //   with this method you can close a session
  // parameters:
  //   emuSession	--> initialized Session object, its values are sent to the server:
  //      owner
  //      type
  //      id 			
  // returns:
  //   true, if session could be closed
  //   false, if something went wrong
  public boolean	closeSession (EmuSession emuSession)
  {
	PNode	pnParam = new PNode (), pnRet = new PNode ();
	
	
	// The session is found by its ID, owner and type, not by its connection; the session's own
	// DhomClient is not disconnected here.
	pnParam.writeInt ("ID", emuSession.getID(), 0);
	pnParam.writeString ("LO", emuSession.getOwner(), "");
	pnParam.writeInt ("Typ", emuSession.getType(), 0);
	
	if ((this.dhomClient.sendCmd ((short) 4, pnParam, pnRet) == 1)
		&& pnRet.readBool ("Res", false))
	{
	  return true;
	}// end if
	else
	{
	  return false;
	}// end else
  }// end closeSession //
  
  // quit
  //   asks the DHOM server to terminate
  // returns:
  //   true, if the server confirmed the request
  //   false, if we could not talk to the server any longer
  public boolean	quit ()
  {
	PNode	pnRet = new PNode ();
	
	return ((this.dhomClient.sendCmd ((short) 7, null, pnRet) == 1) && pnRet.readBool ("Res", false));
  }// end quit //
  
  // onNotify
  //   a callback notification from DHOMClient; ignored for the system connection
  public void onNotify (short sCmd, PNode pnNotify, byte[] rawData)
  {
  }// end onNotify //
  
  public void onDisconnect ()
  {
    if (this.idhomApp != null)
      this.idhomApp.onDisconnect(this.nParam);
  }// end onDisconnect //

  protected boolean startLauncher (int nShowWin, String szServer, int nPort, Properties props)
 {
   
   Log.ds_log.m_info("EmuSystem - startLauncher(): ShowWin=" + nShowWin + ", Server="+ szServer 
     + ", Port=" + nPort);
   
   try
   {          
     // With no exe entry the launcher opens in the browser when an applet and appletUrl both
     // exist, or else in-process through JLaunch.
     String exe = props.getProperty("exe");
      
     if((exe == null) || (exe.length() == 0)){  
       String appletUrl = props.getProperty("appletUrl");
       Log.ds_log.m_info("EmuSystem - startLauncher(): appletURL=" + appletUrl);
       
       if(this.userApplet != null && appletUrl != null){
         this.userApplet.getAppletContext().showDocument(new URL(appletUrl), "_blank");
       }// end if
       else {
         JLaunch.mainEx(null, this.userApplet, true);
       }// end else
     }// end if       
     else {      
       String params = props.getProperty("params");
       Log.ds_log.m_info("EmuSystem - startLauncher(): params=" + params);
      
       if(params != null && params.length() > 0)
         exe = exe + " " + params;

       Runtime.getRuntime().exec(exe);
     }// end else
   }// end try
   catch (Exception dsl_e)
   {
     Log.ds_log.m_log(null, 900, 
       "EmuSystem - startLauncher(): ", "1002", dsl_e);
     return false;
     }// end catch
   return true;
 }// end startLauncher //

  protected Properties loadStartLauncherFile()
  {
    Properties props = null;
    try
    {
      // The bundled resource takes precedence; the file in CHM.m_OurHome is read only when that
      // resource is missing.
      byte[] byaProps = CHM.getResourceAsByte(this.getClass(), "/hob/props/startlauncher.properties");
      
      if(byaProps == null)
        byaProps = CHM.getLFile(CHM.m_OurHome + File.separator + "startlauncher.properties", 0, -1);
      if(byaProps == null)
        return null;
      else {
        ByteArrayInputStream bais = new ByteArrayInputStream(byaProps);
        props = new Properties();
        props.load(bais);
        bais.close();
        return props;
      } // end else
    }// end try
    catch (Exception dsl_e)
    {
      Log.ds_log.m_log(null, 900, 
        "EmuSystem - startLauncher(): ", "1003", dsl_e);
      
      // Any read or parse error is treated like a missing file, so start returns false without
      // showing a dialog.
      return null;
    }// end catch
  }
}// end class EmuSystem //
