package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.ListenerList;

/**
 * Adds simple boolean flag support to an object, notifying listeners when a flag changes
 */
public class FlagPropertySupport {

	/**
	 * Bit set; a flag argument is a mask of one or more bits.
	 */
	private int flags;

	private ListenerList listeners = null;

	public FlagPropertySupport() {	}

	public FlagPropertySupport(int initialFlags) {
		flags = initialFlags;
	}

	public int toInt() {
		return flags;
	}

	/**
	 * Gets the current flag
	 */
	public boolean getFlag(int flag) {
		// True if any bit of the mask is set. For example, flags 0b0100 with mask 0b0110 gives
		// true.
		if ((flags & flag) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Alternates the state of a flag, sending a flag setting event
	 */
	public void alternateFlag(int flag) {
		setFlag(flag, !getFlag(flag));
	}

	/**
	 * Sets the current flag value, sending an event if the flag changed state
	 */
	public void setFlag(int flag, boolean value) {
		// Notifies listeners only on a change of state. With flags 0b0100, setFlag(0b0110, true)
		// does nothing and leaves bit 0b0010 clear.
		if (value != getFlag(flag)) {
			if (value)
				flags |= flag;
			else
				flags &= ~flag;
			if (listeners != null) {
				Object[] list = listeners.getListeners();
				for (int i = 0; i < list.length; ++i) {
					// A failing listener is logged and does not stop the others from being
					// notified.
					try {
						((IFlagChangedListener) list[i]).flagChanged(flag);
					} catch (Throwable e) {
						BeehivePlugin.log(e);
					}
				}
			}
		}
	}

	public void addFlagChangedListener(IFlagChangedListener listener) {
		// The list is created on the first add, so objects without listeners carry none.
		if (listeners == null)
			listeners = new ListenerList(2);
		listeners.add(listener);
	}

	public void removeFlagChangedListener(IFlagChangedListener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	/**
	 * Interface for a class that defines a flag-based interface
	 */
	public interface IFlagOwner {
		FlagPropertySupport getFlag();
	}

	/**
	 * Interface to be implemented to listen for flag changes
	 */
	public interface IFlagChangedListener {

		void flagChanged(int flag);
	}
}
