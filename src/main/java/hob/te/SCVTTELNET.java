/*
 * Keeps a VT telnet sub-connection's settings and moves them to and from a PNode: terminal type
 * negotiation, a custom string, the security flag, sockets data and per-type printer settings.
 * load builds a six-slot printer array, then fills each non-null slot from a child node named
 * PrnTyp_ plus the slot index. save writes the same slots back as new child nodes. save indexes
 * prnsArr, which the constructor leaves null, so load must run before save.
 */
package hob.te;

import hob.tools.PNode;
import hob.tools.PrnInfo;

public final class SCVTTELNET extends SubConn
{
  public int termTypeNeg;
  public String custData;
  public SocketsData sockData;
  public int prnTyp;
  public PrnInfo prnsArr[];

  public SocketsData getSocketsData()
  {
    return sockData;
  }
  public void setSubConnectionType(int subType)
  {
    connType = subType;
  }

  public int getSubConnectionType()
  {
    return connType;
  }

  public HobComData getHOBCOMData()
  {
    return null;
  }


  public SCVTTELNET()
  {
    sockData = new SocketsData();
    prnTyp = 0;
    prnsArr = null;
  }

  public void load(PNode node)
  {
    super.load(node);
    termTypeNeg = node.readInt("TermTypeNeg", 0);
    custData = node.readString("CustomTTN", "");
    // Security is stored as the text "Yes" or "No"; any other text loads as false.
    security = node.readString("Security", "No").equals("Yes");
    prnsArr = new PrnInfo[6];
    // Slots 0 to 4 get a PrnInfo and slot 5 stays null, so only five printer child nodes are read
    // and written.
    for (int i = 0; i < 6; i++)
      if ((i == 0) || (i == 2) || (i == 3) || (i == 4) || (i == 1))
        prnsArr[i] = new PrnInfo();
      else
        prnsArr[i] = null;
    prnTyp = node.readInt("Type", 0);
    for (int i = 0; i < 6; i++)
    {
      if (prnsArr[i] != null)
      {
        PNode subnode = node.getNode("PrnTyp_" + Integer.toString(i));
        // The slot index becomes the printer's type.
        prnsArr[i] = loadPrnInfo(subnode, i);
      }
    }
  }

  public void save(PNode node)
  {
    super.save(node);
    node.writeInt("TermTypeNeg", termTypeNeg, 0);
    node.writeString("CustomTTN", custData, "");
    node.writeString("Security", security ? "Yes" : "No", "No");
    node.writeInt("Type", prnTyp, 0);
    for (int i = 0; i < 6; i++)
      if (prnsArr[i] != null)
      {
        PNode subnode = new PNode();
        subnode.setName("PrnTyp_" + Integer.toString(i));
        savePrnInfo(subnode, prnsArr[i]);
        node.addNode(subnode);
      }
  }
  /**
   * Writes the same keys with the same defaults that loadPrnInfo reads, so a record round-trips.
   */
  private static void savePrnInfo(PNode node, PrnInfo pInfo)
  {
    node.writeString("Driver", pInfo.drv, "");
    node.writeString("Port", pInfo.prnPort, "LPT1:");
    node.writeString("WinName", pInfo.nativeName, "");
    node.writeString("IPAddress", pInfo.ipAdr, "");
    // Type 2 uses 515 as the IP port default and every other type uses 9100, in step with
    // loadPrnInfo.
    if (pInfo.type == 2)
      node.writeInt("IPPort", pInfo.ipPort, 515);
    else
      node.writeInt("IPPort", pInfo.ipPort, 9100);
    node.writeInt("IPLocPort", pInfo.locIPPort, 0);
    node.writeString("Queue", pInfo.queue, "");
    node.writeInt("Mode", pInfo.mode, 0);
    node.writeString("Filename", pInfo.fileNme, "");
    node.writeInt("PrnMode", pInfo.fileMde, 0);
    node.writeBool("PromptUsr", pInfo.prompt, false);
  }
  private PrnInfo loadPrnInfo(PNode node, int prnType)
  {
    PrnInfo pInfo = new PrnInfo();
    pInfo.type = prnType;
    pInfo.drv = node.readString("Driver", "");
    pInfo.prnPort = node.readString("Port", "LPT1:");
    pInfo.nativeName = node.readString("WinName", "");
    pInfo.ipAdr = node.readString("IPAddress", "");
    if (prnType == 2)
      pInfo.ipPort = node.readInt("IPPort", 515);
    else
      pInfo.ipPort = node.readInt("IPPort", 9100);
    pInfo.locIPPort = node.readInt("IPLocPort", 0);
    pInfo.queue = node.readString("Queue", "");
    pInfo.mode = node.readInt("Mode", 0);
    pInfo.fileNme = node.readString("Filename", "");
    pInfo.fileMde = node.readInt("PrnMode", 0);
    pInfo.prompt = node.readBool("PromptUsr", false);
    return pInfo;
  }
}
