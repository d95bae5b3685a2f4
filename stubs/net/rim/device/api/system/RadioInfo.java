/* Stand-in for the BlackBerry device API: the mask of the radio's wireless access families. */
package net.rim.device.api.system;

public class RadioInfo {
	public static int supportedWAFs;

	public static int getSupportedWAFs() {
		return supportedWAFs;
	}
}
