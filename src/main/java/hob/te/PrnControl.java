/*
 * Prints the emulator screen held by a PaneTxt in one of two ways, chosen by the local printer
 * scheme that printPage reads from the pane's soul on each call. When the printer type is 5, each
 * screen is drawn through a DrawPane into one tile of an AWT print job, so several screens can
 * share one sheet in a grid of lPrnCols by lPrnRows. Otherwise the screen text is sent through a
 * PrtOut stream with an escape prefix, line ends and a form feed. In tiled mode the job, its
 * Graphics and the page counter persist between calls until the sheet fills or the user flushes,
 * and a modal dialog with a countdown timer reports progress.
 */
package hob.te;

import hob.comm.PrtOut;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.ImgButton;
import hob.tools.PrnInfo;
import hob.tools.Timer;
import hob.tools.TimerHandler;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Accepts printer requests and routes them to the correct
 * printing service.  
 */
public class PrnControl extends Thread implements TimerHandler, ActionListener, FocusListener, KeyListener {
    
    /**
     * Re-read at each printPage call, so printFlush, the grid and the page layout all use the
     * scheme from the most recent print.
     */
    private SchLocalPrn schPrn;
    /**
     * Open AWT print job for the sheet being filled; null when no sheet is in progress.
     */
    private PrintJob pJob;
    private Graphics pg;
    /**
     * Count of screens already placed on the current sheet, reset to 0 whenever a new print job
     * starts.
     */
    private int iPage;
    private PaneTxt paneTxt;
    private FontMgr fontManager;
    private FontMgr fontManagerAPL;
    private Dialog dlgPrint;
    private Checkbox cbShowDlg;
    private Button btnFlush;
    private Button btnClose;
    private Label prnLbl;
    private Timer prnTimer;
    /**
     * Seconds left in the dialog title; onTimer lowers it once per tick.
     */
    private int cntDown;
    
    private ResourceBundle rcSess = Svc.getResourceBundle((byte) 4);
    private ResourceBundle rcComm = Svc.getResourceBundle((byte) 0);

    /**
     * Kept between calls and replaced only when the selected printer's PrnInfo differs from the
     * previous one.
     */
    private PrtOut prtout = null;
    private PrnInfo prevPrnInfo = null;
    

    public PrnControl(PaneTxt pt, FontMgr fntMgr, FontMgr fntMgrAPL) {
        this.paneTxt = pt;
        this.fontManager = fntMgr;
        this.fontManagerAPL = fntMgrAPL;
        start();
    }

    public void run() {
    }

    public void printPage() {
        // Looks up the printer scheme by its numeric id on every call, so scheme changes apply to
        // the next print.
        schPrn = (SchLocalPrn)paneTxt.soul.getScheme(228610);
        if(schPrn.prnTyp == 5){
            printNormal();
        } else
            printOthers();
    }

