/*
 * Builds character translation tables: a base table number selects or composes tables from DSSUP,
 * and a list of position-to-value overrides is laid over a copy of the result. load and save move
 * the base number and the overrides through a PNode under NoOfMaps and indexed MapP_ and MapM_
 * keys. getCustomTable resolves the base table and hands it, with the overrides, to getCSTable.
 */
package hob.te;

import hob.comm.DSSUP;
import hob.lau.Scheme;
import hob.tools.CHM;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Vector;

public final
    class SchConvTbl extends Scheme
    {
    protected int baseTable;
    /**
     * Element 0 is the table position and element 1 is the value placed there. addMapping keeps at
     * most one entry per position, but load adds stored entries as they come.
     */
    protected Vector mappings; // contains int[2]

    public
        SchConvTbl(int schemeID, PNode pnn, Member member)
        {
        super(229136, schemeID, pnn, member);
        }

    public void load(
        PNode pnn)
        {
        int noOfMaps, i;
        int[] posMap;
        String key;

        super.load(pnn);

        // 277 is also save's default and the first case in getCustomTable.
        this.baseTable = pnn.readInt("BaseTable", 
            277);
        // Cleared before reading, so load replaces any overrides already held.
        removeAllMappings();

        noOfMaps = pnn.readInt("NoOfMaps", 0);

        for (i=0; i < noOfMaps; i++)
            {
            posMap = new int[2];

            Object[] args = new Object[1];
            args[0] = new Integer(i);
            // The same format and argument are used in save, so each stored pair is found again
            // under its index.
            key = CHM.msgFormat("MapP_{0}", args);
            posMap[0] = pnn.readInt(key, 0);

            key = CHM.msgFormat("MapM_{0}", args);
            posMap[1] = pnn.readInt(key, 0);

            getMappings().addElement(posMap);
            }

        }

    public void
        save(PNode pnn)
        {
        super.save(pnn);

        pnn.writeInt("BaseTable", this.baseTable, 
            277);

        int noOfMaps;
        String key;
        int[] posMap;

        noOfMaps = getNoOfMappings();

        pnn.writeInt("NoOfMaps", noOfMaps, 0);

        for (int i = 0; i < noOfMaps; i++)
            {
            posMap = (int[])getMappings().elementAt(i);
            Object[] args = new Object[1];
            args[0] = new Integer(i);

            key = CHM.msgFormat("MapP_{0}", args);
            pnn.writeInt(key, posMap[0], 0);

            key = CHM.msgFormat("MapM_{0}", args);
            pnn.writeInt(key, posMap[1], 0);
            }
        }

    public final String getBaseKey()
        {
        return ("9");
        }

    /**
     * Tests bit 0x200 of the base number. Of the numbers getCustomTable knows, 523 and 524 have it
     * set, while 277 and 278 have 0x100 instead and report download.
     */
    public final boolean isUpload()
        {
        return ((this.baseTable & 0x200) != 0);
        }

    public final boolean isDownload()
        {
        return ((this.baseTable & 0x100) != 0);
        }

    public final void setBaseTable(
        int val)
        {
        this.baseTable = val;
        }

    public final int getBaseTable()
        {
        return (this.baseTable);
        }

    public final Vector getMappings()
        {
        if (mappings == null)
            mappings = new Vector();
        return (mappings);
        }

    public final int getNoOfMappings()
        {
        return (getMappings().size());
        }

    /**
     * This overload looks up by list index. A plain int argument selects getMap(int) below, which
     * searches by table position, so an index must be passed as a short.
     */
    public final int[] getMap(
        short index)
        {
        if (index < getNoOfMappings())
            return ((int[])getMappings().elementAt(index));
        else
            return (null);
        }

    /**
     * Linear search that returns the first entry whose position equals pos, or null.
     */
    public final int[] getMap(
        int pos)
        {
        int[] posMap;

        for (int i = 0; i < getNoOfMappings(); i++)
            {
            posMap = (int[])getMappings().elementAt(i);
            if (posMap[0] == pos)
                return (posMap);
            }
        return (null);
        }

    public final void addMapping(
        int[] posMap)
        {
        addMapping(posMap[0], posMap[1]);
        }

    /**
     * Updates an existing entry for pos in place, since the int[] is the one held in the list;
     * otherwise it appends a new entry.
     */
    public final void addMapping(
        int pos,
        int map)
        {
        int[] posMap;

        posMap = getMap(pos);
        if (posMap != null) // change mapping
            {
            posMap[1] = map;
            }
        else
            {
            posMap = new int[2];
            posMap[0] = pos;
            posMap[1] = map;
            getMappings().addElement(posMap);
            }
        }

    public final void removeAllMappings()
        {
        getMappings().removeAllElements();
        }

    public final Object getCustomTable(
        DSSUP dsSup)
        {
        return(getCustomTable(dsSup,
            getBaseTable(), getMappings()));
        }

    /**
     * Base numbers not listed give null. Overrides are applied only when a table was found and
     * allMaps is not null.
     */
    public final Object getCustomTable(
        DSSUP dsSup,
        int iBaseTbl,
        Vector allMaps)
        {
        Object tbl = null;

        switch (iBaseTbl)
            {
        case 277:
            tbl = DSSUP.getTable((short) 1002);
            break;
        case 278:
        	{
    	    // Composes two tables: for each index i, the low byte of the char table entry selects
    	    // a value from DSSUP table 1, giving one byte per entry of table 1.
    	    char byAsciiToEbc[] = (char[])DSSUP.getTable((short) 1002);
            byte byAnsi819To850[] = (byte[])DSSUP.getTable((short) 1);
            byte byAsciiToOem[]  = new byte[byAnsi819To850.length];
    		for (int i = 0; i < byAnsi819To850.length; i++)
                {
                // Masking with 0xff keeps the index in 0..255 whatever the char value.
                char tmp = (char)(((int)byAsciiToEbc[i]) & 0x00ff);
                byAsciiToOem[i] = byAnsi819To850[tmp];
                }
    		tbl = byAsciiToOem;
            break;
        	}
        case 523:
            tbl = DSSUP.getTable((short) 1102);
            break;
        case 524:
        	{
            byte byOem2819To850[]  = (byte[])DSSUP.getTable((short) 2);
            byte byAnsi819ToCode[] = (byte[])DSSUP.getTable((short) 1102);
            byte byOem850ToCode[]  = new byte[byOem2819To850.length];
            // Same composition for bytes: table 2's signed byte is masked to 0..255 before it
            // indexes table 1102, so byte -1 becomes index 255.
            for (int i = 0; i < byOem850ToCode.length; i++)
                byOem850ToCode[i] = byAnsi819ToCode[byOem2819To850[i] & 0x00ff];
            tbl = byOem850ToCode;
            break;
        	}
        default:
            break;
            }
        if (tbl != null && allMaps != null)
            {
            tbl = getCSTable(tbl, allMaps);
            }
        return (tbl);
        }

    /**
     * Works on a copy, so the array passed in, here taken from DSSUP, is left unchanged. Entries
     * apply in list order, so a later entry for the same position wins. Any table type other than
     * byte[] or char[] gives null.
     */
    public final Object getCSTable(
        Object tbl,
        Vector allMaps)
        {
        int posMap[], size = allMaps.size();
        int i;
        if (tbl instanceof byte[])
            {
            byte byTbl[]  = new byte[((byte[])tbl).length];
            System.arraycopy((byte[])tbl, 0, byTbl, 0, byTbl.length);
            for (i = 0; i < size; i++)
                {
                posMap = (int[])allMaps.elementAt(i);
                // The value is narrowed to the element type: in a byte table, 0x1C1 is stored as
                // 0xC1.
                byTbl[posMap[0]] = (byte)posMap[1];
                }
            return (byTbl);
            }
        else if (tbl instanceof char[])
            {
            char chTbl[]  = new char[((char[])tbl).length];
            System.arraycopy((char[])tbl, 0, chTbl, 0, chTbl.length);
            for (i = 0; i < size; i++)
                {
                posMap = (int[])allMaps.elementAt(i);
                chTbl[posMap[0]] = (char)posMap[1];
                }
            return (chTbl);
            }
        else
            return (null);
        }
    
    }
