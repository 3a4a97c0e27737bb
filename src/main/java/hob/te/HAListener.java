package hob.te;

/**
 * The listener interface for receiving hob actions.
 * 
 * The class that is interested in processing a hob action
 * implements this interface.
 * 
 * The listener object created from that class is then registered with an {@link HASupport} using its
 * {@link HASupport#addHAListener(HAListener) addHAListener} method. 
 * When the hob action occurs, that object's {@link #handleHA(HobAction) handle action} method is 
 * invoked.
 */
public interface HAListener {
    
    /**
     * Called on the firing thread, outside the HASupport lock, so a listener may add or remove
     * listeners during the call.
     */
    abstract void handleHA(HobAction ha);
}