    private void printOthers() {
        try {
            PrnInfo prnInfo = schPrn.prnsArr[schPrn.prnTyp];
            boolean bChange = false;
            // Compares against the last printer used, so switching printers forces a new PrtOut on
            // the next line.
            if (prevPrnInfo == null || !prnInfo.equals(prevPrnInfo)) {
                bChange = true;
                prevPrnInfo = prnInfo;
            }
            if (prtout == null || bChange)
                prtout = new PrtOut(AHM.getNearestFrame(paneTxt), prnInfo, null);
            prtout.Open();
            // The escape sequence is space-separated hex, so "1B 40" becomes the two bytes 0x1B
            // and 0x40; a token that is not hex throws, and the catch below ends the print.
            StringTokenizer st=new StringTokenizer(schPrn.escSeq, " ");
            byte bEscSeq[] = new byte[st.countTokens()];
            int i = 0;
            while(st.hasMoreTokens()){
                String data = st.nextToken();
                byte by = (byte)Integer.parseInt(data, 16);
                bEscSeq[i] = by;
                i++;
            }
            if (bEscSeq.length > 0)
                prtout.write(bEscSeq);
            int width = paneTxt.ps.getWidth();
            int height = paneTxt.ps.getHeight();
            int attrs[] = paneTxt.ps.getAttrs();
            char chars[] = paneTxt.ps.getChars();
            for (int nRow = 0; nRow < height; nRow++) {
                int nPos = paneTxt.ps.posOf(nRow, 0);
                String str = "";
                for (int nCol = 0; nCol < width; nCol++){
                    // Cells whose attribute has bit 0x1000 set print as a space, whatever
                    // character they hold.
                    if ((attrs[nPos + nCol] & 0x1000) != 0)
                        str += " ";
                    else if(chars[nPos + nCol] > 255){
                        // Only characters up to 255 fit ISO-8859-1; the euro sign becomes the
                        // currency sign U+00A4 and any other wide character becomes a dot.
                        if(chars[nPos + nCol] == '\u20ac')
                            str += '\u00a4';
                        else
                            str += ".";
                    } else
                        str += chars[nPos + nCol];
                }
                prtout.write(str.getBytes("ISO-8859-1"));
                // Each screen row ends with CR LF.
                byte odoa[] = new byte[2];
                odoa[0] = (byte)0x0d;
                odoa[1] = (byte)0x0a;
                prtout.write(odoa);
            }
            // A form feed after the last row ends the page.
            byte oc[] = new byte[1];
            oc[0] = (byte)0x0c;
            prtout.write(oc);
        }
        catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        finally {
            try {
                // Closes the stream even after a failure, but keeps the PrtOut object so the next
                // print with the same printer reopens it.
                if(prtout != null)
                    prtout.Close();
            } catch (IOException e) {
            }
        }

    }

    private void printNormal() {
        // A new sheet starts only when no job is open; later calls add screens to the same sheet.
        if (pJob == null) {
            try {
                Frame frm = AHM.getNearestFrame(paneTxt);
                // The nearest frame is made visible before asking for the job, because it owns the
                // print dialog.
                if(!frm.isVisible())
                    frm.setVisible(true);
                pJob = Toolkit.getDefaultToolkit().
                        getPrintJob(AHM.getNearestFrame(paneTxt), "", null);
                // A null job means the print dialog was cancelled, so nothing is drawn.
                if (pJob == null)
                    return;
                pg = pJob.getGraphics();
                pg.setColor(Color.black);
                iPage = 0;
            }
            catch (Exception e) {
                System.out.println("Could not initialize print job");
                System.out.println(e.getMessage());
                e.printStackTrace();
                pJob = null;
                pg = null;
                return;
            }
        }

        // Takes the tile for the current iPage and clips a child Graphics to it, so DrawPane draws
        // a whole screen inside that tile.
        Rectangle pageBounds = getNextPageBounds();
        Graphics cg = pg.create(pageBounds.x, pageBounds.y, pageBounds.width,
                                pageBounds.height);

        DrawPane dPane = new DrawPane(paneTxt, true, fontManager, fontManagerAPL);
        dPane.setPrnHandler(this, pageBounds.getSize(), cg);
        dPane.draw(cg);
        iPage++;
        // With 2 columns and 2 rows the sheet holds 4 screens: after the fourth, iPage equals 4
        // and the sheet is sent to the printer.
        if (iPage == schPrn.lPrnCols * schPrn.lPrnRows)
            printFlush();
        // The progress dialog appears only while the sheet is still filling and holds more than
        // one tile; with 2 by 2 it shows after screens 1, 2 and 3.
        if (iPage != schPrn.lPrnCols * schPrn.lPrnRows && schPrn.lPrnCols * schPrn.lPrnRows != 1 )
            showPrnDlg(iPage, schPrn.lPrnCols * schPrn.lPrnRows);

    }

