/*
 * Base class for the setting toggles. It holds the application context, the on/off state, the icon
 * resource, the forced flag and a list of StateListener objects. Subclasses update these fields
 * from the system and then call notifyListeners, which passes all four values to each listener in
 * the order they were added.
 */
package com.bralarix.fastcharging.toggles;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public abstract class SettingToggle {
	/**
	 * Guards adding and removing listeners; the list itself is created lazily on the first add.
	 */
	private Object lock = new Object();
	protected List<StateListener> listeners;
	protected Context context;
	protected boolean enabled = false;

	protected int iconRes = 0;
	protected boolean forced = false;
	/** Set once the system watch is registered, so that later listeners don't register it again. */
	protected boolean registered = false;

	public SettingToggle(Context context) {
		// The application context is kept rather than the caller's, so the singletons' stored
		// reference does not depend on any activity passed in.
		this.context = context.getApplicationContext();
	}
	public void addListener(StateListener listener) {
		synchronized (this.lock) {
			if (this.listeners == null) this.listeners = new LinkedList<>();
			// A listener equal to one already present is ignored, so each listener hears a change
			// once.
			if (!this.listeners.contains(listener)) this.listeners.add(listener);
		}
	}

	public void removeListener(StateListener listener) {
		synchronized (this.lock) {
			if (this.listeners != null) this.listeners.remove(listener);
		}
	}

	final void notifyListeners() {
		// Before any addListener call there is no list, and notifying does nothing.
		if (this.listeners == null) return;
		for (StateListener listener : this.listeners) {
			listener.onStateChanged(this, this.enabled, this.iconRes, this.forced);
		}
	}

	public interface StateListener {
		void onStateChanged(SettingToggle toggle, boolean enabled, int resource, boolean forced);
	}
}
