/* Stand-in for the BlackBerry device API: the device's locale is the JVM's default locale. */
package net.rim.device.api.i18n;

public class Locale {
	private final java.util.Locale locale;

	private Locale(java.util.Locale locale) {
		this.locale = locale;
	}

	public static Locale getDefaultForSystem() {
		return new Locale(java.util.Locale.getDefault());
	}

	public String getLanguage() {
		return locale.getLanguage();
	}

	public String getCountry() {
		return locale.getCountry();
	}
}
