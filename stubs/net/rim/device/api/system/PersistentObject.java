/* Stand-in for the BlackBerry device API: one object of the persistent store. */
package net.rim.device.api.system;

public class PersistentObject {
	private Object contents;

	public Object getContents() {
		return contents;
	}

	public void setContents(Object contents) {
		this.contents = contents;
	}

	/** Nothing to write: the store is kept in memory. */
	public void forceCommit() {
	}
}
