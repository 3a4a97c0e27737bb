package hob.comm;

import hob.te.SchHostPrn;
import hob.tools.PrnInfo;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Raw printer output: the bytes written between Open and Close go unchanged to the destination
 * the PrnInfo names, chosen by its type:
 * <ul>
 * <li>0 the printer port prnPort, opened as a device or file ("LPT1:", "/dev/usb/lp0")</li>
 * <li>1 the print service called nativeName (the default service when the name is empty or
 * toWinDefPrn is set); 5 the default print service</li>
 * <li>2 the queue of an LPD server (RFC 1179) at ipAdr:ipPort (515)</li>
 * <li>3 a raw socket printer at ipAdr:ipPort (9100)</li>
 * <li>4 the file fileNme, appended to when fileMde is not 0; asked for when prompt is set or
 * the name is empty</li>
 * </ul>
 * A local port locIPPort other than 0 is bound for the network types. Print services and LPD
 * get the whole job at Close; with host printer settings whose WinDriver is No a print service
 * gets the job laid out in pages by the Java driver (see Layout) instead of the raw bytes.
 */
public class PrtOut
{
    /**
     * Milliseconds, for connect and for each read, including the LPD acknowledgements.
     */
    private static final int TIMEOUT = 30000;

    private final Frame owner;
    private final PrnInfo prn;
    private OutputStream out;
    private ByteArrayOutputStream job;
    private Socket sock;
    /** The host printer settings of the Java driver, or null. */
    private final SchHostPrn drv;

    /**
     * @param owner parent of the file dialog
     * @param prn the destination
     * @param drv host printer settings (hob.te.SchHostPrn), or null
     */
    public PrtOut(Frame owner, PrnInfo prn, Object drv)
    {
        this.owner = owner;
        this.prn = prn;
        // With WinDriver set, or without settings, drv is null and a print service gets the raw
        // bytes.
        this.drv = drv instanceof SchHostPrn && !((SchHostPrn) drv).winDriver ? (SchHostPrn) drv : null;
    }

    /** Opens the destination for a new job (a job still open is finished first). */
    public void Open() throws IOException
    {
        // The previous job is finished before the new destination opens; a failure there throws
        // before anything opens.
        Close();
        switch (prn.type)
        {
            case 0:
                String port = prn.prnPort;
                // A trailing colon is dropped: "LPT1:" opens "LPT1".
                out = new FileOutputStream(port.endsWith(":") ? port.substring(0, port.length() - 1) : port);
                break;
            case 3:
                sock = connect(9100);
                out = sock.getOutputStream();
                break;
            case 4:
                String name = prn.fileNme;
                if (prn.prompt || name == null || name.length() == 0)
                    name = askFile(name);
                // fileMde not 0 appends to the file, 0 replaces it.
                out = new FileOutputStream(name, prn.fileMde != 0);
                break;
            default:
                // Types 1, 2, 5 and any other collect the job in memory until Close.
                out = job = new ByteArrayOutputStream();
        }
        // Buffered on top of every destination; closing it flushes into job before job is read.
        out = new BufferedOutputStream(out);
    }

    public void write(byte[] b) throws IOException
    {
        if (out == null)
            throw new IOException("printer output not open");
        out.write(b);
    }

    /** Ends the job: flushes and closes the destination, or hands the job to LPD or the service. */
    public void Close() throws IOException
    {
        // out is cleared first, so a second Close does nothing and write after Close throws.
        OutputStream o = out;
        out = null;
        if (o == null)
            return;
        try
        {
            o.close();
            // An empty job is not sent to LPD or the service.
            if (job != null && job.size() > 0)
            {
                if (prn.type == 2)
                    lpd(job.toByteArray());
                else
                    printService(job.toByteArray());
            }
        }
        finally
        {
            job = null;
            // The socket is closed even when sending the job throws; closing an already closed
            // socket has no effect.
            if (sock != null)
                sock.close();
            sock = null;
        }
    }

