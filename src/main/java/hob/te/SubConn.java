package hob.te;

import hob.tools.PNode;

////////////////////////////////////////////////////////////////////////////////
/**
 * Superclass of all subconnection types.
 */
////////////////////////////////////////////////////////////////////////////////
public abstract class SubConn
{
	/** Integer connection type */
	public int  connType = 0;

	/** true if the connection is secured */
	public boolean security	= false;

	/** true if the connection uses SSH */
	public boolean ssh = false;

////////////////////////////////////////////////////////////////////////////////
/**
 * Creates a subconnection instance.
 */
////////////////////////////////////////////////////////////////////////////////
	public SubConn()
	{
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Abstract method to get the appropriate SubConn value for the object.
 * @return The appropriate data.
 */
////////////////////////////////////////////////////////////////////////////////
	abstract public int getSubConnectionType();

////////////////////////////////////////////////////////////////////////////////
/**
 * Abstract method to get the appropriate HOBCOMData for the object.
 * @return The appropriate data.
 */
////////////////////////////////////////////////////////////////////////////////
	abstract public HobComData getHOBCOMData();

////////////////////////////////////////////////////////////////////////////////
/**
 * Abstract method to get the appropriate SocketsData for the object.
 * @return The appropriate data.
 */
////////////////////////////////////////////////////////////////////////////////
	abstract public SocketsData getSocketsData();

////////////////////////////////////////////////////////////////////////////////
/**
 * Load data from a configuration node.
 * @param node The configuration node to use.
 */
////////////////////////////////////////////////////////////////////////////////
	public void load(PNode node)
	{
		// A missing key reads as "No", and any value other than "Yes" in any letter case also
		// leaves the flag false.
		String tempstr = node.readString("Security", "No");
		security = tempstr.equalsIgnoreCase("Yes");
		tempstr = node.readString("SSH", "No");
		ssh = tempstr.equalsIgnoreCase("Yes");

		// The subclass decides which data blocks exist; a null block is skipped, so a type may
		// carry HOBCOM data, sockets data, both or neither, all read from the same node.
		if (getHOBCOMData() != null)
		{
			getHOBCOMData().load(node);
		}

		if (getSocketsData() != null)
		{
			getSocketsData().load(node);
		}
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Save data to a configuration node.
 * @param node The configuration node.
 */
////////////////////////////////////////////////////////////////////////////////
	public void save(PNode node)
	{
		// The type is stored by name, not number, via the int overload; an unknown connType writes
		// an empty string, which the String overload reads back as 0.
		node.writeString("SubConnType",SubConn.getSubConnectionType(connType),"");
		// The last argument matches the default that load passes to readString, so "No" and a
		// missing key mean the same.
		node.writeString("Security", security ? "Yes" : "No", "No");
		node.writeString("SSH", ssh ? "Yes" : "No", "No");
		// The blocks are saved in the same order load reads them, both into the one node.
		if (getHOBCOMData() != null)
		{
			getHOBCOMData().save(node);
		}
		if (getSocketsData() != null)
		{
			getSocketsData().save(node);
		}
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Convert an integer connection type to a string.
 * @param type The integer connection type.
 * @return The string format of the connection type.
 */
////////////////////////////////////////////////////////////////////////////////
	public static String getSubConnectionType(int type)
	{
		// Each case here must have a matching branch in the String overload, or a saved type will
		// not load back to the same number.
		switch(type)
		{
			// Unknown codes, including 0, map to an empty string.
			default:
							return "";
			case 9984:
							return "3270TELNET";
			case 1793:
							return "3270DLC";
			case 1794:
							return "3270COAXDFT";
			case 1795:
							return "3270COAXCUT";
			case 1796:
							return "3270X25";
			case 1797:
							return "3270SAA";
			case 1798:
							return "3270MSSNALUA";
			case 1799:
							return "3270SDLC";
			case 1800:
							return "3270X25CAPI";
			case 1290:
							return "3270DEMOHOST";
			case 1801:
							return "3270AUTOSYNC";
			case 12544:
							return "VTTELNET";
			case 139520:
							return "VTSSH";
			case 4353:
							return "VTMODEM";
			case 4354:
							return "VTDIRECT";
			case 4355:
							return "VTDEMOHOST";
			case 24832:
							return "HP700TELNET";
			case 16641:
							return "HP700MODEM";
			case 16642:
							return "HP700DIRECT";
			case 16643:
							return "HP700DEMOHOST";
			case 41216:
							return "SM97801TELNET";
			case 33025:
							return "SM97801MODEM";
			// This name differs from its siblings in the digits; the String overload uses the same
			// spelling, so the pair still round-trips.
			case 33026:
							return "SM97901DIRECT";
			case 33027:
							return "SM97801DEMOHOST";
			case 73984:
							return "SM9750TELNET";
			case 65793:
							return "SM9750MODEM";
			case	65794:
							return "SM9750DIRECT";
			case 65795:
							return "SM9750DEMOHOST";
			case 11008:
							return "5250TELNET";
			case 2817:
							return "5250APPCAPPN";
			case 2306:
							return "5250DEMOHOST";
		}
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Convert a string to an integer.
 * @param type The string type value.
 * @return An integer representing the connection.
 */
////////////////////////////////////////////////////////////////////////////////
	public static int getSubConnectionType(String type)
	{
		// A null type throws NullPointerException here, and the comparison is case-sensitive.
		if(type.equals("3270TELNET"))
		{
			return 9984;
		}
		if(type.equals("3270DLC"))
		{
			return 1793;
		}
		if(type.equals("3270COAXDFT"))
		{
			return 1794;
		}
		if(type.equals("3270COAXCUT"))
		{
			return 1795;
		}
		if(type.equals("3270X25"))
		{
			return 1796;
		}
		if(type.equals("3270SAA"))
		{
			return 1797;
		}
		if(type.equals("3270MSSNALUA"))
		{
			return 1798;
		}
		if(type.equals("3270SDLC"))
		{
			return 1799;
		}
		if(type.equals("3270X25CAPI"))
		{
			return 1800;
		}
		if(type.equals("3270DEMOHOST"))
		{
			return 1290;
		}
		if(type.equals("3270AUTOSYNC"))
		{
			return 1801;
		}
		if(type.equals("VTTELNET"))
		{
			return 12544;
		}
		if(type.equals("VTSSH"))
		{
			return 139520;
		}
		if(type.equals("VTMODEM"))
		{
			return 4353;
		}
		if(type.equals("VTDIRECT"))
		{
			return 4354;
		}
		if(type.equals("VTDEMOHOST"))
		{
			return 4355;
		}
		if(type.equals("HP700TELNET"))
		{
			return 24832;
		}
		if(type.equals("HP700MODEM"))
		{
			return 16641;
		}
		if(type.equals("HP700DIRECT"))
		{
			return 16642;
		}
		if(type.equals("HP700DEMOHOST"))
		{
			return 16643;
		}
		if(type.equals("SM97801TELNET"))
		{
			return 41216;
		}
		if(type.equals("SM97801MODEM"))
		{
			return 33025;
		}
		if(type.equals("SM97901DIRECT"))
		{
			return 33026;
		}
		if(type.equals("SM97801DEMOHOST"))
		{
			return 33027;
		}
		if(type.equals("SM9750TELNET"))
		{
			return 73984;
		}
		if(type.equals("SM9750MODEM"))
		{
			return 65793;
		}
		if(type.equals("SM9750DIRECT"))
		{
			return 65794;
		}
		if(type.equals("SM9750DEMOHOST"))
		{
			return 65795;
		}
		if(type.equals("5250TELNET"))
		{
			return 11008;
		}
		if(type.equals("5250APPCAPPN"))
		{
			return 2817;
		}
		if(type.equals("5250DEMOHOST"))
		{
			return 2306;
		}
		// Any unmatched name, including an empty string, yields 0, which the int overload maps
		// back to an empty string.
		return 0;
	}
}
