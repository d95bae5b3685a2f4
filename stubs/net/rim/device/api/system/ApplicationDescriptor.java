/* Stand-in for the BlackBerry device API: the running application's name and version, set by tests and the example. */
package net.rim.device.api.system;

public class ApplicationDescriptor {
	public static String name = "Application";
	public static String version = "1.0";

	public static ApplicationDescriptor currentApplicationDescriptor() {
		return new ApplicationDescriptor();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
