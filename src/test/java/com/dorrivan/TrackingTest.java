/*
 * Runs the tracking classes end to end against a local CollectionServer and checks the request
 * lines it records. Each test gets a fresh server, and restore() resets every static the tests
 * change on the device classes and the BlackBerry handler, so no test leaks state into the next.
 * Urls with the "closing" scheme go through the counting Connection, so tests can check that
 * connections get closed.
 */
package com.dorrivan;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.rim.device.api.servicebook.ServiceBook;
import net.rim.device.api.servicebook.ServiceRecord;
import net.rim.device.api.system.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.closing.Connection;
import server.CollectionServer;

public class TrackingTest {
	private CollectionServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; getPort() reads it back.
		server = new CollectionServer(0);
	}

	@After
	public void restore() {
		server.stop();
		RequestHandlerBlackBerry.transportUrlOverride = null;
		RequestHandlerBlackBerry.setAllowedTransports(0x1F);
		DeviceInfo.simulator = true;
		RadioInfo.supportedWAFs = 0;
		WLANInfo.wlanState = 0;
		CoverageInfo.coverage = 0;
		ServiceBook.records.clear();
		ApplicationDescriptor.name = "Application";
		Connection.closed = 0;
	}

	private AppMeasurement blackBerry() {
		AppMeasurement s = new AppMeasurement();
		// The server records only the path and query, so each recorded line starts with "/b/ss".
		s.trackingServer = "http://127.0.0.1:" + server.getPort() + "/b/ss";
		return s;
	}

	@Test
	public void tracksFromBlackBerry() {
		AppMeasurement s = blackBerry();
		s.variables.put("pageName", "Home");
		s.variables.put("title", "a b&\u00e9");
		s.track();
		java.util.Locale locale = java.util.Locale.getDefault();
		// A recorded line is the request uri followed by the two headers; the uri is expected to
		// end with ";deviceside=true", after the query.
		String headers = ";deviceside=true User-Agent: BlackBerry" + DeviceInfo.deviceName + "/" + DeviceInfo.platformVersion
				+ " Profile/MIDP-2.0 Configuration/CLDC-1.1 VendorID/" + Branding.vendorId + " " + ApplicationDescriptor.name + "/"
				+ ApplicationDescriptor.version + " Accept-Language: " + locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
		assertEquals(1, server.requests.size());
		String line = server.requests.get(0);
		assertTrue(line, line.startsWith("/b/ss?target=BB&vid=" + DeviceInfo.deviceId + "&"));
		// The title shows the encoding: space to %20, & to %26, and é to its UTF-8 bytes %C3%A9.
		assertTrue(line, line.contains("pageName=Home") && line.contains("title=a%20b%26%C3%A9") && line.endsWith(headers));

		// A blank Accept-Language still reaches the handler as a header, yet the server is
		// expected to receive none, so its line reads null.
		s.acceptLanguage = " ";
		// Switching to the "closing" scheme routes this request through the counting Connection,
		// which must be closed exactly once.
		s.trackingServer = "closing" + s.trackingServer.substring("http".length());
		s.track();
		assertTrue(server.requests.get(1).endsWith(" Accept-Language: null"));
		assertEquals(1, Connection.closed);
	}

	@Test
	public void choosesTransport() {
		AppMeasurement s = new AppMeasurement();
		// An explicit extension, even an empty one, comes back as set; null returns to the
		// automatic choice, which on the simulator is ";deviceside=true".
		s.setTransportUrlExtension(";deviceside=false");
		assertEquals(";deviceside=false", RequestHandlerBlackBerry.getTransportUrlExtension());
		s.setTransportUrlExtension("");
		assertEquals("", RequestHandlerBlackBerry.getTransportUrlExtension());
		s.setTransportUrlExtension(null);
		assertEquals(";deviceside=true", RequestHandlerBlackBerry.getTransportUrlExtension());

		DeviceInfo.simulator = false;
		RadioInfo.supportedWAFs = 4;
		WLANInfo.wlanState = 4620;
		assertEquals(";interface=wifi", RequestHandlerBlackBerry.getTransportUrlExtension());

		RequestHandlerBlackBerry.setAllowedTransports(0x1F & ~RequestHandlerBlackBerry.TRANSPORT_WIFI);
		CoverageInfo.coverage = 1 | 2 | 4;
		ServiceBook.records.addAll(Arrays.asList(new ServiceRecord("wptcp", "WAP2 off", null, true, true),
				new ServiceRecord("wptcp", "WAP2 bad", null, false, false), new ServiceRecord("wptcp", "WAP2 WiFi", null, true, false),
				new ServiceRecord("wptcp", "WAP2 Wi-Fi", null, true, false), new ServiceRecord("wptcp", "WAP2 MMS", null, true, false),
				new ServiceRecord("wptcp", "WAP2 Trans", null, true, false), new ServiceRecord("ippp", "Other", "Enterprise", true, false),
				new ServiceRecord("ippp", "GPMDS", "IPPP for BIBS", true, false)));
		// With Wi-Fi disallowed, the expected uid is that of "WAP2 Trans" in lower case, although
		// the wptcp records ahead of it include a disabled one, an invalid one and ones named for
		// Wi-Fi and MMS.
		assertEquals(";deviceside=true;ConnectionUID=wap2 trans", RequestHandlerBlackBerry.getTransportUrlExtension());

		RequestHandlerBlackBerry.setAllowedTransports(RequestHandlerBlackBerry.TRANSPORT_BIS | RequestHandlerBlackBerry.TRANSPORT_MDS);
		// With only BIS and MDS allowed, the expected record is the ippp one named "IPPP for
		// BIBS", not the "Enterprise" one.
		assertEquals(";deviceside=false;ConnectionUID=GPMDS;ConnectionType=mds-public", RequestHandlerBlackBerry.getTransportUrlExtension());
		CoverageInfo.coverage = 2;
		// Narrowing the coverage mask gives ";deviceside=false", and no coverage at all gives an
		// empty extension.
		assertEquals(";deviceside=false", RequestHandlerBlackBerry.getTransportUrlExtension());
		CoverageInfo.coverage = 0;
		assertEquals("", RequestHandlerBlackBerry.getTransportUrlExtension());
	}

	@Test
	public void keepsUnsentRequestsInPersistentStore() throws Exception {
		int port = server.getPort();
		// With the server stopped the first send fails, so its url must stay in the persistent
		// store under the id the object derives.
		server.stop();
		AppMeasurement s = blackBerry();
		s.variables.put("pageName", "First");
		s.track();
		PersistentObject stored = PersistentStore.getPersistentObject(s.offlinePersistentStorageID);
		assertEquals(1, ((Vector) stored.getContents()).size());

		server = new CollectionServer(port);
		// A new object reads the same static store and must send the stored url before its own,
		// leaving the store with no contents.
		s = blackBerry();
		s.variables.put("pageName", "Second");
		s.track();
		assertEquals(2, server.requests.size());
		assertTrue(server.requests.get(0).contains("pageName=First") && server.requests.get(1).contains("pageName=Second"));
		assertNull(PersistentStore.getPersistentObject(s.offlinePersistentStorageID).getContents());
	}

	@Test
	public void runsDoPluginsBeforeTheRequest() {
		AppMeasurement s = blackBerry();
		// The plugin's variable appearing in the url proves the hook runs before the url is built.
		s.doPlugins = p -> p.variables.put("plugin", "ran");
		s.track();
		assertTrue(server.requests.get(0).contains("&plugin=ran"));
	}

	@Test
	public void sendsThroughDoRequestWhoseResultDequeues() {
		List<String> urls = new ArrayList<>();
		List<Hashtable> headers = new ArrayList<>();
		boolean[] result = { false };
		AppMeasurement s = blackBerry();
		// Both add() calls return true, so the lambda returns result[0]; false at first, which
		// must keep the url queued.
		s.doRequest = (m, url, h) -> urls.add(url) && headers.add(h) && result[0];
		s.track();
		// With no variables the url is the server plus "?target=BB&vid=", showing the first '&'
		// turned into '?'.
		assertEquals(Arrays.asList(s.trackingServer + "?target=BB&vid=" + DeviceInfo.deviceId), urls);
		assertEquals(s.getDefaultUserAgent(), headers.get(0).get("User-Agent"));
		assertEquals(1, s.requestList.size());

		result[0] = true;
		s.visitorID = "v2";
		s.track();
		// The second track() first resends the queued url, so urls.get(1) equals urls.get(0), then
		// sends the new one with vid=v2; the server sees nothing because the handler is bypassed.
		assertEquals(s.trackingServer + "?target=BB&vid=v2", urls.get(2));
		assertEquals(urls.get(0), urls.get(1));
		assertTrue(s.requestList.isEmpty());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void tracksFromJavaME() {
		AppMeasurementBaseME s = new AppMeasurementBaseME();
		s.trackingServer = "closing://127.0.0.1:" + server.getPort() + "/me";
		s.variables.put("pageName", "Home");
		s.track();
		// The Java ME line is expected to carry only pageName, with no target or vid parameter.
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/me?pageName=Home User-Agent: "));
		assertEquals(1, Connection.closed);
	}

	@Test
	public void applicationHashFoldsFirstEightDigestBytes() throws Exception {
		ApplicationDescriptor.name = "Tracker";
		byte[] digest = MessageDigest.getInstance("SHA-1").digest("com.dorrivan.AppMeasurement.Tracker".getBytes());
		// The OR is negative only if one of the eight bytes has its high bit set, so the fold is
		// checked on such bytes.
		assertTrue((digest[0] | digest[1] | digest[2] | digest[3] | digest[4] | digest[5] | digest[6] | digest[7]) < 0);
		// The expected id is the first eight digest bytes read as a little-endian long.
		long expected = ByteBuffer.wrap(digest, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
		assertEquals(expected, new AppMeasurement().offlinePersistentStorageID);
	}

	@Test
	public void sendRequestFailsForNullUrlOrNoServer() {
		int port = server.getPort();
		server.stop();
		assertFalse(new RequestHandlerMe().sendRequest(null, new Hashtable()));
		assertFalse(new RequestHandlerBlackBerry().sendRequest(null, new Hashtable()));
		assertFalse(new RequestHandlerBlackBerry().sendRequest("closing://127.0.0.1:" + port + "/", new Hashtable()));
		assertFalse(new RequestHandlerMe().sendRequest("closing://127.0.0.1:" + port + "/", new Hashtable()));
		// Only the two "closing" attempts open a connection, and each must close it although no
		// server answers.
		assertEquals(2, Connection.closed);
	}
}
