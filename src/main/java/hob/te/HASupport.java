/*
 * Keeps the HobAction listeners for one source object and hands each action to every registered
 * listener in registration order. Adding and removing are synchronized on this object; firing
 * copies the list under the same lock and then calls the listeners outside it.
 */
package hob.te;

import java.util.Vector;

/**
 * Supporting methods for a Hob Action
 */

public class HASupport {
    /**
     * Created on the first add and null until then, which fireHobAction treats as having no
     * listeners.
     */
    private Vector listeners;
    private Object source;

    /*
     * Constructor
     */
    public HASupport (Object newSource) {
        source = newSource;
    }

    /*
     * Handle processing for action handler list
     */
    public synchronized void addHAListener (HAListener l) {
        if (listeners == null)
            listeners = new Vector();
        listeners.addElement (l);
    }
    public synchronized void removeHAListener (HAListener l) {
        if (listeners != null)
            listeners.removeElement (l);
    }

    /*
     * fire a HobAction to all listeners
     */
    public void fireHobAction (HobAction ha) {
        Vector targets;
        synchronized (this) {
            if (listeners == null) return;
            if (ha == null) return;

            // A copy is walked, so a listener that adds or removes listeners inside handleHA does
            // not change the current round.
            targets = (Vector) listeners.clone();
        }

        for (int i = 0; i < targets.size(); i++) {
            ((HAListener) targets.elementAt(i)).handleHA (ha);
        }
    }

}
