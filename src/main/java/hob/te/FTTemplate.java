/*
 * Holds one file-transfer template: a kind, a host system code, a name, raw send and receive
 * option strings, a list of local/remote wildcard pattern pairs, and a parsed copy of the options
 * for each direction in the s_ and r_ fields. Option tokens go in through decodeOption and, when
 * it returns 4, decodeOptionWithArg with the following token; tokens not understood for the
 * current kind and system are gathered in s_addOpts or r_addOpts. encodeOptions rebuilds an option
 * string from the parsed fields, and isMatched tests a file name against the wildcard pairs by
 * case-insensitive suffix. Every per-direction accessor takes bSend, where true picks the s_ field
 * and false the r_ field.
 */
package hob.te;

import hob.tools.CHM;

import java.util.Vector;

/**
 * clone copies the wildcard list entry by entry, so later pattern edits on either object do not
 * reach the other; all other fields are copied by super.clone.
 */
public final class FTTemplate implements Cloneable
{
        /**
         * Value 1 limits options to ASCII or BINARY and turns off gathering of extra tokens; any
         * other value selects the IND$FILE token set.
         */
        protected int     iKind;
        /**
         * Host system code; 2, 3 and 4 each change which tokens are understood, how value pairs
         * are written and how the encoded string is wrapped.
         */
        protected int     iSystem;
        protected int     iID          = 0;
        protected String  name         = "";
                                     
        /**
         * Raw option text, cut to 128 characters by its setter; it is separate from the parsed s_
         * and r_ fields below.
         */
        protected String  sendOpts     = "";
        protected String  recvOpts     = "";

                                     // pairs of local and remote wildcard patterns
        protected Vector  vecWCmaps    = new Vector ();
        // Send Options.
        protected boolean s_bASCII;
        protected boolean s_bCRLF;
        protected boolean s_bAppend;
        protected boolean s_bCompress; 
        /**
         * Record format code set by decoding: 0 none, 1 F, 2 V, 3 U.
         */
        protected int     s_iRECFM;
        /**
         * Only when this flag is set does the send encoder write the LRECL value.
         */
        protected boolean s_bLRECL;
        protected int     s_iLRECL;
        /**
         * Space unit set by decodeOptionWithArg: 0 none, 1 CYLINDERS, 2 TRACKS, 3 AVBLOCK; with 0
         * no SPACE token is encoded.
         */
        protected int     s_iSpaceType;
        protected int     s_iSpaceN;
        /**
         * Secondary space amount; 0 or less leaves it out of the encoded SPACE token.
         */
        protected int     s_iSpaceN2;
        /**
         * A value of 0 means no BLKSIZE token is written and AVBLOCK falls back to 80.
         */
        protected int     s_iBlockSize;
        /**
         * Unrecognised send tokens, space-separated; appendHelper_S keeps it at 128 characters or
         * fewer.
         */
        protected String  s_addOpts     = "";

        // Recv Options.
        protected boolean r_bASCII;
        protected boolean r_bCRLF;
        protected boolean r_bAppend;
        protected boolean r_bCompress;
        /**
         * The receive record, length, space and block fields are filled by decoding, but
         * encodeOptions_IND$FILE_R reads only the flags and r_addOpts.
         */
        protected int     r_iRECFM;
        protected boolean r_bLRECL;
        protected int     r_iLRECL;
        protected int     r_iSpaceType;
        protected int     r_iSpaceN;
        protected int     r_iSpaceN2;
        protected int     r_iBlockSize;
        protected String  r_addOpts     = "";

