package hob.comm.a;

import hob.te.SchHostPrn;
import hob.te.Soul;
import hob.tools.logging.Log;

import java.util.Arrays;
import java.util.List;

/**
 * The 5250 printer session (TN5250E, RFC 2877): terminal type IBM-3812-1, the printer settings
 * (message queue, font, host print transform, printer model, paper sources, customizing object)
 * as NEW-ENVIRON variables from the session's host printer settings (SchHostPrn).
 * <p>
 * The host first sends the startup response record (a response code starting with 'I' is a
 * success; another ends the session with that code). Then every print record (flow 0x1100)
 * carries SCS data and is acknowledged with a print complete record (flow 0x1200, opcode 1); a
 * record with opcode 2 clears the job in progress, and the host closes a spooled file with a
 * record of 7 data bytes (the time-out of the settings ends a job too). The SCS data is
 * formatted into lines and pages (NL, CR, LF, FF, HT, BS, the presentation position controls
 * AHPP/RHPP/AVPP/RDPP, SHF line width, SVF page length, transparent data) and written as
 * Latin-1 (or code page 850) text with CR LF through PrtOut to the printer of the settings.
 * The screen is a blank 1x1 cell; there is no input.
 */
public class DS5250PRN extends DS5250Tn
{
    private final StringBuilder line = new StringBuilder();
    /** sent: the columns of the line written already (transparent data followed them). */
    private int col, lineNo, width, pageLen, connErr, sent;
    /** Something was printed on the current page, on the current line. */
    private boolean onPage, onLine;
    /** The host printer settings suppress lines without characters (SCS). */
    private boolean zero;

    public DS5250PRN(Soul soul)
    {
        super(soul);
        icola = irowa = 1;
    }

    protected String termType()
    {
        return "IBM-3812-1";
    }

    protected void env(List<Object[]> v)
    {
        String d = devName();
        if (d != null && d.length() > 0)
            v.add(new Object[] {E_USERVAR, "DEVNAME", d});
        SchHostPrn h = hostPrn();
        if (h != null)
        {
            v.add(new Object[] {E_USERVAR, "IBMMSGQNAME", h.msgQueue});
            v.add(new Object[] {E_USERVAR, "IBMMSGQLIB", h.msgLib});
            v.add(new Object[] {E_USERVAR, "IBMFONT", String.format("%03d", h.hostFont & 0xFF)});
            v.add(new Object[] {E_USERVAR, "IBMTRANSFORM", h.hostTransform ? "1" : "0"});
            if (h.hostTransform)
            {
                v.add(new Object[] {E_USERVAR, "IBMMFRTYPMDL", h.printerModel});
                if (h.paperSource1 > 0)
                    v.add(new Object[] {E_USERVAR, "IBMPPRSRC1", new byte[] {(byte) h.paperSource1}});
                if (h.paperSource2 > 0)
                    v.add(new Object[] {E_USERVAR, "IBMPPRSRC2", new byte[] {(byte) h.paperSource2}});
            }
            if (h.custObject != null && h.custObject.length() > 0)
            {
                v.add(new Object[] {E_USERVAR, "IBMWSCSTNAME", h.custObject});
                v.add(new Object[] {E_USERVAR, "IBMWSCSTLIB", h.custLib.length() > 0 ? h.custLib : "*LIBL"});
            }
        }
        v.add(new Object[] {E_USERVAR, "KBDTYPE", "USB"});
        v.add(new Object[] {E_USERVAR, "CODEPAGE", "37"});
        v.add(new Object[] {E_USERVAR, "CHARSET", "697"});
    }

    protected void connected(boolean up)
    {
        endJob(true);
    }

    protected void begin()
    {
        connErr = 0;
    }

    protected int[] result()
    {
        return new int[] {0, 0, 0, 0, 0, 0, 1, 0, 0, connErr};
    }

    protected void record(byte[] r, int len)
    {
        // Only records of at least 10 bytes with bytes 2-3 equal to 0x12A0 are handled; all others
        // are ignored without an acknowledgement.
        if (len < 10 || (r[2] & 0xFF) != 0x12 || (r[3] & 0xFF) != 0xA0)
            return;
        if ((r[4] & 0xFF) == 0x90)
        {
            String code = startup(r, len);
            // A null code changes nothing; a code starting with 'I' is success, and any other
            // keeps its number as the session's error result.
            if (code != null && code.charAt(0) != 'I')
            {
                Log.ds_log.m_log(null, 900, "5250 printer not started, response code " + code, null, null);
                connErr = codeNum(code);
            }
            return;
        }
        // Opcode 2 drops the job in progress: the pending line is discarded, and no form feed or
        // dump is written.
        if ((r[9] & 0xFF) == 2)
        {
            endJob(false);
            return;
        }
        prnData(r, dataStart(r), len);
        scs(r, dataStart(r), len);
        // The print complete record goes out for every print record, before a closing record ends
        // the job.
        sendRecord(0x1200, 0, 1, null, 0);
        // A 17-byte record is the host's close of the spooled file.
        if (len == 17)
            endJob(true);
    }