    private Socket connect(int defPort) throws IOException
    {
        Socket s = new Socket();
        try
        {
            // The local port has to be bound before connecting.
            if (prn.locIPPort > 0)
                s.bind(new InetSocketAddress(prn.locIPPort));
            // Port 0 or less uses the type's default port.
            s.connect(new InetSocketAddress(prn.ipAdr, prn.ipPort > 0 ? prn.ipPort : defPort), TIMEOUT);
            s.setSoTimeout(TIMEOUT);
            return s;
        }
        catch (IOException e)
        {
            s.close();
            throw e;
        }
    }

    private String askFile(String name) throws IOException
    {
        // Without a display no dialog can ask, so the job fails.
        if (GraphicsEnvironment.isHeadless())
            throw new IOException("no print file name");
        FileDialog dlg = new FileDialog(owner, "", FileDialog.SAVE);
        if (name != null && name.length() > 0)
        {
            File f = new File(name);
            dlg.setDirectory(f.getParent());
            dlg.setFile(f.getName());
        }
        dlg.setVisible(true);
        // getFile is null when the dialog was cancelled.
        if (dlg.getFile() == null)
            throw new IOException("printing to file cancelled");
        return new File(dlg.getDirectory(), dlg.getFile()).getPath();
    }

    /** Sends the job to an LPD queue (RFC 1179): control file first, then the data file. */
    private void lpd(byte[] data) throws IOException
    {
        try (Socket s = connect(515))
        {
            OutputStream o = s.getOutputStream();
            InputStream in = s.getInputStream();
            String host = InetAddress.getLocalHost().getHostName();
            // RFC 1179 limits the host name in the control file to 31 characters.
            if (host.length() > 31)
                host = host.substring(0, 31);
            // The job number is the current second modulo 1000 in three digits; 7 gives "dfA007"
            // plus the host.
            String df = "dfA" + String.format("%03d", System.currentTimeMillis() / 1000 % 1000) + host;
            byte[] ctl = ("H" + host + "\nP" + System.getProperty("user.name") + "\nl" + df + "\nU" + df
                + "\nN" + df + "\n").getBytes("ISO-8859-1");
            String queue = prn.queue == null || prn.queue.length() == 0 ? "lp" : prn.queue;
            lpdSend(o, in, ("\002" + queue + "\n").getBytes("ISO-8859-1"), false);
            // The control file name is "cf" plus df without "df": "dfA007pc" gives "cfA007pc".
            lpdSend(o, in, ("\002" + ctl.length + " cf" + df.substring(2) + "\n").getBytes("ISO-8859-1"), false);
            lpdSend(o, in, ctl, true);
            lpdSend(o, in, ("\003" + data.length + " " + df + "\n").getBytes("ISO-8859-1"), false);
            lpdSend(o, in, data, true);
        }
    }

    /** Writes a command or file (a file ends with a zero byte) and expects the zero ack. */
    private static void lpdSend(OutputStream o, InputStream in, byte[] b, boolean file) throws IOException
    {
        o.write(b);
        if (file)
            o.write(0);
        o.flush();
        // End of stream (-1) also counts as a refusal.
        int ack = in.read();
        if (ack != 0)
            throw new ProtocolException("LPD server refused the job (" + ack + ")");
    }

    private void printService(byte[] data) throws IOException
    {
        PrintService svc = null;
        String name = prn.nativeName;
        if (prn.type == 1 && !prn.toWinDefPrn && name != null && name.length() > 0)
        {
            // The name matches ignoring case; when several match, the last one is used.
            for (PrintService p : PrintServiceLookup.lookupPrintServices(null, null))
                if (p.getName().equalsIgnoreCase(name))
                    svc = p;
            if (svc == null)
                throw new IOException("printer not found: " + name);
        }
        else
            svc = PrintServiceLookup.lookupDefaultPrintService();
        if (svc == null)
            throw new IOException("no printer installed");
        try
        {
            if (drv == null)
            {
                svc.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
                return;
            }
            // the whole sheet as far as the printer can print it: Layout keeps the margins
            PrinterJob pj = PrinterJob.getPrinterJob();
            pj.setPrintService(svc);
            PageFormat pf = pj.defaultPage();
            Paper paper = pf.getPaper();
            // The whole sheet as imageable area; validatePage then cuts it to what the printer can
            // print.
            paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
            pf.setPaper(paper);
            pj.setPrintable(new Layout(drv, data), pj.validatePage(pf));
            pj.print();
        }
        catch (PrintException | PrinterException e)
        {
            // a print service's reason may be in the cause only
            Throwable r = e.getMessage() == null && e.getCause() != null ? e.getCause() : e;
            throw new IOException(r.getMessage(), e);
        }
    }