        /**
         * Option fields keep Java defaults here (false and 0), not the LRECL 1 and space 1 that
         * clearOptions sets.
         */
        public FTTemplate (int iKind, int iSystem)
        {
                setKind(iKind);
                setHostSys(iSystem);
        }
        /**
         * Seeds default option text from kind and system, then passes each string to schFT for
         * decoding into this template.
         */
        public FTTemplate (SchFT schFT)
        {
                setKind(schFT.getKind());
                setHostSys(schFT.iHostSys);

                // Kind 1 gets BINARY both ways; other kinds get ASCII CRLF in the wrapping this
                // class's encoder uses for the system.
                if (getKind() == 1)
                {
                        setSendOpts("BINARY");
                        setRecvOpts("BINARY");
                }
                else
                {
                        // iSystem is the field set by setHostSys just above. System 2 has an
                        // opening parenthesis with no closing one, the same shape as the "({0}"
                        // pattern the encoder uses for system 2.
                        switch (iSystem)
                        {
                        case 2:  setSendOpts("(ASCII CRLF"); setRecvOpts("(ASCII CRLF"); break;
                        case 3:  setSendOpts("(ASCII CRLF)"); setRecvOpts("(ASCII CRLF)"); break;
                        default: setSendOpts("ASCII CRLF"); setRecvOpts("ASCII CRLF"); break;
                        }
                }
                String sendOpts;
                // decodeOptions is reached only when validParenthesis returns non-null; its third
                // argument is true for the send text and false for the receive text.
                if ((sendOpts = schFT.validParenthesis(getSendOpts())) != null)
                        schFT.decodeOptions(sendOpts, this, true, true);
                String recvOpts;
                if ((recvOpts = schFT.validParenthesis(getRecvOpts())) != null)
                        schFT.decodeOptions(recvOpts, this, false, true);
        }
        /**
         * CloneNotSupportedException cannot occur because the class implements Cloneable, so copy
         * is not null after the try.
         */
        public Object clone ()
        {
                FTTemplate  copy = null;
                try
                {
                        copy = (FTTemplate) super.clone();
                }
                catch (CloneNotSupportedException e){}
                // super.clone leaves the copy sharing this object's Vector; without a new one each
                // added pair would land in the list being looped over, its size would keep growing
                // and the loop would not end.
                copy.setWildCards(new Vector ());
                for (int i = 0; i < getWildCards().size(); i++)
                {
                        String[] wcMapThis = (String[]) getWildCards().elementAt(i);
                        String[] wcMapCopy = new String[2];
                        // Each entry is assumed to be a String array of at least two elements, as
                        // addWildCards builds them; the String objects themselves are shared.
                        System.arraycopy(wcMapThis, 0, wcMapCopy, 0, 2);
                        copy.getWildCards().addElement(wcMapCopy);
                }

                return copy;
        }
                                     //////////////////////////////////////////////////////////////
                                     // gets/sets
        public final void setKind (int val)
        {
                iKind = val;
        }
        public final int getKind ()
        {
                return iKind;
        }
        public final void setHostSys (int val)
        {
                iSystem = val;
        }
        public final int getHostSys ()
        {
                return iSystem;
        }
        public final void setID (int val)
        {
                iID = val;
        }
        public final int getID ()
        {
                return iID;
        }
        /**
         * Null becomes "", and longer names are cut to their first 50 characters, so a
         * 60-character name keeps 50.
         */
        public final void setName (String val)
        {
                if (val == null)
                        name = "";
                else
                        name = (val.length() < 50 ? val : val.substring(0, 50));
        }
        public final String getName ()
        {
                return name;
        }

        /**
         * Null becomes "", and text of 128 characters or more is cut to 128.
         */
        public final void setSendOpts (String val)
        {
                if (val == null)
                        sendOpts = "";
                else
                        sendOpts = (val.length() < 128 ? val : val.substring(0, 128));
        }
        public final String getSendOpts ()
        {
                return sendOpts;
        }
        public final void setRecvOpts (String val)
        {
                if (val == null)
                        recvOpts = "";
                else
                        recvOpts = (val.length() < 128 ? val : val.substring(0, 128));
        }
        public final String getRecvOpts ()
        {
                return recvOpts;
        }

        /**
         * A null argument is replaced by an empty Vector so vecWCmaps is never null; the given
         * Vector is stored as is, so the caller's later changes show through.
         */
        public final void setWildCards (Vector val)
        {
                if (val == null)
                        val = new Vector ();
                vecWCmaps = val;
        }
        public final Vector getWildCards ()
        {
                return vecWCmaps;
        }

        /**
         * This and each following accessor pair write or read the send field when bSend is true
         * and the receive field otherwise.
         */
        public final void setAscii (boolean val, boolean bSend)
        {
                if (bSend)
                        s_bASCII  = val;
                else
                        r_bASCII  = val;
        }
        public final boolean isAscii (boolean bSend)
        {
                return (bSend ? s_bASCII : r_bASCII);
        }

        public final void setCrlf (boolean val, boolean bSend)
        {
                if (bSend)
                        s_bCRLF   = val;
                else
                        r_bCRLF   = val;
        }
        public final boolean isCrlf (boolean bSend)
        {
                return (bSend ? s_bCRLF : r_bCRLF);
        }

        public final void setAppend (boolean val, boolean bSend)
        {
                if (bSend)
                        s_bAppend = val;
                else
                        r_bAppend = val;
        }
        public final boolean isAppend (boolean bSend)
        {
                return (bSend ? s_bAppend : r_bAppend);
        }

        /**
         * Codes match decoding: 1 F, 2 V, 3 U, 0 none.
         */
        public final void setRecFormat (int val, boolean bSend)
        {
                if (bSend)
                        s_iRECFM  = val;
                else
                        r_iRECFM  = val;
        }
        public final int getRecFormat (boolean bSend)
        {
                return (bSend ? s_iRECFM : r_iRECFM);
        }

        public final void setRecLength (boolean val, boolean bSend)
        {
                if (bSend)
                        s_bLRECL  = val;
                else
                        r_bLRECL  = val;
        }
        public final boolean isRecLength (boolean bSend)
        {
                return (bSend ? s_bLRECL : r_bLRECL);
        }

        public final void setRecLengthVal (int val, boolean bSend)
        {
                if (bSend)
                        s_iLRECL  = val;
                else
                        r_iLRECL  = val;
        }
        public final int getRecLengthVal (boolean bSend)
        {
                return (bSend ? s_iLRECL : r_iLRECL);
        }

