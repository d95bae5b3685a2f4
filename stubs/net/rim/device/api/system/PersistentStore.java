/* Stand-in for the BlackBerry device API: the persistent store, kept in memory. */
package net.rim.device.api.system;

import java.util.HashMap;
import java.util.Map;

public class PersistentStore {
	private static final Map<Long, PersistentObject> objects = new HashMap<>();

	/** The object kept for id, created empty when there is none. */
	public static synchronized PersistentObject getPersistentObject(long id) {
		return objects.computeIfAbsent(id, key -> new PersistentObject());
	}

	public static synchronized void destroyPersistentObject(long id) {
		objects.remove(id);
	}
}
