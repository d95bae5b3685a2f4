/* Stand-in for the BlackBerry device API: the device's service book, whose records tests set. */
package net.rim.device.api.servicebook;

import java.util.ArrayList;
import java.util.List;

public class ServiceBook {
	public static final List<ServiceRecord> records = new ArrayList<>();

	public static ServiceBook getSB() {
		return new ServiceBook();
	}

	/** The book's records with that cid. */
	public ServiceRecord[] findRecordsByCid(String cid) {
		return records.stream().filter(r -> r.cid.equals(cid)).toArray(ServiceRecord[]::new);
	}
}
