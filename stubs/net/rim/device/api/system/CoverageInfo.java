/* Stand-in for the BlackBerry device API: the mask of the network coverage the device has. */
package net.rim.device.api.system;

public class CoverageInfo {
	public static int coverage;

	public static boolean isCoverageSufficient(int type) {
		return (coverage & type) != 0;
	}
}
