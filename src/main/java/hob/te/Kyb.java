package hob.te;

import hob.comm.DSSUP;
import hob.tools.logging.Log;

public class Kyb implements CommListener, PSListener {
	private KybInfo[] keyBuffer = new KybInfo[64];
	int iInBuffer;
	int iOutBuffer;

	private int[] keyCommonBuffer;
	
	private int[] keyEmuBuffer;
	
	private int[] keyAPLBuffer;
	
	boolean bKybLockPS = false;

	public boolean bKybLock = false;

	private Object lock = new Object();
	
	public boolean bUpperLock = false;
	
	public boolean bo_capslock = false;

	KybDst dest;

	HASupport support;
	Soul soul;
	Comm comm;

	public Kyb(KybDst dest, Soul soul) {
		this.soul = soul;
		this.support = new HASupport(this);
		this.setDest(dest);

		comm = soul.getComm();
		comm.addPSListener(this, 64);
		comm.addCommListener(this);
		keyCommonBuffer = (int[]) DSSUP.getTable((short) 2008);
		short tableID = 2001;
		switch(soul.getEmuType()) {
			case 2: tableID = 2002; break;
			case 3: case 7: tableID = 2003; break;
			case 4: tableID = 2004; break;
			case 5: tableID = 2005; break;
			case 6: tableID = 2006; break;
			default: tableID = 2001; break;
		}
		keyEmuBuffer = (int[]) DSSUP.getTable(tableID);
	}

	public void addHAListener(HAListener listener) {
		support.addHAListener(listener);
	}

	public void removeHAListener(HAListener listener) {
		support.removeHAListener(listener);
	}

	public final void setDest(KybDst dest) {
		this.dest = dest;
	}

	public final KybDst getDest() {
		return dest;
	}

	public final void setKybLock(boolean bLock) {
		bKybLock = bLock;
	}


	public void onPSUpdate(PSEvent evt) {
		if (evt.isLocked()) {
			bKybLockPS = comm.getPS().isKeybLocked();
			sendFromQueue();
		}
	}


	public void doCommEvent(int id, int cause) {
		if (id == -5 || id == -6 || id == -10) {
				bKybLockPS = false;
		}
	}

	public boolean sendKey(KybInfo key, int mode) {
		return sendKey(key, mode, false);
	}

	public boolean sendKey(KybInfo key, int mode, boolean bExtApp) {
		if (key ==  null) return false;

		if (key.code == 162)
		 	Log.ds_log.m_log(null, 300   ,"Kyb - sendKey(): seems ctrl key has been clicked directly on SessNo=" + 
		 		soul.getSessionNumber() +
		 		 " time="+ System.currentTimeMillis() +
				" - hashcode="+ System.identityHashCode(this),
		 	null,null);
		
		if (!key.isFn() && key.ch == '\uFFFF') return false;
		
		if (key.ch == '\u0000')
			Log.ds_log.m_log(null, 300   ,"Kyb - sendKey(): called with key=ctrl(maybe) on SessNo=" + 
				soul.getSessionNumber()	+
				" time="+  System.currentTimeMillis() +
				" - hashcode="+ System.identityHashCode(this),
				null,null );
		else if (key.ch == ' ')
			Log.ds_log.m_log(null, 300   ,"Kyb - sendKey(): called with key=space on SessNo=" + 
				soul.getSessionNumber()	+ 
				" time="+ System.currentTimeMillis()
				+ " - hashcode="+ System.identityHashCode(this),
				null,null);
		else if (key.ch == (char)0x7F)
			Log.ds_log.m_log(null, 300   ,"Kyb - sendKey(): called with key=del on SessNo=" + 
				soul.getSessionNumber() +
				" time="+  System.currentTimeMillis()+ 
				" - hashcode="+ System.identityHashCode(this),
				null,null );
		if ((!key.isFn() || (HobAction.isDirectKey(key.fn) || HobAction.isLocalKey(key.fn)) == false) && (mode == 0)
						&& (dest.getClass() == Comm.class || (key.kybDst != null && key.kybDst.getClass() == Comm.class))) {
			if (bKybLockPS) {
				SchKeyboard schKybd = (SchKeyboard)(soul.getScheme(228614));
				if (schKybd.aroErr && isResetKey(key)) {
					send(new KybInfo(677511177));
					send(key);
					return true;
				} 
				if (bKybLockPS) {
					synchronized (lock) {
						int iTemp = iInBuffer + 1;
						if (iTemp == keyBuffer.length) iTemp = 0;
						if (iTemp != iOutBuffer) {
							keyBuffer[iInBuffer] = key;
							iInBuffer = iTemp;
							return true;
						}
					}
					return false;
				}
				return true;
			} else if (bKybLock && !bExtApp) {
				return true;
			}
		}
		return send(key);
	} 

