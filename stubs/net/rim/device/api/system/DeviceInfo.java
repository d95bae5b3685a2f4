/* Stand-in for the BlackBerry device API: the device's identity, set by tests and the example. */
package net.rim.device.api.system;

public class DeviceInfo {
	public static String deviceName = "9700";
	public static String platformVersion = "6.0.0";
	public static int deviceId = 1;
	/** True by default: the code runs off the device. */
	public static boolean simulator = true;

	public static String getDeviceName() {
		return deviceName;
	}

	public static String getPlatformVersion() {
		return platformVersion;
	}

	public static int getDeviceId() {
		return deviceId;
	}

	public static boolean isSimulator() {
		return simulator;
	}
}
