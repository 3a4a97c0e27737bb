/*
 * Holds HOBCOM login data and per-printer-type settings, and moves them to and from a PNode tree.
 * load builds six printer slots, fills slots 0 to 4 from child nodes named PrnTyp_0 to PrnTyp_4,
 * then reads the user and driver values. save writes the same keys with the same defaults, adding
 * one child node per non-null slot. The password is kept encoded under PwEnc; the plain Password
 * key is read only when PwEnc is empty.
 */
package hob.te;

import hob.hlc.HlSet;
import hob.tools.PNode;
import hob.tools.PrnInfo;

/*
 * This class holds the HOBCOM and printer settings, loaded from and saved to a PNode.
 */
public final class HobComData {
	public boolean hobcomSupport,kerberosSupport;
	public String userName,userPwd;
	public int userID;

	public int prnDriver;
	public String encKey;
	public int prnTyp;
	/**
	 * Indexed by printer type; slot 5 stays null after load, so save skips it.
	 */
	public PrnInfo[] prnsArr;

    /***************************
     *
     * load
     *
     **************************/
	public void load(hob.tools.PNode initNode) {
		// Slots 0 to 4 get a fresh PrnInfo and slot 5 stays null; the loop below reads only the
		// non-null slots, so these objects mark which types to load.
		prnsArr = new PrnInfo[6];
		for (int i = 0; i < 6; i++) {
			if((i==0)||(i==4)||(i==2)||(i==3)||(i==1))
				prnsArr[i] = new PrnInfo();
			else
				prnsArr[i] = null;
		}
		prnTyp = initNode.readInt("Type",0);
		for (int i = 0; i < 6; i++) {
			if (prnsArr[i] != null) {
				PNode initPNode = initNode.getNode("PrnTyp_"+Integer.toString(i));
				// The slot index is passed as the printer type, and the type chooses the IP port
				// default.
				prnsArr[i] = loadPrnInfo(initPNode,i);
			}
		}
		hobcomSupport   = initNode.readBool  ("Hobcom"  ,false            );
		kerberosSupport = initNode.readBool  ("Kerberos",false            );
		userName        = initNode.readString("Name"    ,                "");
		String s  = initNode.readString       ("PwEnc"  ,                "");
		// An empty PwEnc falls back to the plain Password key.
		if (s.equals("")) {
			userPwd = initNode.readString("Password","");
		} else {
			char[][] out = new char[1][]; out[0] = null;
			// On success, decoding fills out[0]; if it returns false, userPwd keeps whatever value
			// it had before.
			if (HlSet.AUrps2(s.toCharArray(), "Connection".toCharArray(), out)) {
				userPwd = new String(out[0]);
			}
		}
		userID          =  initNode.readInt   ("PersNo",0);
		prnDriver = initNode.readInt   ("HobcomPrinterDriver",32);
		encKey          = initNode.readString("HobcomEncryptionKey","GUEST");
	}

    /***************************
     *
     * save
     *
     **************************/
	public void save(hob.tools.PNode saveNode) {
		saveNode.writeInt ("Type"  ,prnTyp,0);
		for (int i = 0; i < 6; i++) {
			if (prnsArr[i] != null) {
				PNode saveNode2 = new PNode();
				saveNode2.setName("PrnTyp_"+Integer.toString(i));
				savePrnInfo(saveNode2,prnsArr[i]);
				saveNode.addNode(saveNode2);
			}
		}
                saveNode.writeBool   ("Hobcom"          ,hobcomSupport          ,false);
		saveNode.writeBool   ("Kerberos"        ,kerberosSupport        ,false);
		saveNode.writeString ("Name"            ,userName               ,""   );
		// A null password writes no PwEnc key at all. A failed encoding writes an empty one, which
		// load then treats as a cue to read Password.
		if (userPwd != null) {
        	char[][] out = new char[1][];
			if (HlSet.AUrps1(userPwd.toCharArray(), "Connection".toCharArray(), out)) {
				saveNode.writeString ("PwEnc",new String(out[0]),"");
			} else {
				saveNode.writeString ("PwEnc",""                ,""   );
			}
		}
		saveNode.writeInt    ("PersNo"           ,userID                 ,0    );
		saveNode.writeInt    ("HobcomPrinterDriver",prnDriver             ,32  );
		saveNode.writeString ("HobcomEncryptionKey",encKey                 ,"GUEST");
	}

    /***************************
     *
     * savePrnInfo
     *
     **************************/
	private void savePrnInfo(hob.tools.PNode saveNode,hob.tools.PrnInfo prnInfo) {
		saveNode.writeString ("Driver"     ,prnInfo.drv       ,""          );
		saveNode.writeString ("Port"       ,prnInfo.prnPort   ,"LPT1:"     );
		saveNode.writeString ("WinName"    ,prnInfo.nativeName,""          );
		saveNode.writeString ("IPAddress"  ,prnInfo.ipAdr     ,""          );
		// Type 2 defaults to port 515 and every other type to 9100, the same choice loadPrnInfo
		// makes.
		if(prnInfo.type==2)
			saveNode.writeInt("IPPort"    ,prnInfo.ipPort    ,515         );
		else
			saveNode.writeInt("IPPort"    ,prnInfo.ipPort    ,9100        );
		saveNode.writeInt("IPLocPort" ,prnInfo.locIPPort ,0           );
		saveNode.writeString ("Queue"      ,prnInfo.queue     ,""          );
		saveNode.writeInt("Mode"      ,prnInfo.mode      ,0           );
		saveNode.writeString ("Filename"   ,prnInfo.fileNme   ,""          );
		saveNode.writeInt("PrnMode"   ,prnInfo.fileMde   ,0           );
		saveNode.writeBool   ("PromptUsr"  ,prnInfo.prompt    ,false       );
		saveNode.writeBool   ("ToWinDefPrn",prnInfo.toWinDefPrn,false       );
		saveNode.writeInt("EasyPrnPrompt" ,prnInfo.easyPrn   ,0           );
	}

    /***************************
     *
     * loadPrnInfo
     *
     **************************/
	private hob.tools.PrnInfo loadPrnInfo(hob.tools.PNode initNode,int pt) {
		hob.tools.PrnInfo prnInfo = new hob.tools.PrnInfo();
		// type comes from the slot index, so savePrnInfo later picks the same port default for
		// this entry.
		prnInfo.type         = pt;
		prnInfo.drv          = initNode.readString ("Driver"     ,""          );
		prnInfo.prnPort      = initNode.readString ("Port"       ,"LPT1:"     );
		prnInfo.nativeName   = initNode.readString ("WinName"    ,""          );
		prnInfo.ipAdr        = initNode.readString ("IPAddress"  ,""          );
		if(pt==2)
			prnInfo.ipPort   = initNode.readInt("IPPort"    ,515    );
		else
			prnInfo.ipPort   = initNode.readInt("IPPort"    ,9100    );
		prnInfo.locIPPort   = initNode.readInt("IPLocPort" ,0           );
		prnInfo.queue        = initNode.readString ("Queue"      ,""          );
		prnInfo.mode         = initNode.readInt("Mode"      ,0           );
		prnInfo.fileNme      = initNode.readString ("Filename"   ,""          );
		prnInfo.fileMde      = initNode.readInt("PrnMode"   ,0           );
		prnInfo.prompt       = initNode.readBool   ("PromptUsr"  ,false       );
		prnInfo.toWinDefPrn  = initNode.readBool   ("ToWinDefPrn",false       );
		prnInfo.easyPrn      = initNode.readInt("EasyPrnPrompt" ,0           );
		return prnInfo;
	}

}
