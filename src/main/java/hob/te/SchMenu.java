/*
 * Builds an AWT MenuBar from the display or printer menu tree that SchMenuTool loads, with every
 * item reporting to one ActionListener. getMenuBar walks the top level of the chosen tree and
 * passes each submenu entry to getMenu, which recurses through nested entries and sets each item's
 * action command from its HobAction. Items whose action ids fall in a fixed set of seven are
 * gathered while building and stored in items, so getTogItms reflects only the latest getMenuBar
 * call and returns null before the first.
 */
package hob.te;

import hob.lau.BundleTE;
import hob.tools.FigNode;
import hob.tools.HobContext;
import hob.tools.Member;
import hob.tools.PNode;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.util.Vector;

/** Converts HobActions into menu items
*/
public class SchMenu extends SchMenuTool {

  /** toggleable menu items (0=menu item, 1=action command) */
  protected Object[][] items;
  
  
  /** Constructor for SchMenu
  */
  public SchMenu(int schemeID, PNode node, Member member) {
    // Passes 229135 as the scheme type; SchMenuTool.writeTree compares typ with this same value
    // and so skips its image-id step for menus.
    super(node, schemeID, 229135, member);
  }
  
  
  /** Converts an HobAction into a menu item, hooking its listener
  */
  private MenuItem getMenu(FigNode fn, Vector tmpLst, ActionListener listen) {
  
    // Every FigNode in the menu tree carries its HobAction as data, as set by
    // SchMenuTool.readTree.
    HobAction ha = (HobAction)fn.getData();
    
    MenuItem menu = null;
    
    if (ha.getActionType() == 7) {
    
      String menuStr = HobAction.getMenuStr(ha.fullName);
      
      // strip double & to a single &, skip single &
      String newMenuStr = "";
      // Example: "Save && E&xit" becomes "Save & Exit": a lone & is dropped, and for a doubled one
      // ++i copies the second & and steps past it.
      for (int i=0;i<menuStr.length();i++) {
        if (menuStr.charAt(i) == '&') {
          if (menuStr.charAt(i) == '&' && (i+1) < menuStr.length() && menuStr.charAt(i+1) == '&')
            newMenuStr += menuStr.charAt(++i);
        }
        else
          newMenuStr += menuStr.charAt(i);
      }
      
      // A Menu gets no listener; only leaf items fire actions.
      menu = new Menu(newMenuStr);
      
    }
    else {
    
      if (HobAction.isMacro(ha.id))    // fullname is file name when macro
        menu = new MenuItem(ha.getMacroName((BundleTE)HobContext.getFeature("bundleTE")));
      else
        menu = new MenuItem(ha.fullName);
      
      menu.addActionListener(listen);
      menu.setActionCommand(ha.toActStr());
      // Items with these ids go into tmpLst, the one list passed through every recursive call, so
      // getMenuBar can publish them as toggleable.
      if (ha.id == 821559394 ||
          ha.id == 820510978 ||
          ha.id == 820510980 ||
          ha.id == 820510977 ||
          ha.id == 820510981 ||
          ha.id == 820510979 ||
          ha.id == 821559424)
        tmpLst.addElement(menu);

    }
    
    // Children are appended after their Menu is created, depth first, and an entry of type 6
    // becomes a separator instead of an item.
    if (ha.getActionType() == 7)
      for (int i=0;i<fn.getChildCount();i++) {
        HobAction tmpAct = (HobAction)fn.getChildAt(i).getData();
        if (tmpAct.getActionType() == 6)
          ((Menu)menu).addSeparator();
        else
          ((Menu)menu).add(getMenu(fn.getChildAt(i), tmpLst, listen));
      }
     
    return menu;
    
  }  
  
  
  /** Converts menu tree to windows menu bar
  */
  public MenuBar getMenuBar(int idx, ActionListener listen) {
    
    Vector tmpLst = new Vector();
    
    // idx 0 selects the display tree and idx 1 the printer tree.
    FigNode theMenu = null;
    if (idx==0) theMenu = dispMenu;
    else
    if (idx==1) theMenu = prtrMenu;
    
    MenuBar bar = new MenuBar();
    
    int chnum = theMenu.getChildCount();
    for (int i=0; i<chnum; i++) {
      
      FigNode child = theMenu.getChildAt(i);
      HobAction ha = (HobAction)child.getData();
      
      Menu menu = null;
      
      // A MenuBar only takes Menu objects, so a type 6 entry becomes an empty Menu titled with its
      // name, and any other non-submenu entry becomes a Menu holding one item with the same title.
      if (ha.getActionType() == 7)
      
        bar.add((Menu)getMenu(child, tmpLst, listen));
        
      else if (ha.getActionType() == 6) {

        Menu mn = new Menu(ha.fullName);
        bar.add(mn);

      } else {
      
        menu = new Menu(ha.fullName);
        
        MenuItem mn = new MenuItem(ha.fullName);

        menu.add(mn);
        bar.add(menu);
        mn.addActionListener(listen);
        mn.setActionCommand(ha.toActStr());
        
        // Same id set as in getMenu, so toggleable items are gathered at the top level as well as
        // inside submenus.
        if (ha.id == 821559394 ||
            ha.id == 820510978 ||
            ha.id == 820510980 ||
            ha.id == 820510977 ||
            ha.id == 820510981 ||
            ha.id == 820510979 ||
            ha.id == 821559424)
          
          tmpLst.addElement(mn);

      }
    }
    
    // Each row pairs an item with its action command; for example, three gathered items give a 3x2
    // array, which is replaced, not merged, on every call.
    items = new Object[tmpLst.size()][2];
    for (int x=0;x<tmpLst.size();x++) {
      items[x][0] = tmpLst.elementAt(x);
      items[x][1] = ((MenuItem)tmpLst.elementAt(x)).getActionCommand();
    }
    
    return bar;
    
  }
  
  
  /** Gets pointer to start of menu items
  */
  public Object[][] getTogItms() { return items;}
  
  
  /**
   * Gives the default text for the display tree when display is true, otherwise for the printer
   * tree; SchMenuTool.getDefaultNode turns each string into a PNode.
   */
  protected String getDefaultData(boolean display) {
    return display ?
    
// - DEFAULT VT MENU ------------------------------------------------------------------------------------
    
     "D|Count=6|0=7,#0,|1=7,#1,|2=7,#2,|3=7,#3,|4=7,#6,|5=7,#7,<0|Count=12|0=3,open,|1=3,switch,|2=6,,|3=3,lclcpy,|4=6,,|5=3,options,|6=3,show launcher,|7=3,send action,|8=3,default keypad,|9=6,,|10=3,close,|11=3,exit,><1|Count=10|0=3,edit-cut,|1=3,edit-copy,|2=3,edit-paste,|3=3,edit-clear,|4=6,,|5=3,edit-copy-table,|6=3,edit-copy-append,|7=6,,|8=3,edit-selectall,|9=3,edit-unmark,><2|Count=2|0=3,send,|1=3,receive,><3|Count=1|0=3,disconnect/connect,,><4|Count=5|0=3,macro-record,|1=3,macro-play,|2=3,macro-singlestep,|3=3,macro-pause,|4=3,macro-stop,><5|Count=3|0=3,help topics,|1=6,,|2=3,about,>"
    
// - DEFAULT Printer MENU ------------------------------------------------------------------------------------

     : "P|Count=3|0=7,#0,|1=7,#3,|2=7,#7,<0|Count=7|0=3,open,|1=3,switch,|2=6,,|3=3,options,|4=6,,|5=3,close,|6=3,exit,><1|Count=1|0=3,disconnect/connect,><2|Count=3|0=3,help topics,|1=6,,|2=3,about,>";
  }
  
  
  /** getNodeKey returns base for scheme INI key
  */
  public final String getBaseKey() { return "8"; }
  
  
} // end class SchMenu
