/*
 * Builds the English text table for action ids: getContents makes one inherited put call per
 * entry, keying a four-string array by whatever Svc.rcID returns for a hex constant. The class
 * holds no fields of its own and only writes to the table; it never reads an entry back. Ids
 * starting 0x2 come first, then the own actions starting 0x3, then a block starting 0x8 whose
 * keyword column is a number, and finally more 0x2 ids, so file order is not id order. A new entry
 * needs a full constant not used here, because neither the low nor the high half of a constant is
 * unique on its own.
 */
package hob.te.res;

import hob.lau.Svc;
import hob.tools.HashtableResourceBundle;

/**
  English names of the host keys and own actions.
  Each entry holds the long name, the short name, the lookup keyword and the icon file.
*/
public class RcHA_en extends HashtableResourceBundle
{

/**
   Fills the table for language <b>en</b>.
*/
protected final void getContents()
{
   put( Svc.rcID(0x20620001),new String[] { "Attention","Attn","sys attn","FKEY.png" } );
   put( Svc.rcID(0x20620002),new String[] { "System Request","SysRq","sys req","FKEY.png" } );
   // The low halves keep counting across the first entries (1, 2, 3, then 4 to 7) while the upper
   // half changes from 0x2062 to 0x2042 to 0x2022. You cannot get the next id by adding one to the
   // previous whole constant.
   put( Svc.rcID(0x20420003),new String[] { "Test","Test","test","FKEY.png" } );
   // P1 to P4 share the prefix 0x2022 with low halves 4 to 7. For these four, Pn is 0x20220003 +
   // n; for example P3 = 0x20220003 + 3 = 0x20220006.
   put( Svc.rcID(0x20220004),new String[] { "Hobcom P1","P1","p1","FKEY.png" } );
   put( Svc.rcID(0x20220005),new String[] { "Hobcom P2","P2","p2","FKEY.png" } );
   put( Svc.rcID(0x20220006),new String[] { "Hobcom P3","P3","p3","FKEY.png" } );
   put( Svc.rcID(0x20220007),new String[] { "Hobcom P4","P4","p4","FKEY.png" } );
   
   // Help (0x24420008) and Reset (0x28620009) continue the low count at 8 and 9 after P4's 7, each
   // under a prefix of its own.
   put( Svc.rcID(0x24420008),new String[] { "Help","Help","help","FKEY.png" } );
   put( Svc.rcID(0x28620009),new String[] { "Reset","Reset","reset","FKEY.png" } );
   // PA1 to PA3 restart the low half at 1 under 0x2021. Attention, System Request and Test also
   // use low halves 1 to 3, so a low half alone cannot pick out a PA key.
   put( Svc.rcID(0x20210001),new String[] { "Program Attention Key 1","PA1","pa1","FKEY.png" } );
   put( Svc.rcID(0x20210002),new String[] { "Program Attention Key 2","PA2","pa2","FKEY.png" } );
   put( Svc.rcID(0x20210003),new String[] { "Program Attention Key 3","PA3","pa3","FKEY.png" } );
   // PF1 to PF12 are 0x2ee10003 + n. For example PF7 = 0x2ee10003 + 7 = 0x2ee1000a, which matches
   // its entry.
   put( Svc.rcID(0x2ee10004),new String[] { "Program Function 1","PF1","pf1","FKEY.png" } );
   put( Svc.rcID(0x2ee10005),new String[] { "Program Function 2","PF2","pf2","FKEY.png" } );
   put( Svc.rcID(0x2ee10006),new String[] { "Program Function 3","PF3","pf3","FKEY.png" } );
   put( Svc.rcID(0x2ee10007),new String[] { "Program Function 4","PF4","pf4","FKEY.png" } );
   put( Svc.rcID(0x2ee10008),new String[] { "Program Function 5","PF5","pf5","FKEY.png" } );
   put( Svc.rcID(0x2ee10009),new String[] { "Program Function 6","PF6","pf6","FKEY.png" } );
   put( Svc.rcID(0x2ee1000a),new String[] { "Program Function 7","PF7","pf7","FKEY.png" } );
   put( Svc.rcID(0x2ee1000b),new String[] { "Program Function 8","PF8","pf8","FKEY.png" } );
   put( Svc.rcID(0x2ee1000c),new String[] { "Program Function 9","PF9","pf9","FKEY.png" } );
   put( Svc.rcID(0x2ee1000d),new String[] { "Program Function 10","PF10","pf10","FKEY.png" } );
   put( Svc.rcID(0x2ee1000e),new String[] { "Program Function 11","PF11","pf11","FKEY.png" } );
   put( Svc.rcID(0x2ee1000f),new String[] { "Program Function 12","PF12","pf12","FKEY.png" } );
   // From PF13 on, the upper half changes. Adding one to PF12's 0x2ee1000f gives 0x2ee10010, but
   // PF13 is 0x2ce10010: the low half goes on counting while the upper half differs.
   put( Svc.rcID(0x2ce10010),new String[] { "Program Function 13","PF13","pf13","FKEY.png" } );
   put( Svc.rcID(0x2ce10011),new String[] { "Program Function 14","PF14","pf14","FKEY.png" } );
   put( Svc.rcID(0x2ce10012),new String[] { "Program Function 15","PF15","pf15","FKEY.png" } );
   put( Svc.rcID(0x2ce10013),new String[] { "Program Function 16","PF16","pf16","FKEY.png" } );
   put( Svc.rcID(0x2ce10014),new String[] { "Program Function 17","PF17","pf17","FKEY.png" } );
   put( Svc.rcID(0x2ce10015),new String[] { "Program Function 18","PF18","pf18","FKEY.png" } );
   put( Svc.rcID(0x2ce10016),new String[] { "Program Function 19","PF19","pf19","FKEY.png" } );
   put( Svc.rcID(0x2ce10017),new String[] { "Program Function 20","PF20","pf20","FKEY.png" } );
   // PF21 and PF22 switch to 0x2c61 and PF23 and PF24 to 0x2861, still with the low halves 0x18 to
   // 0x1b in order. In this run no PF id can be computed from PF1's prefix.
   put( Svc.rcID(0x2c610018),new String[] { "Program Function 21","PF21","pf21","FKEY.png" } );
   put( Svc.rcID(0x2c610019),new String[] { "Program Function 22","PF22","pf22","FKEY.png" } );
   put( Svc.rcID(0x2861001a),new String[] { "Program Function 23","PF23","pf23","FKEY.png" } );
   put( Svc.rcID(0x2861001b),new String[] { "Program Function 24","PF24","pf24","FKEY.png" } );
   // Graf Inb takes low half 0x1e, and no entry here uses 0x1c or 0x1d under these prefixes. Its
   // keyword keeps capital letters and a space, the same text as the long name, unlike most
   // keywords here, which are lower case.
   put( Svc.rcID(0x2021001e),new String[] { "Graf Inb","Graf Inb","Graf Inb","FKEY.png" } );
   // Host Print names PRINT.png, the same icon file as the own Print action further down, instead
   // of the FKEY.png used by most host keys. Only the file name is stored; nothing here loads or
   // checks the image.
   put( Svc.rcID(0x2461001f),new String[] { "Host Print","Host Print","hostprint","PRINT.png" } );
   // Forward Edge and Record Backspace share 0x2041, while Roll Down and Roll Up between them use
   // 0x2641 and 0x2e41. The low halves 0x20 to 0x24 count straight through all four prefixes.
   put( Svc.rcID(0x20410020),new String[] { "Forward Edge","FwdEdge","forward-edge","FKEY.png" } );
   put( Svc.rcID(0x26410021),new String[] { "Roll Down","RollDown","roll down","FKEY.png" } );
   put( Svc.rcID(0x2e410022),new String[] { "Roll Up","RollUp","roll up","FKEY.png" } );
   put( Svc.rcID(0x20410023),new String[] { "Record Backspace","RecBackSp","recordbackspace","FKEY.png" } );
   put( Svc.rcID(0x20410024),new String[] { "SLP","SLP","slp","FKEY.png" } );
   // Cursor Select (0x28610025) and Clear Screen (0x22610026) keep the count at 0x25 and 0x26 but
   // each has a different upper half from its neighbours.
   put( Svc.rcID(0x28610025),new String[] { "Cursor Select","CrSel","cursor select","FKEY.png" } );
   put( Svc.rcID(0x22610026),new String[] { "Clear Screen","Clear","clear","FKEY.png" } );
   // Enter (0x2ee10027) has the same low half as Delete Character (0x2ee00027), and the two differ
   // in one hex digit of the upper half. A constant copied between them must be checked digit by
   // digit.
   put( Svc.rcID(0x2ee10027),new String[] { "Enter","Enter","enter","FKEY.png" } );
   // The two express logon keywords contain an inner space ("exp uid", "exp pw"), and the ids end
   // this run at low halves 0x28 and 0x29 under 0x2021.
   put( Svc.rcID(0x20210028),new String[] { "Express Logon User ID","ExpUid","exp uid","FKEY.png" } );
   put( Svc.rcID(0x20210029),new String[] { "Express Logon Password","ExpPw","exp pw","FKEY.png" } );
   // A new run for text-editing keys begins here: low halves 1 to 0x19, mostly under 0x2040. Begin
   // Of Line and Page Up/Page Down break the prefix but keep the count.
   put( Svc.rcID(0x20400001),new String[] { "Begin Bold","Bold","begin bold","FKEY.png" } );
   put( Svc.rcID(0x20400002),new String[] { "Begin Underscore","UndLn","begin underscore","FKEY.png" } );
   put( Svc.rcID(0x20400003),new String[] { "End Bold/Underscore","EndB/U","end bold/und","FKEY.png" } );
   put( Svc.rcID(0x20400004),new String[] { "Center Text","Center","center text","FKEY.png" } );
   // Begin Of Line is 0x28400005, not 0x20400005. Its low half still follows Center Text's 4, so
   // the run's count is unbroken.
   put( Svc.rcID(0x28400005),new String[] { "Begin Of Line","BegLin","begin of line","FKEY.png" } );
   put( Svc.rcID(0x20400006),new String[] { "End Of Line","EndLin","end of line","FKEY.png" } );
   put( Svc.rcID(0x20400007),new String[] { "Half Index Down","HalfDn","half index down","FKEY.png" } );
   put( Svc.rcID(0x20400008),new String[] { "Half Index Up","HalfUp","half index up","FKEY.png" } );
   put( Svc.rcID(0x20400009),new String[] { "Carrier Return","CrRtn","carrier return","FKEY.png" } );
   put( Svc.rcID(0x2040000a),new String[] { "Insert Symbol","Symbol","insert symbol","FKEY.png" } );
   put( Svc.rcID(0x2040000b),new String[] { "Req'd Backspace","RBckSp","required backspace","FKEY.png" } );
   put( Svc.rcID(0x2040000c),new String[] { "Req'd Space","RqdSpc","required space","FKEY.png" } );
   put( Svc.rcID(0x2040000d),new String[] { "Req'd Tab","RqdTab","required tab","FKEY.png" } );
   // Page Up and Page Down use prefix 0x22c0 with low halves 0x0e and 0x0f. They sit between Req'd
   // Tab (0x2040000d) and Field Exit (0x20400010) in the 0x2040 count.
   put( Svc.rcID(0x22c0000e),new String[] { "Page Up","PageUp","page up","FKEY.png" } );
   put( Svc.rcID(0x22c0000f),new String[] { "Page Down","PageDown","page down","FKEY.png" } );
   put( Svc.rcID(0x20400010),new String[] { "Field Exit","FldExit","fieldexit","FKEY.png" } );
   // The keyword here ends in the sign character itself ("field-"), while the short name spells it
   // out as FldMinus. Field+ below follows the same pattern with "field+" and FldPlus.
   put( Svc.rcID(0x20400011),new String[] { "Field-","FldMinus","field-","FKEY.png" } );
   put( Svc.rcID(0x20400012),new String[] { "Stop Code","StpCde","stop code","FKEY.png" } );
   put( Svc.rcID(0x20400013),new String[] { "Top Of Page","TopPag","top of page","FKEY.png" } );
   put( Svc.rcID(0x20400014),new String[] { "Word Underscore","WrdUnd","word underscore","FKEY.png" } );
   put( Svc.rcID(0x20400015),new String[] { "Field+","FldPlus","field+","FKEY.png" } );
   put( Svc.rcID(0x20400016),new String[] { "Next Stop Code","NxtStp","next stop code","FKEY.png" } );
   put( Svc.rcID(0x20400017),new String[] { "Bottom Of Page","BotPag","bottom of page","FKEY.png" } );
   put( Svc.rcID(0x20400018),new String[] { "End Of Page","PgEnd","end of page","FKEY.png" } );
   // Next Column ends this run at 0x20400019. The cursor run that follows starts at low half 0x1c,
   // and no entry here uses 0x1a or 0x1b with the 0x2040 or 0x2ee0 prefixes.
   put( Svc.rcID(0x20400019),new String[] { "Next Column","NxtCol","next column","FKEY.png" } );

   // Backspace, Back Tab and Backtab Word use low halves 0x1c to 0x1e under three different
   // prefixes (0x2ee0, 0x2e60, 0x2060). Their short names and keywords are not built from the long
   // names in any single fixed way.
   put( Svc.rcID(0x2ee0001c),new String[] { "Backspace","BackSp","backspace","FKEY.png" } );
   put( Svc.rcID(0x2e60001d),new String[] { "Back Tab","BackTab","backtab","FKEY.png" } );
   put( Svc.rcID(0x2060001e),new String[] { "Backtab Word","BackWd","backtab word","FKEY.png" } );
   // Cursor Up comes first in the listing, but its id 0x2ee00022 is the highest of the four plain
   // cursor keys: Down is 0x1f, Right 0x20, Left 0x21. The position of a put line plays no part in
   // choosing the id.
   put( Svc.rcID(0x2ee00022),new String[] { "Cursor Up","Up","up","FKEY.png" } );
   put( Svc.rcID(0x2ee0001f),new String[] { "Cursor Down","Down","down","FKEY.png" } );
   put( Svc.rcID(0x2ee00020),new String[] { "Cursor Right","Right","right","FKEY.png" } );
   put( Svc.rcID(0x2ee00021),new String[] { "Cursor Left","Left","left","FKEY.png" } );
   // The fast cursor keys are listed and numbered Down, Left, Right, Up (0x23 to 0x26). This order
   // differs from the plain cursor keys just above, so the two groups cannot be matched by offset.
   put( Svc.rcID(0x20e00023),new String[] { "Fast Cursor Down","FstDown","fast down","FKEY.png" } );
   put( Svc.rcID(0x20e00024),new String[] { "Fast Cursor Left","FstLeft","fast left","FKEY.png" } );
   put( Svc.rcID(0x20e00025),new String[] { "Fast Cursor Right","FstRight","fast right","FKEY.png" } );
   put( Svc.rcID(0x20e00026),new String[] { "Fast Cursor Up","FstUp","fast up","FKEY.png" } );
   // After Delete Word's 0x28, low half 0x29 has no entry here before Dup Field's 0x2a. A keyword
   // lookup would see "delete char" and "delete word" as two different strings even though both
   // begin "delete".
   put( Svc.rcID(0x2ee00027),new String[] { "Delete Character","Delete","delete char","FKEY.png" } );
   put( Svc.rcID(0x24600028),new String[] { "Delete Word","DelWd","delete word","FKEY.png" } );
   put( Svc.rcID(0x2060002a),new String[] { "Dup Field","Dup","dup","FKEY.png" } );
   put( Svc.rcID(0x2860002b),new String[] { "End Field","EndFld","end field","FKEY.png" } );
   put( Svc.rcID(0x2860002c),new String[] { "Erase EOF","ErEOF","erase eof","FKEY.png" } );
   // Erase Field Key uses 0x2820 while its neighbours Erase EOF, Erase Input and Field Mark use
   // 0x2860. A prefix cannot be copied blindly from the next line.
   put( Svc.rcID(0x2820002d),new String[] { "Erase Field Key","ErFld","erase field","FKEY.png" } );
   put( Svc.rcID(0x2860002e),new String[] { "Erase Input","ErInp","erase input","FKEY.png" } );
   put( Svc.rcID(0x2860002f),new String[] { "Field Mark","FldMk","field mark","FKEY.png" } );
   put( Svc.rcID(0x2ee00030),new String[] { "Home","Home","home","FKEY.png" } );
   // After Newline at 0x31, the next entry is Tab Field at 0x33, so 0x32 has no entry here. After
   // Tab Word at 0x34, the next id is Graphic Cursor at 0x3c.
   put( Svc.rcID(0x20600031),new String[] { "Newline","NewLine","newline","FKEY.png" } );
   put( Svc.rcID(0x2ee00033),new String[] { "Tab Field","Tab","tab field","FKEY.png" } );
   put( Svc.rcID(0x20600034),new String[] { "Tab Word","FwdWd","tab word","FKEY.png" } );
   // Graphic Cursor's keyword "+cr" is not derived from its long or short name, unlike most
   // neighbours. Its id sits under 0x2020, alone in this run.
   put( Svc.rcID(0x2020003c),new String[] { "Graphic Cursor","GrpCur","+cr","FKEY.png" } );
   // Keypad 0 to 9 are 0x2880003e + n. For example Keypad 7 = 0x2880003e + 7 = 0x28800045, which
   // matches its entry.
   put( Svc.rcID(0x2880003e),new String[] { "Keypad 0","KP-0","keypad-0","FKEY.png" } );
   put( Svc.rcID(0x2880003f),new String[] { "Keypad 1","KP-1","keypad-1","FKEY.png" } );
   put( Svc.rcID(0x28800040),new String[] { "Keypad 2","KP-2","keypad-2","FKEY.png" } );
   put( Svc.rcID(0x28800041),new String[] { "Keypad 3","KP-3","keypad-3","FKEY.png" } );
   put( Svc.rcID(0x28800042),new String[] { "Keypad 4","KP-4","keypad-4","FKEY.png" } );
   put( Svc.rcID(0x28800043),new String[] { "Keypad 5","KP-5","keypad-5","FKEY.png" } );
   put( Svc.rcID(0x28800044),new String[] { "Keypad 6","KP-6","keypad-6","FKEY.png" } );
   put( Svc.rcID(0x28800045),new String[] { "Keypad 7","KP-7","keypad-7","FKEY.png" } );
   put( Svc.rcID(0x28800046),new String[] { "Keypad 8","KP-8","keypad-8","FKEY.png" } );
   put( Svc.rcID(0x28800047),new String[] { "Keypad 9","KP-9","keypad-9","FKEY.png" } );
   // Comma, Minus, Point and Enter continue at 0x48 to 0x4b under the same prefix. Their long
   // names begin with lower-case "keypad", unlike Keypad 0 to 9.
   put( Svc.rcID(0x28800048),new String[] { "keypad Comma","KP-Comma","keypad-comma","FKEY.png" } );
   put( Svc.rcID(0x28800049),new String[] { "keypad Minus","KP-Minus","keypad-minus","FKEY.png" } );
   put( Svc.rcID(0x2880004a),new String[] { "keypad Point","KP-Point","keypad-point","FKEY.png" } );
   put( Svc.rcID(0x2880004b),new String[] { "keypad .Enter","KP-Enter","keypad-enter","FKEY.png" } );
   // Find through Next Screen keep the low count from 0x4c to 0x51 under 0x2080. The exception is
   // Insert Toggle at 0x2ee0004d, which takes a different prefix.
   put( Svc.rcID(0x2080004c),new String[] { "Find","Find","find","FKEY.png" } );
   put( Svc.rcID(0x2ee0004d),new String[] { "Insert Toggle","Insert","insert","FKEY.png" } );
   put( Svc.rcID(0x2080004e),new String[] { "Remove","Remove","remove","FKEY.png" } );
   put( Svc.rcID(0x2080004f),new String[] { "Select","Select","select","FKEY.png" } );
   put( Svc.rcID(0x20800050),new String[] { "Previous Screen","Prev-Scr","prev-scr","FKEY.png" } );
   put( Svc.rcID(0x20800051),new String[] { "Next Screen","Next-Scr","next-scr","FKEY.png" } );

   // The control-character run starts at 0x20800052 and mostly steps by one per entry. For
   // example, Bell is the eighth entry, so 0x52 + 7 = 0x59. Id 0x2080005a has no entry, so
   // Character Tabulation, the ninth, is 0x5b rather than 0x5a.
   put( Svc.rcID(0x20800052),new String[] { "NULL","NUL","nul","FKEY.png" } );
   put( Svc.rcID(0x20800053),new String[] { "Start Of Heading","SOH","soh","FKEY.png" } );
   put( Svc.rcID(0x20800054),new String[] { "Start Of Text","STX","stx","FKEY.png" } );
   put( Svc.rcID(0x20800055),new String[] { "End Of Text","ETX","etx","FKEY.png" } );
   put( Svc.rcID(0x20800056),new String[] { "End Of Transmission","EOT","eot","FKEY.png" } );
   put( Svc.rcID(0x20800057),new String[] { "Enquiry","ENQ","enq","FKEY.png" } );
   put( Svc.rcID(0x20800058),new String[] { "Acknowledge","ACK","ack","FKEY.png" } );
   put( Svc.rcID(0x20800059),new String[] { "Bell","BEL","bel","FKEY.png" } );
   // From this entry on, each id is one more than NUL's id plus its position in the listing,
   // because of the gap at 0x5a before it.
   put( Svc.rcID(0x2080005b),new String[] { "Character Tabulation","HT","ht","FKEY.png" } );
   put( Svc.rcID(0x2080005c),new String[] { "Line Feed","LF","lf","FKEY.png" } );
   put( Svc.rcID(0x2080005d),new String[] { "Line Tabulation","VT","vt","FKEY.png" } );
   put( Svc.rcID(0x2080005e),new String[] { "Form Feed","FF","ff","FKEY.png" } );
   put( Svc.rcID(0x2080005f),new String[] { "Carriage Return","CR","cr","FKEY.png" } );
   put( Svc.rcID(0x20800060),new String[] { "Shift Out","SO","so","FKEY.png" } );
   put( Svc.rcID(0x20800061),new String[] { "Shift In","SI","si","FKEY.png" } );
   put( Svc.rcID(0x20800062),new String[] { "Data Link Escape","DLE","dle","FKEY.png" } );
   put( Svc.rcID(0x20800063),new String[] { "Device Control One","DC1","dc1","FKEY.png" } );
   put( Svc.rcID(0x20800064),new String[] { "Device Control Two","DC2","dc2","FKEY.png" } );
   put( Svc.rcID(0x20800065),new String[] { "Device Control Three","DC3","dc3","FKEY.png" } );
   put( Svc.rcID(0x20800066),new String[] { "Device Control Four","DC4","dc4","FKEY.png" } );
   put( Svc.rcID(0x20800067),new String[] { "Negative Acknowledge","NAK","nak","FKEY.png" } );
   put( Svc.rcID(0x20800068),new String[] { "Synchronous Idle","SYN","syn","FKEY.png" } );
   put( Svc.rcID(0x20800069),new String[] { "End Of Transmission Block","ETB","etb","FKEY.png" } );
   put( Svc.rcID(0x2080006a),new String[] { "Cancel","CAN","can","FKEY.png" } );
   // End Of Medium uses 0x2880006b and Escape 0x2c80006d, so not every id in this run has the
   // 0x2080 prefix.
   put( Svc.rcID(0x2880006b),new String[] { "End Of Medium","EM","em","FKEY.png" } );
   put( Svc.rcID(0x2080006c),new String[] { "Substitute","SUB","sub","FKEY.png" } );
   put( Svc.rcID(0x2c80006d),new String[] { "Escape","ESC","esc","FKEY.png" } );
   put( Svc.rcID(0x2080006e),new String[] { "File Separator","FS","fs","FKEY.png" } );
   put( Svc.rcID(0x2080006f),new String[] { "Group Separator","GS","gs","FKEY.png" } );
   put( Svc.rcID(0x20800070),new String[] { "Record Separator","RS","rs","FKEY.png" } );
   put( Svc.rcID(0x20800071),new String[] { "Unit Separator","US","us","FKEY.png" } );
   // The long name "Delete" here equals the short name of Delete Character further up. Display
   // text alone therefore does not identify an entry; the id does.
   put( Svc.rcID(0x28800072),new String[] { "Delete","DEL","del","FKEY.png" } );

   // Display Text Codes takes low half 0 under 0x2040, one below Begin Bold's 0x20400001. It sits
   // here rather than in that run.
   put( Svc.rcID(0x20400000),new String[] { "Display Text Codes","TxtCde","display text code","FKEY.png" } );
   // The keyword "apl toggle" shares the "apl " start with every APL character keyword below. Only
   // the text after the space sets this one apart.
   put( Svc.rcID(0x20200001),new String[] { "APL","APL","apl toggle","FKEY.png" } );
   // Rule is 0x20e30003, and the next id under this prefix is Set Cursor's 0x20e30010. Low halves
   // 4 to 0x0f have no entry under 0x20e3 here.
   put( Svc.rcID(0x20e30003),new String[] { "Rule","Rule","rule","FKEY.png" } );

   put( Svc.rcID(0x20e30010),new String[] { "Set Cursor","Set","set cursor","FKEY.png" } );
   put( Svc.rcID(0x20e30011),new String[] { "Popup Menu","Popup","popup","FKEY.png" } );
   put( Svc.rcID(0x20e30012),new String[] { "No Action","No Action","noaction","FKEY.png" } );
   // The keyword "connect" here is also the keyword of the own Connect action further down, so
   // keywords in this table are not all distinct. The entry whose long name is just Connect uses
   // "conn" instead.
   put( Svc.rcID(0x20e30013),new String[] { "Disconnect/Connect","Disconnect/Connect","connect","FKEY.png" } );
   put( Svc.rcID(0x20e30014),new String[] { "Disconnect","Disconnect","disconnect","FKEY.png" } );
   put( Svc.rcID(0x20e30015),new String[] { "Connect","Connect","conn","FKEY.png" } );

   // The four Mark and four Move Mark entries share prefix 0x28e3, with low halves 0x16 to 0x1d.
   // Mark Word at the end of this block also uses 0x28e3, while the Jump and Caps Lock entries
   // between them use 0x20e3.
   put( Svc.rcID(0x28e30016),new String[] { "Mark Down","MkDown","mark down","FKEY.png" } );
   put( Svc.rcID(0x28e30017),new String[] { "Mark Left","MkLeft","mark left","FKEY.png" } );
   put( Svc.rcID(0x28e30018),new String[] { "Mark Right","MkRight","mark right","FKEY.png" } );
   put( Svc.rcID(0x28e30019),new String[] { "Mark Up","MkUp","mark up","FKEY.png" } );
   put( Svc.rcID(0x28e3001a),new String[] { "Move Mark Down","MvDown","move down","FKEY.png" } );
   put( Svc.rcID(0x28e3001b),new String[] { "Move Mark Left","MvLeft","move left","FKEY.png" } );
   put( Svc.rcID(0x28e3001c),new String[] { "Move Mark Right","MvRight","move right","FKEY.png" } );
   put( Svc.rcID(0x28e3001d),new String[] { "Move Mark Up","MvUp","move up","FKEY.png" } );
   // Jump Session A to H are 0x20e3001e + k, where A is k = 0. For example, Jump E (k = 4) is 0x1e
   // + 4 = 0x22, giving 0x20e30022. Jump Next follows at 0x26.
   put( Svc.rcID(0x20e3001e),new String[] { "Jump Session A","Jump A","jump a","FKEY.png" } );
   put( Svc.rcID(0x20e3001f),new String[] { "Jump Session B","Jump B","jump b","FKEY.png" } );
   put( Svc.rcID(0x20e30020),new String[] { "Jump Session C","Jump C","jump c","FKEY.png" } );
   put( Svc.rcID(0x20e30021),new String[] { "Jump Session D","Jump D","jump d","FKEY.png" } );
   put( Svc.rcID(0x20e30022),new String[] { "Jump Session E","Jump E","jump e","FKEY.png" } );
   put( Svc.rcID(0x20e30023),new String[] { "Jump Session F","Jump F","jump f","FKEY.png" } );
   put( Svc.rcID(0x20e30024),new String[] { "Jump Session G","Jump G","jump g","FKEY.png" } );
   put( Svc.rcID(0x20e30025),new String[] { "Jump Session H","Jump H","jump h","FKEY.png" } );
   put( Svc.rcID(0x20e30026),new String[] { "Jump Next","Jump","jump","FKEY.png" } );
   put( Svc.rcID(0x20e30027),new String[] { "Caps Lock","CapsLock","caps lock","FKEY.png" } );
   put( Svc.rcID(0x28e30028),new String[] { "Mark Word","MkWord","mark word","FKEY.png" } );


   // For the letter entries, the long name and short name are the bare letter, so only the keyword
   // ("apl a") and the id set them apart from plain text. The ids run 0x41 to 0x49 for a to i.
   put( Svc.rcID(0x20240041),new String[] { "a","a","apl a","FKEY.png" } );
   put( Svc.rcID(0x20240042),new String[] { "b","b","apl b","FKEY.png" } );
   put( Svc.rcID(0x20240043),new String[] { "c","c","apl c","FKEY.png" } );
   put( Svc.rcID(0x20240044),new String[] { "d","d","apl d","FKEY.png" } );
   put( Svc.rcID(0x20240045),new String[] { "e","e","apl e","FKEY.png" } );
   put( Svc.rcID(0x20240046),new String[] { "f","f","apl f","FKEY.png" } );
   put( Svc.rcID(0x20240047),new String[] { "g","g","apl g","FKEY.png" } );
   put( Svc.rcID(0x20240048),new String[] { "h","h","apl h","FKEY.png" } );
   put( Svc.rcID(0x20240049),new String[] { "i","i","apl i","FKEY.png" } );
   // The letter ids jump here: j would be 0x41 + 9 = 0x4a by offset from a, but it is 0x20240051.
   // j to r use 0x51 to 0x59.
   put( Svc.rcID(0x20240051),new String[] { "j","j","apl j","FKEY.png" } );
   put( Svc.rcID(0x20240052),new String[] { "k","k","apl k","FKEY.png" } );
   put( Svc.rcID(0x20240053),new String[] { "l","l","apl l","FKEY.png" } );
   put( Svc.rcID(0x20240054),new String[] { "m","m","apl m","FKEY.png" } );
   put( Svc.rcID(0x20240055),new String[] { "n","n","apl n","FKEY.png" } );
   put( Svc.rcID(0x20240056),new String[] { "o","o","apl o","FKEY.png" } );
   put( Svc.rcID(0x20240057),new String[] { "p","p","apl p","FKEY.png" } );
   put( Svc.rcID(0x20240058),new String[] { "q","q","apl q","FKEY.png" } );
   put( Svc.rcID(0x20240059),new String[] { "r","r","apl r","FKEY.png" } );
   // A second jump follows: s is 0x20240062, not 0x5a. s to z then run 0x62 to 0x69, so no single
   // offset from a gives every letter's id.
   put( Svc.rcID(0x20240062),new String[] { "s","s","apl s","FKEY.png" } );
   put( Svc.rcID(0x20240063),new String[] { "t","t","apl t","FKEY.png" } );
   put( Svc.rcID(0x20240064),new String[] { "u","u","apl u","FKEY.png" } );
   put( Svc.rcID(0x20240065),new String[] { "v","v","apl v","FKEY.png" } );
   put( Svc.rcID(0x20240066),new String[] { "w","w","apl w","FKEY.png" } );
   put( Svc.rcID(0x20240067),new String[] { "x","x","apl x","FKEY.png" } );
   put( Svc.rcID(0x20240068),new String[] { "y","y","apl y","FKEY.png" } );
   put( Svc.rcID(0x20240069),new String[] { "z","z","apl z","FKEY.png" } );

   // These symbol entries use 0x20240020 to 0x20240030, lower than the letters, yet they are
   // listed after them. All their keywords start with "apl ".
   put( Svc.rcID(0x20240020),new String[] { "Top Left b2","TpLeftb2","apl top left b2","FKEY.png" } );
   put( Svc.rcID(0x20240021),new String[] { "Bottom Left b","BtLeftb","apl bot left b","FKEY.png" } );
   put( Svc.rcID(0x20240022),new String[] { "Top tab","TpTab","apl top tb","FKEY.png" } );
   put( Svc.rcID(0x20240023),new String[] { "Bottom tab","BotTab","apl bot tb","FKEY.png" } );
   put( Svc.rcID(0x20240024),new String[] { "Left tab","LtTab","apl left tb","FKEY.png" } );
   put( Svc.rcID(0x20240025),new String[] { "Middle tab","MidTab","apl middle tb","FKEY.png" } );
   put( Svc.rcID(0x20240026),new String[] { "Underscore","UnderScore","apl underscore","FKEY.png" } );
   put( Svc.rcID(0x20240027),new String[] { "Middlescore","MidScore","apl midscore","FKEY.png" } );
   put( Svc.rcID(0x20240028),new String[] { "Cornet cut","CrnCut","apl bl corner cut","FKEY.png" } );
   put( Svc.rcID(0x20240029),new String[] { "Top right b","TpRtB","apl top right b","FKEY.png" } );
   put( Svc.rcID(0x2024002a),new String[] { "Bottom right b","BtRtB","apl bot right b","FKEY.png" } );
   put( Svc.rcID(0x2024002b),new String[] { "Right tab","RtTab","apl right tb","FKEY.png" } );
   put( Svc.rcID(0x2024002c),new String[] { "Side b","SideB","apl side b","FKEY.png" } );
   put( Svc.rcID(0x2024002d),new String[] { "Tina box","TinaBox","apl tina box","FKEY.png" } );
   put( Svc.rcID(0x2024002e),new String[] { "Vina box","VinaBox","apl vina box","FKEY.png" } );
   put( Svc.rcID(0x2024002f),new String[] { "Full box","FullBox","apl full box","FKEY.png" } );
   put( Svc.rcID(0x20240030),new String[] { "Top left box","TpLtBox","apl top left b","FKEY.png" } );
   // Ring through Pow inverse take 0x70 to 0x78 under 0x2024. After the last box entry at 0x30,
   // low halves up to 0x40 have no entry here.
   put( Svc.rcID(0x20240070),new String[] { "Ring","Ring","apl ring","FKEY.png" } );
   put( Svc.rcID(0x20240071),new String[] { "Pow","Pow","apl pow","FKEY.png" } );
   put( Svc.rcID(0x20240072),new String[] { "Dieresis","Dieresis","apl dieresis","FKEY.png" } );
   put( Svc.rcID(0x20240073),new String[] { "Ring in box","RingInBox","apl ring in box","FKEY.png" } );
   put( Svc.rcID(0x20240074),new String[] { "i under","IUnder","apl i under","FKEY.png" } );
   put( Svc.rcID(0x20240075),new String[] { "e under","EUnder","apl e under","FKEY.png" } );
   put( Svc.rcID(0x20240076),new String[] { "t left s","TLtS","apl t left s","FKEY.png" } );
   put( Svc.rcID(0x20240077),new String[] { "t right s","TRtS","apl t right s","FKEY.png" } );
   put( Svc.rcID(0x20240078),new String[] { "Pow inverse","PowInv","apl pow inv","FKEY.png" } );
   // This run counts 0x80 to 0x85, then jumps to 0x8a for Arrow up. Similar jumps come later at
   // 0x96 to 0x99 and 0xa5 to 0xa9, so the ids in these gaps have no entry in this table.
   put( Svc.rcID(0x20240080),new String[] { "Tilda","Tilda","apl tilda","FKEY.png" } );
   put( Svc.rcID(0x20240081),new String[] { "Double bar","DblBar","apl double bar","FKEY.png" } );
   put( Svc.rcID(0x20240082),new String[] { "Double underscore","DblUnderscore","apl double score","FKEY.png" } );
   put( Svc.rcID(0x20240083),new String[] { "Bar 0","Bar0","apl bar0","FKEY.png" } );
   put( Svc.rcID(0x20240084),new String[] { "Bar 1","Bar1","apl bar1","FKEY.png" } );
   put( Svc.rcID(0x20240085),new String[] { "Bar 2","Bar2","apl bar2","FKEY.png" } );
   put( Svc.rcID(0x2024008a),new String[] { "Arrow up","ArrowUp","apl arrow up","FKEY.png" } );
   put( Svc.rcID(0x2024008b),new String[] { "Arrow down","ArrowDn","apl arrow down","FKEY.png" } );
   put( Svc.rcID(0x2024008c),new String[] { "Small equal","SmallEq","apl small equal","FKEY.png" } );
   put( Svc.rcID(0x2024008d),new String[] { "Bar over","BarOver","apl bar over","FKEY.png" } );
   put( Svc.rcID(0x2024008e),new String[] { "Bar under","BarUnder","apl bar under","FKEY.png" } );
   put( Svc.rcID(0x2024008f),new String[] { "Arrow right","ArrowRt","apl arrpw right","FKEY.png" } );
   put( Svc.rcID(0x20240090),new String[] { "Box","Box","apl box","FKEY.png" } );
   put( Svc.rcID(0x20240091),new String[] { "Bar bold","BarBld","apl bar bold","FKEY.png" } );
   put( Svc.rcID(0x20240092),new String[] { "Bar 3","Bar3","apl bar3","FKEY.png" } );
   put( Svc.rcID(0x20240093),new String[] { "Upper block","UppBlk","apl upper block","FKEY.png" } );
   put( Svc.rcID(0x20240094),new String[] { "Down block","DwnBlk","apl down block","FKEY.png" } );
   put( Svc.rcID(0x20240095),new String[] { "Block","Block","apl block","FKEY.png" } );
   put( Svc.rcID(0x2024009a),new String[] { "Superset","Superset","apl superset","FKEY.png" } );
   put( Svc.rcID(0x2024009b),new String[] { "Subset","Subset","apl subset","FKEY.png" } );
   put( Svc.rcID(0x2024009c),new String[] { "Cursor big","CursorBig","apl cursor big","FKEY.png" } );
   put( Svc.rcID(0x2024009d),new String[] { "Ring big","RingBig","apl ring big","FKEY.png" } );
   put( Svc.rcID(0x2024009e),new String[] { "Plus or minus","PlusMinus","apl plus or minus","FKEY.png" } );
   put( Svc.rcID(0x2024009f),new String[] { "Arrow left","ArrowLt","apl arrow left","FKEY.png" } );
   put( Svc.rcID(0x202400a0),new String[] { "Overscore","OvrScr","apl overscore","FKEY.png" } );
   put( Svc.rcID(0x202400a1),new String[] { "High ring","HgRing","apl high ring","FKEY.png" } );
   put( Svc.rcID(0x202400a2),new String[] { "Minus","Minus","apl minus","FKEY.png" } );
   put( Svc.rcID(0x202400a3),new String[] { "Filled ring","FilledRing","apl filled ring","FKEY.png" } );
   put( Svc.rcID(0x202400a4),new String[] { "n Small","nSml","apl n small","FKEY.png" } );
   put( Svc.rcID(0x202400aa),new String[] { "Intersect","Intersect","apl intersect","FKEY.png" } );
   put( Svc.rcID(0x202400ab),new String[] { "Union","Union","apl union","FKEY.png" } );
   put( Svc.rcID(0x202400ac),new String[] { "tbots","tbots","apl tbots","FKEY.png" } );
   put( Svc.rcID(0x202400ad),new String[] { "Square open","SqrOpen","apl square open","FKEY.png" } );
   put( Svc.rcID(0x202400ae),new String[] { "Greater or equal","GrtOrEql","apl greater equal","FKEY.png" } );
   put( Svc.rcID(0x202400af),new String[] { "Ring 2","Ring2","apl ring2","FKEY.png" } );
   put( Svc.rcID(0x202400b0),new String[] { "Alpha","Alpha","apl alpha","FKEY.png" } );
   put( Svc.rcID(0x202400b1),new String[] { "Epsilon","Epsilon","apl epsilon","FKEY.png" } );
   put( Svc.rcID(0x202400b2),new String[] { "Iota","Iota","apl iota","FKEY.png" } );
   put( Svc.rcID(0x202400b3),new String[] { "Rho","Rho","apl rho","FKEY.png" } );
   put( Svc.rcID(0x202400b4),new String[] { "Upsilon","Upsilon","apl upsilon","FKEY.png" } );
   // Multiply at 0xb6 follows Upsilon at 0xb4, leaving 0xb5 without an entry. Divide at 0xb8
   // follows Backslash at 0xb7, and 0xb9 is skipped before Triangle up.
   put( Svc.rcID(0x202400b6),new String[] { "Multiply","Mult","apl multiply","FKEY.png" } );
   put( Svc.rcID(0x202400b7),new String[] { "Backslash","Backslash","apl backslash","FKEY.png" } );
   put( Svc.rcID(0x202400b8),new String[] { "Divide","Divide","apl divide","FKEY.png" } );
   put( Svc.rcID(0x202400ba),new String[] { "Triangle up","TrianUp","apl triangle up","FKEY.png" } );
   put( Svc.rcID(0x202400bb),new String[] { "Triangle down","TrianDn","apl triangle down","FKEY.png" } );
   // The short name "Bold" is also the short name of Begin Bold; the keywords differ ("apl bold"
   // against "begin bold").
   put( Svc.rcID(0x202400bc),new String[] { "Bold","Bold","apl bold","FKEY.png" } );
   put( Svc.rcID(0x202400bd),new String[] { "Square close","SqClose","apl square close","FKEY.png" } );
   put( Svc.rcID(0x202400be),new String[] { "Not equal","NEqual","apl not equal","FKEY.png" } );
   put( Svc.rcID(0x202400bf),new String[] { "Bar 4","Bar4","apl bar4","FKEY.png" } );
   put( Svc.rcID(0x202400c0),new String[] { "Curly open","CurlyOpen","apl curly open","FKEY.png" } );
   put( Svc.rcID(0x202400c1),new String[] { "Super open","SuperOpen","apl super open","FKEY.png" } );
   put( Svc.rcID(0x202400c2),new String[] { "Super plus","SuperPlus","apl super plus","FKEY.png" } );
   put( Svc.rcID(0x202400c3),new String[] { "Block 2","Blk2","apl block2","FKEY.png" } );
   put( Svc.rcID(0x202400c4),new String[] { "Bottom left","BtmLeft","apl bottom left","FKEY.png" } );
   put( Svc.rcID(0x202400c5),new String[] { "Top left","TopLeft","apl top left","FKEY.png" } );
   put( Svc.rcID(0x202400c6),new String[] { "Left t","Leftt","apl left t","FKEY.png" } );
   put( Svc.rcID(0x202400c7),new String[] { "Bottom t","Btmt","apl bottom t","FKEY.png" } );
   put( Svc.rcID(0x202400c8),new String[] { "Section","Section","apl section","FKEY.png" } );
   put( Svc.rcID(0x202400ca),new String[] { "Approx up","ApproxUp","apl approx up","FKEY.png" } );
   put( Svc.rcID(0x202400cb),new String[] { "Approx down","ApproxDn","apl approx down","FKEY.png" } );
   put( Svc.rcID(0x202400cc),new String[] { "Empty box","EmptyBox","apl empty box","FKEY.png" } );
   put( Svc.rcID(0x202400cd),new String[] { "Phi","Phi","apl phi","FKEY.png" } );
   put( Svc.rcID(0x202400ce),new String[] { "Backslash box","BackslashBox","apl backslash box","FKEY.png" } );
   put( Svc.rcID(0x202400cf),new String[] { "Obsslash","Obsslash","apl obslash","FKEY.png" } );
   put( Svc.rcID(0x202400d0),new String[] { "Curly close","CurlyClose","apl curly close","FKEY.png" } );
   put( Svc.rcID(0x202400d1),new String[] { "Super close","SuperClose","apl super close","FKEY.png" } );
   put( Svc.rcID(0x202400d2),new String[] { "Super minus","SuperMinus","apl super minus","FKEY.png" } );
   put( Svc.rcID(0x202400d3),new String[] { "Middle t","Middlet","apl middle t","FKEY.png" } );
   put( Svc.rcID(0x202400d4),new String[] { "Bottom right","BottomRt","apl bottom right","FKEY.png" } );
   put( Svc.rcID(0x202400d5),new String[] { "Top right","TopRt","apl top right","FKEY.png" } );
   put( Svc.rcID(0x202400d6),new String[] { "Right t","Rightt","apl right t","FKEY.png" } );
   put( Svc.rcID(0x202400d7),new String[] { "Top t","Topt","apl top t","FKEY.png" } );
   put( Svc.rcID(0x202400d8),new String[] { "Paragraph","Para","apl paragraph","FKEY.png" } );
   put( Svc.rcID(0x202400da),new String[] { "Bold i","Boldi","apl bold i","FKEY.png" } );
   put( Svc.rcID(0x202400db),new String[] { "Exclamation","Excl","apl exclamation","FKEY.png" } );
   put( Svc.rcID(0x202400dc),new String[] { "Slice down","SliceDn","apl tri slice down","FKEY.png" } );
   put( Svc.rcID(0x202400dd),new String[] { "Slice up","SliceUp","apl tru slice up","FKEY.png" } );
   put( Svc.rcID(0x202400de),new String[] { "Box quote","BoxQt","apl box quote","FKEY.png" } );
   put( Svc.rcID(0x202400df),new String[] { "Anormal","Anormal","apl anormal","FKEY.png" } );
   put( Svc.rcID(0x202400e0),new String[] { "Identical","Identical","apl identical","FKEY.png" } );
   put( Svc.rcID(0x202400e1),new String[] { "Under 1","Under1","apl under1","FKEY.png" } );
   put( Svc.rcID(0x202400e2),new String[] { "Under 2","Under2","apl under2","FKEY.png" } );
   put( Svc.rcID(0x202400e3),new String[] { "Under 3","Under3","apl under3","FKEY.png" } );
   // From here the hex digits are upper case (0x202400EA). Java treats 0xEA and 0xea as the same
   // value, so this is only spelling.
   put( Svc.rcID(0x202400EA),new String[] { "Forwardslash minus","FrwdSlashMinus","apl forwardslash minus","FKEY.png" } );
   put( Svc.rcID(0x202400EB),new String[] { "Backslash minus","BackSlashMinus","apl backslash minus","FKEY.png" } );
   put( Svc.rcID(0x202400EC),new String[] { "Three spots","ThreeSpots","apl three spots","FKEY.png" } );
   put( Svc.rcID(0x202400ED),new String[] { "Theta","Theta","apl theta","FKEY.png" } );
   put( Svc.rcID(0x202400EE),new String[] { "Cabinet","Cabinet","apl cabinet","FKEY.png" } );
   put( Svc.rcID(0x202400EF),new String[] { "Phi over","PhiOver","apl phi over","FKEY.png" } );
   // Super 0 to 9 are 0x202400F0 + n. For example Super 6 = 0x202400F6, which matches its entry.
   put( Svc.rcID(0x202400F0),new String[] { "Super 0","Super0","apl super0","FKEY.png" } );
   put( Svc.rcID(0x202400F1),new String[] { "Super 1","Super1","apl super1","FKEY.png" } );
   put( Svc.rcID(0x202400F2),new String[] { "Super 2","Super2","apl super2","FKEY.png" } );
   put( Svc.rcID(0x202400F3),new String[] { "Super 3","Super3","apl super3","FKEY.png" } );
   put( Svc.rcID(0x202400F4),new String[] { "Super 4","Super4","apl super4","FKEY.png" } );
   put( Svc.rcID(0x202400F5),new String[] { "Super 5","Super5","apl super5","FKEY.png" } );
   put( Svc.rcID(0x202400F6),new String[] { "Super 6","Super6","apl super6","FKEY.png" } );
   put( Svc.rcID(0x202400F7),new String[] { "Super 7","Super7","apl super7","FKEY.png" } );
   put( Svc.rcID(0x202400F8),new String[] { "Super 8","Super8","apl super8","FKEY.png" } );
   put( Svc.rcID(0x202400F9),new String[] { "Super 9","Super9","apl super9","FKEY.png" } );
   // 0x202400FA has no entry between Super 9 and this one. The run ends at Phi under's 0x202400FE.
   put( Svc.rcID(0x202400FB),new String[] { "Tirdn tilda","TirdnTilda","apl tridn tilda","FKEY.png" } );
   put( Svc.rcID(0x202400FC),new String[] { "Triop under","TriopUnder","apl triop under","FKEY.png" } );
   put( Svc.rcID(0x202400FD),new String[] { "Asterisk","Asterisk","apl asterisk","FKEY.png" } );
   put( Svc.rcID(0x202400FE),new String[] { "Phi under","PhiUnder","apl phi under","FKEY.png" } );


   // Shift PF1 to PF5 are 0x2c00000f + n. For example Shift PF3 = 0x2c00000f + 3 = 0x2c000012. The
   // same prefix is used later by Delete Line, Start and Field Start, with low halves below 0x10.
   put( Svc.rcID(0x2c000010),new String[] { "Shift PF1","Shift PF1","shift pf1","FKEY.png" } );
   put( Svc.rcID(0x2c000011),new String[] { "Shift PF2","Shift PF2","shift pf2","FKEY.png" } );
   put( Svc.rcID(0x2c000012),new String[] { "Shift PF3","Shift PF3","shift pf3","FKEY.png" } );
   put( Svc.rcID(0x2c000013),new String[] { "Shift PF4","Shift PF4","shift pf4","FKEY.png" } );
   put( Svc.rcID(0x2c000014),new String[] { "Shift PF5","Shift PF5","shift pf5","FKEY.png" } );
   // From Shift PF6 on, the ids move to 0x2c84 and the low half restarts at 1: Shift PFn is
   // 0x2c840000 + (n − 5). For example Shift PF15 = 0x2c840000 + 10 = 0x2c84000a.
   put( Svc.rcID(0x2c840001),new String[] { "Shift PF6","Shift PF6","shift pf6","FKEY.png" } );
   put( Svc.rcID(0x2c840002),new String[] { "Shift PF7","Shift PF7","shift pf7","FKEY.png" } );
   put( Svc.rcID(0x2c840003),new String[] { "Shift PF8","Shift PF8","shift pf8","FKEY.png" } );
   put( Svc.rcID(0x2c840004),new String[] { "Shift PF9","Shift PF9","shift pf9","FKEY.png" } );
   put( Svc.rcID(0x2c840005),new String[] { "Shift PF10","Shift PF10","shift pf10","FKEY.png" } );
   put( Svc.rcID(0x2c840006),new String[] { "Shift PF11","Shift PF11","shift pf11","FKEY.png" } );
   put( Svc.rcID(0x2c840007),new String[] { "Shift PF12","Shift PF12","shift pf12","FKEY.png" } );
   put( Svc.rcID(0x2c840008),new String[] { "Shift PF13","Shift PF13","shift pf13","FKEY.png" } );
   put( Svc.rcID(0x2c840009),new String[] { "Shift PF14","Shift PF14","shift pf14","FKEY.png" } );
   put( Svc.rcID(0x2c84000a),new String[] { "Shift PF15","Shift PF15","shift pf15","FKEY.png" } );
   put( Svc.rcID(0x2c84000b),new String[] { "Shift PF16","Shift PF16","shift pf16","FKEY.png" } );
   put( Svc.rcID(0x2c84000c),new String[] { "Shift PF17","Shift PF17","shift pf17","FKEY.png" } );
   put( Svc.rcID(0x2c84000d),new String[] { "Shift PF18","Shift PF18","shift pf18","FKEY.png" } );
   put( Svc.rcID(0x2c84000e),new String[] { "Shift PF19","Shift PF19","shift pf19","FKEY.png" } );
   // The Shift entries stop at PF20, while the plain PF entries above go up to PF24.
   put( Svc.rcID(0x2c84000f),new String[] { "Shift PF20","Shift PF20","shift pf20","FKEY.png" } );


//---- Own actions

   put( Svc.rcID(0x30f80001),new String[] { "Open Session","Open","open","OPEN.png" } );
   // The own actions use ids starting 0x3, and each one names its own icon file. After Switch to
   // Session's 0x30f80002, the next id is Close at 0x05, so 0x03 and 0x04 have no entry here.
   put( Svc.rcID(0x30f80002),new String[] { "Switch to Session","Switch to","switch","SWITCHTO.png" } );
   put( Svc.rcID(0x30f80005),new String[] { "Close","Close","close","CLOSE.png" } );
   put( Svc.rcID(0x30f80006),new String[] { "Exit all Sessions","Exit all","exit","EXITALL.png" } );
   put( Svc.rcID(0x30f80007),new String[] { "Show Session Manager","Show Session Manager","show launcher","SHOWLAUNCHER.png" } );
   // Toggle GUI On The Fly uses 0x30e8 while its neighbours use 0x30f8, and it falls back to
   // FKEY.png.
   put( Svc.rcID(0x30e80008),new String[] { "Toggle GUI On The Fly","Toggle OTF","toggle otf","FKEY.png" } );
   put( Svc.rcID(0x30f80009),new String[] { "Send Action","Send Action","send action","FKEY.png" } );

   // The Print keyword "lclcpy" is not derived from its long name. Its id prefix 0x3ce8 differs
   // from the 0x30e8 of Flush multi-screen print next to it.
   put( Svc.rcID(0x3ce80020),new String[] { "Print","Print","lclcpy","PRINT.png" } );
   put( Svc.rcID(0x30e80021),new String[] { "Flush multi-screen print","Flush Prn","print flush","PRINT_FLUSH.png" } );

   // The edit actions take 0x30e80030 to 0x30e80037, with 0x34 left out. Every keyword in this
   // group starts with "edit-".
   put( Svc.rcID(0x30e80030),new String[] { "Clear","Clear","edit-clear","CLEAR.png" } );
   put( Svc.rcID(0x30e80031),new String[] { "Cut","Cut","edit-cut","CUT.png" } );
   put( Svc.rcID(0x30e80032),new String[] { "Copy","Copy","edit-copy","COPY.png" } );
   put( Svc.rcID(0x30e80033),new String[] { "Paste","Paste","edit-paste","PASTE.png" } );
   put( Svc.rcID(0x30e80035),new String[] { "Copy, Append","Copy Append","edit-copy-append","COPYAPPEND.png" } );
   put( Svc.rcID(0x30e80036),new String[] { "Select All","SelectAll","edit-selectall","SELECTALL.png" } );
   put( Svc.rcID(0x30e80037),new String[] { "UnMark","UnMark","edit-unmark","UNMARK.png" } );
   // Copy as Table at 0x40 reuses COPY.png, so the icon file does not tell it apart from Copy.
   put( Svc.rcID(0x30e80040),new String[] { "Copy as Table","CopyTable","edit-copy-table","COPY.png" } );
   // The keyword "send" here is distinct from the later host key keyword "send  hp". Short name
   // "Send" is shared by both entries.
   put( Svc.rcID(0x30e80051),new String[] { "Send to Host","Send","send","SENDTOHOST.png" } );
   put( Svc.rcID(0x30e80052),new String[] { "Receive from Host","Receive","receive","RECEIVEFROMHOST.png" } );
   // The keyword "connect" is shared with the Disconnect/Connect host key. The own Disconnect
   // action uses the keyword "disconnect/connect" with icon CONNECTED.png.
   put( Svc.rcID(0x30f80061),new String[] { "Connect","Connect","connect","CONNECT.png" } );
   put( Svc.rcID(0x30f80062),new String[] { "Disconnect","Disconnect","disconnect/connect","CONNECTED.png" } );
   // User Settings uses the keyword "options", not a form of its long name.
   put( Svc.rcID(0x30f80080),new String[] { "User Settings","User Settings","options","OPTIONS.png" } );
   // Keypad and Default Keypad both use KEYPAD.png under prefix 0x38e8, with 0x91 left out between
   // them. Hotspot, also 0x38e8, uses FKEY.png.
   put( Svc.rcID(0x38e80090),new String[] { "Keypad","Keypad","keypad","KEYPAD.png" } );
   put( Svc.rcID(0x38e80092),new String[] { "Default Keypad","Default Keypad","default keypad","KEYPAD.png" } );
   put( Svc.rcID(0x38e80093),new String[] { "Hotspot","Hotspot","hotspot","FKEY.png" } );
   // The macro actions run 0x30e80101 to 0x30e80105, each with a "macro-" keyword and its own icon
   // file.
   put( Svc.rcID(0x30e80101),new String[] { "Play","Play","macro-play","MACROPLAY.png" } );
   put( Svc.rcID(0x30e80102),new String[] { "Record","Record","macro-record","MACRORECORD.png" } );
   put( Svc.rcID(0x30e80103),new String[] { "Pause","Pause","macro-pause","MACROPAUSE.png" } );
   put( Svc.rcID(0x30e80104),new String[] { "Stop","Stop","macro-stop","MACROSTOP.png" } );
   put( Svc.rcID(0x30e80105),new String[] { "Single steps","Single steps","macro-singlestep","MACROPLAY_SINGLESTEP.png" } );
   // Help Topics is 0x121 and About is 0x123, so 0x122 has no entry here.
   put( Svc.rcID(0x30f80121),new String[] { "Help Topics","Help Topics","help topics","HELP.png" } );
   put( Svc.rcID(0x30f80123),new String[] { "About","About","about","ABOUT.png" } );


// This keyword is identical to the long name, keeping capitals, spaces and the slash.
put( Svc.rcID(0x38f80130),new String[] { "Toolbar On/Off","Tool.On/Off","Toolbar On/Off","FKEY.png" } );



   // These ids have the top bit set, so as Java int literals they are negative. For example
   // 0x80f80001 = 2163736577 − 4294967296 = −2131230719, and widening it to long keeps it
   // negative. The keyword column holds a number written as a string, not a word.
   put( Svc.rcID(0x80f80001),new String[] { "HOB EA User Name","HOB EA User Name","1","KSEQ.png" } );
   put( Svc.rcID(0x80f80002),new String[] { "HOB EA User Password","HOB EA Password","2","KSEQ.png" } );
   // The numeric keywords follow the listing order, not the ids. Session Name (0x80f80005) gets
   // "3", while System User Name (0x80f80003) gets "4" and Computer Name (0x80f80004) gets "5".
   put( Svc.rcID(0x80f80005),new String[] { "Session Name","Session Name","3","KSEQ.png" } );
   put( Svc.rcID(0x80f80003),new String[] { "System User Name","System User Name","4","KSEQ.png" } );
   put( Svc.rcID(0x80f80004),new String[] { "Computer Name","Computer Name","5","KSEQ.png" } );
   // The keyword numbers jump from 5 to 50 through 53. Own LU and Application LU switch the prefix
   // to 0x8078.
   put( Svc.rcID(0x80f80006),new String[] { "Session ID","Session ID","50","KSEQ.png" } );
   put( Svc.rcID(0x80f80007),new String[] { "Session Dimensions","Session Dimensions","51","KSEQ.png" } );
   put( Svc.rcID(0x80780008),new String[] { "Own LU","Own LU","52","KSEQ.png" } );
   put( Svc.rcID(0x80780009),new String[] { "Application LU","Application LU","53","KSEQ.png" } );

   // This last block reuses small low halves (1 to 0x0e) under prefixes 0x2200, 0x2e00, 0x2c00 and
   // 0x2400. Many of these low halves already appear under other prefixes earlier, so only the
   // whole constant is unique.
   put( Svc.rcID(0x22000001),new String[] { "Clear Line","Clear Line","clear line","FKEY.png" } );
   put( Svc.rcID(0x2e000002),new String[] { "Insert Line","Insert Line","insert line","FKEY.png" } );
   // The keyword holds two spaces between its words, so it is not the same string as "send hp" and
   // it differs from the own action's "send".
   put( Svc.rcID(0x22000003),new String[] { "Send","Send","send  hp","FKEY.png" } );
   put( Svc.rcID(0x2c000004),new String[] { "Delete Line","Delete Line","del line","FKEY.png" } );
   put( Svc.rcID(0x24000005),new String[] { "Insert Word","Insert Word","insert word","FKEY.png" } );
   // Cancel Error's short name and keyword are the abbreviation in upper and lower case ("CE",
   // "ce").
   put( Svc.rcID(0x24000006),new String[] { "Cancel Error","CE","ce","FKEY.png" } );
   put( Svc.rcID(0x2c000007),new String[] { "Start","Start","start","FKEY.png" } );
   put( Svc.rcID(0x24000008),new String[] { "Mode","Mode","mode","FKEY.png" } );
   put( Svc.rcID(0x24000009),new String[] { "End","End","end","FKEY.png" } );
   put( Svc.rcID(0x2400000a),new String[] { "Page Key","Page Key","page key","FKEY.png" } );
   put( Svc.rcID(0x2400000b),new String[] { "Row Left","Row Left","row left","FKEY.png" } );
   put( Svc.rcID(0x2400000c),new String[] { "Row Right","Row Right","row right","FKEY.png" } );
   put( Svc.rcID(0x2400000d),new String[] { "Menu","Menu","menu","FKEY.png" } );
   put( Svc.rcID(0x2c00000e),new String[] { "Field Start","Field Start","field start","FKEY.png" } );
   // K1 to K12 are 0x28000010 to 0x2800001b, so Kn for n up to 12 is 0x2800000f + n. The K
   // keywords keep their capital letter.
   put( Svc.rcID(0x28000010),new String[] { "K1","K1","K1","FKEY.png" } );
   put( Svc.rcID(0x28000011),new String[] { "K2","K2","K2","FKEY.png" } );
   put( Svc.rcID(0x28000012),new String[] { "K3","K3","K3","FKEY.png" } );
   put( Svc.rcID(0x28000013),new String[] { "K4","K4","K4","FKEY.png" } );
   put( Svc.rcID(0x28000014),new String[] { "K5","K5","K5","FKEY.png" } );
   put( Svc.rcID(0x28000015),new String[] { "K6","K6","K6","FKEY.png" } );
   put( Svc.rcID(0x28000016),new String[] { "K7","K7","K7","FKEY.png" } );
   put( Svc.rcID(0x28000017),new String[] { "K8","K8","K8","FKEY.png" } );
   put( Svc.rcID(0x28000018),new String[] { "K9","K9","K9","FKEY.png" } );
   put( Svc.rcID(0x28000019),new String[] { "K10","K10","K10","FKEY.png" } );
   put( Svc.rcID(0x2800001a),new String[] { "K11","K11","K11","FKEY.png" } );
   put( Svc.rcID(0x2800001b),new String[] { "K12","K12","K12","FKEY.png" } );
   // K13 and K14 jump to 0x30 and 0x31 because 0x1c to 0x25 under this prefix belong to Beginning
   // Marker through ShowPKeys. Giving K15 the id 0x2800001c would collide with Beginning Marker.
   put( Svc.rcID(0x28000030),new String[] { "K13","K13","K13","FKEY.png" } );
   put( Svc.rcID(0x28000031),new String[] { "K14","K14","K14","FKEY.png" } );
   // Beginning Marker's keyword is "start mark", while its short name says "Begin mark"; End
   // Marker keeps "end mark" in both.
   put( Svc.rcID(0x2800001c),new String[] { "Beginning Marker","Begin mark","start mark","FKEY.png" } );
   put( Svc.rcID(0x2800001d),new String[] { "End Marker","End mark","end mark","FKEY.png" } );
   // Delete Variable Data's short name and keyword are the same mixed-case string, unlike the
   // lower-case keywords around it.
   put( Svc.rcID(0x2800001e),new String[] { "Delete Variable Data","DelVarDat","DelVarDat","FKEY.png" } );
   put( Svc.rcID(0x2800001f),new String[] { "Logical End of Line","Log EOL","log eol","FKEY.png" } );
   put( Svc.rcID(0x28000020),new String[] { "Cursor home","Cur home","cur home","FKEY.png" } );
   // The keywords for the next two entries mix a lower-case word with a mixed-case token ("cur
   // StartPrevLn", "cur StartNextLn").
   put( Svc.rcID(0x28000021),new String[] { "Cursor to beginning of previous line","Cur StartPrevLn","cur StartPrevLn","FKEY.png" } );
   put( Svc.rcID(0x28000022),new String[] { "Cursor to beginning of next line","Cur StartNextLn","cur StartNextLn","FKEY.png" } );
   // The short name "Enter 2" has a space, but the keyword "enter2" has none, so the two strings
   // do not match each other.
   put( Svc.rcID(0x28000023),new String[] { "Initiate data transfer","Enter 2","enter2","FKEY.png" } );
   put( Svc.rcID(0x28000024),new String[] { "Nil","Nil","Nil","FKEY.png" } );
   // ShowPKeys at 0x28000025 is the highest id in the 0x2800001c run, and 0x26 to 0x2f have no
   // entry under this prefix before K13 at 0x30.
   put( Svc.rcID(0x28000025),new String[] { "ShowPKeys","ShowPKeys","showpkeys","FKEY.png" } );

}

}
