package hob.te;

import hob.comm.DSSUP;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.Timer;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ResourceBundle;

public abstract class FT implements CommListener, Runnable {
  public int partition;

  public Frame parent;
  protected DSSUP dsSup;
  protected Soul soul;
  protected boolean bModal;

  protected ResourceBundle resSess;

  // Current transfer parameters
  protected boolean bSend = true;
  protected String pcName = null;
  protected String hostName = null;
  protected SchFT schFT = null;
  protected Thread progressThrd = null;
  protected FTWin ftWin = null;
  protected Timer exceptionTimer = null;

  protected byte byFTState = 0;
  protected byte byFTStop = 1;
  protected long lFileLen = 0;
  protected BufferedInputStream bis = null;
  protected BufferedOutputStream bos = null;

  protected Comm comm = null;

  public FT(Frame parent, DSSUP dsSup, Soul soul, boolean bModal) {
    this.parent = parent;
    this.dsSup = dsSup;
    this.soul = soul;
    this.bModal = bModal;
    resSess = Svc.getResourceBundle((byte) 4);
  }

  // Sets progress window visible to start file transfer
  public boolean startFT(
      boolean bSend,
      String pcName,
      String hostName,
      SchFT schFT) {
    // A transfer already in progress is not replaced; this call is refused and stopFT ends the
    // running one with reason 11, resetting it to state 0.
    if (byFTState != 0) {
      System.err.println(getStopFTmsg(11));
      stopFT(11, null);
      return false;
    }
    this.bSend = bSend;
    this.pcName = pcName;
    this.hostName = hostName;
    this.schFT = schFT;

    if (ftWin != null) {
      ftWin.dispose();
    }
    // Set current instance of File transfer to soul
    soul.ft = this;
    // State 1 marks the preparation phase; FTFTP moves it to 2 and 3 once the back-end thread is
    // created and started.
    byFTState = 1;

    if (!loadFTSch()) {
      System.err.println(getStopFTmsg(7));
      stopFT(7, null);
      return false;
    }

    ftWin = new FTWin(parent, this, bModal);
    if (ftWin == null) {
      System.err.println(getStopFTmsg(6));
      stopFT(6, null);
      return false;
    }

    try {
      progressThrd = new Thread(this, "FT-1");
      progressThrd.start();
    }
    catch (Throwable e6) {
      System.err.println(getStopFTmsg(6));
      stopFT(6, null);
      return false;
    }

    // Wait until the progress window is shown, unless it stays hidden
    try {
      // Polls every 100 ms until run() has shown the window; when iWinState is 1 the loop ends
      // after one pass, since a hidden window would never become visible.
      do {
        Thread.sleep(100);
      }
      while (schFT.iWinState != 1 && !ftWin.isVisible());
    }
    catch (InterruptedException e) {
      System.err.println(getStopFTmsg(6));
      stopFT(6, null);
      return false;
    }

    ftWin.setFTinfo(bSend, pcName, hostName,
      schFT.bFTPSSLsecure);

    // The names are checked only after the window exists, so stopFT can show the reason in it.
    if (pcName == null) {
      stopFT(8, null);
      return false;
    }
    if (hostName == null) {
      stopFT(9, null);
      return false;
    }

    // Check PCname and open the file stream at the position of beginning or appending
    // Returns 1 when successful, other numbers assigned to the messages
    // If any error occurs, message will be sent and stopping the FT
    int iRetCode = 1;
    if ((iRetCode = checkPCname()) != 1) {
      switch (iRetCode) {
        case 5:
          stopFT(5, null);
          return false;
        case 8:
          stopFT(8, null);
          return false;
        case 14:
          stopFT(14, null);
          // A return code not listed here (such as 1 never being reached) falls through and the
          // transfer goes on with lFileLen as set by checkPCname.
          return false;
      }
    }

    ftWin.setFTBytesToTransfer(lFileLen);
    return true;
  }

