// Stand-in for Fabric API: an event is the list of its listeners, called in the order they registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
	private final List<T> listeners = new ArrayList<>();

	public void register(T listener) {
		listeners.add(listener);
	}

	/** A game that starts again in the same JVM starts with no listeners. */
	public void clear() {
		listeners.clear();
	}

	public List<T> listeners() {
		return List.copyOf(listeners);
	}
}