    /**
     * The Java driver: the job's text (code page 850 or Latin-1, as the settings choose) in pages,
     * at each form feed and where a page is full, a character every 1/CPI and a line every 1/LPI
     * inch from the top and left margin (inches, kept on the other sides too), in the font JFont
     * ("name" or "name-style", Monospaced when empty) sized to that pitch. A CR alone starts the
     * line again. With ScaleToFitMargins a line wider than the page within the margins is shrunk
     * to fit.
     */
    private static final class Layout implements Printable
    {
        private final SchHostPrn h;
        /** The lines of each form feed page. */
        private final List<String[]> pages = new ArrayList<String[]>();

        Layout(SchHostPrn h, byte[] data) throws IOException
        {
            this.h = h;
            String[] ff = new String(data, h.codePage == 2 ? "IBM850" : "ISO-8859-1").split("\f", -1);
            // a form feed that ends the job starts no page
            int n = ff.length > 1 && ff[ff.length - 1].length() == 0 ? ff.length - 1 : ff.length;
            for (int i = 0; i < n; i++)
                pages.add(ff[i].split("\r?\n"));
        }

        public int print(Graphics g, PageFormat pf, int index)
        {
            // In points, 72 per inch: CPI 10 gives 7.2 pt per character, LPI 6 gives 12 pt per
            // line.
            float cw = 72f / h.cpi, lh = 72f / h.lpi, x0 = h.marginLeft * 72, y0 = h.marginTop * 72;
            float width = (float) pf.getWidth() - 2 * x0;
            // The margins are kept at the bottom too: 792 pt high with a 0.5 inch top margin
            // leaves 720 pt, 60 lines at 12 pt.
            int lpp = Math.max(1, (int) ((pf.getHeight() - 2 * y0) / lh)), first = 0;
            String[] lines = null;
            for (int i = 0, k = index; lines == null && i < pages.size(); i++)
            {
                // Each form feed page takes at least one sheet; 130 lines at 60 per sheet take 3.
                int m = Math.max(1, (pages.get(i).length + lpp - 1) / lpp);
                if (k < m)
                {
                    lines = pages.get(i);
                    first = k * lpp;
                }
                k -= m;
            }
            if (lines == null)
                return NO_SUCH_PAGE;
            Graphics2D g2 = (Graphics2D) g;
            FontRenderContext frc = g2.getFontRenderContext();
            Font f = Font.decode(h.font.length() > 0 ? h.font : "Monospaced");
            // Measured at 100 pt for precision, then per point of font size.
            float em = (float) f.deriveFont(100f).getStringBounds("M", frc).getWidth() / 100;
            // The size where one M fits the pitch and the line height: an em of 0.6 and 7.2 pt
            // pitch give 12 pt, capped by a 12 pt line.
            f = f.deriveFont(Math.min(lh, cw / em));
            float asc = f.getLineMetrics("M", frc).getAscent();
            g2.setColor(Color.black);
            for (int i = first; i < lines.length && i < first + lpp; i++)
            {
                // Text after a lone CR is drawn from the left margin again, over the same line.
                String[] segs = lines[i].split("\r");
                int n = 0;
                for (String seg : segs)
                    n = Math.max(n, seg.stripTrailing().length());
                // 132 characters at 7.2 pt are 950.4 pt; on 540 pt within the margins the scale is
                // about 0.57.
                float s = h.scaleToFit && n * cw > width ? width / (n * cw) : 1;
                g2.setFont(s < 1 ? f.deriveFont(AffineTransform.getScaleInstance(s, 1)) : f);
                float y = y0 + (i - first) * lh + asc;
                for (String seg : segs)
                    for (int k = 0; k < seg.length(); k++)
                        if (seg.charAt(k) != ' ')
                            g2.drawString(String.valueOf(seg.charAt(k)), x0 + k * cw * s, y);
            }
            return PAGE_EXISTS;
        }
    }
}
