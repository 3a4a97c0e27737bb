package hob.te;

import hob.lau.Svc;

// 1) Extends Thread for nowait invocation
// 2) Abstract class to be extended by FTP.java and FTPSSH.java for File Transfer
abstract public class FTPComm extends Thread
{
	protected FTFTP ftFTP = null;
	protected SchFT schFT = null;
  
	protected String userName = null;
	protected String passWord = null;
  
	/**
	 * Set from the abort path on another thread and read by the transfer thread at the end of
	 * run().
	 */
	protected boolean bAbort = false;
  
	public FTPComm(FTFTP ftFTP) {
		this.ftFTP = ftFTP;
		schFT = ftFTP.getSchFT();
	}
  
	//--- UNPW ------------------------------------------------------------
  
	public boolean setUNPW() throws Exception {
		String[] strUnPw =
			Svc.getFTPUnPw(
				ftFTP.parent,
				schFT.loginAs,
				schFT.password,
				schFT.srvName,
				schFT.bPrompt,
				schFT.getID(),
				schFT.bFTPSSHsecure,
				ftFTP.soul.getUserName(),
				 ftFTP.soul.getUserPwd());
		// A null result means the login prompt was cancelled, treated as a user abort (reason 5).
		if (strUnPw == null) {
			ftFTP.stopFT(5, null);
			return false;
		} 
    else {
			userName = strUnPw[0];
			passWord = strUnPw[1];
		}
		return true;
	}
  
	//--- File transfer ---------------------------------------------------
  
	// Sends abort command to host
	public void sendAbortCmdToHost() {
		// set abort flag
		bAbort = true;
	}
  
	//--- Abort --------------------------------------------------------------

	// Forces back-end file transfer thread to exit
	abstract public void forceAbort();
}
