package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

/** Maps mouse buttons to hob actions
*/
public final class SchMouse extends Scheme {

  /** Holds button commands as hob action string */
  protected String[] rData;

  
  /** Constructor for SchMouse
  */
  public SchMouse(int schemeID, PNode node, Member member) {
    super(228615, schemeID, node, member);
  }

  
  /** Gets hob action corresponding to button
  */
  public HobAction getHobAction(int btn) {
    String actStr = getBtnData(btn);
    return HobAction.fromActStr(actStr);
  }
  
  
  /** Returns data for button
  */
  public String getBtnData(int btn) {
    // Throws if setBtnData was never called, as rData is only created there; btn must be 0 to 3.
    String data = rData[btn];
    if (data != null)
      HobAction.fromActStr(data);
    return data;
  }
  
  
  /** Sets data for button
  */
  public void setBtnData(int btn, String data) {
    // The array is created lazily with room for exactly four buttons, 0 to 3.
    if (rData == null)
      rData = new String[4];
    rData[btn] = data;
  }

  
  /** Loads data
  */
  public void load(PNode node) {
    super.load(node);

    setBtnData(0, node.readString("0","2,set cursor"));
    setBtnData(1, node.readString("1","3,options"));
    setBtnData(2, node.readString("2","3,keypad"));
    
    String action = node.readString("3","3,hotspot");
    // A stored empty action "0,," on button 3 falls back to the hotspot default, so that button is
    // never left without an action.
    if (action.equals("0,,"))
      action = "3,hotspot";
    setBtnData(3, action);
  }


  /** Saves data
  */
  public void save(PNode node) {
    super.save(node);

    node.writeString("0", getBtnData(0), "2,set cursor");
    node.writeString("1", getBtnData(1), "3,options");
    node.writeString("2", getBtnData(2), "3,keypad");
    node.writeString("3", getBtnData(3), "3,hotspot");
  }

  
  /** getNodeKey returns base for scheme INI key
  */
  public final String getBaseKey() { return ","; }
  
} // end class SchMouse
