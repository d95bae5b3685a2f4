/*
 * Example: plays a BlackBerry application that tracks two screens. The device's part is set on the
 * stand-in device API in stubs/. Run with the tracking server's url as its argument.
 */
import com.dorrivan.AppMeasurement;

import net.rim.device.api.system.ApplicationDescriptor;
import net.rim.device.api.system.DeviceInfo;

public class TrackExample {
	public static void main(String[] args) {
		// Set before track() so that the device classes already report these values when the
		// request is built.
		ApplicationDescriptor.name = "TrackExample";
		ApplicationDescriptor.version = "1.2";
		DeviceInfo.deviceName = "9900";
		DeviceInfo.deviceId = 305419896;

		AppMeasurement s = new AppMeasurement();
		// Without an argument this throws ArrayIndexOutOfBoundsException.
		s.trackingServer = args[0];
		s.variables.put("pageName", "Home");
		s.track();
		// Overwrites the same key, so the second request carries pageName=Settings.
		s.variables.put("pageName", "Settings");
		s.track();
	}
}
