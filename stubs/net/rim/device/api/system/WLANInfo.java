/* Stand-in for the BlackBerry device API: the Wi-fi connection state. */
package net.rim.device.api.system;

public class WLANInfo {
	public static int wlanState;

	public static int getWLANState() {
		return wlanState;
	}
}