    /**
     * Safe to call with no job open; it then does nothing, and clearing pJob makes the next
     * printNormal start a fresh sheet.
     */
    public void printFlush() {
        if (pJob != null) {
            if (schPrn.showGrdLines)
                printGrid();
            pg.dispose();
            pJob.end();
            pJob = null;
            pg = null;
        }
    }

    /**
     * Draws rows + 1 horizontal and cols + 1 vertical lines, so the grid frames every tile
     * including the outer edges.
     */
    private void printGrid() {
        Rectangle printableArea = getPrintableArea();
        if (pg == null)
            return;
        int rows = schPrn.lPrnRows;
        int cols = schPrn.lPrnCols;
        Dimension boxSize = new Dimension();
        boxSize.width = printableArea.width / cols;
        boxSize.height = printableArea.height / rows;
        pg.setColor(Color.black);
        for (int r = 0; r <= rows; r++) {
            pg.drawLine(printableArea.x,
                        r * boxSize.height + printableArea.y,
                        printableArea.x + printableArea.width,
                        r * boxSize.height + printableArea.y);
        }
        for (int c = 0; c <= cols; c++)
            pg.drawLine(c * boxSize.width + printableArea.x,
                        printableArea.y,
                        c * boxSize.width + printableArea.x,
                        printableArea.y + printableArea.height);
    }

    /**
     * Splits the printable area into equal tiles and picks the one for iPage. With pageOrder 0
     * tiles fill column by column, so with 2 rows iPage 1 gives column 0, row 1; any other order
     * fills row by row, so with 2 columns iPage 1 gives column 1, row 0. Integer division may
     * leave a small unused strip at the right and bottom.
     */
    private Rectangle getNextPageBounds() { 
        Rectangle printableArea = getPrintableArea();
        int rows = schPrn.lPrnRows;
        int cols = schPrn.lPrnCols;
        Dimension boxSize = new Dimension();
        boxSize.width = printableArea.width / cols;
        boxSize.height = printableArea.height / rows;
        Point startPos = new Point();
        int col;
        int row;
        switch(schPrn.pageOrder)
        {
            case 0:
                col = iPage / rows; 
                row = iPage % rows;
                break;
            default: 
                col = iPage % cols;
                row = iPage / cols;
                break;

        }             
        startPos.x = col * boxSize.width + printableArea.x;
        startPos.y = row * boxSize.height + printableArea.y;
        return new Rectangle(startPos, boxSize);
    }

    /**
     * Returns null without a print job; callers reach it only while pJob is set.
     */
    private Rectangle getPrintableArea() {
        if (pJob == null)
            return null;
        // Margins are scaled by the page resolution and divided by 1000, so a margin of 500 at 72
        // per inch gives 36.
        int left = (int)(schPrn.getMargin(0) *
                         pJob.getPageResolution() / 1000.0);
        int right = (int)(schPrn.getMargin(2) *
                          pJob.getPageResolution() / 1000.0);
        int top = (int)(schPrn.getMargin(1) *
                        pJob.getPageResolution() / 1000.0);
        int bottom = (int)(schPrn.getMargin(3) *
                           pJob.getPageResolution() / 1000.0);
        // When the scheme measures in centimetres, each margin is scaled by convInches2Cms.
        if (schPrn.isMeasureCms()) {
            left = convInches2Cms(left);
            right = convInches2Cms(right);
            top = convInches2Cms(top);
            bottom = convInches2Cms(bottom);
        }
        Dimension size = pJob.getPageDimension();
        // fall back to an A4 page when no page size is reported
        if (size.height < 1) {
            size.height = 842;
            size.width = 595;
        }
        // The area is the page minus the four margins, with left and top as its origin.
        Rectangle area = new Rectangle(left, top,
                                       size.width - left - right,
                                       size.height - top - bottom);
        return area;
    }

    private int convInches2Cms(int inches) {
        // Multiplies by 0.3937 in integer arithmetic, so 1000 gives 393.
        return 3937 * inches / 10000; 
    }

