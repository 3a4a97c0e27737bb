package hob.te;

import java.util.EventListener;

/**
 * A PS Listener is a single-method class that receives a PSEvent
 * that contains any changes to the display of the screen being
 * represented by either a host or emulator.
 * <br>
 */
public interface PSListener extends EventListener {

	/**
	 * This method must be implemented in any class looking
	 * to listen for changes to the physical screen of its
	 * owner.
	 *
	 * @param pse PhysicalScreenEvent instance with changes
	 * indicated inside.
	 */
    public void onPSUpdate(PSEvent pse);
}