        public final void setSpaceType (int val, boolean bSend)
        {
                if (bSend)
                        s_iSpaceType = val;
                else
                        r_iSpaceType = val;
        }
        public final int getSpaceType (boolean bSend)
        {
                return (bSend ? s_iSpaceType : r_iSpaceType);
        }

        public final void setSpaceN (int val, boolean bSend)
        {
                if (bSend)
                        s_iSpaceN = val;
                else
                        r_iSpaceN = val;
        }
        public final int getSpaceN (boolean bSend)
        {
                return       (bSend ? s_iSpaceN : r_iSpaceN);
        }
        public final void setSpaceN2 (int val, boolean bSend)
        {
                if (bSend)
                        s_iSpaceN2 = val;
                else
                        r_iSpaceN2 = val;
        }
        public final int getSpaceN2 (boolean bSend)
        {
                return (bSend ? s_iSpaceN2 : r_iSpaceN2);
        }

        public final void setBlkSize (int val, boolean bSend)
        {
                if (bSend)
                        s_iBlockSize = val;
                else
                        r_iBlockSize = val;
        }
        public final int getBlkSize (boolean bSend)
        {
                return (bSend ? s_iBlockSize : r_iBlockSize);
        }

        /**
         * The value is stored with no length cap or null check, unlike appendHelper; it must not
         * be null because the encoders call length() on it.
         */
        public final void setAddOpts (String val, boolean bSend)
        {
                if (bSend)
                        s_addOpts = val;
                else
                        r_addOpts = val;
        }
        public final String getAddOpts (boolean bSend)
        {
                return (bSend ? s_addOpts : r_addOpts);
        }



 
        /**
         * Clamps into [minV, maxV]: ensureWithin(40000, 1, 32760) gives 32760 and ensureWithin(0,
         * 1, 32760) gives 1.
         */
        public static final int ensureWithin (int val, int minV, int maxV)
        {
                return val < minV ? minV : (maxV < val ? maxV : val);
        }
        /**
         * Parses only the leading run of digits: "80)" gives 80 and "5,3)" gives 5. No leading
         * digit, a minus sign, or a run too large for int makes parseInt throw, and 0 is returned;
         * a null argument throws.
         */
        public static final int ttoi (String val)
        {
                StringBuffer  tmp = new StringBuffer ();
                for (int i = 0; i < val.length(); i++)
                {
                        if (val.charAt(i) >= '0' && val.charAt(i) <= '9')
                                tmp.append(val.charAt(i));
                        else
                                i = val.length();
                }
                try
                {
                        return Integer.parseInt(tmp.toString());
                }
                catch (NumberFormatException e) {}
                return 0;
        }             
        
        /**
         * Decoding only sets fields and never resets them, so values from an earlier string stay
         * unless this runs first. LRECL and primary space reset to 1, the lower bounds their
         * decoders clamp to.
         */
        public final void clearOptions (boolean bSend)
        {
                if (bSend)
                {
                        s_bASCII          = false;
                        s_bCRLF           = false;
                        s_bAppend         = false;
                        s_bCompress       = false;
                        s_iRECFM          = 0;
                        s_bLRECL          = false;
                        s_iLRECL          = 1;
                        s_iSpaceType      = 0;
                        s_iSpaceN         = 1;
                        s_iSpaceN2        = 0;
                        s_iBlockSize      = 0;
                        s_addOpts         = ""; 
                }
                else
                {
                        r_bASCII          = false;
                        r_bCRLF           = false;
                        r_bAppend         = false;
                        r_bCompress       = false;
                        r_iRECFM          = 0;
                        r_bLRECL          = false;
                        r_iLRECL          = 1;
                        r_iSpaceType      = 0; 
                        r_iSpaceN         = 1;
                        r_iSpaceN2        = 0;
                        r_iBlockSize      = 0;
                        r_addOpts         = ""; 
                }
        }
        /**
         * Element 0 is the local pattern used when sending, element 1 the remote pattern used when
         * receiving; neither may be null, since pathMatchSpec trims it.
         */
        public final void addWildCards (String local, String remote)
        {
                String[] wcMap = new String[2];
                wcMap[0] = local;
                wcMap[1] = remote;
                vecWCmaps.addElement(wcMap);
        }
        public final void cleanWildcards ()
        {
                vecWCmaps.removeAllElements();
        }

