/*
 * Modal list of session schemes used either to switch to one session or to pick several, with
 * multiple selection when switchTo is false. The constructor sets the title; when sData is
 * non-empty it sorts the array by name, fills the list in that order and shows the dialog through
 * C_jvmsupport. A null or empty array only produces a beep. On OK or a list action the selected
 * rows are mapped back to sData entries for getSelected; Cancel or closing the window leaves the
 * result null.
 */
package hob.te;

import hob.lau.SchemeSess;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.C_jvmsupport;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class DlgSelectSession extends Dialog implements ActionListener, WindowListener 
{
    private Button btnOk, btnCancel;
    private List list;
    private boolean switchTo;
    /**
     * Sorted in place by init, which also reorders the caller's array; afterwards it is indexed by
     * list row.
     */
    private SchemeSess[] sData;
    /**
     * Null until OK or a list action; then a Vector of the chosen SchemeSess entries, which is
     * empty when no row is selected.
     */
    private Vector selected = null;
    private ResourceBundle resSess;
    private ResourceBundle resComm;
    
    public DlgSelectSession(Frame parent, boolean switchTo, SchemeSess[] sData) 
    {
        super(parent, true);
        resSess = Svc.getResourceBundle((byte) 4);
        resComm = Svc.getResourceBundle((byte) 0);
        if(switchTo)
            setTitle(resSess.getString("6"));
        else
            setTitle(resSess.getString("7"));
        
        if( sData != null && sData.length != 0 ) {
            this.sData = sData;
            this.switchTo = switchTo;
            init();
        }
        else
        {
			Toolkit.getDefaultToolkit().beep();
        }
    }

    private void init() 
    {
        setBackground(SystemColor.control);
        btnOk = new Button(resComm.getString("\u0100"));
        btnCancel = new Button(resComm.getString("\u0101"));
        list = new List();
        if( !switchTo )
            list.setMultipleMode(true);
        Panel btnPanel = new Panel(new FlowLayout());
        this.setLayout(new BorderLayout());
        
        btnPanel.add(btnOk);
        btnPanel.add(btnCancel);
        add(list, "Center");
        add(btnPanel, "South");
        
        sort(sData);
        for( int i = 0; i < sData.length; i++ )
            list.add(sData[i].getSessName());
        
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        list.addActionListener(this);
        addWindowListener(this);
        
        setSize(300, 300);
        AHM.centerComponent(this);
        C_jvmsupport.get_tools().m_showDlg(this);
    }

    public Vector getSelected() {
        return selected;
    }

    public void actionPerformed(ActionEvent ae) {
        if( ae.getSource() == btnOk || ae.getSource() == list ) {
            // The indexes refer to list rows, which match sData positions because the list was
            // filled after sorting.
            int indexes[] = list.getSelectedIndexes();
            selected = new Vector();
            for( int i = 0; i < indexes.length; i++ )
                selected.addElement(sData[indexes[i]]);
        }
        // Every action, Cancel included, disposes the dialog.
        dispose();
    }

    public void windowClosing(WindowEvent e) { dispose(); }
    public void windowClosed(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}

	// insertion sort by session name, ignoring case
    public void sort(SchemeSess sessions[]) {
        for(int i = 1; i < sessions.length; i++)
        {
            int j = i;
            SchemeSess current = sessions[i];
            // Lowercasing with Locale.ENGLISH makes the order independent of the default locale.
            // Shifting stops at an equal name, so equal names keep their order: B, A, a becomes A,
            // a, B.
            for(;j > 0 && sessions[j - 1].getSessName().toLowerCase(Locale.ENGLISH).compareTo(current.getSessName().toLowerCase(Locale.ENGLISH)) > 0; j--) {
                sessions[j] = sessions[j - 1];
            }
            sessions[j] = current;
        }
    }
}
