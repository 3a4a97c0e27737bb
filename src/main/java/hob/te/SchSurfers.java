/*
 * Keeps a preview file name, a next screen id and an ordered array of SurfScreen objects, each
 * holding recognition texts at screen positions. load fills the array from the Screens node: its
 * children 0 to Count-1 each describe one screen, and each screen node holds children 0 to Count-1
 * for its recognitions. save writes the same layout. addSurfScreen grows the array by copying, and
 * the array methods and saveScreens all synchronize on the instance, so a save sees a fixed number
 * of screens.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

public final class SchSurfers extends Scheme {
  
  public String previewFile;
  /**
   * Read from NextID and written back to it; this class never changes it.
   */
  public int nextScrID;
  
  protected SurfScreen[] surfScreens;
  
  /** Constructor for SchSurfers
  */
  public SchSurfers(int schemeID, PNode node, Member member) {
    super(228618, schemeID, node, member);
  }
  
  
  /** Adds a screen at the end, or at the front when bTop is set
  */
  public synchronized void addSurfScreen(SurfScreen sScreen, boolean bTop) {
    // A null array counts as empty, so the first add gives length 1. Example: with [A, B], bTop
    // true gives [S, A, B] and false gives [A, B, S].
    if (surfScreens == null)
      surfScreens = new SurfScreen[0];
    SurfScreen[] tmpScreens = new SurfScreen[surfScreens.length + 1];
    if (!bTop) {
      System.arraycopy(surfScreens, 0, tmpScreens, 0, surfScreens.length);
      tmpScreens[surfScreens.length] = sScreen;
    } else {
      System.arraycopy(surfScreens, 0, tmpScreens, 1, surfScreens.length);
      tmpScreens[0] = sScreen;
    }
    surfScreens = tmpScreens;
  }
  
  
  public synchronized SurfScreen[] getSurfScreens() {
    // Returns the internal array itself, or null before any screen has been added.
    return surfScreens;
  }
  
  public synchronized int getNoOfScreens() {
    if (surfScreens == null)
      return 0;
    return surfScreens.length;
  }
  
  
  /** load INI data given node
  */
  public void load(PNode node) {
    super.load(node);
    loadScreens(node.getNode("Screens"));
    previewFile = node.readString("PreviewFile", "Preview");
  }
  
  
  private void loadScreens(PNode node) {
    
    nextScrID = node.readInt("NextID", 0);
    int nSurfers = node.readInt("Count", 0);
    for (int i = 0; i < nSurfers; i++) {
      PNode tmpNode = node.getNode(Integer.toString(i));
      int id = tmpNode.readInt("ID", 0);
      String name = tmpNode.readString("Name", "");
      int emuType = tmpNode.readInt("EmuTyp", 0);
      int attrProtType = tmpNode.readInt("AttrProtTyp", 0);
      int width = tmpNode.readInt("Width", 0);
      int height = tmpNode.readInt("Height", 0);
      
      SurfScreen surfScreen = new SurfScreen(id, name, emuType, attrProtType, width, height);
      
      int nRecogs = tmpNode.readInt("Count", 0);
      for (int j = 0; j < nRecogs; j++) {
        PNode recNode = tmpNode.getNode(Integer.toString(j));
        int nPos = recNode.readInt("Pos", 0);
        recNode.readInt("Len", 0);
        String text = recNode.readString("Text", "");
        
        surfScreen.addRecognition(nPos, text);
      }
      // Loaded screens are appended after any screens already held.
      addSurfScreen(surfScreen, false);
    }
  }
  
  
  /** Save INI to node in parent tree
  */
  public void save(PNode node){
    super.save(node);
    saveScreens(node.getNode("Screens"));
    node.writeString("PreviewFile", previewFile, "Preview");
  }
  
  
  private synchronized void saveScreens(PNode node) {
    node.writeInt("NextID", nextScrID, 0);
    // Count and loop bound are read from the same array while the lock is held, so they agree.
    node.writeInt("Count", getNoOfScreens(), 0);
    int nScreens = getNoOfScreens();
    for (int i = 0; i < nScreens; i++) {
      PNode tmpNode = node.getNode(Integer.toString(i));
      tmpNode.writeInt("ID", surfScreens[i].id, 0);
      tmpNode.writeString("Name", surfScreens[i].name, "");
      tmpNode.writeInt("EmuTyp", surfScreens[i].emuType, 0);
      tmpNode.writeInt("AttrProtTyp", surfScreens[i].attrProtType, 0);
      tmpNode.writeInt("Width", surfScreens[i].width, 0);
      tmpNode.writeInt("Height", surfScreens[i].height, 0);
      
      tmpNode.writeInt("Count", surfScreens[i].getNoOfRecog(), 0);
      int nRecog = surfScreens[i].getNoOfRecog();
      for (int j = 0; j < nRecog; j++) {
        PNode recNode = tmpNode.getNode(Integer.toString(j));
        recNode.writeInt("Pos", surfScreens[i].getRecogTextPos(j), 0);
        recNode.writeInt("Len", surfScreens[i].getRecogText(j).length(), 0);
        recNode.writeString("Text", surfScreens[i].getRecogText(j), "");
      }
    }
  }
  
  
  /** getNodeKey returns base for INI key
  */
  public final String getBaseKey() { return "3"; }
  
} // end class SchSurfers