        /**
         * Returns true at the first matching pair; an empty list gives false.
         */
        public final boolean isMatched (boolean bSend, String sName)
        {
                for (int i = 0; i < vecWCmaps.size(); i++)
                {
                        String[] wcMap = (String[]) vecWCmaps.elementAt(i);
                        if (pathMatchSpec(bSend, sName, wcMap))
                                return true;
                }
                return false;
        }
        /**
         * Only a single leading wildcard is handled: the first character after trimming is dropped
         * and the rest must end the name, ignoring case. Pattern "*.txt" becomes ".txt" and
         * matches "Report.TXT". A pattern that is empty after trimming makes substring(1) throw.
         * Any other asterisk is compared literally.
         */
        protected final boolean pathMatchSpec (boolean bSend, String sName, String[] wcMap)
        {
                String  wc = (bSend ? wcMap[0] : wcMap[1]);
                        wc = wc.trim();
                        wc = wc.substring(1);              // strip off very first asterisk char *
                // A name shorter than the suffix cannot match, so the trimming below is skipped.
                if (sName.length() >= wc.length())         // not necessary but quick
                {
                        if (bSend)
                        {
                                // On system 4 a closing apostrophe is dropped before comparing:
                                // "'USER.DATA.TXT'" becomes "'USER.DATA.TXT", which ends in
                                // ".TXT".
                                if (iSystem == 4 && sName.endsWith("'"))
                                        sName = sName.substring(0, sName.length() - 1);
                        }
                        else if (iSystem == 2)
                        {
                                // with at least two blanks, cut off the last blank-separated part
                                int  nIndex = sName.lastIndexOf(' ');
                                // Needs two blanks: "PROG DATA A1" becomes "PROG DATA", while
                                // "PROG DATA" stays whole. For a blank at index 0, lastIndexOf
                                // with -1 returns -1 and nothing is cut.
                                if (nIndex != -1 && sName.lastIndexOf(' ', nIndex - 1) != -1)
                                        sName = sName.substring(0, nIndex);
                        }
 
                        // Checked again because the trimming above may have made the name shorter
                        // than the suffix.
                        if (sName.length() >= wc.length())         // not necessary but quick
                        {
                                // Compares the tail: name "abc.txt" (7) and suffix ".txt" (4) give
                                // offset 3.
                                int  srcOffset = sName.length() - wc.length();
                                if (sName.regionMatches(true, srcOffset, wc, 0, wc.length()))
                                        return true;
                        }
                }
                return false;
        }

        /**
         * Kind 1 routes to the ASCII/BINARY decoders, which may return 3; the other decoders
         * return only 0 or 4.
         */
        public final int decodeOption (String option, boolean bSend)
        {
                if (iKind == 1)
                        return (bSend ? decodeOption_FTP_S(option) : decodeOption_FTP_R(option));
                else
                        return (bSend ? decodeOption_IND$FILE_S(option) : 
                                        decodeOption_IND$FILE_R(option));
        }

     // public int decodeOption(String option, boolean bSend) returns
     // 0 - Success
     // 3 - Invalid option 
     // 4 - Use decodeOptionWithArg