	final boolean send(KybInfo key) {
		if (key.isFn()) {
			m_log_send(key,"function");
			return sendFunction(key);
		}
		
		if (bUpperLock) key.ch = Character.toUpperCase(key.ch);
		if (key.kybDst == null) {
			m_log_send(key,"character to dest");
			return dest.sendChar(key.ch);
		} else {
			m_log_send(key,"character to key.kybDst");
			return key.kybDst.sendChar(key.ch);
		}
	}

	
	private void m_log_send(KybInfo ds_keyinfo,String str_logpart) {
		if (ds_keyinfo == null) return;
		char ch_pschr = '.';
		if (ds_keyinfo.code == 127 || ds_keyinfo.ch == (char)0x7f || ds_keyinfo.ch == (char)0x20){
			int im_curpos = -1;
			PS ps = comm.getPS();
			if(ps != null) {
	    	synchronized (ps) {
					im_curpos = ps.getCaret();
					if(im_curpos >= 0 && im_curpos < ps.getChars().length) {
						ch_pschr = ps.getChar(im_curpos);
					}
				}
			}
			String str_tmp_msg = "delete";
			if (ds_keyinfo.ch == (char)0x20){
				str_tmp_msg = "space";
			}
			Log.ds_log.m_log(null,300,
				"Kyb - send(): " +
				str_tmp_msg + " sent as " + str_logpart + " to SessNo=" +
				soul.getSessionNumber() +
				" with deleted character=" + ch_pschr +
				" at pos=" +im_curpos +
				" time=" + System.currentTimeMillis() + 
				" - hashcode=" + System.identityHashCode(this), null,null);
		}
	}        
	
	
	final boolean sendFunction(KybInfo key) {
		int code = key.fn;
		boolean res;
		if (key.kybDst == null) {
			res = dest.sendFunction(code);
		} else {
			res = key.kybDst.sendFunction(code);
		}

		if (res == false && (HobAction.isLocalKey(code) || HobAction.isCommand(code))) {
			support.fireHobAction(new HobAction(code, null, null, null, null));
			return true;
		} else
		if (res == true && HobAction.isAidKey(code)) {
			SchKeyboard schKeyboard = (SchKeyboard)soul.getScheme(228614);
			int keyTO = schKeyboard.quietTime;
			soul.getComm().setHostQuietTime(keyTO);
		}
		
		return res;
		
	}

	public void convertCodeKey(KybInfo key) {
		if (soul.getEmuType() == 1 && comm.ds.bAplKey && key.code == 0) {
			if (keyAPLBuffer == null) {
				keyAPLBuffer = (int[]) DSSUP.getTable((short) 2007);
			}
			key.code = key.ch;
			if (convertKey(key, keyAPLBuffer)) return;
		}
		if (convertKey(key, keyEmuBuffer) == true) return;
		convertKey(key, keyCommonBuffer);
	}


	public static final boolean isResetKey(KybInfo key) {
		if ( (key.fn == 786432033)
			|| (key.fn == 786432032)
			|| (key.fn == 786432034)
			|| (key.fn == 786432031)
			|| (key.fn == 551551011)
			|| (key.fn == 551551012)
			|| (key.fn == 551551013)
			|| (key.fn == 551551014)
			|| (key.fn == 786432048)
			|| (key.fn == 543162417)
			|| (key.fn == 786432051)
			|| (key.fn == 543162420)
			|| (key.fn == 778043421)
			|| (key.fn == 543162398)
			|| (key.fn == 541065237)
			|| (key.fn == 541065233)
			|| (key.fn == 541065232)
			 ) {
			return true;
		} else {
			return false;
		}
	}
	public final void clearKeyQueue() {
		synchronized (lock) {
			iOutBuffer = 0;
			iInBuffer = 0;
		}
	}

	public final KybInfo checkQueue() {
		synchronized (lock) {
			if (iInBuffer == iOutBuffer) return null;
			int iTemp = iOutBuffer;
			iOutBuffer ++;
			if (iOutBuffer == keyBuffer.length) iOutBuffer = 0;
			return keyBuffer[iTemp];
		}
	}

	public final void sendFromQueue() {
		if (bKybLockPS || bKybLock) {
			return;
		}
		KybInfo key;
		do {
			key = checkQueue();
			if (key != null) send(key);
		} while ((key != null) && !bKybLockPS && !bKybLock);
	}

	public static boolean convertKey(KybInfo key, int[] keyArray) {
		if (keyArray == null) {
			return false;
		}
		int caMask = key.mod & 0xf;
		int keycode = key.code;
		int index = 0;
		while ((keyArray[index] != 0) || (keyArray[index + 1] != 0)) {
			if ((keyArray[index] == keycode) && (keyArray[index + 1] == caMask)) {
				if ((keyArray[index + 2] & 0xf0000000) == 0) {
					key.ch = (char) keyArray[index + 2];
				} else {
					key.fn = keyArray[index + 2];
				}
				return true;
			}
			index += 3;
		}
		return false;
	}

}
