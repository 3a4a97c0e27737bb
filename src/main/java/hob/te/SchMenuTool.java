/*
 * Base for menu schemes that keep two trees of FigNodes, one for displays and one for printers,
 * with each node carrying a HobAction. load reads the trees from the children D and P of the
 * scheme node and falls back to the subclass's default text when D is absent; save writes them
 * back through writeTree. Each stored level has a Count and entries keyed 0 to Count-1 that hold
 * action strings, and an entry of type 7 also has a child node under the same key that holds its
 * submenu.
 */
package hob.te;

import hob.lau.BundleTE;
import hob.lau.Scheme;
import hob.lau.Svc;
import hob.tools.FigNode;
import hob.tools.HobContext;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.ResourceBundle;

/** Base for schemes using menus(tree of FigNodes, HobActions), positions, images
*/
public abstract class SchMenuTool extends Scheme {
  
  /** tree-structured menu for displays */
  public FigNode dispMenu;
  
  /** tree-structured menu for printers */
  public FigNode prtrMenu;
  
  /** base ordinal type */
  protected int typ;
  
  /** location of scheme data */
  protected PNode pNode;

  
  public SchMenuTool(PNode node, int schemeID, int typ, Member member) {
    super(typ, schemeID, node, member);
    pNode = node;
    this.typ = typ;
  }
  
  public FigNode getDispMenu() { return dispMenu; }
  
  
  /** Loads tree-structured menu for displays, printers
  */
  public void load(PNode dnode) {
    PNode dispNode = dnode.getExistingChild("D");
    // When D is missing, the whole default node replaces dnode, so the P tree and super.load also
    // read defaults instead of the passed node.
    if (dispNode == null) {
      dnode = getDefaultNode();
      dispNode = dnode.getNode("D");
    }
    super.load(dnode);
    dispMenu = new FigNode("");
    readTree(dispMenu, dispNode, true);
    prtrMenu = new FigNode("");
    readTree(prtrMenu, dnode.getNode("P"), false);
  }
  
  
  /** Saves tree-structured menu for displays, printers
  */
  public void save(PNode dnode) {
    super.save(dnode);
    PNode dispNode = dnode.getNode("D");
    writeTree(dispMenu, dispNode, true);
    PNode prnNode = dnode.getNode("P");
    writeTree(prtrMenu, prnNode, false);
  }
  
  
  /** Reads a menu tree
  */
  private void readTree(FigNode menu, PNode node, boolean isDisp) {
    String data, nStr;
    HobAction ha;
    int count = node.readInt("Count", 0);
    
    for (int n=0; n<count; n++) {
      nStr = Integer.toString(n);
      data = node.readString(nStr, "");
      ha = HobAction.fromActStr(data);
      // Entries that parse to id -1 are dropped, so a level can end up with fewer children than
      // its Count.
      if (ha.id != -1) {
        FigNode newNode = null;
        switch (ha.getActionType()) {
        case 5:
          newNode = new FigNode(ha.getMacroName((BundleTE)HobContext.getFeature("bundleTE")));
          break;
        case 6:
          newNode = new FigNode("--------------------");
          break;
        case 7:
          newNode = new FigNode(HobAction.getMenuStr(ha.fullName));
          // A submenu's entries live in the child node named by the same index string; for
          // example, entry "2" reads its items from child "2".
          readTree(newNode, node.getNode(nStr), isDisp);
          break;
        default:
          newNode = new FigNode(ha.fullName);
        }
        newNode.setData(ha);
        menu.addChild(newNode);
      }
    }
  }
  
  
  /** Writes a menu tree, replacing the existing node
  */
  private void writeTree(FigNode menu, PNode node, boolean isDisp) {
    String name = node.getName();
    PNode parnode = node.getParent();
    // The old node is deleted and an empty one with the same name is added, so no entries from a
    // longer earlier menu survive a save.
    parnode.delNode(name);
    PNode newNode = new PNode();
    parnode.addNode(newNode);
    newNode.setName(name);
    node = newNode;
    
    node.writeInt("Count", menu.getChildCount(), 0);
    
    String nStr;
    FigNode fnode;
    HobAction ha;
    
    for (int n=0; n<menu.getChildCount(); n++) {
      nStr = Integer.toString(n);
      fnode = menu.getChildAt(n);
      ha = (HobAction)fnode.getData();
      
      // drop the image id when it is just the default image
      if (typ != 229135)
        if (ha.id != 0)
          if (!ha.token.equals(""))
            if (getDefImg(ha).startsWith(ha.imageId))
              ha.imageId = "";
      
      if (ha.toActStr().equals("0,") && !node.readString(nStr, "").equals("0,")) {
        node.writeString(nStr, node.readString(nStr, ""), ""); // preserve imageId
      }
      else
        node.writeString(nStr, ha.toActStr(), "");
        
      if (ha.getActionType() == 7)
        writeTree(fnode, node.getNode(nStr), isDisp);
    }
  }
  
  
  /** Builds up default data for menu scheme
  */
  protected abstract String getDefaultData(boolean display);
  
  
  /** getDefaultNode returns a PNode with default data in it
  */
  protected PNode getDefaultNode() {
    PNode node = super.getDefaultNode();
    
    node.addNode(new PNode(getDefaultData(true).getBytes()));
    node.addNode(new PNode(getDefaultData(false).getBytes()));
    
    return node;
  }
  
  
  /**
   * Types 2 and 3 take element 3 of the String[] found in resource bundle 3 under the action's id;
   * macros and types 1, 4 and 8 get fixed file names; any other type gets an empty string.
   */
  public static String getDefImg(HobAction ha) {
    switch (ha.getActionType()) {
    case 2:
    case 3:
      ResourceBundle rcHA = Svc.getResourceBundle((byte) 3);
      String[] resources = (String[]) rcHA.getObject(Svc.rcID(ha.id));

      return resources[3];
    case 5:
      return "MACRO.png";
    case 1:
    case 4:
    case 8:
      return "KSEQ.png";
    default:
      return "";
    }
  }
  
} // end SchMenuTool
