/*
 * Modal dialog for browsing directories on an FTP server and choosing one. initFTPS gets
 * credentials, opens and logs in the session, and starts the first listing; run, chgServerDir,
 * updateTFdir and sendDirCmd all depend on the session it creates. Each listing runs on a
 * background thread through run, which changes to the path in tfDir, reads the LIST stream into
 * taDir and re-enables the controls. Errors are handed to the event thread by posting a
 * WINDOW_ACTIVATED event for the hidden cmdAct window. A double-click or Enter in the listing
 * builds a new path into tfDir. The caller reads isAccepted and getDirectory, and closeDlg logs
 * out and drops the session.
 */
package hob.te;

import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.FTPSession;
import hob.tools.HobContext;
import hob.tools.ImgButton;
import hob.tools.MessageDialog;
import hob.tools.logging.Log;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

public final class DlgFTPbrowse extends Dialog implements ActionListener,
                                                          KeyListener,
                                                          MouseListener,
                                                          WindowListener,
                                                          Runnable
{
  /**
   * Source of the connection settings: server name, port, credentials, timeout, secure and passive
   * flags, host system type, library and line end.
   */
  protected SchFT  schFT = null;
  /**
   * Supplies the user name and password passed to Svc.getFTPUnPw together with the settings in
   * schFT.
   */
  protected Soul   soul   = null;
  /**
   * Bundle 4 supplies the dialog size, title, label, Dir button text and help page; bundle 0
   * supplies the OK, Cancel and Help labels.
   */
  protected ResourceBundle resSess = null;
  protected ResourceBundle resCom = null;
  /**
   * Null until initFTPS succeeds; closeDlg resets it to null so that a second close skips logout.
   */
  protected FTPSession ftps = null;
  /**
   * Filled from the credential pair returned by Svc.getFTPUnPw.
   */
  protected String userName = null;
  protected String passWord = null;

  /**
   * Set only by OK; Cancel and closing the window leave it false.
   */
  protected boolean bAccepted = false;
  /**
   * Written by the listing thread and read and cleared by windowActivated on the event thread.
   */
  protected Throwable dirCmdException = null;
  /**
   * Never shown; it serves only as the source of the activation events that carry listing errors
   * to the event thread.
   */
  protected Window cmdAct = null;

  // Dialog controls
  protected TextField tfDir;
  protected ImgButton btnPrev;
  protected Button   btnDir;
  /**
   * Read-only listing; selected text in it is used as the next path component.
   */
  protected TextArea taDir;
  protected Button   btnOK;
  protected Button   btnCancel;
  protected Button   btnHelp;

  //===========================================================================
  public DlgFTPbrowse(Frame frame, SchFT schFT, Soul soul)
  {
    // Modal, so the caller is blocked while the dialog is showing.
    super(frame, true);

    this.schFT = schFT;
    this.soul  = soul;

    resSess = Svc.getResourceBundle((byte) 4);
    resCom = Svc.getResourceBundle((byte) 0);

    setSize(CHM.getResourceDim(resSess, "i"));
    // Centered after setSize, so the centering uses the final size.
    AHM.centerComponent(this);

    setBackground(SystemColor.control);
    setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    //------------------------------------------------------------------------

    // Directory field and button to browse to the previous level.
    Label lblDir = new Label(CHM.getResourceString(this.resSess, "j"));
    // First row: label, path field, up button, then the Dir button, which ends the row with
    // REMAINDER.
    gbc.weightx = 0.0;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(0,5,0,0);
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    add(lblDir, gbc);

    tfDir = new TextField();
    // Only the path field takes extra width in the first row.
    gbc.weightx = 1.0;
    gbc.insets = new Insets(0,0,0,10);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 1;
    add(tfDir,gbc);

    String imageDir = (String) HobContext.getFeature("image.dir");
    Image image = CHM.getResourceImg(this.getClass(), imageDir + "prevfold.png");
    btnPrev = new ImgButton(image);
    gbc.weightx = 0.0;
    gbc.insets = new Insets(0,0,0,5);
    gbc.fill = GridBagConstraints.NONE;
    // RELATIVE makes the up button the next-to-last cell, and the Dir button closes the row.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    add(btnPrev,gbc);
    //-------------------------------------------

    // Add button to view current directory.
    btnDir = new Button(CHM.getResourceString(this.resSess, "k"));
    gbc.weightx = 0.0;
    gbc.insets = new Insets(0,0,0,5);
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;

    add(btnDir,gbc);

    //-------------------------------------------

    // Make text area taller
    taDir = new TextArea();
    gbc.weightx = 1.0;
    // Weight 3 against 1 for the other rows gives the listing three times their share of extra
    // height.
    gbc.weighty = 3.0;
    gbc.insets = new Insets(0,5,0,5);
    gbc.fill = GridBagConstraints.BOTH;
    // RELATIVE height makes the listing the next-to-last row, so the button panel with REMAINDER
    // becomes the last row.
    gbc.gridheight = GridBagConstraints.RELATIVE;
    add(taDir,gbc);
    taDir.setEditable(false);
    // A monospaced font keeps the columns of the server listing aligned.
    taDir.setFont(new Font("Courier", Font.PLAIN, 14));

    //-------------------------------------------

    // Add the three buttons centered in a panel
    Panel btns = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 0));
    // Weight is back to 1 so that the button row does not compete with the listing for height.
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    add(btns,gbc);

    btnOK = new Button(CHM.getResourceString(this.resCom, "\u0100"));
    btns.add(btnOK);

    btnCancel = new Button(CHM.getResourceString(this.resCom, "\u0101"));
    btns.add(btnCancel);

    btnHelp = new Button(CHM.getResourceString(this.resCom, "\u0102"));
    btns.add(btnHelp);

    setTitle(CHM.getResourceString(this.resSess, "d"));

    // Create the action window needed for the windowActivated events.
    this.cmdAct = new Window((Frame) this.getParent());


    // Adding listeners
    this.addWindowListener(this);
    btnPrev.addActionListener(this);
    btnDir.addActionListener(this);
    taDir.addMouseListener(this);
    taDir.addKeyListener(this);
    btnOK.addActionListener(this);
    btnCancel.addActionListener(this);
    btnHelp.addActionListener(this);
    // The dialog listens to cmdAct so that it receives the posted error events.
    this.cmdAct.addWindowListener(this);
  }

  //===========================================================================
  // Send the directory command in a separate thread.
  public void run()
  {
    // Runs on a worker thread while all controls are disabled.
    try
    {
      // The FTP session changes to the indicated directory each time the
      // directory list is requested.
      chgServerDir();

      // Reset the dir list TextArea so a change of Directory does not result in
      // the old contents being appended to the new dir list.
      this.taDir.setText("");

      // A null result means reading the listing failed; the area then stays empty.
      String dirList = sendDirCmd();
      if (dirList != null)
      {
        this.taDir.setText(dirList);
      }
    }
    catch (Throwable e)
    {
      // Store the exception and send an activate event to the action window,
      // which displays it on the event thread.
      this.dirCmdException = e;
      e.printStackTrace();

      // The posted event carries cmdAct as its source, so windowActivated shows the error from the
      // event thread.
      EventQueue evtQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      evtQueue.postEvent(new WindowEvent(this.cmdAct,
                                         WindowEvent.WINDOW_ACTIVATED));
    }

    // Reached on success and failure, undoing the setAllEnabled(false) done before every thread
    // start.
    setAllEnabled(true);
  }

  //===========================================================================
  public void actionPerformed(ActionEvent e)
  {
    Object obj = e.getSource();

    // Moves up one level: "/a/b/" becomes "/a/b", the last slash is at index 2, and the result is
    // "/a/". "/a" becomes "/", while "/" or a path without a slash leaves the field unchanged.
    if (obj.equals(this.btnPrev))
    {
      String pathName = tfDir.getText();

      // If the pathname has a length greater than one. Only do these commands
      // when the directory isn't the root directory.
      if (pathName.length() > 1)
      {
        // Strip the trailing "/" if it exists. This allows the lastIndexOf
        // to get the second to last "/" delimiter.
        if (pathName.endsWith("/"))
        {
          pathName = pathName.substring(0, pathName.length() - 1);
        }

        int nIndex = pathName.lastIndexOf("/");
        if (nIndex != -1)
        {
          // change the text field to be the new current directory
          tfDir.setText(pathName.substring(0, nIndex + 1));

          // Send the list command to the server in a separate thread (just like btnDir)
          setAllEnabled(false);
          (new Thread(this, "DlgFTPbrowse-1")).start();
        }
      }
    }
    // Do dir command in separate thread
    else if (obj.equals(btnDir))
    {
      // Controls are disabled before the thread starts, so no second listing, OK or Cancel can run
      // while a listing is in progress.
      setAllEnabled(false);
      (new Thread(this, "DlgFTPbrowse-2")).start();
    }
    else if (obj.equals(this.btnOK))
    {
      // The flag is set before closing, so isAccepted is true after OK.
      this.bAccepted = true;
      closeDlg();
    }
    else if (obj.equals(this.btnCancel))
      closeDlg();
    else if (obj.equals(this.btnHelp))
      CHM.showDoc(this.resSess, "DlgFTPbrowse.html");
  }

  //===========================================================================
  // WindowListener implementation
  public void windowOpened(WindowEvent event) {}
  public void windowClosed(WindowEvent event) {}
  public void windowDeactivated(WindowEvent event) {}
  public void windowIconified(WindowEvent event) {}
  public void windowDeiconified(WindowEvent event) {}

  public void windowClosing(WindowEvent event)
  {
    // Only the dialog's own close button closes it, not events from cmdAct.
    if (event.getSource() == this)
    {
      closeDlg();
    }
  }

  // Catches the activated event on the command window so the exceptions can be
  // displayed.
  public void windowActivated(WindowEvent event)
  {
    // Activation of the dialog itself also arrives here, so both the source and a pending error
    // are checked.
    if (event.getSource() == this.cmdAct && this.dirCmdException != null)
    {
      String s = this.dirCmdException.getMessage();

      // Some exceptions carry no message; toString still gives the class name.
      if (s == null)
      {
        s = this.dirCmdException.toString();
      }

      MessageDialog.messageBox(this, s, 196609);
      // Cleared so that a later activation does not show the same error again.
      this.dirCmdException = null;
    }
  }

  //===========================================================================
  // MouseListener implementation
  public void mousePressed(MouseEvent event) {}
  public void mouseReleased(MouseEvent event) {}
  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}

  public void mouseClicked(MouseEvent event)
  {
    if (event.getSource() == this.taDir)
    {
      // Double-clicks and any further clicks take the selection as the new path.
      if (event.getClickCount() > 1)
      {
        updateTFdir();
      }
    }
  }

  //===========================================================================
  // KeyListener implementation
  public void keyPressed(KeyEvent event) {}
  public void keyTyped(KeyEvent event) {}

  public void keyReleased(KeyEvent event)
  {
    if (event.getSource() == this.taDir)
    {
      // Enter in the listing does the same as a double-click.
      if (event.getKeyCode() == KeyEvent.VK_ENTER)
      {
        updateTFdir();
      }
    }
  }

  //===========================================================================
  protected void setAllEnabled(boolean val)
  {
    this.btnPrev.setEnabled(val);
    this.btnDir.setEnabled(val);
    this.btnOK.setEnabled(val);
    this.btnCancel.setEnabled(val);
    this.btnHelp.setEnabled(val);
    // The dialog itself is disabled too, which blocks all input while a listing runs.
    this.setEnabled(val);
  }

  //===========================================================================
  protected void chgServerDir() throws IOException
  {
    // If the directory field is empty on a host system, use the configured
    // library instead.
    String pathName = tfDir.getText();

    // On a host system (iHostSys 1) an empty field means the configured library. It is written
    // back so that later listings and getDirectory use it.
    if (pathName.length() == 0 &&
        this.schFT.iHostSys == 1)
    {
      pathName = this.schFT.library;
      tfDir.setText(pathName);
    }

    // With an empty path on other systems no directory change is sent, and the listing shows the
    // server's current directory.
    if (pathName.length() > 0)
    {
      this.ftps.changeDir(pathName);
    }
  }

  //===========================================================================
  protected String sendDirCmd() throws Throwable
  {
    // If listStart fails, the exception reaches run's catch; once the stream is open, listStop
    // runs in the finally block.
    InputStream is  = this.ftps.listStart();

    //take the elements of list
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    //-------------------------------------
    try
    {
      String line = null;
      StringBuffer ret = new StringBuffer();

      // Lines are joined with "\t\n" between them and one trailing space: "a","b" gives "a\t\nb ",
      // and an empty listing gives "".
      line = br.readLine();

      while(line != null)
      {
        ret.append(line);
        line = br.readLine();
        if (line != null)
          ret.append("\t\n");
      }

      if (ret.length() > 0)
        ret.append(' ');
      return ret.toString();
    } catch (Exception e)
    {
      System.out.println(e);
      return null;
    } finally
    {
      br.close();
      this.ftps.listStop();
    }
  }

  //===========================================================================
  // Closes the FTP session and window
  protected void closeDlg()
  {
    // Errors from logout or close are ignored, so dispose still runs.
    try
    {
      if (this.ftps != null)
      {
        this.ftps.logout();
        this.ftps.close();
        this.ftps = null;
      }
    } catch (Exception e) {}

    dispose();
  }

  //===========================================================================
  // Get the path of the currently selected item and update tfDir
  protected void updateTFdir()
  {
    try
    {
      String cDir = null;

      // Off host systems the path is the server's current directory, plus a slash if needed, plus
      // the trimmed selection: "/pub" and " docs " give "/pub/docs".
      if (this.schFT.iHostSys != 1)
      {
        cDir = this.ftps.currentDir();
        if (cDir == null)
        {
          // If the current directory is unknown, the field is left unchanged.
          System.out.println("Error in getting current directory");
          return;
        }
        else if (!cDir.endsWith("/"))
        {
          cDir += "/";
        }

        cDir += this.taDir.getSelectedText().trim();
      }
      else
      {
        // On host systems the selected entry is used as is.
        cDir = this.taDir.getSelectedText().trim();
      }

      this.tfDir.setText(cDir);
    } catch (IOException e)
    {
      System.out.println(e);
    }
  }

  //===========================================================================
  public boolean initFTPS()
  {
    try
    {
      // A null result means no credentials were given; no session exists yet, so dispose is
      // enough.
      String[] strUnPw = Svc.getFTPUnPw(this, this.schFT.loginAs,
                                        this.schFT.password,
                                        this.schFT.srvName, this.schFT.bPrompt,
                                        this.schFT.getID(),
                                        this.schFT.bFTPSSHsecure,
                                        this.soul.getUserName(),
                                        this.soul.getUserPwd());
      if (strUnPw == null)
      {
        dispose();
        return false;
      }
      // Index 0 is the user name, index 1 is the password.
      this.userName = strUnPw[0];
      this.passWord = strUnPw[1];

    } catch (Exception ds_e)
    {
      // A failure here is logged and closes the dialog without opening a session.
      Log.ds_log.m_log(null, 900, "Cannot check for FTP credentials (" +
                       ds_e.getMessage() + ')', "", ds_e);
      closeDlg();
      return false;
    }

    //--------------------------------------------------------

    // Create, login, print initial dir listing
    try
    {
      // The timeout is configured in seconds and passed in milliseconds: 30 becomes 30000.
      this.ftps = new FTPSession(this.schFT.srvName, this.schFT.iFTPport,
                                 this.userName, this.passWord, null,
                                 this.schFT.iTimeOut * 1000,
                                 this.schFT.bFTPSSLsecure,
                                 this.schFT.bUsePasvMode,
                                 this, null);

      // Line end: 0 gives CRLF, 1 gives LF, and any other value gives null.
      switch (this.schFT.iLineEnd)
      {
        case 0:
          this.ftps.sLineEnd = "\r\n";
          break;
        case 1:
          this.ftps.sLineEnd = "\n";
          break;
        default:
          this.ftps.sLineEnd = null;
      }

      // Login must finish before the first listing, which changes directory and runs LIST on this
      // session.
      this.ftps.login();

      // Do the LIST command in a separate thread, with the buttons
      // disabled until it has finished.
      setAllEnabled(false);
      (new Thread(this, "DlgFTPbrowse-3")).start();

    } catch (UnknownHostException ds_e)
    {
      // UnknownHostException is caught before Throwable, which the compiler requires for a
      // subclass. Both paths close the dialog and return false.
      MessageDialog.messageBox(this, "UnknownHostExcpetion ==> " +
                               ds_e.getMessage(),
                               196609);
      closeDlg();
      return false;
    } catch (Throwable ds_e)
    {
      MessageDialog.messageBox(this, ds_e.getMessage(),
                               196609);
      closeDlg();
      return false;
    }

    // true means login worked and the first listing was started, not that the listing succeeded.
    return true;
  }

  //===========================================================================
  public boolean isAccepted(){return this.bAccepted;}

  //===========================================================================
  public String getDirectory()
  {
    // Returns the field as the user or the navigation left it, including a library filled in by
    // chgServerDir.
    String val = this.tfDir.getText();
    return val;
  }

  //===========================================================================
  public void setDirectory(String val)
  {
    // Because run reads tfDir, a path set before initFTPS is where the first listing starts.
    this.tfDir.setText(val);
  }
}
