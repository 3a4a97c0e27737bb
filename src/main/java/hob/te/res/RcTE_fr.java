/*
 * Supplies French display texts for the keys also used by the de, en and es bundles: macro step
 * names, key names, function-key groups, menu entry kinds and two help folder paths. getContents
 * is the only method and adds each pair through put from HashtableResourceBundle.
 */
package hob.te.res;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle
 */
public class RcTE_fr extends HashtableResourceBundle
{
  /**
   * Final, so no subclass can alter the texts; editing an entry here leaves the other language
   * bundles untouched.
   */
  protected final void getContents()
  {
    // The Macro and URL texts each belong to two separate keys, so both keys must be edited to
    // change the wording everywhere.
    put( "\u044B", "Macro" );
    put( "\u08B0", "Envoyer frappes" );
    put( "\u08B1", "Envoyer mot de passe" );
    put( "\u08B2", "Demander action utilisateur" );
    put( "\u08B3", "Attendre" );
    put( "\u08B4", "Wait Host Quiet" );
    put( "\u08B5", "Attendre frappes" );
    put( "\u08B6", "Positionner curseur" );
    put( "\u08B7", "Fenêtre" );
    put( "\u08B8", "Commentaire" );
    put( "\u08B9", "Executer application" );
    put( "\u08BA", "URL" );
    put( "\u08BB", "Applet" );
    put( "\u08BC", "Défini par utilisateur" );
    put( "\u08BD", "Étiquette" );
    put( "\u08BE", "Goto" );
    put( "\u08BF", "Gosub" );
    put( "\u08C0", "Alerte" );
    put( "\u08C1", "Return" );
    put( "\u08C2", "Envoi fichier" );
    put( "\u08C3", "Recette fichier" );
    put( "\u08C4", "Insérer variable" );
    put( "\u08C5", "Assigner variable" );
    put( "\u08C6", "Macro" );
    put( "\u08C7", "Express Logon-Nom d´utilisateur" );
    put( "\u08C8", "Express Logon-Mot de passe" );
    put( "\u08C9", "Insert LDAP Variable" );
    put( "\u08E5", "Filtre" );
    put( "\u08CA", "Ontimeout" );
	put( "\u08CD", "Sauvegarder ligne du curseur" );
	put( "\u08CE", "Sauvegarder colonne du curseur" );
	put( "\u08CF", "Restaurer la position du curseur" );
    // Names of single keyboard keys, followed by the menu entry kinds starting at aucune action.
    put( "\u09F2", "Ctrl gauche" );
    put( "\u09F3", "Ctrl droite" );
    put( "\u09F5", "Entrée" );
    put( "\u09FA", "PavéNum-Entrée" );
    put( "\u0880", "[aucune action]" );
    put( "\u0881", "Combinaison de touches" );
    put( "\u0882", "Touche fonction" );
    put( "\u0883", "Toutes les touches fonction" );
    // The function-key group labels use the short form fonc.
    put( "\u0884", "Touches fonc. 3270" );
    put( "\u0885", "Touches fonc. 5250" );
    put( "\u0886", "Touches fonc. VT" );
    put( "\u0887", "Touches fonc. HP700" );
    put( "\u0888", "Touches fonc. SM97801" );
    put( "\u0889", "Touches fonc. SM9750" );
    put( "\u088A", "Commande" );
    put( "\u088B", "URL" );
    put( "\u088C", "Signe séparateur" );
    put( "\u088D", "Sous-menu" );
    put( "\u0905", "Token (marque)" );
    // Relative help folder paths, each ending in a slash.
    put( "HELPBASE", "help/en/JTerm/Content/" );
    put( "SHRHELPBASE", "help/en/JTerm/Content/shared/" );
  }
}
