package hob.te;

import hob.tools.CHM;
import hob.tools.FTPSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

// Controls all the FT-FTP related activities
public class FTP extends FTPComm {
	protected FTPSession ftps = null;
	protected BufferedOutputStream remBOS = null;
	private OutputStream remOS = null;
	protected BufferedInputStream remBIS = null;
  
	public FTP(FTFTP ftFTP) {
		super(ftFTP);
	}
  
	public void run() {
		try {
			// Gets UserID and PW
			if (!super.setUNPW()) {
				return;
			}
			ftps = new FTPSession(schFT.srvName, schFT.iFTPport, userName, passWord, 
								  null, schFT.iTimeOut * 1000, schFT.bFTPSSLsecure,
								  schFT.bUsePasvMode, ftFTP.getFTwin(), null);
			// Line end 0 is CRLF, 1 is LF, 2 leaves it unset; any other value keeps the session
			// default.
			switch (schFT.iLineEnd) {
				case 0 :
					ftps.sLineEnd = "\r\n";
					break;
				case 1 :
					ftps.sLineEnd = "\n";
					break;
				case 2 :
					ftps.sLineEnd = null;
			}
			ftps.login();
			String hostName = chgServerDir();
			if (ftFTP.isSend()) {
				sendFileToHost(hostName);
			}
			else {
				recvFileFromHost(hostName);
			}
			ftps.logout();
			ftps.close();
			ftps = null;
			// A socket exception during the transfer sets bAbort, so it ends as reason 5, not as
			// an error.
			if (bAbort) {
				ftFTP.stopFT(5, null);
			}
			else {
				ftFTP.stopFT(3, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			String szError = e.getMessage();
			// For a message such as "HSSL-RET-12" the text after the last '-' is parsed, giving
			// 12.
			if (szError != null && szError.startsWith("HSSL-RET")) { 
				// the error number follows the last '-'
				int i = szError.lastIndexOf('-');
				szError = szError.substring(i + 1, szError.length());
				int iError = Integer.parseInt(szError);
				CHM.showCommError(iError, null, ftFTP.parent); 
				// shows dialog box
			}
			try {
				if (ftps != null) {
					ftps.logout();
					ftps.close();
					ftps = null;
				}
			} catch (IOException e1) {
			}
			// The exception text replaces the standard message for reason 13.
			ftFTP.stopFT(13, e.getMessage());
		}
		// Cleared after every run, including the early return, so the next transfer starts without
		// the flag.
		bAbort = false;
	}
  
  
	//--- File transfer --------------------------------------------------------
  
	// Sends file to host
	public void sendFileToHost(String hostName) throws Throwable {
		int pktSize = schFT.iPktSize;
		byte data[] = new byte[pktSize];
		int ret;
		boolean binary = true;
		if (schFT.getActiveTemplate() != null &&
			schFT.getActiveTemplate().isAscii(true)) {
			binary = false;
		}
		remOS = ftps.putFileStart(hostName, binary);
		// The buffer holds two packets so that writes of one packet each do not block the stream.
		remBOS = new BufferedOutputStream(remOS, pktSize * 2);
    
		ret = ftFTP.getLclBIS().read(data, 0, data.length);
		// A socket exception during the transfer is treated as an abort
		try {
			while (ret != -1) {
				// Send data to host
				remBOS.write(data, 0, ret);
				if (ftFTP.getFTwin() != null) {
					ftFTP.getFTwin().setFTBytesTranfered(ret);
				}
				ret = ftFTP.getLclBIS().read(data, 0, data.length);
			}
			remBOS.flush();
			remBOS.close();
			remBOS = null;
			remOS = null;
		} catch (SocketException e) {
			bAbort = true;
		}
		// Called even after an abort so the session finishes the transfer command.
		ftps.putFileStop();
	}
  
	// Receives file from host
	public void recvFileFromHost(String hostName) throws Throwable {
		int pktSize = schFT.iPktSize;
		byte data[] = new byte[pktSize];
		int ret;
		boolean binary = true;
		if (schFT.getActiveTemplate() != null &&
			schFT.getActiveTemplate().isAscii(false)) {
			binary = false;
		}
		InputStream remIS = ftps.getFileStart(hostName, binary);
		remBIS = new BufferedInputStream(remIS, pktSize * 2);
		ret = remBIS.read(data, 0, data.length);
		// A socket exception during the transfer is treated as an abort
		try {
			while (ret != -1) {
				ftFTP.getLclBOS().write(data, 0, ret);
				if (ftFTP.getFTwin() != null) {
					ftFTP.getFTwin().setFTBytesTranfered(ret);
				}
				ret = remBIS.read(data, 0, data.length);
			}
			remBIS.close();
			remBIS = null;
		} catch (SocketException e) {
			bAbort = true;
		}
		ftps.getFileStop();
	}
  
	// Method changes current working directory of the Host Server to 'DIR'
	// name passed in hostName and returns the remaining file name.
	public String chgServerDir() throws IOException {
		// pathName is the DIR of the Server machine
		String fileName = ftFTP.getHostName();
		String pathName = "";
		// For "dir/sub/file.txt" the path is "dir/sub" and "file.txt" is returned; a name with no
		// '/' is returned whole.
		int index = fileName.lastIndexOf('/');
		if (index != -1) {
			pathName = fileName.substring(0, index);
			fileName = fileName.substring(index + 1);
		}
    
		// Without a DIR in the host name, use the library of the current FT
		if (pathName.length() == 0) {
			pathName = schFT.library;
		}
		// With an empty library as well, the server's current directory is kept.
		if (pathName.length() > 0) {
			ftps.changeDir(pathName);
		}
    
		return fileName;
	}
  
	//--- Thread --------------------------------------------------------------
  
	public void sendAbortCmdToHost() {
		// Sets the abort flag and sends the abort command to the host
		super.sendAbortCmdToHost();
    
		try {
			if (ftps != null) {
				ftps.abort();
			}
		} catch (IOException e) {
		}
	}
  
	// Forces to tear down server connection for exception abortion
	public void forceAbort() {
		try {
			// Closing the remote streams makes the blocked read or write in the transfer loop
			// fail, letting run() finish.
			OutputStream os = remOS;
			if (os != null) {
				os.close();
			}
			if (remBIS != null) {
				remBIS.close();
			}
		} catch (IOException e) {
		}
	}
}
