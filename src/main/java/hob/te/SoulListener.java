package hob.te;

/**
 * 	Interface for listeners to be notified when a soul notify has been
 *	triggered.
 *
 *	@see Soul
 */
public interface SoulListener {

    /**
     * Gets executed when Soul notification gets triggered.
     */
    public void onSoulNotify(int notify, Object arg);
}