        protected final int decodeOption_FTP_S (String option)
        {
                // Any token other than ASCII or BINARY returns 3 and changes nothing.
                if (option.equalsIgnoreCase("ASCII"))
                        s_bASCII  = true;
                else
                if (option.equalsIgnoreCase("BINARY"))
                        s_bASCII  = false;
                else
                        return 3;
                return 0;
        }
        protected final int decodeOption_FTP_R (String option)
        {
                if (option.equalsIgnoreCase("ASCII"))
                        r_bASCII  = true;
                else
                if (option.equalsIgnoreCase("BINARY"))
                        r_bASCII  = false;
                else
                        return 3;
                return 0;
        }
        /**
         * Tests run in this order and the first matching prefix wins; a token that matches
         * nothing, or whose form is not used on the current system, is kept in s_addOpts unless it
         * would pass the 128-character limit.
         */
        protected final int decodeOption_IND$FILE_S (String option)
        {
                if      (option.equalsIgnoreCase("ASCII"))
                {
                        // COMPRESS and ASCII, CRLF and APPEND exclude each other, and the first
                        // one decoded wins: "ASCII COMPRESS" sets only ASCII, "COMPRESS ASCII"
                        // sets only COMPRESS, and the losing token is dropped, not kept in
                        // s_addOpts.
                        if (s_bCompress == false)
                                s_bASCII  = true;
                }
                else if (option.equalsIgnoreCase("CRLF"))
                {
                        if (s_bCompress == false)
                                s_bCRLF   = true;
                }
                else if (option.equalsIgnoreCase("APPEND"))
                {
                        if (s_bCompress == false)
                                s_bAppend = true;
                }
                else if (option.equalsIgnoreCase("COMPRESS"))
                {
                        if (s_bASCII == false && s_bCRLF == false && s_bAppend == false)
                                s_bCompress = true;
                }
                else if (option.regionMatches(true, 0, "RECFM(", 0, 6))
                {
                        if (iSystem == 4)
                        {
                                             // Only the character after "RECFM(" is checked, so
                                             // "RECFM(FB)" gives 1, while "RECFM(X)" goes whole
                                             // into s_addOpts.
                                             if (option.regionMatches(true, 6, "F", 0, 1))
                                        s_iRECFM = 1;
                                else if (option.regionMatches(true, 6, "V", 0, 1))
                                        s_iRECFM = 2;
                                else if (option.regionMatches(true, 6, "U", 0, 1))
                                        s_iRECFM = 3;
                                else    
                                        appendHelper_S(option);
                        }
                        else
                                appendHelper_S(option);
                }
                else if (option.regionMatches(true, 0, "LRECL(", 0, 6))
                {
                        if (iSystem == 4)
                        {
                                s_bLRECL     = true;
                                // "LRECL(80)" leaves "80)", which ttoi reads as 80; "LRECL()"
                                // reads 0 and is clamped up to 1.
                                int  lreclVal = ttoi(option.substring(6));
                                     s_iLRECL = ensureWithin(lreclVal, 1, 32760);
                        }
                        else
                                appendHelper_S(option);
                }
                else if (option.regionMatches(true, 0, "SPACE(", 0, 6))
                {
                        // Returns 4 without storing: the caller then passes this token and the
                        // unit token to decodeOptionWithArg, where the numbers are read.
                        if (iSystem == 4)
                                return 4;
                        else
                                appendHelper_S(option);
                }
                else if (option.regionMatches(true, 0, "BLKSIZE(", 0, 8))
                {
                        if (iSystem == 4)
                        {
                                // Offset 8 skips "BLKSIZE("; "BLKSIZE(3120)" gives 3120, clamped
                                // to 0..32767.
                                int   blkSizeVal  = ttoi(option.substring(8));
                                      s_iBlockSize = ensureWithin(blkSizeVal, 0, 32767);
                        }
                        else
                                appendHelper_S(option);
                }
                else if (option.equalsIgnoreCase("RECFM") || option.equalsIgnoreCase("LRECL"))
                {
                        // On system 2 a bare RECFM or LRECL takes its value from the next token,
                        // so 4 asks for decodeOptionWithArg.
                        if (iSystem == 2)
                                return 4;
                        else
                                appendHelper_S(option);
                }
                else if (option.equalsIgnoreCase("BINARY"))
                {
                        // BINARY and NOCRLF clear flags only on system 3, where the encoder writes
                        // them; elsewhere they are kept literally in s_addOpts.
                        if (iSystem == 3)
                                s_bASCII = false;
                        else
                                appendHelper_S(option);
                }
                else if (option.equalsIgnoreCase("NOCRLF"))
                {
                        if (iSystem == 3)
                                s_bCRLF  = false;
                        else
                                appendHelper_S(option);
                }
                else
                        appendHelper_S(option);
                return 0;
        }
        /**
         * Mirror of the send decoder on the r_ fields, with the same order, limits and return
         * codes.
         */
        protected final int decodeOption_IND$FILE_R (String option)
        {
                if      (option.equalsIgnoreCase("ASCII"))
                {
                        if (r_bCompress == false)
                                r_bASCII  = true;
                }
                else if (option.equalsIgnoreCase("CRLF"))
                {
                        if (r_bCompress == false)
                                r_bCRLF   = true;
                }
                else if (option.equalsIgnoreCase("APPEND"))
                {
                        if (r_bCompress == false)
                                r_bAppend = true;
                }
                else if (option.equalsIgnoreCase("COMPRESS"))
                {
                        if (r_bASCII == false && r_bCRLF == false && r_bAppend == false)
                                r_bCompress = true;
                }
                else if (option.regionMatches(true, 0, "RECFM(", 0, 6))
                {
                        if (iSystem == 4)
                        {
                                             if (option.regionMatches(true, 6, "F", 0, 1))
                                        r_iRECFM = 1;
                                else if (option.regionMatches(true, 6, "V", 0, 1))
                                        r_iRECFM = 2;
                                else if (option.regionMatches(true, 6, "U", 0, 1))
                                        r_iRECFM = 3;
                                else
                                        appendHelper_R(option);
                        }
                        else
                                appendHelper_R(option);
                }
                else if (option.regionMatches(true, 0, "LRECL(", 0, 6))
                {
                        if (iSystem == 4)
                        {
                                r_bLRECL     = true;
                                int  lreclVal = ttoi(option.substring(6));
                                     r_iLRECL = ensureWithin(lreclVal, 1, 32760);
                        }
                        else
                                appendHelper_R(option);
                }
                else if (option.regionMatches(true, 0, "SPACE(", 0, 6))
                {
                        if (iSystem == 4)
                                return 4;
                        else
                                appendHelper_R(option);
                }
                else if (option.regionMatches(true, 0, "BLKSIZE(", 0, 8))
                {
                        if (iSystem == 4)
                        {
                                int   blkSizeVal  = ttoi(option.substring(8));
                                      r_iBlockSize = ensureWithin(blkSizeVal, 0, 32767);
                        }
                        else
                                appendHelper_R(option);
                }
                else if (option.equalsIgnoreCase("RECFM") || option.equalsIgnoreCase("LRECL"))
                {
                        if (iSystem == 2)
                                return 4;
                        else
                                appendHelper_R(option);
                }
                else if (option.equalsIgnoreCase("BINARY"))
                {
                        if (iSystem == 3)
                                r_bASCII = false;
                        else
                                appendHelper_R(option);
                }
                else if (option.equalsIgnoreCase("NOCRLF"))
                {
                        if (iSystem == 3)
                                r_bCRLF  = false;
                        else
                                appendHelper_R(option);
                }
                else
                        appendHelper_R(option);
                return 0;
        }

