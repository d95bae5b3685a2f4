/* Stand-in for the BlackBerry device API: the carrier's vendor id. */
package net.rim.device.api.system;

public class Branding {
	public static int vendorId = 100;

	public static int getVendorId() {
		return vendorId;
	}
}