    private void showPrnDlg(int pageNum, int totalPages) {
        // The dialog and its controls are built once and reused, so the checkbox state carries
        // over between pages.
        if (dlgPrint == null) {
            btnClose = new Button(CHM.getResourceString(rcComm, "\u0108"));
            btnFlush = new Button(CHM.getResourceString(rcSess, "\u0300"));
            cbShowDlg = new Checkbox(CHM.getResourceString(rcSess, "\u0302"), true);
            prnLbl = new Label();
            dlgPrint = new Dialog(AHM.getNearestFrame(paneTxt), true);
            dlgPrint.setLayout(new GridBagLayout());

            String imageDir = (String) HobContext.getFeature("image.dir");
            String path = imageDir + "TB_BIG_PRINT_FLUSH.png";
            ImgButton img = new ImgButton(CHM.getResourceImg(getClass(), path),
                                          false);
            Panel btnPanel = new Panel(new FlowLayout());
            btnPanel.add(btnFlush);
            btnPanel.add(btnClose);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 2;
            gbc.gridwidth = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            dlgPrint.add(img, gbc);
            gbc.gridx = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            dlgPrint.add(prnLbl, gbc);
            gbc.gridy = 1;
            dlgPrint.add(cbShowDlg, gbc);
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            dlgPrint.add(btnPanel, gbc);

            btnClose.addActionListener(this);
            btnClose.addKeyListener(this);
            btnFlush.addActionListener(this);                        
            dlgPrint.addFocusListener(this);
            dlgPrint.setSize(350, 150);
            AHM.centerComponent(dlgPrint);
        }
        // Unticking the checkbox stops the dialog from showing for later pages. Since the dialog
        // is modal, setVisible blocks this thread until a button, Enter or the timer disposes it.
        if (cbShowDlg.getState()) {
            cntDown = 10;
            // A new one-second timer is made each time the dialog is shown, and the title starts
            // at 10.
            prnTimer = new Timer(this, 1000L, true);
            String title = CHM.getResourceString(rcSess, "\u0303");
            Object msgArgs[] = {String.valueOf(cntDown)};
            title = CHM.msgFormat(title, msgArgs);
            dlgPrint.setTitle(title);
            String msg = CHM.getResourceString(rcSess, "\u0301");
            Object msgArgsA[] = {String.valueOf(pageNum), String.valueOf(totalPages)};
            msg = CHM.msgFormat(msg, msgArgsA);
            prnLbl.setText(msg);
            btnClose.requestFocus();
            dlgPrint.setVisible(true);
        }
    }      

    /**
     * Any focus on the dialog is passed to the Close button, so Enter in keyPressed can close it.
     */
    public void focusGained(FocusEvent e) {
        btnClose.requestFocus();
    }

    public void focusLost(FocusEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        // Enter closes the dialog without flushing, leaving the sheet open for more screens.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            dlgPrint.dispose();
            prnTimer.kill();
        }
    }
       
    /**
     * Flush sends the partly filled sheet first; either button then closes the dialog and stops
     * its countdown.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnFlush)
            printFlush();
        dlgPrint.dispose();
        prnTimer.kill();        
    }

    public boolean onTimer(Timer timer) {
        if (timer == prnTimer) {
            // Starting at 10, nine ticks bring the title down to 1 and the tenth tick closes the
            // dialog.
            if (cntDown > 1) {
                cntDown--;
                String title = CHM.getResourceString(rcSess, "\u0303");
                Object msgArgs[] = {String.valueOf(cntDown)};
                title = CHM.msgFormat(title, msgArgs);
                dlgPrint.setTitle(title);
            }
            else {
                dlgPrint.dispose();                
                prnTimer.kill();                
            }
            // True means the tick belonged to this object's timer; other timers return false.
            return true;
        }
        return false;
    }
}
