/*
 * Modal dialog asking for one variable's value, titled with a resource prefix followed by the
 * variable name. The constructor builds the layout without showing it; the caller shows it and
 * reads getVal once it is hidden. OK, or Enter in the field, stores the field text in val, while
 * Cancel stores null; in every case the dialog is only hidden.
 */
package hob.te;

import hob.lau.Svc;
import hob.tools.AHM;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

/**
Dialog asking the user for the value of a variable.
*/
public class DlgPutVar extends Dialog implements ActionListener, KeyListener{

	/**
	 * Null until OK or Enter, and reset to null by Cancel.
	 */
	public String val;
	protected TextField fldVal;
	protected Button btnOk, btnCanc;
	protected ResourceBundle resComm;
	protected ResourceBundle resSess;

	public DlgPutVar (Frame parent, String varName){
		super(parent, true);
		 resComm = Svc.getResourceBundle((byte) 0);
     	 resSess = Svc.getResourceBundle((byte) 4);
  		init(varName);
	}


	public void init(String varName){
		setTitle(resSess.getString("(")+varName);	
		val=null;
		fldVal = new TextField(20);
		fldVal.addKeyListener(this);
		btnOk = new Button(resComm.getString("\u0100"));
		btnCanc = new Button(resComm.getString("\u0101")); 
		btnOk.addActionListener(this);
		btnCanc.addActionListener(this);
	
		Panel cenPanel = new Panel(); 
		Panel bottPanel = new Panel();
		cenPanel.add(new Label(resSess.getString(")")));
		cenPanel.add(fldVal);
		bottPanel.add(btnOk);
  		bottPanel.add(btnCanc);

		setLayout(new BorderLayout());
		add(cenPanel, BorderLayout.CENTER );
		add(bottPanel, BorderLayout.SOUTH); 
		setSize(400, 120);
     	AHM.centerComponent(this);	
	}
	
	public void actionPerformed(ActionEvent e){
		Object src = e.getSource();
		if(src == btnOk){ 
			val=fldVal.getText();
			// Hidden rather than disposed.
			setVisible(false);
		}
		if(src == btnCanc){ 
			val =null;
			setVisible(false);
		}
	}
	public void keyTyped(KeyEvent e){}
	public void keyReleased(KeyEvent e){}
	/**
	 * Enter is handled on key press, so the value is taken before the key is released.
	 */
	public void keyPressed(KeyEvent e){
		if(e.getKeyCode()==e.VK_ENTER){
			val=fldVal.getText();
			setVisible(false);
		}
	}
	public String getVal(){
		return val;
	}
}
