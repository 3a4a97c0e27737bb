/*
 * SurfScreen describes one host screen: its id, name, emulation and attribute protection types,
 * size, a marked flag, and a list of recognition entries. Each entry is a text and a position,
 * kept at the same index in two parallel arrays. The add and remove methods keep both arrays the
 * same length and set both to null when no entries remain. The getters return null, -1 or 0 when
 * there are no entries or the index is past the end.
 */
package hob.te;

////////////////////////////////////////////////////////////////////////////////
/**
Screen Info.
*/
////////////////////////////////////////////////////////////////////////////////
public class SurfScreen
{
////////////////////////////////////////////////////////////////////////////////
// Field Declarations
////////////////////////////////////////////////////////////////////////////////

	/** Id of this object */
	public int	id;

	/** Screen name */
	public String name;

	/** Emulation type */
	public int	emuType;

	/** Attribute protection type */
	public int	attrProtType;

	/** Width of screen */
	public int	width;

	/** Height of screen */
	public int	height;

	/** Offsets for recognition */
	public int[]	recogPos;

	/** Recognition sequences */
	public String[] recog;

	/** Marked screen */
	public boolean bMarked;


////////////////////////////////////////////////////////////////////////////////
/**
	Creates instance of SurfScreen.
*/
////////////////////////////////////////////////////////////////////////////////
	public SurfScreen(int id, String name, int emuType, int attrProtType, int width, int height)
	{
		this.id = id;
		this.name = name;
		this.emuType = emuType;
		this.attrProtType = attrProtType;
		this.width = width;
		this.height = height;
		bMarked = false;
	}

////////////////////////////////////////////////////////////////////////////////
/**
	Add a screen recognition.
*/
////////////////////////////////////////////////////////////////////////////////
	public void	addRecognition(int nPos, String str)
	{
		// No entries means null arrays, so the first entry gets new arrays of length 1.
		if (recog == null)
		{
			recogPos = new int[1];
			recog = new String[1];
		}
		else
		{
			// Both arrays grow by one and the old entries are copied over, so every add copies the
			// whole list; with two entries, new arrays of length 3 get two copied slots.
			String strtmp[] = recog;
			recog = new String[recog.length + 1];

			int postmp[] = recogPos;
			recogPos = new int[recogPos.length + 1];

			System.arraycopy(strtmp, 0, recog, 0, strtmp.length);
			System.arraycopy(postmp, 0, recogPos, 0, postmp.length);
		}

		// Both arrays just grew together, so the last index of recog is also the free slot in
		// recogPos.
		recog[ recog.length -1] = str;
		recogPos[recog.length -1] = nPos;
	}

////////////////////////////////////////////////////////////////////////////////
/**
	Removes a screen recognition.
*/
////////////////////////////////////////////////////////////////////////////////
	public void removeRecognition(int n)
	{
		// An index at or past the end leaves the list unchanged.
		if ((recog == null) ||
		 	(n >= recog.length))
		{
			return;
		}

		// Removing the only entry returns to the null arrays that addRecognition and getNoOfRecog
		// treat as empty.
		if (recog.length == 1)
		{
			recog = null;
			recogPos = null;
			return;
		}

		String strtmp[] = recog;
		recog = new String[recog.length - 1];
		int postmp[] = recogPos;
		recogPos = new int[recogPos.length - 1];

		// j trails i and skips index n; with three entries and n=1, slot 0 stays and old slot 2
		// moves to slot 1.
		int j = 0;
		for (int i=0; i < strtmp.length; i++)
		{
			if (i != n)
			{
				recog[j] = strtmp[i];
				recogPos[j] = postmp[i];
				j++;
			}
		}
	}


////////////////////////////////////////////////////////////////////////////////
/**
	Removes all screen recognitions.
*/
////////////////////////////////////////////////////////////////////////////////
	public void	removeAllRecognitions()
	{
		recog = null;
		recogPos = null;
	}

////////////////////////////////////////////////////////////////////////////////
/**
	Return recognition text.
*/
////////////////////////////////////////////////////////////////////////////////
	public String getRecogText(int n)
	{
		return (recog == null || n >= recog.length) ?
			null : recog[n];
	}

////////////////////////////////////////////////////////////////////////////////
/**
	Return recognition text's position.
*/
////////////////////////////////////////////////////////////////////////////////
	public int getRecogTextPos(int n)
	{
		return (recogPos == null || n >= recogPos.length) ?
			-1 : recogPos[n];
	}

////////////////////////////////////////////////////////////////////////////////
/**
	Return number of recognition sequences.
*/
////////////////////////////////////////////////////////////////////////////////
	public int getNoOfRecog()
	{
		return (recog == null) ? 0 : recog.length;
	}

}

////////////////////////////////////////////////////////////////////////////////
// EOF
////////////////////////////////////////////////////////////////////////////////
