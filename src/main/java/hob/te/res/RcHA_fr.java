/*
 * Fills a French lookup table of labels for terminal keys, editing actions, APL symbols and
 * session commands. The single method calls put once per entry. Each key is the value Svc.rcID
 * returns for an integer literal, and each value is a four-element String array. Position 0 holds
 * the long label, position 1 a short label, position 2 a token that is mostly lowercase English,
 * and position 3 the file name of a PNG image. Nothing here reads the table back, so how entries
 * are stored and found depends entirely on the inherited put and on the base class's lookup.
 */
package hob.te.res;

import hob.lau.Svc;
import hob.tools.HashtableResourceBundle;

/**
 * Subclasses HashtableResourceBundle and declares no fields or constructors, so everything it
 * contributes comes from getContents. The _fr suffix matches the locale suffix used in Java
 * resource bundle naming, and most labels below are French.
 */
public class RcHA_fr extends HashtableResourceBundle
{
    /**
     * Declared final, so a subclass cannot swap out this table, and protected, so only the package
     * and subclasses can call it. It takes no arguments, returns nothing and has no branches, so
     * every call runs the same puts in the same order. Every put in it passes an array of exactly
     * four strings, and the position of each string within the array is what gives it its meaning.
     */
    protected final void getContents()
    {
        // The key is not the literal itself but Svc.rcID applied to it. Editing the literal
        // therefore changes which lookup finds this array, even though the strings stay the same.
        // For this entry the array yields long label "Attention système", short label "AttSys",
        // token "sys attn" and image FKEY.png.
        put(Svc.rcID(543293441), new String[] {

            "Attention système", "AttSys", "sys attn", "FKEY.png"
        });
        // Many labels contain accented letters such as è, é and à. The source must be compiled
        // with an encoding that keeps them, for example UTF-8, or every accented label in this
        // table comes out garbled.
        put(Svc.rcID(543293442), new String[] {
    
            "Requète système", "ReqSys", "sys req", "FKEY.png"
        });
        // Here the long and short labels are the same word, so a display that picks either slot
        // shows "Test".
        put(Svc.rcID(541196291), new String[] {
    
            "Test", "Test", "test", "FKEY.png"
        });
        // This entry and the next three use literals that rise by one per entry. The long label
        // carries a prefix word that the short label drops, leaving just P1 to P4. The lowercase
        // token matches the short label.
        put(Svc.rcID(539099140), new String[] {
    
            "Acmecom P1", "P1", "p1", "FKEY.png"
        });
        put(Svc.rcID(539099141), new String[] {
    
            "Acmecom P2", "P2", "p2", "FKEY.png"
        });
        put(Svc.rcID(539099142), new String[] {
    
            "Acmecom P3", "P3", "p3", "FKEY.png"
        });
        put(Svc.rcID(539099143), new String[] {
    
            "Acmecom P4", "P4", "p4", "FKEY.png"
        });
        // A later entry reuses the labels "Aide" with the token "help topics" and the image
        // HELP.png. The two stay separate only because their rcID literals differ, so giving them
        // the same literal would make them collide under one key.
        put(Svc.rcID(608305160), new String[] {
    
            "Aide", "Aide", "help", "FKEY.png"
        });
        // The short label "àZéro" begins with an accented letter. Any code that sorts or
        // abbreviates short labels sees a non-ASCII first character here.
        put(Svc.rcID(677511177), new String[] {
    
            "Mise à zéro", "àZéro", "reset", "FKEY.png"
        });
        // The three PA entries repeat the same text in both label slots. Their tokens are the
        // lowercase form, pa1 to pa3.
        put(Svc.rcID(539033601), new String[] {
    
          "PA1", "PA1", "pa1", "FKEY.png"
        });
        put(Svc.rcID(539033602), new String[] {
    
            "PA2", "PA2", "pa2", "FKEY.png"
        });
        put(Svc.rcID(539033603), new String[] {
    
            "PA3", "PA3", "pa3", "FKEY.png"
        });
        // The entry stored under Svc.rcID(786497540) is the array "Touche fonction 1", "F1",
        // "pf1", "FKEY.png". Index 1 gives the short label F1, and index 2 gives the token pf1. F1
        // to F12 use consecutive literals from 786497540 to 786497551.
        put(Svc.rcID(786497540), new String[] {
    
            "Touche fonction 1", "F1", "pf1", "FKEY.png"
        });
        put(Svc.rcID(786497541), new String[] {
    
            "Touche fonction 2", "F2", "pf2", "FKEY.png"
        });
        put(Svc.rcID(786497542), new String[] {
    
            "Touche fonction 3", "F3", "pf3", "FKEY.png"
        });
        put(Svc.rcID(786497543), new String[] {
    
            "Touche fonction 4", "F4", "pf4", "FKEY.png"
        });
        put(Svc.rcID(786497544), new String[] {
    
            "Touche fonction 5", "F5", "pf5", "FKEY.png"
        });
        put(Svc.rcID(786497545), new String[] {
    
            "Touche fonction 6", "F6", "pf6", "FKEY.png"
        });
        put(Svc.rcID(786497546), new String[] {
    
            "Touche fonction 7", "F7", "pf7", "FKEY.png"
        });
        put(Svc.rcID(786497547), new String[] {
    
            "Touche fonction 8", "F8", "pf8", "FKEY.png"
        });
        put(Svc.rcID(786497548), new String[] {
    
            "Touche fonction 9", "F9", "pf9", "FKEY.png"
        });
        put(Svc.rcID(786497549), new String[] {
    
            "Touche fonction 10", "F10", "pf10", "FKEY.png"
        });
        put(Svc.rcID(786497550), new String[] {
    
            "Touche fonction 11", "F11", "pf11", "FKEY.png"
        });
        put(Svc.rcID(786497551), new String[] {
    
            "Touche fonction 12", "F12", "pf12", "FKEY.png"
        });
        // F13 does not continue the F12 run. Its literal starts a separate run, 752943120 to
        // 752943127, which covers F13 to F20. When adding or moving a key, copy the exact literal
        // rather than extrapolating from its neighbours.
        put(Svc.rcID(752943120), new String[] {
    
            "Touche fonction 13", "F13", "pf13", "FKEY.png"
        });
        put(Svc.rcID(752943121), new String[] {
    
            "Touche fonction 14", "F14", "pf14", "FKEY.png"
        });
        put(Svc.rcID(752943122), new String[] {
    
            "Touche fonction 15", "F15", "pf15", "FKEY.png"
        });
        put(Svc.rcID(752943123), new String[] {
    
            "Touche fonction 16", "F16", "pf16", "FKEY.png"
        });
        put(Svc.rcID(752943124), new String[] {
    
            "Touche fonction 17", "F17", "pf17", "FKEY.png"
        });
        put(Svc.rcID(752943125), new String[] {
    
            "Touche fonction 18", "F18", "pf18", "FKEY.png"
        });
        put(Svc.rcID(752943126), new String[] {
    
            "Touche fonction 19", "F19", "pf19", "FKEY.png"
        });
        put(Svc.rcID(752943127), new String[] {
    
            "Touche fonction 20", "F20", "pf20", "FKEY.png"
        });
        // F21 and F22 use a third run of literals, and F23 and F24 below use a fourth. So the
        // twenty-four function keys are spread over four separate literal ranges.
        put(Svc.rcID(744554520), new String[] {
    
            "Touche fonction 21", "F21", "pf21", "FKEY.png"
        });
        put(Svc.rcID(744554521), new String[] {
    
            "Touche fonction 22", "F22", "pf22", "FKEY.png"
        });
        put(Svc.rcID(677445658), new String[] {
    
            "Touche fonction 23", "F23", "pf23", "FKEY.png"
        });
        put(Svc.rcID(677445659), new String[] {
    
            "Touche fonction 24", "F24", "pf24", "FKEY.png"
        });
        // All three text slots hold the same string, and unlike most tokens this one keeps
        // capitals and a space.
        put(Svc.rcID(539033630), new String[] {
    
            "Graf Inb", "Graf Inb", "Graf Inb", "FKEY.png"
        });
        // The first entry with an image other than FKEY.png. Its PRINT.png is shared with the
        // later "Imprimer" command entry.
        put(Svc.rcID(610336799), new String[] {
    
            "Impr.hôte", "Impr.hôte", "hostprint", "PRINT.png"
        });
        // The long and short labels here stay in English rather than French.
        put(Svc.rcID(541130784), new String[] {
    
            "Forward Edge", "FwdEdge", "forward-edge", "FKEY.png"
        });
        // "Page suivante" and "Page précédente" each appear twice in the table: here with the
        // tokens "roll down" and "roll up", and further on with "page down" and "page up". The
        // labels alone cannot tell the pairs apart; only the keys and the tokens can.
        put(Svc.rcID(641794081), new String[] {
    
            "Page suivante", "Pg.suiv.", "roll down", "FKEY.png"
        });
        put(Svc.rcID(776011810), new String[] {
    
            "Page précédente", "Pg.préc.", "roll up", "FKEY.png"
        });
        // Abbreviated labels like "Enr.EffArr." pack words with periods and no spaces, which keeps
        // the short slot compact.
        put(Svc.rcID(541130787), new String[] {
    
            "Enreg.eff.arrière", "Enr.EffArr.", "recordbackspace", "FKEY.png"
        });
        put(Svc.rcID(541130788), new String[] {
    
            "SLP", "SLP", "slp", "FKEY.png"
        });
        // The token mixes a French word and a capital letter instead of lowercase English. Tokens
        // are not uniform across the table, so code reading position 2 should not assume a fixed
        // letter case.
        put(Svc.rcID(677445669), new String[] {
    
            "Choix curseur", "ChxCur", "Curseur select", "FKEY.png"
        });
        put(Svc.rcID(576782374), new String[] {
    
          "Effacer écran", "Eff.écran", "clear", "FKEY.png"
        });
        // The main Enter key. A second enter entry, "Touche Entrée 2" with the token "enter2",
        // appears near the end of the table under an unrelated literal.
        put(Svc.rcID(786497575), new String[] {
    
            "Touche entrée", "Entrée", "enter", "FKEY.png"
        });
        // This entry and the next store only labels for the logon user-name and password keys. No
        // user data is held in the table.
        put(Svc.rcID(539033640), new String[] {
    
              "Express Logon-NomUtilisateur", "Exp utilis.", "exp uid", "FKEY.png"
        });
        put(Svc.rcID(539033641), new String[] {
    
            "Express Logon-MotDePasse", "Exp motPasse", "exp pw", "FKEY.png"
        });
        // The text-formatting entries from here to "Tabulateur requis" mostly use literals that
        // rise by one from 541065217. The "Début ligne" entry breaks that run with a different
        // literal. The entry that sits numerically just before this run, 541065216, is placed much
        // later in the method, next to the APL toggle.
        put(Svc.rcID(541065217), new String[] {
    
            "Début écriture grasse", "Déb.gras", "begin bold", "FKEY.png"
        });
        put(Svc.rcID(541065218), new String[] {
    
            "Début soulignement", "Déb.soul", "begin underscore", "FKEY.png"
        });
        put(Svc.rcID(541065219), new String[] {
    
            "Fin gras/souligné", "Fin gras/soul", "end bold/und", "FKEY.png"
        });
        put(Svc.rcID(541065220), new String[] {
    
            "Centré", "Centré", "center text", "FKEY.png"
        });
        // Its literal falls outside the neighbouring 5410652xx run, so it cannot be located by
        // counting from the entries around it.
        put(Svc.rcID(675282949), new String[] {
        
          "Début ligne", "Déb.ligne", "begin of line", "FKEY.png"
        }); 
        put(Svc.rcID(541065222), new String[] {
    
            "Fin ligne", "Fin ligne", "end of line", "FKEY.png"
        });
        // This entry and the next pair a French long label with an English token. Position 0 and
        // position 2 are separate texts, so changing one does not change the other.
        put(Svc.rcID(541065223), new String[] {
    
            "index haut", "index haut", "half index down", "FKEY.png"
        });
        put(Svc.rcID(541065224), new String[] {
    
            "index bas", "index bas", "half index up", "FKEY.png"
        });
        put(Svc.rcID(541065225), new String[] {
    
            "Nouv.ligne", "Nouv.ligne", "carrier return", "FKEY.png"
        });
        put(Svc.rcID(541065226), new String[] {
    
            "Insertion symbole", "ins.symbole", "insert symbol", "FKEY.png"
        });
        put(Svc.rcID(541065227), new String[] {
    
            "Mouvem.Arrière requis", "MouvArr.Req", "required backspace", "FKEY.png"
        });
        put(Svc.rcID(541065228), new String[] {
    
            "Espace requis", "Esp.Req", "required space", "FKEY.png"
        });
        put(Svc.rcID(541065229), new String[] {
    
            "Tabulateur requis", "Tab.Req", "required tab", "FKEY.png"
        });
        // This is the second pair of "Page précédente" / "Page suivante" labels. It uses the
        // tokens "page up" and "page down" and the literals 583008270 and 583008271. The capital S
        // in "Pg.Suiv." differs from the earlier "Pg.suiv." entry, so the short labels are not
        // identical strings.
        put(Svc.rcID(583008270), new String[] {
    
            "Page précédente", "Pg.préc.", "page up", "FKEY.png"
        });
        put(Svc.rcID(583008271), new String[] {
    
            "Page suivante", "Pg.Suiv.", "page down", "FKEY.png"
        });
        // The field-editing entries from "Sortie champ" to "Prochaine colonne" continue the
        // 541065232 to 541065241 run. The tokens field- and field+ are the only ones in this
        // stretch that carry symbols.
        put(Svc.rcID(541065232), new String[] {
    
            "Sortie champ", "Sort.Ch", "fieldexit", "FKEY.png"
        });
        put(Svc.rcID(541065233), new String[] {
    
            "ChampMoins", "Champ-", "field-", "FKEY.png"
        });
        put(Svc.rcID(541065234), new String[] {
    
            "Code stop", "CdeStp", "stop code", "FKEY.png"
        });
        put(Svc.rcID(541065235), new String[] {
    
            "Haut de page", "HautPg", "top of page", "FKEY.png"
        });
        put(Svc.rcID(541065236), new String[] {
    
            "Souligner mot", "SoulMot", "word underscore", "FKEY.png"
        });
        put(Svc.rcID(541065237), new String[] {
    
            "ChampPlus", "Champ+", "field+", "FKEY.png"
        });
        put(Svc.rcID(541065238), new String[] {
    
            "Prochain code stop", "PrchStp", "next stop code", "FKEY.png"
        });
        put(Svc.rcID(541065239), new String[] {
    
            "Fin de page", "FinPg", "bottom of page", "FKEY.png"
        });
        put(Svc.rcID(541065240), new String[] {
    
            "Fin de document", "FinDoc", "end of page", "FKEY.png"
        });
        put(Svc.rcID(541065241), new String[] {
    
            "Prochaine colonne", "ProchCol", "next column", "FKEY.png"
        });
        // Backspace, backtab and the four single-step cursor moves mostly use literals in the
        // 7864320xx range. The "Saut mot arrière" entry in between uses a 543162xxx literal
        // instead.
        put(Svc.rcID(786432028), new String[] {
    
            "Effacem.arrière", "EffArr.", "backspace", "FKEY.png"
        });
        put(Svc.rcID(778043421), new String[] {
    
            "Tabluateur arrière", "TabArr", "backtab", "FKEY.png"
        });
        put(Svc.rcID(543162398), new String[] {
    
            "Saut mot arrière", "MotArr", "backtab word", "FKEY.png"
        });
        // The four cursor-direction entries are not in literal order: up uses ...034, down ...031,
        // right ...032 and left ...033.
        put(Svc.rcID(786432034), new String[] {
    
            "Curseur haut", "haut", "up", "FKEY.png"
        });
        put(Svc.rcID(786432031), new String[] {
    
            "Curseur bas", "bas", "down", "FKEY.png"
        });
        put(Svc.rcID(786432032), new String[] {
    
            "Curseur droite", "droite", "right", "FKEY.png"
        });
        put(Svc.rcID(786432033), new String[] {
    
            "Curseur gauche", "gauche", "left", "FKEY.png"
        });
        // The four "vite" entries use consecutive literals from 551551011 to 551551014, in the
        // order down, left, right, up. That differs from the order of the plain cursor entries
        // above.
        put(Svc.rcID(551551011), new String[] {
    
            "Curseur bas vite", "bas vite", "fast down", "FKEY.png"
        });
        put(Svc.rcID(551551012), new String[] {
    
            "Curseur gauche vite", "gauche vite", "fast left", "FKEY.png"
        });
        put(Svc.rcID(551551013), new String[] {
    
            "Curseur droite vite", "droite vite", "fast right", "FKEY.png"
        });
        put(Svc.rcID(551551014), new String[] {
    
            "Curseur haut vite", "haut vite", "fast up", "FKEY.png"
        });
        // Character, word, field and input deletion entries each carry their own literal. Several,
        // such as 677380139 to 677380143, form a short run of consecutive values.
        put(Svc.rcID(786432039), new String[] {
    
            "Supprimer caractère", "Suppr.car.", "delete char", "FKEY.png"
        });
        put(Svc.rcID(610271272), new String[] {
    
            "Supprimer mot", "Suppr.mot", "delete word", "FKEY.png"
        });
        put(Svc.rcID(543162410), new String[] {
    
            "Touche dup", "Dup", "dup", "FKEY.png"
        });
        put(Svc.rcID(677380139), new String[] {
    
            "Fin champ", "FinChamp", "end field", "FKEY.png"
        });
        // The long label uses the character ´ between "jusqu" and "à". It is a non-ASCII character
        // and also depends on the source encoding.
        put(Svc.rcID(677380140), new String[] {
    
            "Suppr.jusqu´à fin champ", "SupprFinCh", "erase eof", "FKEY.png"
        });
        put(Svc.rcID(673185837), new String[] {
    
            "Supprimer champ", "SupprCh", "erase field", "FKEY.png"
        });
        put(Svc.rcID(677380142), new String[] {
    
            "Supprimer insertion", "SupprIns", "erase input", "FKEY.png"
        });
        put(Svc.rcID(677380143), new String[] {
    
            "Marque champ", "MarqueCh", "field mark", "FKEY.png"
        });
        put(Svc.rcID(786432048), new String[] {
    
            "Début", "Début", "home", "FKEY.png"
        });
        put(Svc.rcID(543162417), new String[] {
    
            "Nouvelle ligne", "Nouv.ligne", "newline", "FKEY.png"
        });
        put(Svc.rcID(786432051), new String[] {
    
            "Champ tabulateur", "ChampTab", "tab field", "FKEY.png"
        });
        put(Svc.rcID(543162420), new String[] {
    
            "Saut mot", "SautMot", "tab word", "FKEY.png"
        });
        // The token "+cr" starts with a symbol rather than a letter. It is the only token in the
        // table that does.
        put(Svc.rcID(538968124), new String[] {
    
            "Curseur graphique", "CurGr", "+cr", "FKEY.png"
        });
        // The keypad entries use consecutive literals from 679477310 for keypad-0 to 679477323 for
        // keypad-enter. Digits come first, then comma, minus, point and enter. The short labels
        // all begin with "NUM ".
        put(Svc.rcID(679477310), new String[] {
    
            "Numérique 0", "NUM 0", "keypad-0", "FKEY.png"
        });
        put(Svc.rcID(679477311), new String[] {
    
            "Numérique 1", "NUM 1", "keypad-1", "FKEY.png"
        });
        put(Svc.rcID(679477312), new String[] {
    
            "Numérique 2", "NUM 2", "keypad-2", "FKEY.png"
        });
        put(Svc.rcID(679477313), new String[] {
    
            "Numérique 3", "NUM 3", "keypad-3", "FKEY.png"
        });
        put(Svc.rcID(679477314), new String[] {
    
            "Numérique 4", "NUM 4", "keypad-4", "FKEY.png"
        });
        put(Svc.rcID(679477315), new String[] {
    
            "Numérique 5", "NUM 5", "keypad-5", "FKEY.png"
        });
        put(Svc.rcID(679477316), new String[] {
    
            "Numérique 6", "NUM 6", "keypad-6", "FKEY.png"
        });
        put(Svc.rcID(679477317), new String[] {
    
            "Numérique 7", "NUM 7", "keypad-7", "FKEY.png"
        });
        put(Svc.rcID(679477318), new String[] {
    
            "Numérique 8", "NUM 8", "keypad-8", "FKEY.png"
        });
        put(Svc.rcID(679477319), new String[] {
    
            "Numérique 9", "NUM 9", "keypad-9", "FKEY.png"
        });
        put(Svc.rcID(679477320), new String[] {
    
            "Numérique virgule", "NUM virg", "keypad-comma", "FKEY.png"
        });
        put(Svc.rcID(679477321), new String[] {
    
            "Numérique moins", "NUM moins", "keypad-minus", "FKEY.png"
        });
        put(Svc.rcID(679477322), new String[] {
    
            "Numérique point", "NUM point", "keypad-point", "FKEY.png"
        });
        put(Svc.rcID(679477323), new String[] {
    
            "Numérique envoi", "NUM envoi", "keypad-enter", "FKEY.png"
        });
        // Find, insert, remove, select and the two screen-paging entries mostly share the
        // 5452595xx run, except insert, which uses 786432077.
        put(Svc.rcID(545259596), new String[] {
    
            "Recherche", "Recherche", "find", "FKEY.png"
        });
        put(Svc.rcID(786432077), new String[] {
    
            "Insérer", "Ins.", "insert", "FKEY.png"
        });
        // "Supprimer" with the short label "Suppr." appears here with the token "remove" and again
        // further down with "del". A third "Supprimer" entry later uses "Suppr" without the
        // period. The keys, not the labels, keep the three apart.
        put(Svc.rcID(545259598), new String[] {
    
            "Supprimer", "Suppr.", "remove", "FKEY.png"
        });
        put(Svc.rcID(545259599), new String[] {
    
            "Sélection", "Sél.", "select", "FKEY.png"
        });
        put(Svc.rcID(545259600), new String[] {
    
            "Écran précédent", "Écr.Pré.", "prev-scr", "FKEY.png"
        });
        put(Svc.rcID(545259601), new String[] {
    
            "Écrant suivant", "Écr.Suiv.", "next-scr", "FKEY.png"
        });
        // From here to the "Séparation d´unités" entry, the tokens are the ASCII control-code
        // mnemonics in lowercase, in code order from NUL through US: 32 entries in all. Most short
        // labels repeat the mnemonic in capitals. The SOH and BS entries use French abbreviations
        // instead.
        put(Svc.rcID(545259602), new String[] {
    
            "Signe Null", "NUL", "nul", "FKEY.png"
        });
        put(Svc.rcID(545259603), new String[] {
    
            "Commencer titre", "Comm.titre", "soh", "FKEY.png"
        });
        put(Svc.rcID(545259604), new String[] {
    
            "Début texte", "STX", "stx", "FKEY.png"
        });
        put(Svc.rcID(545259605), new String[] {
    
            "Fin texte", "ETX", "etx", "FKEY.png"
        });
        put(Svc.rcID(545259606), new String[] {
    
            "Fin transfert", "EOT", "eot", "FKEY.png"
        });
        put(Svc.rcID(545259607), new String[] {
    
            "Demande station", "ENQ", "enq", "FKEY.png"
        });
        put(Svc.rcID(545259608), new String[] {
    
            "Réplique", "ACK", "ack", "FKEY.png"
        });
        put(Svc.rcID(545259609), new String[] {
    
            "Signal", "BEL", "bel", "FKEY.png"
        });
        // The short label "MouvArr(VT)" does not repeat the "bs" token, unlike most entries in
        // this run. Code matching on position 1 would therefore not find the mnemonic here.
        put(Svc.rcID(545259610), new String[] {
    
            "Mouvem.arrière (VT)", "MouvArr(VT)", "bs", "FKEY.png"
        });
        put(Svc.rcID(545259611), new String[] {
    
            "Tabulateur horizontal", "HT", "ht", "FKEY.png"
        });
        put(Svc.rcID(545259612), new String[] {
    
            "Nouvelle ligne", "LF", "lf", "FKEY.png"
        });
        put(Svc.rcID(545259613), new String[] {
    
            "Tabulateur vertical", "VT", "vt", "FKEY.png"
        });
        put(Svc.rcID(545259614), new String[] {
    
            "Alim.papier", "FF", "ff", "FKEY.png"
        });
        put(Svc.rcID(545259615), new String[] {
    
            "Retour", "CR", "cr", "FKEY.png"
        });
        put(Svc.rcID(545259616), new String[] {
    
            "Alernation permanente", "SO", "so", "FKEY.png"
        });
        put(Svc.rcID(545259617), new String[] {
    
            "Fin d´alternation", "SI", "si", "FKEY.png"
        });
        put(Svc.rcID(545259618), new String[] {
    
            "Alternation de transfert de données", "DLE", "dle", "FKEY.png"
        });
        put(Svc.rcID(545259619), new String[] {
    
            "Signe de contrôle unité 1", "DC1", "dc1", "FKEY.png"
        });
        put(Svc.rcID(545259620), new String[] {
    
            "Signe de contrôle unité 2", "DC2", "dc2", "FKEY.png"
        });
        put(Svc.rcID(545259621), new String[] {
    
            "Signe de contrôle unité 3", "DC3", "dc3", "FKEY.png"
        });
        put(Svc.rcID(545259622), new String[] {
    
            "Signe de contrôle unité 4", "DC4", "dc4", "FKEY.png"
        });
        put(Svc.rcID(545259623), new String[] {
    
            "Réplique négative", "NAK", "nak", "FKEY.png"
        });
        put(Svc.rcID(545259624), new String[] {
    
            "Signe de synchronisation", "SYN", "syn", "FKEY.png"
        });
        put(Svc.rcID(545259625), new String[] {
    
            "Fin de bloc transféré", "ETB", "etb", "FKEY.png"
        });
        put(Svc.rcID(545259626), new String[] {
    
            "Abandon", "CAN", "can", "FKEY.png"
        });
        // The literals in the control-code run otherwise rise by one from 545259602. This EM entry
        // and the ESC entry just after it use literals from other ranges. The run then resumes at
        // 545259630 with FS.
        put(Svc.rcID(679477355), new String[] {
            
            "Fin de support de données", "EM", "em", "FKEY.png"
        });
        put(Svc.rcID(545259628), new String[] {
    
            "Signe substitution", "SUB", "sub", "FKEY.png"
        });
        put(Svc.rcID(746586221), new String[] {
    
            "Échappement", "ESC", "esc", "FKEY.png"
        });
        put(Svc.rcID(545259630), new String[] {
    
            "Page de séparation", "FS", "fs", "FKEY.png"
        });
        put(Svc.rcID(545259631), new String[] {
    
            "Signe de séparation groupes", "GS", "gs", "FKEY.png"
        });
        put(Svc.rcID(545259632), new String[] {
    
            "Séparation d´assort.de données", "RS", "rs", "FKEY.png"
        });
        put(Svc.rcID(545259633), new String[] {
    
            "Séparation d´unités", "US", "us", "FKEY.png"
        });
        // DEL comes after the 32 control codes but under its own 679477362 literal. Its token
        // "del" distinguishes it from the earlier "remove" entry, which has the same labels.
        put(Svc.rcID(679477362), new String[] {
    
            "Supprimer", "Suppr.", "del", "FKEY.png"
        });
        // The literal 541065216 sits one below the start of the text-formatting run, even though
        // this entry is placed here rather than with that run.
        put(Svc.rcID(541065216), new String[] {   
             
           "Afficher code texte", "Aff.CodeTxt", "display text code", "FKEY.png"
        }); 
        // The toggle entry comes before the block of "apl"-prefixed tokens further down, which
        // covers letters and symbols.
        put(Svc.rcID(538968065), new String[] {
    
            "Alternation APL", "APL", "apl toggle", "FKEY.png"
        });
        // Rule, cursor, popup, no-action and connection entries use consecutive literals in the
        // 5517475xx range. The two entries for 3 and 16 and the four for 17 to 21 are the only
        // ones in use here.
        put(Svc.rcID(551747587), new String[] {
    
            "Règle", "Règle", "rule", "FKEY.png"
        });
        put(Svc.rcID(551747600), new String[] {
    
            "Positionner Curseur", "Pos.curseur", "set Curseur", "FKEY.png"
        });
        put(Svc.rcID(551747601), new String[] {
    
            "Sous-menu", "SousMenu", "popup", "FKEY.png"
        });
        put(Svc.rcID(551747602), new String[] {
    
            "Aucune action", "NullAction", "noaction", "FKEY.png"
        });
        // The token "connect" also appears in a later command entry with a different literal and
        // the image CONNECT.png. Both can exist because the key comes from rcID, not from the
        // token text.
        put(Svc.rcID(551747603), new String[] {
    
            "Séparer/Connecter", "Connexion", "connect", "FKEY.png"
        });
        put(Svc.rcID(551747604), new String[] {
    
            "Séparer connexion", "Séparer", "disconnect", "FKEY.png"
        });
        put(Svc.rcID(551747605), new String[] {
    
            "Connecter", "Connecter", "conn", "FKEY.png"
        });
        // Eight entries, "mark" down/left/right/up followed by "move" down/left/right/up, use
        // consecutive literals from 685965334 to 685965341. The French long labels for both groups
        // start with "Marquer", so they can only be told apart by the words after it or by the
        // token.
        put(Svc.rcID(685965334), new String[] {
    
            "Marquer bas", "Marq.bas", "mark down", "FKEY.png"
        });
        put(Svc.rcID(685965335), new String[] {
    
            "Marquer gauche", "Marq.gauche", "mark left", "FKEY.png"
        });
        put(Svc.rcID(685965336), new String[] {
    
            "Marquer droite", "Marq.droite", "mark right", "FKEY.png"
        });
        put(Svc.rcID(685965337), new String[] {
    
            "Marquer haut", "Marq.haut", "mark up", "FKEY.png"
        });
        put(Svc.rcID(685965338), new String[] {
    
            "Marquer vers bas", "Marq.versBas", "move down", "FKEY.png"
        });
        put(Svc.rcID(685965339), new String[] {
    
            "Marquer vers gauche", "Marq.versGauche", "move left", "FKEY.png"
        });
        put(Svc.rcID(685965340), new String[] {
    
            "Marquer vers droite", "Marq.versDroite", "move right", "FKEY.png"
        });
        put(Svc.rcID(685965341), new String[] {
    
            "Marquer vers haut", "Marq.versHaut", "move up", "FKEY.png"
        });
        // Eight session-jump entries, A to H, use consecutive literals from 551747614. The short
        // label for A is lowercase "saut A", while B to H use "Saut". "Prochaine session" follows
        // with the bare token "jump".
        put(Svc.rcID(551747614), new String[] {
    
            "Sauter à session A", "saut A", "jump a", "FKEY.png"
        });
        put(Svc.rcID(551747615), new String[] {
    
            "Sauter à session B", "Saut B", "jump b", "FKEY.png"
        });
        put(Svc.rcID(551747616), new String[] {
    
            "Sauter à session C", "Saut C", "jump c", "FKEY.png"
        });
        put(Svc.rcID(551747617), new String[] {
    
            "Sauter à session D", "Saut D", "jump d", "FKEY.png"
        });
        put(Svc.rcID(551747618), new String[] {
    
            "Sauter à session E", "Saut E", "jump e", "FKEY.png"
        });
        put(Svc.rcID(551747619), new String[] {
    
            "Sauter à session F", "Saut F", "jump f", "FKEY.png"
        });
        put(Svc.rcID(551747620), new String[] {
    
            "Sauter à session G", "Saut G", "jump g", "FKEY.png"
        });
        put(Svc.rcID(551747621), new String[] {
    
            "Sauter à session H", "Saut H", "jump h", "FKEY.png"
        });
        put(Svc.rcID(551747622), new String[] {
    
            "Prochaine session", "Proch.session", "jump", "FKEY.png"
        });
        put(Svc.rcID(551747623), new String[] {
    
            "Mode majuscule", "Majuscule", "caps lock", "FKEY.png"
        });
        // Its literal 685965352 continues the mark/move numbering range, although the entry is
        // placed after the session and caps-lock entries.
        put(Svc.rcID(685965352), new String[] {
    
            "Marquer mot", "Marq.mot", "mark word", "FKEY.png"
        });
        // Twenty-six APL letter entries follow, each with the token "apl" plus the letter. The
        // literals rise by one but jump after i and again after r, so the letters are not one
        // unbroken run.
        put(Svc.rcID(539230273), new String[] {
    
            "a", "a", "apl a", "FKEY.png"
        });
        put(Svc.rcID(539230274), new String[] {
    
            "b", "b", "apl b", "FKEY.png"
        });
        put(Svc.rcID(539230275), new String[] {
    
            "c", "c", "apl c", "FKEY.png"
        });
        put(Svc.rcID(539230276), new String[] {
    
            "d", "d", "apl d", "FKEY.png"
        });
        put(Svc.rcID(539230277), new String[] {
    
            "e", "e", "apl e", "FKEY.png"
        });
        put(Svc.rcID(539230278), new String[] {
    
            "f", "f", "apl f", "FKEY.png"
        });
        put(Svc.rcID(539230279), new String[] {
    
            "g", "g", "apl g", "FKEY.png"
        });
        put(Svc.rcID(539230280), new String[] {
    
            "h", "h", "apl h", "FKEY.png"
        });
        put(Svc.rcID(539230281), new String[] {
    
            "i", "i", "apl i", "FKEY.png"
        });
        put(Svc.rcID(539230289), new String[] {
    
            "j", "j", "apl j", "FKEY.png"
        });
        put(Svc.rcID(539230290), new String[] {
    
            "k", "k", "apl k", "FKEY.png"
        });
        put(Svc.rcID(539230291), new String[] {
    
            "l", "l", "apl l", "FKEY.png"
        });
        put(Svc.rcID(539230292), new String[] {
    
            "m", "m", "apl m", "FKEY.png"
        });
        put(Svc.rcID(539230293), new String[] {
    
            "n", "n", "apl n", "FKEY.png"
        });
        put(Svc.rcID(539230294), new String[] {
    
            "o", "o", "apl o", "FKEY.png"
        });
        put(Svc.rcID(539230295), new String[] {
    
            "p", "p", "apl p", "FKEY.png"
        });
        put(Svc.rcID(539230296), new String[] {
    
            "q", "q", "apl q", "FKEY.png"
        });
        put(Svc.rcID(539230297), new String[] {
    
            "r", "r", "apl r", "FKEY.png"
        });
        put(Svc.rcID(539230306), new String[] {
    
            "s", "s", "apl s", "FKEY.png"
        });
        put(Svc.rcID(539230307), new String[] {
    
            "t", "t", "apl t", "FKEY.png"
        });
        put(Svc.rcID(539230308), new String[] {
    
            "u", "u", "apl u", "FKEY.png"
        });
        put(Svc.rcID(539230309), new String[] {
    
            "v", "v", "apl v", "FKEY.png"
        });
        put(Svc.rcID(539230310), new String[] {
    
            "w", "w", "apl w", "FKEY.png"
        });
        put(Svc.rcID(539230311), new String[] {
    
            "x", "x", "apl x", "FKEY.png"
        });
        put(Svc.rcID(539230312), new String[] {
    
            "y", "y", "apl y", "FKEY.png"
        });
        put(Svc.rcID(539230313), new String[] {
    
            "z", "z", "apl z", "FKEY.png"
        });

        // The APL symbol entries from here to "Phi under" keep English labels in both label slots.
        // Blank lines split them into blocks whose first literals step by 16 (…240, …320, …336,
        // …352 and so on). Some values inside a block are skipped.
        put(Svc.rcID(539230240), new String[] {
	
            "Top Left b2", "TpLeftb2", "apl top left b2", "FKEY.png"
        });
        put(Svc.rcID(539230241), new String[] {

            "Bottom Left b", "BtLeftb", "apl bot left b", "FKEY.png"
        });
        put(Svc.rcID(539230242), new String[] {

            "Top tab", "TpTab", "apl top tb", "FKEY.png"
        });
        put(Svc.rcID(539230243), new String[] {

            "Bottom tab", "BotTab", "apl bot tb", "FKEY.png"
        });
        put(Svc.rcID(539230244), new String[] {

            "Left tab", "LtTab", "apl left tb", "FKEY.png"
        });
        put(Svc.rcID(539230245), new String[] {

            "Middle tab", "MidTab", "apl middle tb", "FKEY.png"
        });
        put(Svc.rcID(539230246), new String[] {

            "Underscore", "UnderScore", "apl underscore", "FKEY.png"
        });
        put(Svc.rcID(539230247), new String[] {

        "Middlescore", "MidScore", "apl midscore", "FKEY.png"
        });
        put(Svc.rcID(539230248), new String[] {

            "Cornet cut", "CrnCut", "apl bl corner cut", "FKEY.png"
        });
        put(Svc.rcID(539230249), new String[] {

            "Top right b", "TpRtB", "apl top right b", "FKEY.png"
        });
        put(Svc.rcID(539230250), new String[] {

            "Bottom right b", "BtRtB", "apl bot right b", "FKEY.png"
        });
        put(Svc.rcID(539230251), new String[] {

            "Right tab", "RtTab", "apl right tb", "FKEY.png"
        });
        put(Svc.rcID(539230252), new String[] {

            "Side b", "SideB", "apl side b", "FKEY.png"
        });
        put(Svc.rcID(539230253), new String[] {

            "Tina box", "TinaBox", "apl tina box", "FKEY.png"
        });
        put(Svc.rcID(539230254), new String[] {

            "Vina box", "VinaBox", "apl vina box", "FKEY.png"
        });
        put(Svc.rcID(539230255), new String[] {

            "Full box", "FullBox", "apl full box", "FKEY.png"
        });
        put(Svc.rcID(539230256), new String[] {

            "Top left box", "TpLtBox", "apl top left b", "FKEY.png"
        });
 
        // This block starts at 539230320. Its tokens use "apl" plus a word, so whitespace inside a
        // token is normal in this group.
        put(Svc.rcID(539230320), new String[] {

            "Ring", "Ring", "apl ring", "FKEY.png"
        });
        put(Svc.rcID(539230321), new String[] {

            "Pow", "Pow", "apl pow", "FKEY.png"
        });
        put(Svc.rcID(539230322), new String[] {

            "Dieresis", "Dieresis", "apl dieresis", "FKEY.png"
        });
        put(Svc.rcID(539230323), new String[] {

            "Ring in box", "RingInBox", "apl ring in box", "FKEY.png"
        });
        put(Svc.rcID(539230324), new String[] {

            "i under", "IUnder", "apl i under", "FKEY.png"
        });
        put(Svc.rcID(539230325), new String[] {

            "e under", "EUnder", "apl e under", "FKEY.png"
        });
        put(Svc.rcID(539230326), new String[] {

            "t left s", "TLtS", "apl t left s", "FKEY.png"
        });
        put(Svc.rcID(539230327), new String[] {

            "t right s", "TRtS", "apl t right s", "FKEY.png"
        });
        put(Svc.rcID(539230328), new String[] {

            "Pow inverse", "PowInv", "apl pow inv", "FKEY.png"
        });

        // Literals 539230342 to 539230345 are not used in this block. The next entry after "Bar 2"
        // is 539230346.
        put(Svc.rcID(539230336), new String[] {

            "Tilda", "Tilda", "apl tilda", "FKEY.png"
        });
        put(Svc.rcID(539230337), new String[] {

            "Double bar", "DblBar", "apl double bar", "FKEY.png"
        });
        put(Svc.rcID(539230338), new String[] {

            "Double underscore", "DblUnderscore", "apl double score", "FKEY.png"
        });
        put(Svc.rcID(539230339), new String[] {

            "Bar 0", "Bar0", "apl bar0", "FKEY.png"
        });
        put(Svc.rcID(539230340), new String[] {

            "Bar 1", "Bar1", "apl bar1", "FKEY.png"
        });
        put(Svc.rcID(539230341), new String[] {

            "Bar 2", "Bar2", "apl bar2", "FKEY.png"
        });
        put(Svc.rcID(539230346), new String[] {

            "Arrow up", "ArrowUp", "apl arrow up", "FKEY.png"
        });
        put(Svc.rcID(539230347), new String[] {

            "Arrow down", "ArrowDn", "apl arrow down", "FKEY.png"
        });
        put(Svc.rcID(539230348), new String[] {

            "Small equal", "SmallEq", "apl small equal", "FKEY.png"
        });
        put(Svc.rcID(539230349), new String[] {

            "Bar over", "BarOver", "apl bar over", "FKEY.png"
        });
        put(Svc.rcID(539230350), new String[] {

            "Bar under", "BarUnder", "apl bar under", "FKEY.png"
        });
        put(Svc.rcID(539230351), new String[] {

            "Arrow right", "ArrowRt", "apl arrpw right", "FKEY.png"
        });
 
        // In this block, literals 539230358 to 539230361 are skipped between "Block" and
        // "Superset".
        put(Svc.rcID(539230352), new String[] {

            "Box", "Box", "apl box", "FKEY.png"
        });
        put(Svc.rcID(539230353), new String[] {

            "Bar bold", "BarBld", "apl bar bold", "FKEY.png"
        });
        put(Svc.rcID(539230354), new String[] {

            "Bar 3", "Bar3", "apl bar3", "FKEY.png"
        });
        put(Svc.rcID(539230355), new String[] {

            "Upper block", "UppBlk", "apl upper block", "FKEY.png"
        });
        put(Svc.rcID(539230356), new String[] {

            "Down block", "DwnBlk", "apl down block", "FKEY.png"
        });
        put(Svc.rcID(539230357), new String[] {

            "Block", "Block", "apl block", "FKEY.png"
        });
        put(Svc.rcID(539230362), new String[] {

            "Superset", "Superset", "apl superset", "FKEY.png"
        });
        put(Svc.rcID(539230363), new String[] {

            "Subset", "Subset", "apl subset", "FKEY.png"
         });
        put(Svc.rcID(539230364), new String[] {

            "Cursor big", "CursorBig", "apl cursor big", "FKEY.png"
        });
        put(Svc.rcID(539230365), new String[] {

            "Ring big", "RingBig", "apl ring big", "FKEY.png"
        });
        put(Svc.rcID(539230366), new String[] {

            "Plus or minus", "PlusMinus", "apl plus or minus", "FKEY.png"
        });
        put(Svc.rcID(539230367), new String[] {

            "Arrow left", "ArrowLt", "apl arrow left", "FKEY.png"
        });
 
        // "Minus" here uses the token "apl minus". It is a separate entry from the keypad
        // "keypad-minus" and the field "field-" entries.
        put(Svc.rcID(539230368), new String[] {

            "Overscore", "OvrScr", "apl overscore", "FKEY.png"
        });
        put(Svc.rcID(539230369), new String[] {

            "High ring", "HgRing", "apl high ring", "FKEY.png"
        });
        put(Svc.rcID(539230370), new String[] {

            "Minus", "Minus", "apl minus", "FKEY.png"
        });
        put(Svc.rcID(539230371), new String[] {

            "Filled ring", "FilledRing", "apl filled ring", "FKEY.png"
        });
        put(Svc.rcID(539230372), new String[] {

            "n Small", "nSml", "apl n small", "FKEY.png"
        });
        put(Svc.rcID(539230378), new String[] {

            "Intersect", "Intersect", "apl intersect", "FKEY.png"
        });
        put(Svc.rcID(539230379), new String[] {

            "Union", "Union", "apl union", "FKEY.png"
        });
        put(Svc.rcID(539230380), new String[] {

            "tbots", "tbots", "apl tbots", "FKEY.png"
        });
        put(Svc.rcID(539230381), new String[] {

            "Square open", "SqrOpen", "apl square open", "FKEY.png"
        });
        put(Svc.rcID(539230382), new String[] {

            "Greater or equal", "GrtOrEql", "apl greater equal", "FKEY.png"
        });
        put(Svc.rcID(539230383), new String[] {

            "Ring 2", "Ring2", "apl ring2", "FKEY.png"
        });
 
        // Greek-letter names, such as Alpha and Iota, share this block with arithmetic symbols.
        // Literals 539230389 and 539230393 are skipped.
        put(Svc.rcID(539230384), new String[] {

            "Alpha", "Alpha", "apl alpha", "FKEY.png"
        });
        put(Svc.rcID(539230385), new String[] {

            "Epsilon", "Epsilon", "apl epsilon", "FKEY.png"
        });
        put(Svc.rcID(539230386), new String[] {

            "Iota", "Iota", "apl iota", "FKEY.png"
        });
        put(Svc.rcID(539230387), new String[] {

            "Rho", "Rho", "apl rho", "FKEY.png"
        });
        put(Svc.rcID(539230388), new String[] {

            "Upsilon", "Upsilon", "apl upsilon", "FKEY.png"
        });
        put(Svc.rcID(539230390), new String[] {

            "Multiply", "Mult", "apl multiply", "FKEY.png"
        });
        put(Svc.rcID(539230391), new String[] {

            "Backslash", "Backslash", "apl backslash", "FKEY.png"
        });
        put(Svc.rcID(539230392), new String[] {

            "Divide", "Divide", "apl divide", "FKEY.png"
        });
        put(Svc.rcID(539230394), new String[] {

            "Triangle up", "TrianUp", "apl triangle up", "FKEY.png"
        });
        put(Svc.rcID(539230395), new String[] {

            "Triangle down", "TrianDn", "apl triangle down", "FKEY.png"
        });
        put(Svc.rcID(539230396), new String[] {

            "Bold", "Bold", "apl bold", "FKEY.png"
        });
        put(Svc.rcID(539230397), new String[] {

            "Square close", "SqClose", "apl square close", "FKEY.png"
        });
        put(Svc.rcID(539230398), new String[] {

            "Not equal", "NEqual", "apl not equal", "FKEY.png"
        });
        put(Svc.rcID(539230399), new String[] {

            "Bar 4", "Bar4", "apl bar4", "FKEY.png"
        });
 
        // This block skips 539230409 between "Section" and "Approx up".
        put(Svc.rcID(539230400), new String[] {

            "Curly open", "CurlyOpen", "apl curly open", "FKEY.png"
        });
        put(Svc.rcID(539230401), new String[] {

            "Super open", "SuperOpen", "apl super open", "FKEY.png"
        });
        put(Svc.rcID(539230402), new String[] {

            "Super plus", "SuperPlus", "apl super plus", "FKEY.png"
        });
        put(Svc.rcID(539230403), new String[] {

            "Block 2", "Blk2", "apl block2", "FKEY.png"
        });
        put(Svc.rcID(539230404), new String[] {

            "Bottom left", "BtmLeft", "apl bottom left", "FKEY.png"
        });
        put(Svc.rcID(539230405), new String[] {

            "Top left", "TopLeft", "apl top left", "FKEY.png"
        });
        put(Svc.rcID(539230406), new String[] {

            "Left t", "Leftt", "apl left t", "FKEY.png"
        });
        put(Svc.rcID(539230407), new String[] {

            "Bottom t", "Btmt", "apl bottom t", "FKEY.png"
        });
        put(Svc.rcID(539230408), new String[] {

            "Section", "Section", "apl section", "FKEY.png"
        });
        put(Svc.rcID(539230410), new String[] {

            "Approx up", "ApproxUp", "apl approx up", "FKEY.png"
        });
        put(Svc.rcID(539230411), new String[] {

            "Approx down", "ApproxDn", "apl approx down", "FKEY.png"
        });
        put(Svc.rcID(539230412), new String[] {

            "Empty box", "EmptyBox", "apl empty box", "FKEY.png"
        });
        put(Svc.rcID(539230413), new String[] {

            "Phi", "Phi", "apl phi", "FKEY.png"
        });
        put(Svc.rcID(539230414), new String[] {

            "Backslash box", "BackslashBox", "apl backslash box", "FKEY.png"
        });
        put(Svc.rcID(539230415), new String[] {

            "Obsslash", "Obsslash", "apl obslash", "FKEY.png"
        });
 
        // This block skips 539230425 between "Paragraph" and "Bold i".
        put(Svc.rcID(539230416), new String[] {

            "Curly close", "CurlyClose", "apl curly close", "FKEY.png"
        });
        put(Svc.rcID(539230417), new String[] {

            "Super close", "SuperClose", "apl super close", "FKEY.png"
        });
        put(Svc.rcID(539230418), new String[] {

            "Super minus", "SuperMinus", "apl super minus", "FKEY.png"
        });
        put(Svc.rcID(539230419), new String[] {

            "Middle t", "Middlet", "apl middle t", "FKEY.png"
        });
        put(Svc.rcID(539230420), new String[] {

            "Bottom right", "BottomRt", "apl bottom right", "FKEY.png"
        });
        put(Svc.rcID(539230421), new String[] {

            "Top right", "TopRt", "apl top right", "FKEY.png"
        });
        put(Svc.rcID(539230422), new String[] {

            "Right t", "Rightt", "apl right t", "FKEY.png"
        });
        put(Svc.rcID(539230423), new String[] {

            "Top t", "Topt", "apl top t", "FKEY.png"
        });
        put(Svc.rcID(539230424), new String[] {

            "Paragraph", "Para", "apl paragraph", "FKEY.png"
        });
        put(Svc.rcID(539230426), new String[] {

            "Bold i", "Boldi", "apl bold i", "FKEY.png"
        });
        put(Svc.rcID(539230427), new String[] {

            "Exclamation", "Excl", "apl exclamation", "FKEY.png"
        });
        put(Svc.rcID(539230428), new String[] {

            "Slice down", "SliceDn", "apl tri slice down", "FKEY.png"
        });
        put(Svc.rcID(539230429), new String[] {

            "Slice up", "SliceUp", "apl tru slice up", "FKEY.png"
        });
        put(Svc.rcID(539230430), new String[] {

            "Box quote", "BoxQt", "apl box quote", "FKEY.png"
        });
        put(Svc.rcID(539230431), new String[] {

            "Anormal", "Anormal", "apl anormal", "FKEY.png"
        });
 
        // Literals 539230436 to 539230441 are skipped between "Under 3" and "Forwardslash minus".
        put(Svc.rcID(539230432), new String[] {

            "Identical", "Identical", "apl identical", "FKEY.png"
        });
        put(Svc.rcID(539230433), new String[] {

            "Under 1", "Under1", "apl under1", "FKEY.png"
        });
        put(Svc.rcID(539230434), new String[] {

            "Under 2", "Under2", "apl under2", "FKEY.png"
        });
        put(Svc.rcID(539230435), new String[] {

            "Under 3", "Under3", "apl under3", "FKEY.png"
        });
        put(Svc.rcID(539230442), new String[] {

            "Forwardslash minus", "FrwdSlashMinus", "apl forwardslash minus", "FKEY.png"
        });
        put(Svc.rcID(539230443), new String[] {

            "Backslash minus", "BackSlashMinus", "apl backslash minus", "FKEY.png"
        });
        put(Svc.rcID(539230444), new String[] {

            "Three spots", "ThreeSpots", "apl three spots", "FKEY.png"
        });
        put(Svc.rcID(539230445), new String[] {

            "Theta", "Theta", "apl theta", "FKEY.png"
        });
        put(Svc.rcID(539230446), new String[] {

            "Cabinet", "Cabinet", "apl cabinet", "FKEY.png"
        });
        put(Svc.rcID(539230447), new String[] {

            "Phi over", "PhiOver", "apl phi over", "FKEY.png"
        });
 
        // "Super 0" to "Super 9" use consecutive literals from 539230448 to 539230457, so literal
        // = 539230448 + digit; for example, Super 4 is 539230452. After 539230458 is skipped, four
        // more symbols follow.
        put(Svc.rcID(539230448), new String[] {

            "Super 0", "Super0", "apl super0", "FKEY.png"
        });
        put(Svc.rcID(539230449), new String[] {

            "Super 1", "Super1", "apl super1", "FKEY.png"
        });
        put(Svc.rcID(539230450), new String[] {

            "Super 2", "Super2", "apl super2", "FKEY.png"
        });
        put(Svc.rcID(539230451), new String[] {

            "Super 3", "Super3", "apl super3", "FKEY.png"
        });
        put(Svc.rcID(539230452), new String[] {

            "Super 4", "Super4", "apl super4", "FKEY.png"
        });
        put(Svc.rcID(539230453), new String[] {

            "Super 5", "Super5", "apl super5", "FKEY.png"
        });
        put(Svc.rcID(539230454), new String[] {

            "Super 6", "Super6", "apl super6", "FKEY.png"
        });
        put(Svc.rcID(539230455), new String[] {

            "Super 7", "Super7", "apl super7", "FKEY.png"
        });
        put(Svc.rcID(539230456), new String[] {

            "Super 8", "Super8", "apl super8", "FKEY.png"
        });
        put(Svc.rcID(539230457), new String[] {

            "Super 9", "Super9", "apl super9", "FKEY.png"
        });
        put(Svc.rcID(539230459), new String[] {

            "Tirdn tilda", "TirdnTilda", "apl tridn tilda", "FKEY.png"
        });
        put(Svc.rcID(539230460), new String[] {

            "Triop under", "TriopUnder", "apl triop under", "FKEY.png"
        });
        put(Svc.rcID(539230461), new String[] {

            "Asterisk", "Asterisk", "apl asterisk", "FKEY.png"
        });
        put(Svc.rcID(539230462), new String[] {

            "Phi under", "PhiUnder", "apl phi under", "FKEY.png"
        });

 
        // Shift PF1 to PF5 use the 7381975xx literals 738197520 to 738197524. Shift PF6 starts a
        // new run at 746848257 that continues through Shift PF20 at 746848271. Both label slots
        // hold the same English text.
        put(Svc.rcID(738197520), new String[] {

            "Shift PF1", "Shift PF1", "shift pf1", "FKEY.png"
        });
        put(Svc.rcID(738197521), new String[] {
    
            "Shift PF2", "Shift PF2", "shift pf2", "FKEY.png"
        });
        put(Svc.rcID(738197522), new String[] {
    
            "Shift PF3", "Shift PF3", "shift pf3", "FKEY.png"
        });
        put(Svc.rcID(738197523), new String[] {
    
            "Shift PF4", "Shift PF4", "shift pf4", "FKEY.png"
        });
        put(Svc.rcID(738197524), new String[] {
    
            "Shift PF5", "Shift PF5", "shift pf5", "FKEY.png"
        });
        put(Svc.rcID(746848257), new String[] {
    
            "Shift PF6", "Shift PF6", "shift pf6", "FKEY.png"
        });
        put(Svc.rcID(746848258), new String[] {
    
            "Shift PF7", "Shift PF7", "shift pf7", "FKEY.png"
        });
        put(Svc.rcID(746848259), new String[] {
    
            "Shift PF8", "Shift PF8", "shift pf8", "FKEY.png"
        });
        put(Svc.rcID(746848260), new String[] {
    
            "Shift PF9", "Shift PF9", "shift pf9", "FKEY.png"
        });
        put(Svc.rcID(746848261), new String[] {
    
            "Shift PF10", "Shift PF10", "shift pf10", "FKEY.png"
        });
        put(Svc.rcID(746848262), new String[] {
    
            "Shift PF11", "Shift PF11", "shift pf11", "FKEY.png"
        });
        put(Svc.rcID(746848263), new String[] {
    
            "Shift PF12", "Shift PF12", "shift pf12", "FKEY.png"
        });
        put(Svc.rcID(746848264), new String[] {
    
            "Shift PF13", "Shift PF13", "shift pf13", "FKEY.png"
        });
        put(Svc.rcID(746848265), new String[] {
    
            "Shift PF14", "Shift PF14", "shift pf14", "FKEY.png"
        });
        put(Svc.rcID(746848266), new String[] {
    
            "Shift PF15", "Shift PF15", "shift pf15", "FKEY.png"
        });
        put(Svc.rcID(746848267), new String[] {
    
            "Shift PF16", "Shift PF16", "shift pf16", "FKEY.png"
        });
        put(Svc.rcID(746848268), new String[] {
    
            "Shift PF17", "Shift PF17", "shift pf17", "FKEY.png"
        });
        put(Svc.rcID(746848269), new String[] {
    
            "Shift PF18", "Shift PF18", "shift pf18", "FKEY.png"
        });
        put(Svc.rcID(746848270), new String[] {
    
            "Shift PF19", "Shift PF19", "shift pf19", "FKEY.png"
        });
        put(Svc.rcID(746848271), new String[] {
    
            "Shift PF20", "Shift PF20", "shift pf20", "FKEY.png"
        });

        // The session-management commands are the first run where each entry has its own image
        // (OPEN, SWITCHTO, CLOSE, EXITALL, SHOWLAUNCHER). Literals 821559299, 821559300 and
        // 821559304 are unused.
        put(Svc.rcID(821559297), new String[] {
    
            "Ouvrir session", "OuvrSessn", "open", "OPEN.png"
        });
        put(Svc.rcID(821559298), new String[] {
    
            "Sauter à session", "SautSessn", "switch", "SWITCHTO.png"
        });
        put(Svc.rcID(821559301), new String[] {
    
            "Fermer", "Fermer", "close", "CLOSE.png"
        });
        put(Svc.rcID(821559302), new String[] {
    
            "Fermer toutes sessions", "FermToutSessn", "exit", "EXITALL.png"
        });
        put(Svc.rcID(821559303), new String[] {
    
            "Afficher gestionnaire sessions", "Aff.GS", "show launcher", "SHOWLAUNCHER.png"
        });

        // The long label combines a feature name with "oui/non", marking the entry as an on/off
        // toggle. Its image stays FKEY.png.
        put(Svc.rcID(820510728), new String[] {
    
            "GUI On The Fly oui/non", "GOTF oui/non", "toggle otf", "FKEY.png"
        });

        put(Svc.rcID(821559305), new String[] {
    
            "Envoi action toche", "Env.act.touche", "send action", "FKEY.png"
        });

        // The print command reuses PRINT.png, the image of the host-print key. Two keys can
        // therefore share an image while keeping separate labels and tokens.
        put(Svc.rcID(1021837344), new String[] {
    
            "Imprimer", "Imprimer", "lclcpy", "PRINT.png"
        });
        put(Svc.rcID(820510753), new String[] {
    
            "Impression multi-écrans", "Impr.multEcr.", "print flush", "PRINT_FLUSH.png"
        });
        // The edit commands use tokens of the form "edit-" plus an action, and each has its own
        // image. The exception is "Copier tableau", which reuses COPY.png from the plain copy
        // entry.
        put(Svc.rcID(820510768), new String[] {
    
            "Supprimer", "Suppr", "edit-clear", "CLEAR.png"
        });
        put(Svc.rcID(820510769), new String[] {
    
            "Couper", "Couper", "edit-cut", "CUT.png"
        });
        put(Svc.rcID(820510770), new String[] {
    
            "Copier", "Copier", "edit-copy", "COPY.png"
        });
        put(Svc.rcID(820510771), new String[] {
    
            "Coller", "Coller", "edit-paste", "PASTE.png"
        });
        put(Svc.rcID(820510773), new String[] {
    
            "Annexer", "Annexer", "edit-copy-append", "COPYAPPEND.png"
        });
        put(Svc.rcID(820510774), new String[] {
    
            "Marquer tout", "Marq.tout", "edit-selectall", "SELECTALL.png"
        });
        put(Svc.rcID(820510775), new String[] {
    
            "Anull.choix", "Anull.choix", "edit-unmark", "UNMARK.png"
        });
        put(Svc.rcID(820510784), new String[] {
    
            "Copier tableau", "CopierTableau", "edit-copy-table", "COPY.png"
        });
        // Send and receive use literals 820510801 and 820510802. Their short labels are nouns,
        // "Envoi" and "Réception", unlike the verb-style long labels.
        put(Svc.rcID(820510801), new String[] {
    
            "Envoi à hôte", "Envoi", "send", "SENDTOHOST.png"
        });
        put(Svc.rcID(820510802), new String[] {
    
            "Recevoir de hôte", "Réception", "receive", "RECEIVEFROMHOST.png"
        });
        // This connect command and the earlier connection key both exist with the token "connect".
        // Here, though, the image is CONNECT.png, and the next entry's token "disconnect/connect"
        // contains a slash.
        put(Svc.rcID(821559393), new String[] {
    
            "Connexion", "Connexion", "connect", "CONNECT.png"
        });
        put(Svc.rcID(821559394), new String[] {
    
            "Séparer", "Séparer", "disconnect/connect", "CONNECTED.png"
        });
        // Configuration and the two keypad-panel entries have their own images. The hotspot entry
        // that follows falls back to FKEY.png.
        put(Svc.rcID(821559424), new String[] {
    
            "Configuration", "Configuration", "options", "OPTIONS.png"
        });
        put(Svc.rcID(954728592), new String[] {
    
            "Panneau de raccourcis", "PannRacc", "keypad", "KEYPAD.png"
        });
        put(Svc.rcID(954728594), new String[] {
    
            "Panneau racc. défaut", "PannRacc.déf", "default keypad", "KEYPAD.png"
        });
        put(Svc.rcID(954728595), new String[] {
    
            "Hotspot", "Hotspot", "hotspot", "FKEY.png"
        });
        
        // The five macro entries use literals 820510977 to 820510981, each with its own MACRO*
        // image. The single-step entry keeps its labels in English.
        put(Svc.rcID(820510977), new String[] {
    
            "Executer", "Executer", "macro-play", "MACROPLAY.png"
        });
        put(Svc.rcID(820510978), new String[] {
    
            "Enregistrer", "Enregistrer", "macro-record", "MACRORECORD.png"
        });
        put(Svc.rcID(820510979), new String[] {
    
            "Pause", "Pause", "macro-pause", "MACROPAUSE.png"
        });
        put(Svc.rcID(820510980), new String[] {
    
            "Stop", "Stop", "macro-stop", "MACROSTOP.png"
        });
        put(Svc.rcID(820510981), new String[] {
    
            "Single steps", "Single steps", "macro-singlestep", "MACROPLAY_SINGLESTEP.png"
        });

        // Help topics and the about entry use HELP.png and ABOUT.png. That separates them visually
        // from the "Aide" key entry near the top, which uses FKEY.png.
        put(Svc.rcID(821559585), new String[] {
    
            "Aide", "Aide", "help topics", "HELP.png"
        });
        put(Svc.rcID(821559587), new String[] {
    
            "Info", "Info", "about", "ABOUT.png"
        });

        // Position 2 here is mixed-case English with a slash, "Toolbar On/Off", rather than a
        // lowercase hyphenated token.
        put(Svc.rcID(955777328), new String[] {
    
            "Barre d'outils visible/invisble", "Barre Visible/invisble", "Toolbar On/Off", "FKEY.png"
        });

        // These nine entries pass negative literals to Svc.rcID and use KSEQ.png. Position 2 holds
        // a short numeric string ("1" to "5", then "50" to "53") instead of a word. The literal
        // order does not follow the token order; for example, token 3 uses −2131230715, while
        // token 4 uses −2131230717.
        put(Svc.rcID(-2131230719), new String[] {
    
            "Acme EA User Name", "Acme EA User Name", "1", "KSEQ.png"
        });
        put(Svc.rcID(-2131230718), new String[] {
    
            "Acme EA User Password", "Acme EA User Password", "2", "KSEQ.png"
        });
        put(Svc.rcID(-2131230715), new String[] {
    
            "Session Name", "Session Name", "3", "KSEQ.png"
        });
        put(Svc.rcID(-2131230717), new String[] {
    
            "System User Name", "System User Name", "4", "KSEQ.png"
        });
        put(Svc.rcID(-2131230716), new String[] {
    
            "Computer Name", "Computer Name", "5", "KSEQ.png"
        });
        put(Svc.rcID(-2131230714), new String[] {
    
            "Session ID", "Session ID", "50", "KSEQ.png"
        });
        put(Svc.rcID(-2131230713), new String[] {
    
            "Session Dimensions", "Session Dimensions", "51", "KSEQ.png"
        });
        // The last two KSEQ entries use a second negative range, -2139619320 and -2139619319,
        // rather than continuing the −21312307xx values above.
        put(Svc.rcID(-2139619320), new String[] {
    
            "Own LU", "Own LU", "52", "KSEQ.png"
        });
        put(Svc.rcID(-2139619319), new String[] {
    
            "Application LU", "Application LU", "53", "KSEQ.png"
        });

        // The line and word editing entries that follow use literals from several ranges,
        // 570425345, 771751938, 738197508 and 6039797xx, so their order in the method is unrelated
        // to numeric order.
        put(Svc.rcID(570425345), new String[] {
    
            "Anuller ligne", "Anull.ligne", "clear line", "FKEY.png"
        });
        put(Svc.rcID(771751938), new String[] {
    
            "Insérer ligne", "Ins.ligne", "insert line", "FKEY.png"
        });
        // The token "send  hp" contains two spaces between its words, and the string is stored
        // exactly as written.
        put(Svc.rcID(570425347), new String[] {
    
            "Envoi", "Envoi", "send  hp", "FKEY.png"
        });
        put(Svc.rcID(738197508), new String[] {
    
            "Supprimer ligne", "Suppr.ligne", "del line", "FKEY.png"
        });
        put(Svc.rcID(603979781), new String[] {
    
            "Insérer mot", "Ins.mot", "insert word", "FKEY.png"
        });
        put(Svc.rcID(603979782), new String[] {
    
            "CE", "CE", "ce", "FKEY.png"
        });
        put(Svc.rcID(738197511), new String[] {
    
            "Démarrer", "Démarr.", "start", "FKEY.png"
        });
        put(Svc.rcID(603979784), new String[] {
    
            "Mode", "Mode", "mode", "FKEY.png"
        });
        put(Svc.rcID(603979785), new String[] {
    
            "Fin", "Fin", "end", "FKEY.png"
        });
        put(Svc.rcID(603979786), new String[] {
    
            "Page", "Page", "page key", "FKEY.png"
        });
        put(Svc.rcID(603979787), new String[] {
    
            "Ligne gauche", "Ligne gauche", "row left", "FKEY.png"
        });
        put(Svc.rcID(603979788), new String[] {
    
            "Ligne droite", "Ligne droite", "row right", "FKEY.png"
        });
        put(Svc.rcID(603979789), new String[] {
    
            "Menu", "Menu", "menu", "FKEY.png"
        });
        put(Svc.rcID(738197518), new String[] {
    
            "Field Start", "Field Start", "field start", "FKEY.png"
        });
        // K1 to K12 use consecutive literals from 671088656 to 671088667. K13 and K14 jump to
        // 671088688 and 671088689. The literals directly after K12, starting at 671088668, belong
        // to the mark and editing entries below. All three text slots repeat the key name.
        put(Svc.rcID(671088656), new String[] {
    
            "K1", "K1", "K1", "FKEY.png"
        });
        put(Svc.rcID(671088657), new String[] {
    
            "K2", "K2", "K2", "FKEY.png"
        });
        put(Svc.rcID(671088658), new String[] {
    
            "K3", "K3", "K3", "FKEY.png"
        });
        put(Svc.rcID(671088659), new String[] {
    
            "K4", "K4", "K4", "FKEY.png"
        });
        put(Svc.rcID(671088660), new String[] {
    
            "K5", "K5", "K5", "FKEY.png"
        });
        put(Svc.rcID(671088661), new String[] {
    
            "K6", "K6", "K6", "FKEY.png"
        });
        put(Svc.rcID(671088662), new String[] {
    
            "K7", "K7", "K7", "FKEY.png"
        });
        put(Svc.rcID(671088663), new String[] {
    
            "K8", "K8", "K8", "FKEY.png"
        });
        put(Svc.rcID(671088664), new String[] {
    
            "K9", "K9", "K9", "FKEY.png"
        });
        put(Svc.rcID(671088665), new String[] {
    
            "K10", "K10", "K10", "FKEY.png"
        });
        put(Svc.rcID(671088666), new String[] {
    
          "K11", "K11", "K11", "FKEY.png"
        });
        put(Svc.rcID(671088667), new String[] {
    
            "K12", "K12", "K12", "FKEY.png"
        });
        put(Svc.rcID(671088688), new String[] {
    
            "K13", "K13", "K13", "FKEY.png"
        });
        put(Svc.rcID(671088689), new String[] {
    
            "K14", "K14", "K14", "FKEY.png"
        });
        // The start-mark and end-mark entries use 671088668 and 671088669, picking up right where
        // K12's run ends.
        put(Svc.rcID(671088668), new String[] {
    
            "Marque début", "Marq.déb", "start mark", "FKEY.png"
        });
        put(Svc.rcID(671088669), new String[] {
    
            "Marque fin", "Marq.fin", "end mark", "FKEY.png"
        });

        // Position 2 is a camel-case token here, "DelVarDat", another sign that tokens follow no
        // single case rule.
        put(Svc.rcID(671088670), new String[] {
    
            "Supprimer données variables", "SupprDonVar", "DelVarDat", "FKEY.png"
        });
        put(Svc.rcID(671088671), new String[] {
    
            "Fin ligne logique", "FinLignLog", "log eol", "FKEY.png"
        });
        put(Svc.rcID(671088672), new String[] {
    
            "Curseur début écran", "Cur.début", "cur home", "FKEY.png"
        });
        put(Svc.rcID(671088673), new String[] {
    
            "Curseur début ligne précédente", "Cur.débLignPréc", "cur StartPrevLn", "FKEY.png"
        });
        put(Svc.rcID(671088674), new String[] {
    
            "Curseur début ligne suivante", "Cur.débLignSuiv", "cur StartNextLn", "FKEY.png"
        });
        // The second enter entry is separate from "Touche entrée" above, with its own literal and
        // the token "enter2".
        put(Svc.rcID(671088675), new String[] {
    
            "Touche Entrée 2", "Entrée 2", "enter2", "FKEY.png"
        });
        // All three text slots hold "Nil". It is an ordinary string entry like the rest, not a
        // null value.
        put(Svc.rcID(671088676), new String[] {
    
            "Nil", "Nil", "Nil", "FKEY.png"
        });
        // The final put. Its literal 671088677 ends the 6710886xx run that started with K1, apart
        // from K13 and K14, which sit above it at 671088688 and 671088689.
        put(Svc.rcID(671088677), new String[] {
    
            "Afficher touches P", "Aff.touchesP", "disppkeys", "FKEY.png"
        });
    }
}