    /** Interprets SCS print data. */
    void scs(byte[] r, int p, int end)
    {
        SchHostPrn h = hostPrn();
        zero = h != null && h.zeroLineSCS;
        while (p < end)
        {
            int[] pt = passThrough(h, r, p, end);
            if (pt != null)
            {
                raw(r, pt[0], pt[1]);
                p = pt[2];
                continue;
            }
            int b = r[p++] & 0xFF;
            switch (b)
            {
                case 0x15: // NL
                case 0x06: // RNL
                case 0x1E: // IRS
                    // With zero-line suppression, a new line on an empty line is not printed, but
                    // the column still returns to 0.
                    if (onLine || !zero)
                        newLine("\r\n", true);
                    col = 0;
                    break;
                case 0x0D: // CR
                    // CR returns without counting a line, so the next text overprints the same
                    // line.
                    newLine("\r", false);
                    col = 0;
                    break;
                case 0x25: // LF: down one line, same column
                    if (onLine || !zero)
                        newLine("\n", true);
                    break;
                case 0x0C: // FF
                    formFeed();
                    break;
                case 0x05: // HT: tab stops every 8 columns
                    // Tab stops: column 3 goes to 8, and column 8 goes to 16.
                    col = (col / 8 + 1) * 8;
                    break;
                case 0x16: // BS
                    col = Math.max(0, col - 1);
                    break;
                case 0x35: // TRN: transparent bytes
                    // The length byte is clipped to the bytes left in the record.
                    int n = Math.min(r[p++] & 0xFF, end - p);
                    raw(r, p, p + n);
                    p += n;
                    break;
                case 0x34: // PP: presentation position
                    int k = r[p] & 0xFF, v = r[p + 1] & 0xFF;
                    p += 2;
                    // AHPP counts columns from 1, so value 1 is column 0.
                    if (k == 0xC0)
                        col = Math.max(0, v - 1);
                    else if (k == 0xC8)
                        col += v;
                    else if (k == 0x4C || k == 0xC4)
                    {
                        int target = k == 0x4C ? v - 1 : lineNo + v;
                        if (maxLines() > 0)
                            target = Math.min(target, maxLines() - 1);
                        if (target < lineNo)
                            formFeed();
                        while (lineNo < target)
                            newLine("\r\n", true);
                    }
                    break;
                case 0x2B: // CSP: class, length (itself included), parameters
                    // The length includes itself, so the class byte plus l bytes are skipped. C1,
                    // 02, 80 sets width 80 and advances 3. A length of 0 is treated as 1.
                    int c = r[p] & 0xFF, l = r[p + 1] & 0xFF;
                    if (c == 0xC1 && l > 1)
                        width = r[p + 2] & 0xFF;
                    else if (c == 0xC2 && l > 1)
                        pageLen = r[p + 2] & 0xFF;
                    p += 1 + Math.max(l, 1);
                    break;
                default:
                    // Other control bytes below 0x40 are dropped.
                    if (b >= 0x40)
                        text(E2U[b]);
            }
        }
    }

    private int maxCols()
    {
        SchHostPrn h = hostPrn();
        // The settings' maximum wins, then the SHF width, then 132.
        return h != null && h.mcpl > 0 ? h.mcpl : width > 0 ? width : 132;
    }

    private int maxLines()
    {
        SchHostPrn h = hostPrn();
        // 0 means no page length, so there is no automatic form feed.
        return h != null && h.mlpp > 0 ? h.mlpp : pageLen;
    }

    private void text(char c)
    {
        if (col >= maxCols())
        {
            newLine("\r\n", true);
            col = 0;
        }
        // Columns before sent were written ahead of transparent data; text aimed there is dropped.
        while (sent + line.length() <= col)
            line.append(' ');
        if (col >= sent)
            line.setCharAt(col - sent, c);
        col++;
        onPage = onLine = true;
    }

    /** Bytes r[from..to) for the printer as they are, after the text of the line so far. */
    private void raw(byte[] r, int from, int to)
    {
        // The written columns are remembered, so later text on this line keeps its column after
        // the raw bytes.
        sent += line.length();
        flushLine();
        out(Arrays.copyOfRange(r, from, to));
    }

    /** Ends the line with eol (the column stays); a line feed counts the line. */
    private void newLine(String eol, boolean feed)
    {
        line.append(eol);
        flushLine();
        sent = 0;
        if (feed)
        {
            onLine = false;
            lineNo++;
            checkPage();
        }
    }

    private void checkPage()
    {
        if (maxLines() > 0 && lineNo >= maxLines())
            formFeed();
    }

    private void formFeed()
    {
        // Pending text gets CR LF before the form feed.
        if (line.length() > 0)
            line.append("\r\n");
        line.append('\f');
        flushLine();
        col = lineNo = sent = 0;
        onPage = onLine = false;
    }

    private void flushLine()
    {
        if (line.length() == 0)
            return;
        byte[] b = prnBytes(line);
        line.setLength(0);
        out(b);
    }

    /** Writes to the job on the printer of the host printer settings. */
    private void out(byte[] b)
    {
        prnWrite(hostPrnInfo(), b);
    }

    /**
     * Ends the job: the last line, a form feed (if set), the hex dump (if set) and closing the
     * printer output.
     */
    private void endJob(boolean finish)
    {
        if (finish)
        {
            flushLine();
            SchHostPrn h = hostPrn();
            if (onPage && (h == null || h.ffAtDocEnd))
                formFeed();
        }
        line.setLength(0);
        // SHF width and SVF page length apply only to the job that set them.
        col = lineNo = width = pageLen = sent = 0;
        onPage = onLine = false;
        byte[] dump = prnDump();
        // The dump is fetched in both cases but only written when the job finishes.
        if (finish)
            out(dump);
        prnEnd();
    }

    protected synchronized void prnTimeOut()
    {
        endJob(true);
    }
}
