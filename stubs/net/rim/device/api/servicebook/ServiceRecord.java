/* Stand-in for the BlackBerry device API: one record of the service book. */
package net.rim.device.api.servicebook;

public class ServiceRecord {
	final String cid;
	private final String uid, name;
	private final boolean valid, disabled;

	public ServiceRecord(String cid, String uid, String name, boolean valid, boolean disabled) {
		this.cid = cid;
		this.uid = uid;
		this.name = name;
		this.valid = valid;
		this.disabled = disabled;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