     // public int decodeOptionWithArg (String option, String arg, bSend) returns
     // 0 - Success 
     // 3 - Invalid option (do not call this)

        public final int decodeOptionWithArg (String option, String arg, boolean bSend)
        {
                // Kind 1 has no options that take a second token.
                if (iKind == 1)
                        return 3;
                else
                        return (bSend ? decodeOptionWithArg_S(option, arg) :
                                        decodeOptionWithArg_R(option, arg));
        }
        /**
         * Only RECFM, LRECL and a SPACE( prefix are handled; any other option is ignored and still
         * returns 0.
         */
        protected final int decodeOptionWithArg_S (String option, String arg)
        {
                if      (option.equalsIgnoreCase("RECFM"))
                {
                        if (iSystem == 2)
                        {
                                     // On system 2 only F and V are accepted; any other value,
                                     // including U, keeps both tokens in s_addOpts.
                                     if (arg.equalsIgnoreCase("F"))
                                        s_iRECFM = 1;
                                else if (arg.equalsIgnoreCase("V"))
                                        s_iRECFM = 2;
                                else
                                {
                                        appendHelper_S(option);
                                        appendHelper_S(arg);
                                }
                        }
                        else
                        {
                                appendHelper_S(option);
                                appendHelper_S(arg);
                        }
                }
                else if (option.equalsIgnoreCase("LRECL"))
                {
                        if (iSystem == 2)
                        {
                                s_bLRECL     = true;
                                int  lreclVal = ttoi(arg);
                                     // The bare system 2 form clamps to 1..32767, a wider top than
                                     // the 32760 used for the system 4 LRECL( form.
                                     s_iLRECL = ensureWithin(lreclVal, 1, 32767);
                        }
                        else
                        {
                                appendHelper_S(option);
                                appendHelper_S(arg);
                        }
                }
                else if (option.regionMatches(true, 0, "SPACE(", 0, 6))
                {
                     // arg: CYLINDERS, TRACKS, AVBLOCK 
                        if (iSystem == 4)
                        {
                                // An empty or null unit returns before the numbers are read, so
                                // earlier space values stay and the SPACE token is not kept
                                // anywhere.
                                if (arg == null || arg.length() == 0)
                                        return 0;
                                else
                                if (arg.equalsIgnoreCase("CYLINDERS"))
                                        s_iSpaceType = 1;
                                else
                                if (arg.equalsIgnoreCase("TRACKS"))
                                        s_iSpaceType = 2;
                                else
                                if (arg.regionMatches(true, 0, "AVBLOCK", 0, 7))
                                        s_iSpaceType = 3;
                                else
                                {
                                        // An unknown unit keeps both tokens and leaves the space
                                        // type as it was, but the amounts below are still read
                                        // from the option.
                                        appendHelper_S(option);
                                        appendHelper_S(arg);
                                        arg = "";
                                }
                                // "SPACE(10,5)" leaves "10,5)", read as 10; the comma search
                                // starting after "SPACE(" then finds "5)", giving 5. "SPACE(,5)"
                                // reads 0 and is clamped to 1.
                                int  spcNval = ttoi(option.substring(6));
                                     s_iSpaceN = ensureWithin(spcNval, 1, 32767);
                                int  nComma = option.indexOf(',', 6);
                                if (nComma >= 0)
                                {
                                        int  spcN2val = ttoi(option.substring(nComma + 1));
                                             s_iSpaceN2 = ensureWithin(spcN2val, 0, 32767);
                                }
                                else
                                        s_iSpaceN2 = 0;
                        }
                        else
                        {
                                appendHelper_S(option);
                                appendHelper_S(arg);
                        }
                }
                return 0;
        }
        /**
         * Mirror of the send version on the r_ fields.
         */
        protected final int decodeOptionWithArg_R (String option, String arg)
        {
                if      (option.equalsIgnoreCase("RECFM"))
                {
                        if (iSystem == 2)
                        {
                                     if (arg.equalsIgnoreCase("F"))
                                        r_iRECFM = 1;
                                else if (arg.equalsIgnoreCase("V"))
                                        r_iRECFM = 2;
                                else
                                {
                                        appendHelper_R(option);
                                        appendHelper_R(arg);
                                }
                        }
                        else
                        {
                                appendHelper_R(option);
                                appendHelper_R(arg);
                        }
                }
                else if (option.equalsIgnoreCase("LRECL"))
                {
                        if (iSystem == 2)
                        {
                                r_bLRECL     = true;
                                int  lreclVal = ttoi(arg);
                                     r_iLRECL = ensureWithin(lreclVal, 1, 32767);
                        }
                        else
                        {
                                appendHelper_R(option);
                                appendHelper_R(arg);
                        }
                }
                else if (option.regionMatches(true, 0, "SPACE(", 0, 6))
                {
                        if (iSystem == 4)
                        {
                                if (arg == null || arg.length() == 0)
                                        return 0;
                                else
                                if (arg.equalsIgnoreCase("CYLINDERS"))
                                        r_iSpaceType = 1;
                                else
                                if (arg.equalsIgnoreCase("TRACKS"))
                                        r_iSpaceType = 2;
                                else
                                if (arg.regionMatches(true, 0, "AVBLOCK", 0, 7))
                                        r_iSpaceType = 3;
                                else
                                {
                                        appendHelper_R(option);
                                        appendHelper_R(arg);
                                        arg = "";
                                }
                                int  spcNval = ttoi(option.substring(6));
                                     r_iSpaceN = ensureWithin(spcNval, 1, 32767);
                                int  nComma = option.indexOf(',', 6);
                                if (nComma >= 0)
                                {
                                        int  spcN2val = ttoi(option.substring(nComma + 1));
                                             r_iSpaceN2 = ensureWithin(spcN2val, 0, 32767);
                                }
                                else
                                        r_iSpaceN2 = 0;
                        }
                        else
                        {
                                appendHelper_R(option);
                                appendHelper_R(arg);
                        }
                }
                return 0;
        }
        public final void appendHelper (String appendage, boolean bSend)
        {
                if (bSend)
                        appendHelper_S(appendage);
                else
                        appendHelper_R(appendage);
        }
        /**
         * Ignored for kind 1 and for null or empty tokens. The new token plus one separator must
         * keep the total at 128 or fewer: 120 plus 7 fits, 120 plus 8 is dropped whole. The
         * separator is counted even when the list is empty, so a first token can be at most 127
         * characters.
         */
        protected final void appendHelper_S (String appendage)
        {
                if (iKind == 1 || appendage == null || appendage.length() <= 0)
                        return;
                int iSizeNow = s_addOpts.length();
                int iSizeAppendage = appendage.length();
                            
                if (iSizeNow + iSizeAppendage + 1 < 129)
                {
                        if (iSizeNow > 0)
                                s_addOpts = s_addOpts + " ";
                        s_addOpts = s_addOpts + appendage;
                }
        }
        protected final void appendHelper_R (String appendage)
        {
                if (iKind == 1 || appendage == null || appendage.length() <= 0)
                        return;
                int iSizeNow = r_addOpts.length();
                int iSizeAppendage = appendage.length();

                if (iSizeNow + iSizeAppendage + 1 < 129)
                {
                        if (iSizeNow > 0)
                                r_addOpts = r_addOpts + " ";
                        r_addOpts = r_addOpts + appendage;
                }
        }
        public final String encodeOptions (boolean bSend)
        {
                if (iKind == 1)
                        return (bSend ? encodeOptions_FTP_S() : encodeOptions_FTP_R());
                else
                        return (bSend ? encodeOptions_IND$FILE_S() : encodeOptions_IND$FILE_R());
        }
        /**
         * With null opts encodeOptArg returns just "ASCII" or "BINARY".
         */
        public final String encodeOptions_FTP_S ()
        {
                return encodeOptArg(null, s_bASCII ? "ASCII" : "BINARY");
        }
        public final String encodeOptions_FTP_R ()
        {
                return encodeOptArg(null, r_bASCII ? "ASCII" : "BINARY");
        }
        /**
         * Writes tokens in a fixed order: transfer mode, line ends, APPEND, RECFM, LRECL, BLKSIZE,
         * SPACE, COMPRESS, then the gathered extra tokens, and finally wraps the result per
         * system.
         */
        public final String encodeOptions_IND$FILE_S ()
        {
                String  buf = "";
                // BINARY and NOCRLF are written only on system 3, the only system whose decoder
                // reads them; elsewhere an unset flag writes nothing.
                if (s_bASCII)   
                        buf = encodeOptArg(buf, "ASCII");  
                else
                if (iSystem == 3)
                        buf = encodeOptArg(buf, "BINARY");
                   
                if (s_bCRLF)   
                        buf = encodeOptArg(buf, "CRLF");  
                else
                if (iSystem == 3)
                        buf = encodeOptArg(buf, "NOCRLF");
                   
                if (s_bAppend)
                        buf = encodeOptArg(buf, "APPEND");

                // System 3 gets no RECFM or LRECL, matching its decoder, which keeps such tokens
                // only as extra text.
                if (iSystem != 3)
                {
                        String  subArg;
                        switch (s_iRECFM)
                        {
                        case 1:    subArg = "F"; break;
                        case 2:    subArg = "V"; break;
                        // Code 3 falls through to default on any system but 4, so U is written
                        // only there.
                        case 3:    if (iSystem == 4)
                                   {
                                           subArg = "U";
                                           break;
                                   }
                        default:   subArg = null; break;
                        }
                        // The three-argument encodeOptArg writes "RECFM(F)" on system 4 and "RECFM
                        // F" on system 2.
                        if (subArg != null)
                                buf = encodeOptArg(buf, "RECFM", subArg);
                        // LRECL is written whenever its flag is set, in the same per-system form
                        // as RECFM.
                        if (s_bLRECL)
                                buf = encodeOptArg(buf, "LRECL", s_iLRECL);
                }

                if (iSystem == 4)
                {
                        // AVBLOCK uses the block size when one is set: block 3120 with type 3,
                        // amounts 10 and 5 gives "BLKSIZE(3120) SPACE(10,5) AVBLOCK(3120)";
                        // without a block size it is AVBLOCK(80).
                        int nAVBLOCK = 80;
                        if (s_iBlockSize > 0)
                        {
                                buf = encodeOptArg(buf, "BLKSIZE", s_iBlockSize);  
                                nAVBLOCK = s_iBlockSize;
                        }
                        switch (s_iSpaceType)
                        {
                        case 1: buf = encodeOptArgSpace(buf, "SPACE", s_iSpaceN, s_iSpaceN2, "CYLINDERS"); break;
                        case 2: buf = encodeOptArgSpace(buf, "SPACE", s_iSpaceN, s_iSpaceN2, "TRACKS"); break;
                        case 3: buf = encodeOptArgSpace(buf, "SPACE", s_iSpaceN, s_iSpaceN2, 
                                                        encodeOptArg(null, "AVBLOCK", nAVBLOCK)); break;
                        }
                }
                if (s_bCompress)
                        buf = encodeOptArg(buf, "COMPRESS");

                // Extra tokens go last, as gathered, so they follow every parsed option in the
                // result.
                if (s_addOpts.length() > 0)
                        buf = encodeOptArg(buf, s_addOpts);   

                // System 2 gets only an opening parenthesis and system 3 a full pair; other
                // systems are not wrapped. An empty result stays empty rather than becoming a lone
                // parenthesis.
                String  fmt = null;
                switch (iSystem)
                {                                       
                case 2: fmt = "({0}"; break;  
                case 3: fmt = "({0})"; break;
                }
                if (fmt != null && buf.length() > 0)
                {
                        Object[] args = {buf};
                        buf = CHM.msgFormat(fmt, args);
                }
                return buf;
        }
        /**
         * Writes only transfer mode, line ends, APPEND, COMPRESS and r_addOpts, then wraps the
         * result per system as the send encoder does.
         */
        public final String encodeOptions_IND$FILE_R ()
        {
                String  buf = "";
                if (r_bASCII)   
                        buf = encodeOptArg(buf, "ASCII");  
                else
                if (iSystem == 3)
                        buf = encodeOptArg(buf, "BINARY");

                if (r_bCRLF)   
                        buf = encodeOptArg(buf, "CRLF");  
                else
                if (iSystem == 3)
                        buf = encodeOptArg(buf, "NOCRLF");

                if (r_bAppend)   
                        buf = encodeOptArg(buf, "APPEND");
                if (r_bCompress) 
                        buf = encodeOptArg(buf, "COMPRESS");
                                                              // append additional string 
                if (r_addOpts.length() > 0)
                        buf = encodeOptArg(buf, r_addOpts);   

                String  fmt = null;
                switch (iSystem)
                {
                case 2: fmt = "({0}"; break;
                case 3: fmt = "({0})"; break;
                }
                if (fmt != null && buf.length() > 0)
                {
                        Object[] args = {buf};
                        buf = CHM.msgFormat(fmt, args);
                }
                return buf;
        }
        /**
         * Joins with a single space: ("ASCII", "CRLF") gives "ASCII CRLF"; null or empty opts
         * gives just arg.
         */
        protected static final String encodeOptArg (String opts, String arg)
        {
                if (opts == null)
                        opts = "";
                if (opts.length() > 0)
                        opts = opts + " ";
                opts = opts + arg;
                return opts;
        }
        /**
         * Systems other than 2, 3 and 4 return opts unchanged, so the pair is dropped there.
         */
        protected final String encodeOptArg (String opts, String arg, String subArg)
        {
                String  fmt;
                switch (iSystem)
                {
                case 4: fmt = "{0}({1})"; break;
                case 2: 
                case 3: fmt = "{0} {1}"; break;
                default: return opts;
                }
                Object[] args = {arg, subArg};
                return encodeOptArg(opts, CHM.msgFormat(fmt, args));
        }
        /**
         * Only system 4 writes SPACE; a secondary amount of 0 or less is left out: "SPACE(10)
         * TRACKS" against "SPACE(10,5) TRACKS".
         */
        protected final String encodeOptArgSpace (String opts, String arg, int n1, int n2, String unit)
        {
                if (iSystem != 4)
                        return opts;
                String  fmt;
                Object[] args;
                if (n2 <= 0)
                {
                        fmt  = "{0}({1}) {2}";
                        // Numbers are turned into strings first so the formatter receives plain
                        // digit text.
                        args = new Object[]{arg, Integer.toString(n1), unit};
                }
                else
                {
                        fmt  = "{0}({1},{2}) {3}";
                        args = new Object[]{arg, Integer.toString(n1), Integer.toString(n2), unit};
                }
                return encodeOptArg(opts, CHM.msgFormat(fmt, args));
        }
        /**
         * Converts the number with Integer.toString before formatting, so 3120 is written as plain
         * digits.
         */
        protected final String encodeOptArg (String opts, String arg, int subArg)
        {
                return encodeOptArg(opts, arg, Integer.toString(subArg)); 
        }
}
