/*
 * A Scheme subclass with an API code page and a host system number, read and written under
 * APICodePage and HostSystem with defaults 1 and 2 on both sides, so unchanged values round-trip.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

public final class SchAPI extends Scheme
{
  public int apiCP;
  public int ftHostSys;

  public final String getBaseKey()
  {
    return ";";
  }
  public SchAPI(int schemeID, PNode node, Member member)
  {
    super(3346, schemeID, node, member);
  }

  public void load(PNode node)
  {
    super.load(node);
    apiCP = node.readInt("APICodePage", 1);
    ftHostSys = node.readInt("HostSystem", 2);
  }

  public void save(PNode node)
  {
    super.save(node);
    node.writeInt("APICodePage", apiCP, 1);
    node.writeInt("HostSystem", ftHostSys, 2);
  }
}
