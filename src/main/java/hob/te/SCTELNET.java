/*
 * Holds a telnet sub-connection's resource name, HOBCOM data and sockets data, and adds only the
 * resource name to what SubConn loads and saves.
 */
package hob.te;

import hob.tools.PNode;

public final class SCTELNET extends SubConn
{
  public String devName;
  HobComData hobData;
  SocketsData sockData;

  public int getSubConnectionType()
  {
    return connType;
  }

  public void setSubConnectionType(int subType)
  {
    connType = subType;
  }

  public HobComData getHOBCOMData()
  {
    if (connType == 9984)
      return hobData;
    return null;
  }

  public SocketsData getSocketsData()
  {
    return sockData;
  }
  public SCTELNET()
  {
    devName = "";
    hobData = new HobComData();
    sockData = new SocketsData();
  }

  public void load(PNode node)
  {
    super.load(node);
    devName = node.readString("ResourceName", "");
    // A stored name longer than 32 characters is dropped and the empty string is used instead.
    if (devName.length() > 32)
      devName = "";
  }

  public void save(PNode node)
  {
    super.save(node);
    node.writeString("ResourceName", devName, "");
  }
}
