/*
 * Builds an AWT toolbar pane from a scheme's display or printer menu tree, and loads and saves
 * three toolbar display flags. getTBar walks the chosen tree and turns each action into a
 * separator or, through createTBBtn, an image button. It collects the toggle-type buttons into
 * butts, which getTogButts hands out afterwards. Each getTBar call resets toggs and rebuilds
 * butts.
 */
package hob.te;

import hob.lau.BundleTE;
import hob.lau.Svc;
import hob.tools.FigNode;
import hob.tools.HobContext;
import hob.tools.ImgButton;
import hob.tools.Member;
import hob.tools.PNode;
import hob.tools.TBPane;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SchTBar extends SchMenuTool {
	/**
	 * Toolbar display flags; load fills them with defaults false, true and true.
	 */
	public boolean lrgImg, txtLbl, tips; 
	
	protected int toggs;  
	/**
	 * One row per toggle button: column 0 holds the ImgButton and column 1 its action command
	 * string. It stays null until getTBar has run.
	 */
	protected Object[][] butts; 
	
	public SchTBar(int schemeID, PNode sch, Member mbr) {
		super(sch, schemeID, 229124, mbr);
	}
	
	public void load(PNode sch) {
		super.load(sch);
		lrgImg = sch.readBool("UseLargeImages", false);
		txtLbl = sch.readBool("UseText", true);
		tips = sch.readBool("ShowTooltips", true); 
	}

	public void save(PNode sch) {
		super.save(sch);
		sch.writeBool("UseLargeImages", lrgImg, false);
		sch.writeBool("UseText", txtLbl, true);
		sch.writeBool("ShowTooltips", tips, true);
	}
 
	/**
	 * Returns null when Svc.getImg yields no image, so that action gets no button, and toggs
	 * counts only buttons actually created.
	 */
	private ImgButton createTBBtn(HobAction action, ActionListener listen) {
		Image rawImg = Svc.getImg(action.imageId, getDefImg(action), lrgImg, getClass(), true);
		if(rawImg != null) {
			ImgButton btn = new ImgButton(rawImg); 
			if(lrgImg) {
				btn.setPreferredSize(new Dimension(38,36));
			}
			// toggle actions
			if (action.id == 821559394 ||
					action.id == 820510979 ||
					action.id == 820510978 ||
					action.id == 820510977 ||
					action.id == 820510981 ||
					action.id == 820510980 ||
					action.id == 821559424) { 
				toggs++;
			}
			
			if(listen != null) {
				btn.addActionListener(listen);
			}
			btn.setActionCommand(action.toActStr());
			// Only key-sequence and URL actions get a visible text label; every created button
			// gets fullName as its component name.
			if (HobAction.isKeySequence(action.id) || HobAction.isURL(action.id)) {
				btn.setLabel(action.fullName);
			}
			btn.setName(action.fullName); 
			return btn;
		}	
		return null;
	}
	
	/**
	 * type selects dispMenu for 0 or prtrMenu for 1 and must be one of these. Example: a
	 * separator, an action with no obtainable image and a toggle action with an image give a pane
	 * with one separator and one button, and one row in butts.
	 */
	public TBPane getTBar(int type, ActionListener listen) {		
		Vector tmpLst = new Vector(); 
		FigNode tbar = null; 
		// 0 = display session, 1 = printer session
		if(type == 0) {
			tbar = dispMenu; 
		} else if(type == 1) {
			tbar = prtrMenu; 
		}
		TBPane tb = new TBPane(); 
		ImgButton ib;
		toggs = 0; 
		FigNode tmp;
		HobAction act; 
		for (int i = 0, chnum = tbar.getChildCount(); i < chnum; ++i) {
			tmp = tbar.getChildAt(i); 
			act = (HobAction )tmp.getData();
			// An empty imageId is replaced by the action's default image name; a null one is left
			// as it is.
			if(act.imageId != null && act.imageId.equals("")) {
				act.imageId = getDefImg(act); 
			}
			// 5 = macro, 6 = separator, 0 = none
			if(act.getActionType() == 5) {
				// Macro actions take their name from the bundleTE feature before their button is
				// built.
				act.fullName = act.getMacroName((BundleTE )HobContext.getFeature("bundleTE"));
			}
			if(act.getActionType() == 6) {
				tb.addSeparator();
			} else if(act.getActionType() != 0)  {
				ib = createTBBtn(act, listen);
				if(ib != null) {
					tb.add(ib); 
					if(act.id == 821559394 ||
							act.id == 820510978 ||
							act.id == 820510980 ||
							act.id == 820510977 ||
							act.id == 820510981 ||
							act.id == 820510979 ||
							act.id == 821559424) { 
						tmpLst.addElement(ib);
					} 
				}
			}
		}
		
		butts = new Object[tmpLst.size()][2]; 
		for(int x=0; x<tmpLst.size(); x++) {
			butts[x][0] = tmpLst.elementAt(x); 
			butts[x][1] = ((ImgButton )tmpLst.elementAt(x)).getActionCommand(); 
		}
		return tb;		
	}
	
	public Object[][] getTogButts() {
		return butts; 
	}

	/**
	 * The display list has 24 numbered entries and the printer list 9, each matching its Count
	 * field.
	 */
	protected String getDefaultData(boolean dis) {
		return dis? 
				"D|Count=24" +
				"|0=3,open,|1=3,lclcpy," +
				"|2=6,,|3=3,options," +
				"|4=6,,|5=3,edit-cut," +
				"|6=3,edit-copy," +
				"|7=3,edit-copy-append," +
				"|8=3,edit-paste," +
				"|9=6,,|10=3,disconnect/connect," +
				"|11=6,,|12=3,send," +
				"|13=3,receive," +
				"|14=6,,|15=3,macro-record," +
				"|16=3,macro-play," +
				"|17=3,macro-singlestep," +
				"|18=3,macro-pause," +
				"|19=3,macro-stop," +
				"|20=6,,|21=3,help topics," +
				"|22=6,,|23=3,about," : 
				"P|Count=9" +
				"|0=3,open," +
				"|1=6,,|2=3,options," +
				"|3=6,,|4=3,disconnect/connect," +
				"|5=6,,|6=3,help topics," +
				"|7=6,,|8=3,about,";
	}

	public final String getBaseKey() {return ")";}
}
