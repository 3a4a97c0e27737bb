/*
 * Keeps an ordered list of SchemeTag references to connection schemes and stores it in a PNode as
 * a count plus one Connection and one LO_ entry per index. load rebuilds the list through
 * addConnTag, and save writes it back in list order. The other methods read or extend the same
 * lazily created Vector.
 */
package hob.te;

import hob.lau.Scheme;
import hob.lau.SchemeTag;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Vector;

public final
    class SchConnPool extends Scheme
    {
    /**
     * Created on first use by getVecConnTags; it holds only SchemeTag objects, which getConnTag
     * casts to.
     */
    protected Vector connTags;

    public
        SchConnPool(int schemeID, PNode pnode, Member member)
        {
        super(229134, schemeID, pnode, member);
        }

    public final int getNumConn()
        {
        return (getVecConnTags().size());
        }

    public final Vector getVecConnTags()
        {
        if (connTags == null)
            connTags = new Vector();
        return (connTags);
        }

    public final void setVecConnTags(
        Vector val)
        {
        connTags = val;
        }

    public void load(PNode pnode)
        {
        SchemeTag tag;
        int noOfConn;
        String owner;
        int id, i;

        super.load(pnode);
        // Dropping the old list makes getVecConnTags create a fresh one, so a load replaces the
        // tags instead of appending to them.
        connTags = null;
        noOfConn = pnode.readInt("NoOfConnections", 0);
        for (i = 0; i < noOfConn; i++)
            {
            id = pnode.readInt("Connection" + Integer.toString(i), 0);
            // An entry without an LO_ key is owned by this scheme's member; save passes the same
            // member ID as its default.
            owner = pnode.readString("LO_" + Integer.toString(i), this.member.getMID());
            tag = new SchemeTag();
            // Every loaded tag gets the type code that SchConn passes to its superclass.
            tag.typ = 229121;
            tag.schemeID = id;
            tag.member = owner;
            addConnTag(tag);
            }
        }

    public void save(PNode pnode)
        {
        int i;
        super.save(pnode);
        pnode.writeInt("NoOfConnections", getNumConn(), 0);
        for (i = 0; i < getNumConn(); i++)
            {
            pnode.writeInt("Connection" + Integer.toString(i),
                getConnTag(i).schemeID, 0);
            pnode.writeString("LO_" + Integer.toString(i),
                getConnTag(i).member, this.member.getMID());
            }
        }

    public final String getBaseKey()
        {
        return ("7");
        }


    public final SchemeTag getConnTag(
        int pos)
        {
        SchemeTag schTag;

        schTag = null;
        // Positions out of range, negative ones included, return null instead of throwing.
        if (pos >= 0 && pos < getNumConn())
            schTag = (SchemeTag)getVecConnTags().elementAt(pos);

        return (schTag);
        }

    public final int indexOfTag(
        SchemeTag schTag)
        {
        return (getVecConnTags().indexOf(schTag));
        }

    public final void addConnTag(
        SchemeTag schTag)
        {
        getVecConnTags().addElement(schTag);
        }

    }
