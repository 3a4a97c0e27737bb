package hob.te;

import hob.comm.InitSSH;
import hob.lau.JLaunch;
import hob.ssh.SFTPATTS;
import hob.ssh.SFTP_Session;
import hob.tools.CHM;

// File transfer over SFTP
public class FTPSSH extends FTPComm
{
	protected SFTP_Session objSFTP_Session = null;
	protected byte[] handle = null;
  
	public FTPSSH(FTFTP ftFTP) {
		super(ftFTP);
	}
	
	public void run() {
		try {
			// get UnPW
			if (!super.setUNPW()) {
				return;
			}

			String[] sSSHinfo = InitSSH.get_ssh_info(JLaunch.m_hlSet);
			objSFTP_Session = 
					new SFTP_Session(
							schFT.srvName, 
							this.userName, 
							this.passWord, 
							sSSHinfo[0], 
							sSSHinfo[1], 
							new Integer(schFT.iTimeOut * 1000));

			String hostName = this.chgServerDir();
			if (ftFTP.isSend()) {
				this.sendFileToHost(hostName);
			}
			else {
				this.recvFileFromHost(hostName);
			}
			if (handle != null) {
				objSFTP_Session.close(handle);
				handle = null;
			}
			if (bAbort) {
				ftFTP.stopFT(5, null);
			}
			else {
				ftFTP.stopFT(3, null);
			}
		} 
		catch (Throwable e) {
			System.out.println(e);
			String szError = e.getMessage();
			// For a message such as "HOBSFTP:...-7" the number after the last '-' is parsed,
			// giving 7.
			if(szError != null && szError.startsWith("HOBSFTP:")) {
				// the error number follows the last '-'
				int i = szError.lastIndexOf('-');
				szError = szError.substring(i + 1, szError.length());
				int iError = Integer.parseInt(szError);
				CHM.showCommError(iError, null, ftFTP.parent); 
          		// shows dialog box
			}
			try {
				if (objSFTP_Session != null) {
					if (handle != null) {
						objSFTP_Session.close(handle);
						handle = null;
					}
				}
			}
			catch (Exception e1) {}
			ftFTP.stopFT(13, e.getMessage());
		}
		bAbort = false;
	}
  
  
	//--- File transfer --------------------------------------------------------
 
	// Sends file to host
	public void sendFileToHost(String hostName) throws Throwable {
		int pktSize = schFT.iPktSize;
		byte data[] = new byte[pktSize];
		int ret;
		// Mode 15 is used for upload and mode 1 for download; their meaning is defined by
		// SFTP_Session.
		int iMode = 15;
		SFTPATTS objSFTPATTS = new SFTPATTS();
		handle = objSFTP_Session.openFile(hostName, iMode, objSFTPATTS);

		ret = ftFTP.getLclBIS().read(data, 0, data.length);
		// An exception during the transfer is treated as an abort
		try {
			// The SFTP write offset is kept here and grows by each chunk; after 3 full 4096-byte
			// packets it is 12288.
			int iPos = 0;
			while (ret != -1) {
				// send data to host
				objSFTP_Session.writeFile(handle, data, 0, ret, iPos);
				iPos = iPos + ret;
				if (ftFTP.getFTwin() != null) {
					ftFTP.getFTwin().setFTBytesTranfered(ret);
				}
				ret = ftFTP.getLclBIS().read(data, 0, data.length);
			}
		}
		catch (Exception e) {
			// Any exception here, including the one caused by forceAbort closing the handle, ends
			// the transfer as an abort.
			bAbort = true;
		}
	}
  
	// Receives file to PC
	public void recvFileFromHost(String hostName) throws Throwable {
		int pktSize = schFT.iPktSize;
		byte data[] = new byte[pktSize];
		int ret;
		int iMode = 1;
		SFTPATTS objSFTPATTS = new SFTPATTS();
		handle = objSFTP_Session.openFile(hostName, iMode, objSFTPATTS);
		int iPos = 0;
		ret = objSFTP_Session.readFile(handle, data, 0, data.length, iPos);
		try {
			// A read of 0 or less ends the loop, so end of file need not be -1.
			while (ret > 0) {
				ftFTP.getLclBOS().write(data, 0, ret);
				if (ftFTP.getFTwin() != null) {
					ftFTP.getFTwin().setFTBytesTranfered(ret);
				}
				iPos = iPos + ret;
				ret = objSFTP_Session.readFile(handle, data, 0, data.length, iPos);
			}
		}
		catch (Exception e) {
			bAbort = true;
		}
	}

	// The host name is used as given; no directory change is done
	public String chgServerDir() throws Exception {
		String fileName = ftFTP.getHostName();
		return fileName;
	}

	public void sendAbortCmdToHost() {
		// Sets the abort flag and closes the remote file
		super.sendAbortCmdToHost();
		// Closing the handle right away makes the next read or write fail, which the transfer loop
		// treats as an abort.
		forceAbort();
	}

	// Forces to tear down server connection for exception abortion
	public void forceAbort() {
		try {
			if (objSFTP_Session != null) {
				if (handle != null) {
					objSFTP_Session.close(handle);
					handle = null;
				}
			}
		}
		catch (Exception e) {}
	}
}
