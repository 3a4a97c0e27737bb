package hob.te;

import hob.comm.DSSUP;
import hob.tools.Timer;
import hob.tools.TimerHandler;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

// Controls all the FT-FTP related activities
public class FTFTP extends FT implements TimerHandler {
  protected FTPComm ftpThrd = null;

  public FTFTP(Frame parent, DSSUP dsSup, Soul soul) {
    super(parent, dsSup, soul, false);
  }

  // Method that decides which FT procedure to call, according to indicator
  public boolean startFT(
      boolean bSend,
      String pcName,
      String hostName,
      SchFT schFT) {

    try {
      // If FT prep fails (ie. PC Name not there, overwrite canceled, other exceptions), return
      if (!super.startFT(bSend, pcName, hostName, schFT)) {
        return false;
      }

      byFTState = 2;

      // SSH takes precedence; the SSL flag is used only by the plain FTP session.
      if(schFT.bFTPSSHsecure) {
        ftpThrd = new FTPSSH(this);
      }
      else {
        ftpThrd = new FTP(this);
      }
      // State 3 must be set before start so an abort goes to the running thread rather than
      // stopping at once.
      byFTState = 3;
      ftpThrd.setPriority(Thread.MIN_PRIORITY);
      ftpThrd.start();
    }
    catch(Exception e) {
      System.out.println(e);
      return false;
    }
    return true;
  }

  public void reset() {
    super.reset();
    ftpThrd = null;
  }

  //--- File open/close ----------------------------------------------------

  public void openStream(RandomAccessFile raf) throws IOException {
    if (bSend) {
      DataInputStream dis =
      new DataInputStream(new FileInputStream(raf.getFD()));
      bis = new BufferedInputStream(dis);
    }
    else {
      DataOutputStream dos =
      new DataOutputStream(new FileOutputStream(raf.getFD()));
      bos = new BufferedOutputStream(dos);
    }
  }

  public void closeStream() throws IOException {
    if (bSend) {
      if (bis != null) {
        bis.close();
        bis = null;
      }
    }
    else {
      if (bos != null) {
        // flush the buffer before closing
        bos.flush();
        bos.close();
        bos = null;
      }
    }
  }

  //--- Abort --------------------------------------------------------------

  // Sends abort command to host depending on the comm kind
  public void abortFT() {
    // In states 0 and 1 there is nothing to abort, so only a message is printed.
    switch (byFTState) {
      case 2:
        // No transfer thread running yet; stop FT immediately
        stopFT(5, null);
        break;
      case 3:
        ftpThrd.sendAbortCmdToHost();
        // Forces the abort if the transfer has not ended within 5 seconds
        if (exceptionTimer == null) {
          exceptionTimer = new Timer(this, 5000L, true);
        }
        break;
      default:
        System.err.println("Invalid FT state during user cancellation");
    }
  }

  public boolean onTimer(Timer theTimer) {
    if(theTimer.equals(exceptionTimer)) {
      // The timer only forces an abort while the transfer is still in state 3, that is, not yet
      // stopped and reset.
      if(byFTState == 3) { // forcing back-end thrd to complete
        ftpThrd.forceAbort();
        System.err.println("FT exception timer abortion");
      }
    }
    return false;
  }
}
