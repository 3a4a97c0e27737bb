/*
 * Builds a German lookup table of display texts and icon file names for terminal keys, host
 * functions, control codes, editing, printing, macro and session commands, APL characters and key
 * sequences. The one method, getContents, makes a put call for each entry, passing the key that
 * Svc.rcID returns for a fixed int literal and a new four-element String array. Nothing is
 * computed: every value is a literal and no put call reads the result of another. The int literal
 * is therefore the only thing that ties an entry to any code that uses it.
 */
package hob.te.res;

import hob.lau.Svc;
import hob.tools.HashtableResourceBundle;

/**
 * Declares no fields and no constructor of its own. All of its content comes from getContents,
 * which stores each entry through the put method it inherits from HashtableResourceBundle.
 */
public class RcHA_de extends HashtableResourceBundle
{
/**
 * Because it is final, no subclass of this class can override it, and because it is protected, it
 * can only be called from this package or from subclasses. It returns nothing, so its only effect
 * is the entries handed to put, and code that reads this bundle sees them only after the method
 * has run. Each run builds fresh String array literals for the same keys.
 */
protected final void getContents()
	{
		// Each entry: long label, short label, action name, icon
		put( Svc.rcID(0x20620001),new String[]{"Abruftaste","Abruf","sys attn","FKEY.png"});
		// The four positions mean the same thing in every entry. For the int 0x20620002, index 0
		// is the long label "Systemabfrage", index 1 is the short label "SysAbr", index 2 is the
		// action string "sys req" and index 3 is the icon file "FKEY.png". Only the labels are
		// German; the action strings in this part of the table stay English and lower case.
		put( Svc.rcID(0x20620002),new String[]{"Systemabfrage","SysAbr","sys req","FKEY.png"});
		put( Svc.rcID(0x20420003),new String[]{"Test","Test","test","FKEY.png"});
		// These four entries differ only in the trailing digit of each string and the last hex
		// digit of the int. When adding a fifth, both have to change together, or the new entry
		// replaces or shadows a different key.
		put( Svc.rcID(0x20220004),new String[]{"Hobcom P1","P1","p1","FKEY.png"});
		put( Svc.rcID(0x20220005),new String[]{"Hobcom P2","P2","p2","FKEY.png"});
		put( Svc.rcID(0x20220006),new String[]{"Hobcom P3","P3","p3","FKEY.png"});
		put( Svc.rcID(0x20220007),new String[]{"Hobcom P4","P4","p4","FKEY.png"});
		put( Svc.rcID(0x24420008),new String[]{"Hilfe","Hilfe","help","FKEY.png"});
		put( Svc.rcID(0x28620009),new String[]{"Grundstellung","Grdst","reset","FKEY.png"});
		// For PA1 to PA3 the long and short labels are the same string, and the action string is
		// that text in lower case.
		put( Svc.rcID(0x20210001),new String[]{"PA1","PA1","pa1","FKEY.png"});
		put( Svc.rcID(0x20210002),new String[]{"PA2","PA2","pa2","FKEY.png"});
		put( Svc.rcID(0x20210003),new String[]{"PA3","PA3","pa3","FKEY.png"});
		// The function-key run gives one entry per key from F1 to F24. The low hex digits rise
		// from 0x0004 to 0x001B, while the upper digits change between groups, for example
		// 0x2EE1000F for F12 but 0x2CE10010 for F13. The labels do not depend on those upper
		// digits. Any digit of the literal changes the argument given to Svc.rcID, so copying the
		// pattern from a neighbour line without checking the upper digits can file a label under a
		// different key.
		put( Svc.rcID(0x2EE10004),new String[]{"Funktionstaste 1","F1","pf1","FKEY.png"});
		put( Svc.rcID(0x2EE10005),new String[]{"Funktionstaste 2","F2","pf2","FKEY.png"});
		put( Svc.rcID(0x2EE10006),new String[]{"Funktionstaste 3","F3","pf3","FKEY.png"});
		put( Svc.rcID(0x2EE10007),new String[]{"Funktionstaste 4","F4","pf4","FKEY.png"});
		put( Svc.rcID(0x2EE10008),new String[]{"Funktionstaste 5","F5","pf5","FKEY.png"});
		put( Svc.rcID(0x2EE10009),new String[]{"Funktionstaste 6","F6","pf6","FKEY.png"});
		put( Svc.rcID(0x2EE1000A),new String[]{"Funktionstaste 7","F7","pf7","FKEY.png"});
		put( Svc.rcID(0x2EE1000B),new String[]{"Funktionstaste 8","F8","pf8","FKEY.png"});
		put( Svc.rcID(0x2EE1000C),new String[]{"Funktionstaste 9","F9","pf9","FKEY.png"});
		put( Svc.rcID(0x2EE1000D),new String[]{"Funktionstaste 10","F10","pf10","FKEY.png"});
		put( Svc.rcID(0x2EE1000E),new String[]{"Funktionstaste 11","F11","pf11","FKEY.png"});
		put( Svc.rcID(0x2EE1000F),new String[]{"Funktionstaste 12","F12","pf12","FKEY.png"});
		put( Svc.rcID(0x2CE10010),new String[]{"Funktionstaste 13","F13","pf13","FKEY.png"});
		put( Svc.rcID(0x2CE10011),new String[]{"Funktionstaste 14","F14","pf14","FKEY.png"});
		put( Svc.rcID(0x2CE10012),new String[]{"Funktionstaste 15","F15","pf15","FKEY.png"});
		put( Svc.rcID(0x2CE10013),new String[]{"Funktionstaste 16","F16","pf16","FKEY.png"});
		put( Svc.rcID(0x2CE10014),new String[]{"Funktionstaste 17","F17","pf17","FKEY.png"});
		put( Svc.rcID(0x2CE10015),new String[]{"Funktionstaste 18","F18","pf18","FKEY.png"});
		put( Svc.rcID(0x2CE10016),new String[]{"Funktionstaste 19","F19","pf19","FKEY.png"});
		put( Svc.rcID(0x2CE10017),new String[]{"Funktionstaste 20","F20","pf20","FKEY.png"});
		put( Svc.rcID(0x2C610018),new String[]{"Funktionstaste 21","F21","pf21","FKEY.png"});
		put( Svc.rcID(0x2C610019),new String[]{"Funktionstaste 22","F22","pf22","FKEY.png"});
		put( Svc.rcID(0x2861001A),new String[]{"Funktionstaste 23","F23","pf23","FKEY.png"});
		put( Svc.rcID(0x2861001B),new String[]{"Funktionstaste 24","F24","pf24","FKEY.png"});
		// The same text, "Graf Inb", fills the long label, the short label and the action string,
		// and unlike most action strings here it is not lower case.
		put( Svc.rcID(0x2021001E),new String[]{"Graf Inb","Graf Inb","Graf Inb","FKEY.png"});
		// This is the first entry whose icon is not FKEY.png. Index 3 is just a file name, so each
		// entry picks its own image independently of its id.
		put( Svc.rcID(0x2461001F),new String[]{"Host-Druck","Host Dr.","hostprint","PRINT.png"});
		// The long label stays in English here. The table has no rule that labels must be
		// translated; whatever literal is written is what is stored.
		put( Svc.rcID(0x20410020),new String[]{"Forward Edge","FwdEdge","forward-edge","FKEY.png"});
		put( Svc.rcID(0x26410021),new String[]{"Bild ab","Bild ab","roll down","FKEY.png"});
		put( Svc.rcID(0x2E410022),new String[]{"Bild auf","Bild auf","roll up","FKEY.png"});
		put( Svc.rcID(0x20410023),new String[]{"Satzr\u00fccksetzen","RS aufz.","recordbackspace","FKEY.png"});
		put( Svc.rcID(0x20410024),new String[]{"SLP","SLP","slp","FKEY.png"});
		put( Svc.rcID(0x28610025),new String[]{"Cursor-Auswahl","CrAus","cursor select","FKEY.png"});
		put( Svc.rcID(0x22610026),new String[]{"Anzeige l\u00f6schen","Anz. l\u00f6schen","clear","FKEY.png"});
		put( Svc.rcID(0x2EE10027),new String[]{"Eingabetaste","Eingabe","enter","FKEY.png"});
		// These two Express Logon entries form a pair whose ids differ only in the last hex digit,
		// 0x28 and 0x29. Their short labels are cut to fit a small button ("Exp Benutz.", "Exp
		// Pass.").
		put( Svc.rcID(0x20210028),new String[]{"Express Logon-Benutzername","Exp Benutz.","exp uid","FKEY.png"});
		put( Svc.rcID(0x20210029),new String[]{"Express Logon-Passwort","Exp Pass.","exp pw","FKEY.png"});
		// The run from 0x20400001 to 0x20400019 covers word-processing keys. Most ids here share
		// the prefix 0x2040, except 0x28400005 for Zeilenanfang, which has different upper digits.
		put( Svc.rcID(0x20400001),new String[]{"Anfang Fettschrift","Anf. Fett","begin bold","FKEY.png"});
		put( Svc.rcID(0x20400002),new String[]{"Anfang Unterstreichen","AnfUnterstr.","begin underscore","FKEY.png"});
		put( Svc.rcID(0x20400003),new String[]{"Ende Fett / Unterstreichen","Ende F/U","end bold/und","FKEY.png"});
		put( Svc.rcID(0x20400004),new String[]{"Zentrieren","Zentrieren","center text","FKEY.png"});
		put( Svc.rcID(0x28400005),new String[]{"Zeilenanfang","Zeilenanf.","begin of line","FKEY.png"});
		put( Svc.rcID(0x20400006),new String[]{"Zeilenende","Zeilenende","end of line","FKEY.png"});
		put( Svc.rcID(0x20400007),new String[]{"1/2 tief","1/2 tief","half index down","FKEY.png"});
		put( Svc.rcID(0x20400008),new String[]{"1/2 hoch","1/2 hoch","half index up","FKEY.png"});
		put( Svc.rcID(0x20400009),new String[]{"Zeilenschaltung","ZeilSchaltg.","carrier return","FKEY.png"});
		put( Svc.rcID(0x2040000A),new String[]{"Einf\u00fcgesymbol","Einfg. Symb.","insert symbol","FKEY.png"});
		// For the "required" keys, the German long labels are paired with English abbreviations as
		// short labels (RBckSp, RqdSpc, RqdTab), so short labels are not always derived from the
		// long ones.
		put( Svc.rcID(0x2040000B),new String[]{"Unver\u00e4nderlicher R\u00fcckschritt","RBckSp","required backspace","FKEY.png"});
		put( Svc.rcID(0x2040000C),new String[]{"Unver\u00e4nderlicher Leerschritt","RqdSpc","required space","FKEY.png"});
		put( Svc.rcID(0x2040000D),new String[]{"Unver\u00e4nderlicher Tabulator","RqdTab","required tab","FKEY.png"});
		// The page keys take ids 0x0E and 0x0F under the prefix 0x22C0, which sit between
		// neighbours that use 0x2040.
		put( Svc.rcID(0x22C0000E),new String[]{"Zur\u00fcckbl\u00e4ttern","Zur\u00fcckbl.","page up","FKEY.png"});
		put( Svc.rcID(0x22C0000F),new String[]{"Vorbl\u00e4ttern","Vorbl.","page down","FKEY.png"});
		put( Svc.rcID(0x20400010),new String[]{"Feldausgang","FldExit","fieldexit","FKEY.png"});
		put( Svc.rcID(0x20400011),new String[]{"Feld-","FldMinus","field-","FKEY.png"});
		put( Svc.rcID(0x20400012),new String[]{"Stop Code","StpCde","stop code","FKEY.png"});
		put( Svc.rcID(0x20400013),new String[]{"Seitenanfang","TopPag","top of page","FKEY.png"});
		put( Svc.rcID(0x20400014),new String[]{"Wort unterstreichen","WrdUnd","word underscore","FKEY.png"});
		put( Svc.rcID(0x20400015),new String[]{"Feld+","FldPlus","field+","FKEY.png"});
		put( Svc.rcID(0x20400016),new String[]{"N\u00e4chster Stop Code","NxtStp","next stop code","FKEY.png"});
		put( Svc.rcID(0x20400017),new String[]{"Seitenende","BotPag","bottom of page","FKEY.png"});
		put( Svc.rcID(0x20400018),new String[]{"Dokumentende","Dok.ende","end of page","FKEY.png"});
		put( Svc.rcID(0x20400019),new String[]{"N\u00e4chste Spalte","N. Spalte","next column","FKEY.png"});
		// From here the prefix 0x2x60/0x2xE0 covers cursor and editing keys. The put calls do not
		// follow numeric order; for example 0x2EE00022 (up) comes before 0x2EE0001F (down).
		// Nothing in this method relies on that order, because each put stands alone.
		put( Svc.rcID(0x2EE0001C),new String[]{"R\u00fcckschritt","R\u00fcckschr.","backspace","FKEY.png"});
		put( Svc.rcID(0x2E60001D),new String[]{"Tabulatorr\u00fccksprung","TabR\u00fcck","backtab","FKEY.png"});
		put( Svc.rcID(0x2060001E),new String[]{"Wortr\u00fccksprung","WortR\u00fcck","backtab word","FKEY.png"});
		put( Svc.rcID(0x2EE00022),new String[]{"Cursor auf","Auf","up","FKEY.png"});
		put( Svc.rcID(0x2EE0001F),new String[]{"Cursor ab","Ab","down","FKEY.png"});
		put( Svc.rcID(0x2EE00020),new String[]{"Cursor rechts","Rechts","right","FKEY.png"});
		put( Svc.rcID(0x2EE00021),new String[]{"Cursor links","Links","left","FKEY.png"});

		// The four fast-movement entries pair with the plain cursor entries above. Their action
		// strings add the word "fast" in front of the direction, and their ids run from 0x23 to
		// 0x26 in the order down, left, right, up.
		put( Svc.rcID(0x20E00023),new String[]{"Cursor ab schnell","Cr ab schn.","fast down","FKEY.png"});
		put( Svc.rcID(0x20E00024),new String[]{"Cursor links schnell","Cr li schn.","fast left","FKEY.png"});
		put( Svc.rcID(0x20E00025),new String[]{"Cursor rechts schnell","Cr re schn.","fast right","FKEY.png"});
		put( Svc.rcID(0x20E00026),new String[]{"Cursor auf schnell","Cr auf schn.","fast up","FKEY.png"});

		// These deletion and field keys share the 0x00xx low range with the cursor keys but carry
		// several different upper digit patterns, such as 0x2EE0, 0x2460, 0x2860 and 0x2820. Each
		// literal is written out whole rather than built from parts.
		put( Svc.rcID(0x2EE00027),new String[]{"Zeichen l\u00f6schen","Zeich. l\u00f6sch.","delete char","FKEY.png"});
		put( Svc.rcID(0x24600028),new String[]{"Wort l\u00f6schen","Wort l\u00f6sch.","delete word","FKEY.png"});
		put( Svc.rcID(0x2060002A),new String[]{"Dup-Taste","Dup","dup","FKEY.png"});
		put( Svc.rcID(0x2860002B),new String[]{"Feldende","Feldende","end field","FKEY.png"});
		put( Svc.rcID(0x2860002C),new String[]{"L\u00f6schen bis Feldende","ErEOF","erase eof","FKEY.png"});
		put( Svc.rcID(0x2820002D),new String[]{"Feld l\u00f6schen","ErFld","erase field","FKEY.png"});
		put( Svc.rcID(0x2860002E),new String[]{"Eingabe l\u00f6schen","E-L\u00f6","erase input","FKEY.png"});
		put( Svc.rcID(0x2860002F),new String[]{"Feldmarke","FldMk","field mark","FKEY.png"});
		// The German long label "Pos1" maps to the action string "home".
		put( Svc.rcID(0x2EE00030),new String[]{"Pos1","Pos1","home","FKEY.png"});
		put( Svc.rcID(0x20600031),new String[]{"Neue Zeile","N. Zeile","newline","FKEY.png"});
		put( Svc.rcID(0x2EE00033),new String[]{"Tabulatorfeld","Tab","tab field","FKEY.png"});
		put( Svc.rcID(0x20600034),new String[]{"Wortsprung","Wortsprg.","tab word","FKEY.png"});
		// The action string "+cr" starts with a plus sign. Action strings are not normalised here,
		// so they keep whatever characters the literal holds.
		put( Svc.rcID(0x2020003C),new String[]{"Grafik-Cursor","GrCur","+cr","FKEY.png"});
		// The numeric-keypad run goes from 0x2880003E for digit 0 to 0x2880004B for the enter key:
		// ten digits, then comma, minus, point and enter, each id one higher than the last. The
		// short label for the point keeps a trailing period ("NUM Punkt.").
		put( Svc.rcID(0x2880003E),new String[]{"Numerik 0","NUM 0","keypad-0","FKEY.png"});
		put( Svc.rcID(0x2880003F),new String[]{"Numerik 1","NUM 1","keypad-1","FKEY.png"});
		put( Svc.rcID(0x28800040),new String[]{"Numerik 2","NUM 2","keypad-2","FKEY.png"});
		put( Svc.rcID(0x28800041),new String[]{"Numerik 3","NUM 3","keypad-3","FKEY.png"});
		put( Svc.rcID(0x28800042),new String[]{"Numerik 4","NUM 4","keypad-4","FKEY.png"});
		put( Svc.rcID(0x28800043),new String[]{"Numerik 5","NUM 5","keypad-5","FKEY.png"});
		put( Svc.rcID(0x28800044),new String[]{"Numerik 6","NUM 6","keypad-6","FKEY.png"});
		put( Svc.rcID(0x28800045),new String[]{"Numerik 7","NUM 7","keypad-7","FKEY.png"});
		put( Svc.rcID(0x28800046),new String[]{"Numerik 8","NUM 8","keypad-8","FKEY.png"});
		put( Svc.rcID(0x28800047),new String[]{"Numerik 9","NUM 9","keypad-9","FKEY.png"});
		put( Svc.rcID(0x28800048),new String[]{"Numerik komma","NUM Komma","keypad-comma","FKEY.png"});
		put( Svc.rcID(0x28800049),new String[]{"Numerik Minus","NUM Minus","keypad-minus","FKEY.png"});
		put( Svc.rcID(0x2880004A),new String[]{"Numerik Punkt","NUM Punkt.","keypad-point","FKEY.png"});
		put( Svc.rcID(0x2880004B),new String[]{"Numerik Freigabe","NUM Freigabe","keypad-enter","FKEY.png"});
		// The English long label "Find" and the German ones that follow share the prefix 0x2080
		// and sit directly before the control-code run.
		put( Svc.rcID(0x2080004C),new String[]{"Find","Find","find","FKEY.png"});
		put( Svc.rcID(0x2EE0004D),new String[]{"Einf\u00fcgen","Einf.","insert","FKEY.png"});
		put( Svc.rcID(0x2080004E),new String[]{"Entfernen","Entfernen","remove","FKEY.png"});
		put( Svc.rcID(0x2080004F),new String[]{"Auswahl","Auswahl","select","FKEY.png"});
		put( Svc.rcID(0x20800050),new String[]{"Vorheriger Bildschirm","V. BS.","prev-scr","FKEY.png"});
		put( Svc.rcID(0x20800051),new String[]{"N\u00e4chster Bildschirm","N. BS.","next-scr","FKEY.png"});
		// These 32 entries follow the ASCII control codes from NUL to US in order, and the low two
		// hex digits rise by one each time, from 0x52 to 0x71. The short label is the standard
		// mnemonic and the action string is that mnemonic in lower case. The upper digits are
		// 0x2080 for most of them but 0x2880 for EM and 0x2C80 for ESC. DEL then follows at
		// 0x28800072.
		put( Svc.rcID(0x20800052),new String[]{"Nullzeichen","NUL","nul","FKEY.png"});
		put( Svc.rcID(0x20800053),new String[]{"\u00dcberschrift starten","\u00dcb. start.","soh","FKEY.png"});
		put( Svc.rcID(0x20800054),new String[]{"Textstart","STX","stx","FKEY.png"});
		put( Svc.rcID(0x20800055),new String[]{"Textende","ETX","etx","FKEY.png"});
		put( Svc.rcID(0x20800056),new String[]{"Ende \u00dcbertragung","EOT","eot","FKEY.png"});
		put( Svc.rcID(0x20800057),new String[]{"Stationsaufforderung","ENQ","enq","FKEY.png"});
		put( Svc.rcID(0x20800058),new String[]{"R\u00fcckmeldung","ACK","ack","FKEY.png"});
		put( Svc.rcID(0x20800059),new String[]{"Signal","BEL","bel","FKEY.png"});
		// The short label "BS(VT)" differs from the plain mnemonic, while the action string is
		// still "bs".
		put( Svc.rcID(0x2080005A),new String[]{"R\u00fcckschritt (VT)","BS(VT)","bs","FKEY.png"});
		put( Svc.rcID(0x2080005B),new String[]{"Horizontaltabulator","HT","ht","FKEY.png"});
		put( Svc.rcID(0x2080005C),new String[]{"Zeilenvorschub","LF","lf","FKEY.png"});
		put( Svc.rcID(0x2080005D),new String[]{"Vertikaltabulator","VT","vt","FKEY.png"});
		put( Svc.rcID(0x2080005E),new String[]{"Seitenvorschub","FF","ff","FKEY.png"});
		put( Svc.rcID(0x2080005F),new String[]{"Carriage Return","CR","cr","FKEY.png"});
		put( Svc.rcID(0x20800060),new String[]{"Dauerumschaltung","SO","so","FKEY.png"});
		put( Svc.rcID(0x20800061),new String[]{"R\u00fcckschaltung","SI","si","FKEY.png"});
		put( Svc.rcID(0x20800062),new String[]{"Daten\u00fcbertragungsumschaltung","DLE","dle","FKEY.png"});
		put( Svc.rcID(0x20800063),new String[]{"Ger\u00e4testeuerzeichen 1","DC1","dc1","FKEY.png"});
		put( Svc.rcID(0x20800064),new String[]{"Ger\u00e4testeuerzeichen 2","DC2","dc2","FKEY.png"});
		put( Svc.rcID(0x20800065),new String[]{"Ger\u00e4testeuerzeichen 3","DC3","dc3","FKEY.png"});
		put( Svc.rcID(0x20800066),new String[]{"Ger\u00e4testeuerzeichen 4","DC4","dc4","FKEY.png"});
		put( Svc.rcID(0x20800067),new String[]{"Negative R\u00fcckmeldung","NAK","nak","FKEY.png"});
		put( Svc.rcID(0x20800068),new String[]{"Synchronisationszeichen","SYN","syn","FKEY.png"});
		put( Svc.rcID(0x20800069),new String[]{"Ende \u00dcbertragungsblock","ETB","etb","FKEY.png"});
		put( Svc.rcID(0x2080006A),new String[]{"Abbruch","CAN","can","FKEY.png"});
		put( Svc.rcID(0x2880006B),new String[]{"Datentr\u00e4gerende","EM","em","FKEY.png"});
		put( Svc.rcID(0x2080006C),new String[]{"Substitutionszeichen","SUB","sub","FKEY.png"});
		put( Svc.rcID(0x2C80006D),new String[]{"Escape","ESC","esc","FKEY.png"});
		put( Svc.rcID(0x2080006E),new String[]{"Trennseite","FS","fs","FKEY.png"});
		put( Svc.rcID(0x2080006F),new String[]{"Gruppentrennzeichen","GS","gs","FKEY.png"});
		put( Svc.rcID(0x20800070),new String[]{"Datensatztrennzeichen","RS","rs","FKEY.png"});
		put( Svc.rcID(0x20800071),new String[]{"Einheitentrennzeichen","US","us","FKEY.png"});
		put( Svc.rcID(0x28800072),new String[]{"L\u00f6schen","L\u00f6schen","del","FKEY.png"});
		// The id 0x20400000 continues the 0x2040 word-processing run at its low end, even though
		// it is written here after the control codes. The next two ids, 0x20200001 and 0x20E30003,
		// start other prefixes.
		put( Svc.rcID(0x20400000),new String[]{"Textcode anzeigen","Textcode anz.","display text code","FKEY.png"});
		put( Svc.rcID(0x20200001),new String[]{"APL-Umschaltung", "APL","apl toggle","FKEY.png"});
		put( Svc.rcID(0x20E30003),new String[]{"Lineal","Lineal","rule","FKEY.png"});

		// This run under the prefix 0x20E3/0x28E3 holds emulator-level actions: setting the
		// cursor, the popup menu, no action, connecting and disconnecting.
		put( Svc.rcID(0x20E30010),new String[]{"Cursor setzen","Cr setzen","set cursor","FKEY.png"});
		put( Svc.rcID(0x20E30011),new String[]{"Balkenmen\u00fc","Balken","popup","FKEY.png"});
		put( Svc.rcID(0x20E30012),new String[]{"Keine Aktion","Keine Akt.","noaction","FKEY.png"});
		// The action string "connect" appears again with the id 0x30F80061, and "disconnect"
		// appears here while 0x30F80062 uses "disconnect/connect". An action string alone
		// therefore does not single out one entry in this table.
		put( Svc.rcID(0x20E30013),new String[]{"Trennen/Verbinden","Verbindung","connect","FKEY.png"});
		put( Svc.rcID(0x20E30014),new String[]{"Verbindung trennen","Verbdg. tr.","disconnect","FKEY.png"});
		put( Svc.rcID(0x20E30015),new String[]{"Verbinden","Verbinden","conn","FKEY.png"});
		// The four "mark" entries (0x16 to 0x19) and the four "move" entries (0x1A to 0x1D) cover
		// the same directions in a different order: down, left, right, up.
		put( Svc.rcID(0x28E30016),new String[]{"Markieren ab","Mark. ab","mark down","FKEY.png"});
		put( Svc.rcID(0x28E30017),new String[]{"Markieren links","Mark. li","mark left","FKEY.png"});
		put( Svc.rcID(0x28E30018),new String[]{"Markieren rechts","Mark. re","mark right","FKEY.png"});
		put( Svc.rcID(0x28E30019),new String[]{"Markieren auf","Mark. auf","mark up","FKEY.png"});
		put( Svc.rcID(0x28E3001A),new String[]{"Markieren nach unten","n. unten","move down","FKEY.png"});
		put( Svc.rcID(0x28E3001B),new String[]{"Markieren nach links","n. links","move left","FKEY.png"});
		put( Svc.rcID(0x28E3001C),new String[]{"Markieren nach rechts","n. rechts","move right","FKEY.png"});
		put( Svc.rcID(0x28E3001D),new String[]{"Markieren nach oben","n. oben","move up","FKEY.png"});
		// The session jumps run from 0x20E3001E for session A to 0x20E30025 for session H, one id
		// per letter. 0x20E30026 is the generic "jump" without a letter.
		put( Svc.rcID(0x20E3001E),new String[]{"Zu Session A","Session A","jump a","FKEY.png"});
		put( Svc.rcID(0x20E3001F),new String[]{"Zu Session B","Session B","jump b","FKEY.png"});
		put( Svc.rcID(0x20E30020),new String[]{"Zu Session C","Session C","jump c","FKEY.png"});
		put( Svc.rcID(0x20E30021),new String[]{"Zu Session D","Session D","jump d","FKEY.png"});
		put( Svc.rcID(0x20E30022),new String[]{"Zu Session E","Session E","jump e","FKEY.png"});
		put( Svc.rcID(0x20E30023),new String[]{"Zu Session F","Session F","jump f","FKEY.png"});
		put( Svc.rcID(0x20E30024),new String[]{"Zu Session G","Session G","jump g","FKEY.png"});
		put( Svc.rcID(0x20E30025),new String[]{"Zu Session H","Session H","jump h","FKEY.png"});
		put( Svc.rcID(0x20E30026),new String[]{"N\u00e4chste Session","Zu Session","jump","FKEY.png"});
		put( Svc.rcID(0x20E30027),new String[]{"Gro\u00dfschreibmodus","Gro\u00dfschreibung","caps lock","FKEY.png"});
		put( Svc.rcID(0x28E30028),new String[]{"Wort markieren","Wort mark.","mark word","FKEY.png"});
		// The APL letter ids are not consecutive. a to i use 0x41 to 0x49, j to r use 0x51 to
		// 0x59, and s to z use 0x62 to 0x69. For example, j is 0x20240051, not 0x2024004A, so a
		// new letter's id cannot be found by counting from a.
		put( Svc.rcID(0x20240041),new String[] {"a","a","apl a","FKEY.png"});
		put( Svc.rcID(0x20240042),new String[] {"b","b","apl b","FKEY.png"});
		put( Svc.rcID(0x20240043),new String[] {"c","c","apl c","FKEY.png"});
		put( Svc.rcID(0x20240044),new String[] {"d","d","apl d","FKEY.png"});
		put( Svc.rcID(0x20240045),new String[] {"e","e","apl e","FKEY.png"});
		put( Svc.rcID(0x20240046),new String[] {"f","f","apl f","FKEY.png"});
		put( Svc.rcID(0x20240047),new String[] {"g","g","apl g","FKEY.png"});
		put( Svc.rcID(0x20240048),new String[] {"h","h","apl h","FKEY.png"});
		put( Svc.rcID(0x20240049),new String[] {"i","i","apl i","FKEY.png"});
		put( Svc.rcID(0x20240051),new String[] {"j","j","apl j","FKEY.png"});
		put( Svc.rcID(0x20240052),new String[] {"k","k","apl k","FKEY.png"});
		put( Svc.rcID(0x20240053),new String[] {"l","l","apl l","FKEY.png"});
		put( Svc.rcID(0x20240054),new String[] {"m","m","apl m","FKEY.png"});
		put( Svc.rcID(0x20240055),new String[] {"n","n","apl n","FKEY.png"});
		put( Svc.rcID(0x20240056),new String[] {"o","o","apl o","FKEY.png"});
		put( Svc.rcID(0x20240057),new String[] {"p","p","apl p","FKEY.png"});
		put( Svc.rcID(0x20240058),new String[] {"q","q","apl q","FKEY.png"});
		put( Svc.rcID(0x20240059),new String[] {"r","r","apl r","FKEY.png"});
		put( Svc.rcID(0x20240062),new String[] {"s","s","apl s","FKEY.png"});
		put( Svc.rcID(0x20240063),new String[] {"t","t","apl t","FKEY.png"});
		put( Svc.rcID(0x20240064),new String[] {"u","u","apl u","FKEY.png"});
		put( Svc.rcID(0x20240065),new String[] {"v","v","apl v","FKEY.png"});
		put( Svc.rcID(0x20240066),new String[] {"w","w","apl w","FKEY.png"});
		put( Svc.rcID(0x20240067),new String[] {"x","x","apl x","FKEY.png"});
		put( Svc.rcID(0x20240068),new String[] {"y","y","apl y","FKEY.png"});
		put( Svc.rcID(0x20240069),new String[] {"z","z","apl z","FKEY.png"});
		// From here the APL symbol entries keep English long and short labels, with an "apl"
		// prefix on the action string. Their low bytes leave gaps, for example 0x30 to 0x70, 0x78
		// to 0x80 and 0x85 to 0x8A, and none of those gaps is filled in this file.
		put( Svc.rcID(0x20240020),new String[] {"Top Left b2","TpLeftb2","apl top left b2","FKEY.png"});
		put( Svc.rcID(0x20240021),new String[] {"Bottom Left b","BtLeftb","apl bot left b","FKEY.png"});
		put( Svc.rcID(0x20240022),new String[] {"Top tab","TpTab","apl top tb","FKEY.png"});
		put( Svc.rcID(0x20240023),new String[] {"Bottom tab","BotTab","apl bot tb","FKEY.png"});
		put( Svc.rcID(0x20240024),new String[] {"Left tab","LtTab","apl left tb","FKEY.png"});
		put( Svc.rcID(0x20240025),new String[] {"Middle tab","MidTab","apl middle tb","FKEY.png"});
		put( Svc.rcID(0x20240026),new String[] {"Underscore","UnderScore","apl underscore","FKEY.png"});
		put( Svc.rcID(0x20240027),new String[] {"Middlescore","MidScore","apl midscore","FKEY.png"});
		put( Svc.rcID(0x20240028),new String[] {"Cornet cut","CrnCut","apl bl corner cut","FKEY.png"});
		put( Svc.rcID(0x20240029),new String[] {"Top right b","TpRtB","apl top right b","FKEY.png"});
		put( Svc.rcID(0x2024002A),new String[] {"Bottom right b","BtRtB","apl bot right b","FKEY.png"});
		put( Svc.rcID(0x2024002B),new String[] {"Right tab","RtTab","apl right tb","FKEY.png"});
		put( Svc.rcID(0x2024002C),new String[] {"Side b","SideB","apl side b","FKEY.png"});
		put( Svc.rcID(0x2024002D),new String[] {"Tina box","TinaBox","apl tina box","FKEY.png"});
		put( Svc.rcID(0x2024002E),new String[] {"Vina box","VinaBox","apl vina box","FKEY.png"});
		put( Svc.rcID(0x2024002F),new String[] {"Full box","FullBox","apl full box","FKEY.png"});
		put( Svc.rcID(0x20240030),new String[] {"Top left box","TpLtBox","apl top left b","FKEY.png"});
		// The long labels are written as they stand and may differ in spelling from the action
		// string. Each field is an independent literal, and nothing in this method checks one
		// against another.
		put( Svc.rcID(0x20240070),new String[] {"Ring","Ring","apl ring","FKEY.png"});
		put( Svc.rcID(0x20240071),new String[] {"Pow","Pow","apl pow","FKEY.png"});
		put( Svc.rcID(0x20240072),new String[] {"Dieresis","Dieresis","apl dieresis","FKEY.png"});
		put( Svc.rcID(0x20240073),new String[] {"Ring in box","RingInBox","apl ring in box","FKEY.png"});
		put( Svc.rcID(0x20240074),new String[] {"i under","IUnder","apl i under","FKEY.png"});
		put( Svc.rcID(0x20240075),new String[] {"e under","EUnder","apl e under","FKEY.png"});
		put( Svc.rcID(0x20240076),new String[] {"t left s","TLtS","apl t left s","FKEY.png"});
		put( Svc.rcID(0x20240077),new String[] {"t right s","TRtS","apl t right s","FKEY.png"});
		put( Svc.rcID(0x20240078),new String[] {"Pow inverse","PowInv","apl pow inv","FKEY.png"});
		put( Svc.rcID(0x20240080),new String[] {"Tilda","Tilda","apl tilda","FKEY.png"});
		put( Svc.rcID(0x20240081),new String[] {"Double bar","DblBar","apl double bar","FKEY.png"});
		put( Svc.rcID(0x20240082),new String[] {"Double underscore","DblUnderscore","apl double score","FKEY.png"});
		// The numbered bars are spread out: Bar 0 to Bar 2 sit at 0x83 to 0x85, Bar 3 at 0x92 and
		// Bar 4 at 0xBF. The digit in the label does not follow from the id.
		put( Svc.rcID(0x20240083),new String[] {"Bar 0","Bar0","apl bar0","FKEY.png"});
		put( Svc.rcID(0x20240084),new String[] {"Bar 1","Bar1","apl bar1","FKEY.png"});
		put( Svc.rcID(0x20240085),new String[] {"Bar 2","Bar2","apl bar2","FKEY.png"});
		put( Svc.rcID(0x2024008A),new String[] {"Arrow up","ArrowUp","apl arrow up","FKEY.png"});
		put( Svc.rcID(0x2024008B),new String[] {"Arrow down","ArrowDn","apl arrow down","FKEY.png"});
		put( Svc.rcID(0x2024008C),new String[] {"Small equal","SmallEq","apl small equal","FKEY.png"});
		put( Svc.rcID(0x2024008D),new String[] {"Bar over","BarOver","apl bar over","FKEY.png"});
		put( Svc.rcID(0x2024008E),new String[] {"Bar under","BarUnder","apl bar under","FKEY.png"});
		put( Svc.rcID(0x2024008F),new String[] {"Arrow right","ArrowRt","apl arrpw right","FKEY.png"});
		put( Svc.rcID(0x20240090),new String[] {"Box","Box","apl box","FKEY.png"});
		put( Svc.rcID(0x20240091),new String[] {"Bar bold","BarBld","apl bar bold","FKEY.png"});
		put( Svc.rcID(0x20240092),new String[] {"Bar 3","Bar3","apl bar3","FKEY.png"});
		put( Svc.rcID(0x20240093),new String[] {"Upper block","UppBlk","apl upper block","FKEY.png"});
		put( Svc.rcID(0x20240094),new String[] {"Down block","DwnBlk","apl down block","FKEY.png"});
		put( Svc.rcID(0x20240095),new String[] {"Block","Block","apl block","FKEY.png"});
		put( Svc.rcID(0x2024009A),new String[] {"Superset","Superset","apl superset","FKEY.png"});
		put( Svc.rcID(0x2024009B),new String[] {"Subset","Subset","apl subset","FKEY.png"});
		put( Svc.rcID(0x2024009C),new String[] {"Cursor big","CursorBig","apl cursor big","FKEY.png"});
		put( Svc.rcID(0x2024009D),new String[] {"Ring big","RingBig","apl ring big","FKEY.png"});
		put( Svc.rcID(0x2024009E),new String[] {"Plus or minus","PlusMinus","apl plus or minus","FKEY.png"});
		put( Svc.rcID(0x2024009F),new String[] {"Arrow left","ArrowLt","apl arrow left","FKEY.png"});
		put( Svc.rcID(0x202400A0),new String[] {"Overscore","OvrScr","apl overscore","FKEY.png"});
		put( Svc.rcID(0x202400A1),new String[] {"High ring","HgRing","apl high ring","FKEY.png"});
		put( Svc.rcID(0x202400A2),new String[] {"Minus","Minus","apl minus","FKEY.png"});
		put( Svc.rcID(0x202400A3),new String[] {"Filled ring","FilledRing","apl filled ring","FKEY.png"});
		put( Svc.rcID(0x202400A4),new String[] {"n Small","nSml","apl n small","FKEY.png"});
		put( Svc.rcID(0x202400AA),new String[] {"Intersect","Intersect","apl intersect","FKEY.png"});
		put( Svc.rcID(0x202400AB),new String[] {"Union","Union","apl union","FKEY.png"});
		put( Svc.rcID(0x202400AC),new String[] {"tbots","tbots","apl tbots","FKEY.png"});
		put( Svc.rcID(0x202400AD),new String[] {"Square open","SqrOpen","apl square open","FKEY.png"});
		put( Svc.rcID(0x202400AE),new String[] {"Greater or equal","GrtOrEql","apl greater equal","FKEY.png"});
		put( Svc.rcID(0x202400AF),new String[] {"Ring 2","Ring2","apl ring2","FKEY.png"});
		// The Greek-letter entries Alpha to Upsilon take 0xB0 to 0xB4. 0xB5 is skipped, and
		// Multiply starts at 0xB6.
		put( Svc.rcID(0x202400B0),new String[] {"Alpha","Alpha","apl alpha","FKEY.png"});
		put( Svc.rcID(0x202400B1),new String[] {"Epsilon","Epsilon","apl epsilon","FKEY.png"});
		put( Svc.rcID(0x202400B2),new String[] {"Iota","Iota","apl iota","FKEY.png"});
		put( Svc.rcID(0x202400B3),new String[] {"Rho","Rho","apl rho","FKEY.png"});
		put( Svc.rcID(0x202400B4),new String[] {"Upsilon","Upsilon","apl upsilon","FKEY.png"});
		put( Svc.rcID(0x202400B6),new String[] {"Multiply","Mult","apl multiply","FKEY.png"});
		put( Svc.rcID(0x202400B7),new String[] {"Backslash","Backslash","apl backslash","FKEY.png"});
		put( Svc.rcID(0x202400B8),new String[] {"Divide","Divide","apl divide","FKEY.png"});
		put( Svc.rcID(0x202400BA),new String[] {"Triangle up","TrianUp","apl triangle up","FKEY.png"});
		put( Svc.rcID(0x202400BB),new String[] {"Triangle down","TrianDn","apl triangle down","FKEY.png"});
		put( Svc.rcID(0x202400BC),new String[] {"Bold","Bold","apl bold","FKEY.png"});
		put( Svc.rcID(0x202400BD),new String[] {"Square close","SqClose","apl square close","FKEY.png"});
		put( Svc.rcID(0x202400BE),new String[] {"Not equal","NEqual","apl not equal","FKEY.png"});
		put( Svc.rcID(0x202400BF),new String[] {"Bar 4","Bar4","apl bar4","FKEY.png"});
		put( Svc.rcID(0x202400C0),new String[] {"Curly open","CurlyOpen","apl curly open","FKEY.png"});
		put( Svc.rcID(0x202400C1),new String[] {"Super open","SuperOpen","apl super open","FKEY.png"});
		put( Svc.rcID(0x202400C2),new String[] {"Super plus","SuperPlus","apl super plus","FKEY.png"});
		put( Svc.rcID(0x202400C3),new String[] {"Block 2","Blk2","apl block2","FKEY.png"});
		put( Svc.rcID(0x202400C4),new String[] {"Bottom left","BtmLeft","apl bottom left","FKEY.png"});
		put( Svc.rcID(0x202400C5),new String[] {"Top left","TopLeft","apl top left","FKEY.png"});
		put( Svc.rcID(0x202400C6),new String[] {"Left t","Leftt","apl left t","FKEY.png"});
		put( Svc.rcID(0x202400C7),new String[] {"Bottom t","Btmt","apl bottom t","FKEY.png"});
		put( Svc.rcID(0x202400C8),new String[] {"Section","Section","apl section","FKEY.png"});
		put( Svc.rcID(0x202400CA),new String[] {"Approx up","ApproxUp","apl approx up","FKEY.png"});
		put( Svc.rcID(0x202400CB),new String[] {"Approx down","ApproxDn","apl approx down","FKEY.png"});
		put( Svc.rcID(0x202400CC),new String[] {"Empty box","EmptyBox","apl empty box","FKEY.png"});
		put( Svc.rcID(0x202400CD),new String[] {"Phi","Phi","apl phi","FKEY.png"});
		put( Svc.rcID(0x202400CE),new String[] {"Backslash box","BackslashBox","apl backslash box","FKEY.png"});
		put( Svc.rcID(0x202400CF),new String[] {"Obsslash","Obsslash","apl obslash","FKEY.png"});
		put( Svc.rcID(0x202400D0),new String[] {"Curly close","CurlyClose","apl curly close","FKEY.png"});
		put( Svc.rcID(0x202400D1),new String[] {"Super close","SuperClose","apl super close","FKEY.png"});
		put( Svc.rcID(0x202400D2),new String[] {"Super minus","SuperMinus","apl super minus","FKEY.png"});
		put( Svc.rcID(0x202400D3),new String[] {"Middle t","Middlet","apl middle t","FKEY.png"});
		put( Svc.rcID(0x202400D4),new String[] {"Bottom right","BottomRt","apl bottom right","FKEY.png"});
		put( Svc.rcID(0x202400D5),new String[] {"Top right","TopRt","apl top right","FKEY.png"});
		put( Svc.rcID(0x202400D6),new String[] {"Right t","Rightt","apl right t","FKEY.png"});
		put( Svc.rcID(0x202400D7),new String[] {"Top t","Topt","apl top t","FKEY.png"});
		put( Svc.rcID(0x202400D8),new String[] {"Paragraph","Para","apl paragraph","FKEY.png"});
		put( Svc.rcID(0x202400DA),new String[] {"Bold i","Boldi","apl bold i","FKEY.png"});
		put( Svc.rcID(0x202400DB),new String[] {"Exclamation","Excl","apl exclamation","FKEY.png"});
		put( Svc.rcID(0x202400DC),new String[] {"Slice down","SliceDn","apl tri slice down","FKEY.png"});
		put( Svc.rcID(0x202400DD),new String[] {"Slice up","SliceUp","apl tru slice up","FKEY.png"});
		put( Svc.rcID(0x202400DE),new String[] {"Box quote","BoxQt","apl box quote","FKEY.png"});
		put( Svc.rcID(0x202400DF),new String[] {"Anormal","Anormal","apl anormal","FKEY.png"});
		put( Svc.rcID(0x202400E0),new String[] {"Identical","Identical","apl identical","FKEY.png"});
		put( Svc.rcID(0x202400E1),new String[] {"Under 1","Under1","apl under1","FKEY.png"});
		put( Svc.rcID(0x202400E2),new String[] {"Under 2","Under2","apl under2","FKEY.png"});
		put( Svc.rcID(0x202400E3),new String[] {"Under 3","Under3","apl under3","FKEY.png"});
		put( Svc.rcID(0x202400EA),new String[] {"Forwardslash minus","FrwdSlashMinus","apl forwardslash minus","FKEY.png"});
		put( Svc.rcID(0x202400EB),new String[] {"Backslash minus","BackSlashMinus","apl backslash minus","FKEY.png"});
		put( Svc.rcID(0x202400EC),new String[] {"Three spots","ThreeSpots","apl three spots","FKEY.png"});
		put( Svc.rcID(0x202400ED),new String[] {"Theta","Theta","apl theta","FKEY.png"});
		put( Svc.rcID(0x202400EE),new String[] {"Cabinet","Cabinet","apl cabinet","FKEY.png"});
		put( Svc.rcID(0x202400EF),new String[] {"Phi over","PhiOver","apl phi over","FKEY.png"});
		// The superscript digits are consecutive: Super 0 is 0x202400F0 and Super 9 is 0x202400F9,
		// so the last hex digit equals the digit in the label.
		put( Svc.rcID(0x202400F0),new String[] {"Super 0","Super0","apl super0","FKEY.png"});
		put( Svc.rcID(0x202400F1),new String[] {"Super 1","Super1","apl super1","FKEY.png"});
		put( Svc.rcID(0x202400F2),new String[] {"Super 2","Super2","apl super2","FKEY.png"});
		put( Svc.rcID(0x202400F3),new String[] {"Super 3","Super3","apl super3","FKEY.png"});
		put( Svc.rcID(0x202400F4),new String[] {"Super 4","Super4","apl super4","FKEY.png"});
		put( Svc.rcID(0x202400F5),new String[] {"Super 5","Super5","apl super5","FKEY.png"});
		put( Svc.rcID(0x202400F6),new String[] {"Super 6","Super6","apl super6","FKEY.png"});
		put( Svc.rcID(0x202400F7),new String[] {"Super 7","Super7","apl super7","FKEY.png"});
		put( Svc.rcID(0x202400F8),new String[] {"Super 8","Super8","apl super8","FKEY.png"});
		put( Svc.rcID(0x202400F9),new String[] {"Super 9","Super9","apl super9","FKEY.png"});
		// The APL block ends at 0x202400FE. 0xFA is not used, and 0xFB follows directly after
		// Super 9 at 0xF9.
		put( Svc.rcID(0x202400FB),new String[] {"Tirdn tilda","TirdnTilda","apl tridn tilda","FKEY.png"});
		put( Svc.rcID(0x202400FC),new String[] {"Triop under","TriopUnder","apl triop under","FKEY.png"});
		put( Svc.rcID(0x202400FD),new String[] {"Asterisk","Asterisk","apl asterisk","FKEY.png"});
		put( Svc.rcID(0x202400FE),new String[] {"Phi under","PhiUnder","apl phi under","FKEY.png"});
		// The shifted PF keys use two id patterns. PF1 to PF5 take 0x2C000010 to 0x2C000014, and
		// PF6 to PF20 restart at 0x2C840001 and end at 0x2C84000F. Here long and short labels are
		// identical and left in English.
		put( Svc.rcID(0x2C000010),new String[]{"Shift PF1","Shift PF1","shift pf1","FKEY.png"});
		put( Svc.rcID(0x2C000011),new String[]{"Shift PF2","Shift PF2","shift pf2","FKEY.png"});
		put( Svc.rcID(0x2C000012),new String[]{"Shift PF3","Shift PF3","shift pf3","FKEY.png"});
		put( Svc.rcID(0x2C000013),new String[]{"Shift PF4","Shift PF4","shift pf4","FKEY.png"});
		put( Svc.rcID(0x2C000014),new String[]{"Shift PF5","Shift PF5","shift pf5","FKEY.png"});
		put( Svc.rcID(0x2C840001),new String[]{"Shift PF6","Shift PF6","shift pf6","FKEY.png"});
		put( Svc.rcID(0x2C840002),new String[]{"Shift PF7","Shift PF7","shift pf7","FKEY.png"});
		put( Svc.rcID(0x2C840003),new String[]{"Shift PF8","Shift PF8","shift pf8","FKEY.png"});
		put( Svc.rcID(0x2C840004),new String[]{"Shift PF9","Shift PF9","shift pf9","FKEY.png"});
		put( Svc.rcID(0x2C840005),new String[]{"Shift PF10","Shift PF10","shift pf10","FKEY.png"});
		put( Svc.rcID(0x2C840006),new String[]{"Shift PF11","Shift PF11","shift pf11","FKEY.png"});
		put( Svc.rcID(0x2C840007),new String[]{"Shift PF12","Shift PF12","shift pf12","FKEY.png"});
		put( Svc.rcID(0x2C840008),new String[]{"Shift PF13","Shift PF13","shift pf13","FKEY.png"});
		put( Svc.rcID(0x2C840009),new String[]{"Shift PF14","Shift PF14","shift pf14","FKEY.png"});
		put( Svc.rcID(0x2C84000A),new String[]{"Shift PF15","Shift PF15","shift pf15","FKEY.png"});
		put( Svc.rcID(0x2C84000B),new String[]{"Shift PF16","Shift PF16","shift pf16","FKEY.png"});
		put( Svc.rcID(0x2C84000C),new String[]{"Shift PF17","Shift PF17","shift pf17","FKEY.png"});
		put( Svc.rcID(0x2C84000D),new String[]{"Shift PF18","Shift PF18","shift pf18","FKEY.png"});
		put( Svc.rcID(0x2C84000E),new String[]{"Shift PF19","Shift PF19","shift pf19","FKEY.png"});
		put( Svc.rcID(0x2C84000F),new String[]{"Shift PF20","Shift PF20","shift pf20","FKEY.png"});
		// From here the ids start with 0x3, and most entries name their own icon file instead of
		// FKEY.png. OPEN.png, SWITCHTO.png, CLOSE.png and so on each appear with the command they
		// belong to.
		put( Svc.rcID(0x30F80001),new String[]{"Session \u00f6ffnen","\u00d6ffnen","open","OPEN.png"});
		put( Svc.rcID(0x30F80002),new String[]{"Wechseln zu Session","Wechseln zu","switch","SWITCHTO.png"});
		put( Svc.rcID(0x30F80005),new String[]{"Schlie\u00dfen","Schlie\u00dfen","close","CLOSE.png"});
		put( Svc.rcID(0x30F80006),new String[]{"Alle Sessions beenden","Alle Sess. beenden","exit","EXITALL.png"});
		put( Svc.rcID(0x30F80007),new String[]{"Session-Manager anzeigen","Session-Manager","show launcher","SHOWLAUNCHER.png"});

		// These two entries go back to FKEY.png as their icon, even though they sit in the block
		// of commands that mostly carry their own images.
		put( Svc.rcID(0x30E80008),new String[]{"GUI On The Fly ein/aus","OTF ein/aus","toggle otf","FKEY.png"});
		put( Svc.rcID(0x30F80009),new String[]{"Tastenaktion senden","Tastenaktion senden","send action","FKEY.png"});

		// The action string "lclcpy" goes with the label Drucken. The labels, not the action
		// string, carry the German meaning.
		put( Svc.rcID(0x3CE80020),new String[]{"Drucken","Drucken","lclcpy","PRINT.png"});
		put( Svc.rcID(0x30E80021),new String[]{"Multi-Bildschirm-Druck starten","Druck starten","print flush","PRINT_FLUSH.png"});

		// The edit commands use 0x30E80030 to 0x30E80037 and skip 0x34. Their action strings all
		// start with "edit-". The long label "Löschen" also appears at 0x28800072, so labels are
		// not unique across the table.
		put( Svc.rcID(0x30E80030),new String[]{"L\u00f6schen","L\u00f6schen","edit-clear","CLEAR.png"});
		put( Svc.rcID(0x30E80031),new String[]{"Ausschneiden","Ausschn.","edit-cut","CUT.png"});
		put( Svc.rcID(0x30E80032),new String[]{"Kopieren","Kopieren","edit-copy","COPY.png"});
		put( Svc.rcID(0x30E80033),new String[]{"Einf\u00fcgen","Einf\u00fcgen","edit-paste","PASTE.png"});
		put( Svc.rcID(0x30E80035),new String[]{"Kopieren, Anh\u00e4ngen","KopierenAnh.","edit-copy-append","COPYAPPEND.png"});
		put( Svc.rcID(0x30E80036),new String[]{"Alles markieren","Alles markieren","edit-selectall","SELECTALL.png"});
		// The short label has two spaces after "Markg.", and it is stored exactly as written.
		put( Svc.rcID(0x30E80037),new String[]{"Markierung r\u00fcckg\u00e4ngig","Markg.  zur\u00fcck","edit-unmark","UNMARK.png"});

		// "Als Tabelle kopieren" reuses COPY.png, the same icon as plain copy at 0x30E80032.
		// Several entries may share one icon file.
		put( Svc.rcID(0x30E80040),new String[]{"Als Tabelle kopieren","Tabellekopieren","edit-copy-table","COPY.png"});
		put( Svc.rcID(0x30E80051),new String[]{"Senden an Host","Senden","send","SENDTOHOST.png"});
		put( Svc.rcID(0x30E80052),new String[]{"Empfangen von Host","Empfangen","receive","RECEIVEFROMHOST.png"});
		// These two entries use CONNECT.png and CONNECTED.png. Their action strings overlap with
		// the 0x20E30013 and 0x20E30014 entries above, so those strings appear more than once in
		// the table.
		put( Svc.rcID(0x30F80061),new String[]{"Verbindung","Verbindung","connect","CONNECT.png"});
		put( Svc.rcID(0x30F80062),new String[]{"Trennen","Trennen","disconnect/connect","CONNECTED.png"});
		put( Svc.rcID(0x30F80080),new String[]{"Einstellungen","Einstellungen","options","OPTIONS.png"});

		// The keypad entries start with 0x38, unlike the surrounding 0x30 commands, and Hotspot
		// uses FKEY.png while the two keypad entries use KEYPAD.png.
		put( Svc.rcID(0x38E80090),new String[]{"Keypad","Keypad","keypad","KEYPAD.png"});
		put( Svc.rcID(0x38E80092),new String[]{"Standard Keypad","Standard Keypad","default keypad","KEYPAD.png"});
		put( Svc.rcID(0x38E80093),new String[]{"Hotspot","Hotspot","hotspot","FKEY.png"});

		// The five macro commands run from 0x30E80101 to 0x30E80105, each with its own MACRO icon.
		// For the single-step entry the short label is the same full text as the long label.
		put( Svc.rcID(0x30E80101),new String[]{"Ausf\u00fchren","Ausf\u00fchren","macro-play","MACROPLAY.png"});
		put( Svc.rcID(0x30E80102),new String[]{"Aufzeichnen","Aufzeichnen","macro-record","MACRORECORD.png"});
		put( Svc.rcID(0x30E80103),new String[]{"Pause","Pause","macro-pause","MACROPAUSE.png"});
		put( Svc.rcID(0x30E80104),new String[]{"Stop","Stop","macro-stop","MACROSTOP.png"});
		put( Svc.rcID(0x30E80105),new String[]{"Ausf\u00fchren (Einzelschritt)","Ausf\u00fchren (Einzelschritt)","macro-singlestep","MACROPLAY_SINGLESTEP.png"});

		// "Hilfe" was already used as the long label for 0x24420008. This entry is separate, with
		// the action string "help topics" and HELP.png.
		put( Svc.rcID(0x30F80121),new String[]{"Hilfe","Hilfe","help topics","HELP.png"});
		put( Svc.rcID(0x30F80123),new String[]{"Info","Info","about","ABOUT.png"});
		// The short label ends with a space, and the action string "Toolbar On/Off" is
		// capitalised, unlike most action strings in the file. Both are stored as written.
		put( Svc.rcID(0x38F80130),new String[]{"Symbolleiste ein/aus","Symb. ein/aus ","Toolbar On/Off","FKEY.png"});

		//////////////////////////////////////////////////////////////////////////////
		// KeySequences
		//////////////////////////////////////////////////////////////////////////////

		put(Svc.rcID(0x80F80001),new String[]{"HOB EA-Benutzername","HOB EA-Benutzername","1","KSEQ.png"});
		// In the key-sequence entries, index 2 holds a number written as a string instead of an
		// action word, and every icon is KSEQ.png. The number does not follow from the id.
		// 0x80F80005 gets "3" while 0x80F80003 gets "4", and after "5" the numbers jump to "50"
		// through "53", so each number has to be read from its own line.
		put(Svc.rcID(0x80F80002),new String[]{"HOB EA-Passwort","HOB EA-Passwort","2","KSEQ.png"});
		put(Svc.rcID(0x80F80005),new String[]{"Session-Name","Session-Name","3","KSEQ.png"});
		put(Svc.rcID(0x80F80003),new String[]{"Systembenutzername","Systembenutzername","4","KSEQ.png"});
		put(Svc.rcID(0x80F80004),new String[]{"Computername","Computername","5","KSEQ.png"});
		put(Svc.rcID(0x80F80006),new String[]{"Session-ID","Session ID","50","KSEQ.png"});
		put(Svc.rcID(0x80F80007),new String[]{"Session-Gr\u00f6\u00dfe","Session Gr\u00f6\u00dfe","51","KSEQ.png"});
		// The last two key-sequence ids use the upper digits 0x8078 instead of 0x80F8, and their
		// third strings continue the run at "52" and "53".
		put(Svc.rcID(0x80780008),new String[]{"Eigene LU","Eigene LU","52","KSEQ.png"});
		put(Svc.rcID(0x80780009),new String[]{"Applikation LU","Applikation LU","53","KSEQ.png"});

		// This block returns to terminal keys with ids starting 0x2. The long label "Zeile
		// Löschen" is used for both 0x22000001 and 0x2C000004, with the different action strings
		// "clear line" and "del line", so only the id tells them apart.
		put( Svc.rcID(0x22000001),new String[]{"Zeile L\u00f6schen","Zeile L\u00f6schen","clear line","FKEY.png"});
		put( Svc.rcID(0x2E000002),new String[]{"Zeile Einf\u00fcgen","Zeile Einf\u00fcgen","insert line","FKEY.png"});
		// The action string "send  hp" has two spaces between its words, and it is stored exactly
		// as written.
		put( Svc.rcID(0x22000003),new String[]{"Sende","Sende","send  hp","FKEY.png"});
		put( Svc.rcID(0x2C000004),new String[]{"Zeile L\u00f6schen","Zeile L\u00f6schen","del line","FKEY.png"});
		put( Svc.rcID(0x24000005),new String[]{"Wort Einf\u00fcgen","Wort Einf\u00fcgen","insert word","FKEY.png"});
		put( Svc.rcID(0x24000006),new String[]{"CE","CE","ce","FKEY.png"});
		put( Svc.rcID(0x2C000007),new String[]{"Start","Start","start","FKEY.png"});
		put( Svc.rcID(0x24000008),new String[]{"Mode","Mode","mode","FKEY.png"});
		put( Svc.rcID(0x24000009),new String[]{"Ende","Ende","end","FKEY.png"});
		put( Svc.rcID(0x2400000A),new String[]{"Seite","Seite","page key","FKEY.png"});
		put( Svc.rcID(0x2400000B),new String[]{"Zeile Links","Zeile Links","row left","FKEY.png"});
		put( Svc.rcID(0x2400000C),new String[]{"Zeile Rechts","Zeile Rechts","row right","FKEY.png"});
		put( Svc.rcID(0x2400000D),new String[]{"Menu","Menu","menu","FKEY.png"});
		put( Svc.rcID(0x2C00000E),new String[]{"Field Start","Field Start","field start","FKEY.png"});
		// The K keys are not consecutive. K1 to K12 use 0x28000010 to 0x2800001B, but K13 and K14
		// sit at 0x28000030 and 0x28000031, because 0x1C to 0x25 are taken by the marker, cursor
		// and other entries that follow. For these entries the long label, short label and action
		// string are the same text.
		put( Svc.rcID(0x28000010),new String[]{"K1","K1","K1","FKEY.png"});
		put( Svc.rcID(0x28000011),new String[]{"K2","K2","K2","FKEY.png"});
		put( Svc.rcID(0x28000012),new String[]{"K3","K3","K3","FKEY.png"});
		put( Svc.rcID(0x28000013),new String[]{"K4","K4","K4","FKEY.png"});
		put( Svc.rcID(0x28000014),new String[]{"K5","K5","K5","FKEY.png"});
		put( Svc.rcID(0x28000015),new String[]{"K6","K6","K6","FKEY.png"});
		put( Svc.rcID(0x28000016),new String[]{"K7","K7","K7","FKEY.png"});
		put( Svc.rcID(0x28000017),new String[]{"K8","K8","K8","FKEY.png"});
		put( Svc.rcID(0x28000018),new String[]{"K9","K9","K9","FKEY.png"});
		put( Svc.rcID(0x28000019),new String[]{"K10","K10","K10","FKEY.png"});
		put( Svc.rcID(0x2800001A),new String[]{"K11","K11","K11","FKEY.png"});
		put( Svc.rcID(0x2800001B),new String[]{"K12","K12","K12","FKEY.png"});
		put( Svc.rcID(0x28000030),new String[]{"K13","K13","K13","FKEY.png"});
		put( Svc.rcID(0x28000031),new String[]{"K14","K14","K14","FKEY.png"});
		// The entries from 0x2800001C to 0x28000025 fill the gap between K12 and K13. They run in
		// unbroken order up to the last entry in the table.
		put( Svc.rcID(0x2800001C),new String[]{"Anfang Marker","Anf Mark","start mark","FKEY.png"});
		put( Svc.rcID(0x2800001D),new String[]{"Ende Marker","End Mark","end mark","FKEY.png"});
		put( Svc.rcID(0x2800001E),new String[]{"L\u00f6sche variable Daten","L\u00f6VarDat","DelVarDat","FKEY.png"});
		put( Svc.rcID(0x2800001F),new String[]{"Logisches Zeilenende","Log ZeilEnd","log eol","FKEY.png"});
		put( Svc.rcID(0x28000020),new String[]{"Cursor Bildschirmanfang","Cur Home","cur home","FKEY.png"});
		put( Svc.rcID(0x28000021),new String[]{"Cursor Anfang vorhergehende Zeile","Cur AnfVorZeil","cur StartPrevLn","FKEY.png"});
		put( Svc.rcID(0x28000022),new String[]{"Cursor Anfang n\u00e4chste Zeile","Cur AnfN\u00e4Zeil","cur StartNextLn","FKEY.png"});
		// The last three entries close the method. "Nil" uses the same text in all three label and
		// action positions, like the K keys, while the final entry pairs the German
		// "PTastenAnzeigen" with the action string "disppkeys".
		put( Svc.rcID(0x28000023),new String[]{"Eingabetaste 2","Eingabe 2","enter2","FKEY.png"});
		put( Svc.rcID(0x28000024),new String[]{"Nil","Nil","Nil","FKEY.png"});
		put( Svc.rcID(0x28000025),new String[]{"PTastenAnzeigen","PTastenAnzeigen","disppkeys","FKEY.png"});
	 }
}