  /**
   * Selects the template matching the local file when sending and the host file when receiving;
   * any exception counts as failure.
   */
  public boolean loadFTSch() {
    try {
      if (schFT == null) {
        return false;
      }
      schFT.matchTemplate(bSend, bSend ? pcName : hostName);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  // Ends file transfer when finished
  public void stopFT(int iReason, String hostMsg) {
    if (ftWin != null) {
      ftWin.setFTFinish();
      if (hostMsg == null) {
        hostMsg = getStopFTmsg(iReason);
      }
      ftWin.setMessage(hostMsg);
      // Window state 2 closes the progress window at once; otherwise it stays open with only Close
      // enabled so the user can read the message.
      if (schFT != null && schFT.iWinState == 2) {
        ftWin.dispose();
        progressThrd = null;
        ftWin = null;
      }
      else {
        ftWin.setBtnAbortEnabled(false);
        ftWin.setBtnCloseEnabled(true);
      }
    }
    // A failure while closing is ignored so the listener is still told and the state is still
    // reset.
    try {
      closeStream();
    }
    catch (IOException e) {
    }
    // getComm registers this as a listener if needed, and resetComm removes it right after, so
    // each stop leaves no listener behind.
    getComm().onStopFT(iReason, schFT);

    resetComm();
    reset();
  }

  /**
   * Puts every transfer field back to its idle value; byFTState 0 lets the next startFT proceed.
   */
  public void reset() {
    bSend = true;
    pcName = null;
    hostName = null;
    schFT = null;
    exceptionTimer = null;
    byFTState = 0;
    byFTStop = 1;
    lFileLen = 0;
  }

  //--- File transfer messages ----------------------------------------------

  public String getStopFTmsg(int iReason) {
    // Reasons with no case here, such as 1, give an empty message; a failing resource lookup also
    // leaves the message empty.
    String msg = "";
    try {
      switch (iReason) {
        case 0:
        case 3:
        case 4:
          msg = CHM.getResourceString(resSess, "a");
          break;
        case 2:
          msg = CHM.getResourceString(resSess, "\u0101");
          break;
        case 5:
          msg = CHM.getResourceString(resSess, "b");
          break;
        case 6:
          msg = CHM.getResourceString(resSess, "\u010a");
          break;
        case 7:
          msg = CHM.getResourceString(resSess, "\u0102");
          break;
        case 8:
          msg = CHM.getResourceString(resSess, "\u0103");
          Object args[] = {pcName};
          msg = CHM.msgFormat(msg, args);
          break;
        case 9:
          msg = CHM.getResourceString(resSess, "\u0104");
          break;
        case 10:
          msg = CHM.getResourceString(resSess, "\u0105");
          break;
        case 11:
          msg = CHM.getResourceString(resSess, "\u0108");
          break;
        case 12:
          msg = CHM.getResourceString(resSess, "\u0109");
          break;
        case 13:
          msg = CHM.getResourceString(resSess, "\u0107");
          break;
        case 14:
          msg = CHM.getResourceString(resSess, "\u010b");
          break;
      }
    }
    catch(Exception e) {
    }

    return msg;
  }

  //--- File open/close ----------------------------------------------------

  // Checks PC name and
  // Returns 1 when successful, other numbers assigned to the messages
  public int checkPCname() {
    // Return codes: 1 ok, 5 user declined overwrite, 8 unusable file, 14 delete or security
    // failure.
    int ret;
    try {
      File ftFile = new File(pcName);
      RandomAccessFile raf = null;

      if (bSend) {
        if (!ftFile.exists() ||
            ftFile.isDirectory() || !ftFile.canRead())  {
          return 8;
        }
        // For sending, lFileLen is the whole local file size and is shown as the byte total.
        lFileLen = ftFile.length();
        raf = new RandomAccessFile(ftFile, "r");
      }
      else {
        FTTemplate ftTmplt = schFT.getActiveTemplate();
        if (ftFile.exists()) {
          if (ftFile.isDirectory() || !ftFile.canWrite())  {
            return 8;
          }
          // In case append is not allowed, let user know if the file needs
          // to be overwritten.
          if (ftTmplt != null && !ftTmplt.isAppend(false)) {
            // If the auto delete option is deselected, warns user about file overwrite
            // 4 means the overwrite is confirmed
            ret = 4;
            // With bAutoReplace set, the overwrite counts as confirmed without asking.
            if (!schFT.bAutoReplace) {
              String msg = CHM.msgFormat(resSess, "c", new String[] {pcName});
              ret = MessageDialog.messageBox(AHM.getNearestFrame(parent), CHM.getResourceString(resSess, "d"), msg,
                                             262156);
            }
            if (ret != 4) {
              return 5;
            }
            else if (!ftFile.delete()) {  // If delete fails, returns
              return 14;
            }
          }
        }
        raf = new RandomAccessFile(ftFile, "rw");

        // Make sure file pointer is set at the end of file when
        // the append option is selected
        long lFileLen = raf.length();
        if (ftTmplt != null && ftTmplt.isAppend(false)) {
          // An ASCII append whose file ends in Ctrl-Z (0x1A) writes over that byte; for a 10-byte
          // file ending in it, writing starts at offset 9. If the last byte is anything else, the
          // pointer stays just after it, at the end.
          if (ftTmplt.isAscii(false) &&
              lFileLen > 0) {
            // add check to see if the last char was ctrl-z
            raf.seek(lFileLen - 1);
            int iEOF = raf.read();
            if (iEOF == 0x1A) {
              raf.seek(lFileLen - 1);
            }
          }
          else {
            lFileLen = raf.length();
            raf.seek(lFileLen);
          }
        }
        else {
          // Without append the file either did not exist or was just deleted, so the end is offset
          // 0 unless the template is null and an old file is kept.
          lFileLen = raf.length();
          raf.seek(lFileLen);
        }
      }
      // Stream opened here
      openStream(raf);
    }
    catch (SecurityException e) {
      return 14;
    }
    // Some other exceptions: FileNotFoundException and IOException
    catch (Throwable e) {
      return 8;
    }

    return 1;
  }

  public abstract void openStream(RandomAccessFile raf)
    throws IOException;

  public abstract void closeStream() throws IOException;

  //--- Abort --------------------------------------------------------------

  // Sends abort command to host depending on the comm kind
  public abstract void abortFT();

  //--- Communication ------------------------------------------------------
  public final Comm getComm() {
    // The Comm is fetched lazily from soul and this instance registered once; resetComm undoes
    // both.
    if (comm == null) {
      comm = soul.getComm();
      comm.addCommListener(this);
    }
    return comm;
  }

  public final void resetComm() {
    if (comm != null) {
      comm.removeCommListener(this);
      comm = null;
    }
  }

  //--- Thread ------------------------------------------------------------

  // Method that runs the progress thread
  public void run() {
    // The progress window stays hidden for window state 1 with kind 1,
    // otherwise it is shown
    if (schFT.iWinState == 1 &&
       schFT.getKind() == 1) {
      ftWin.setVisible(false);
    }
    else {
      ftWin.setVisible(true);
    }
  }

  //--- Communcation events ------------------------------------------------

  public void doCommEvent(int id, int cause) {
  }

  //--- Data access --------------------------------------------------------

  public boolean isSend() {
    return bSend;
  }

  public String getHostName() {
    return hostName;
  }

  public SchFT getSchFT() {
    return schFT;
  }

  public FTWin getFTwin() {
    return ftWin;
  }

  public byte getFTstate() {
    return byFTState;
  }

  public BufferedInputStream getLclBIS() {
    return bis;
  }

  public BufferedOutputStream getLclBOS() {
    return bos;
  }
}
