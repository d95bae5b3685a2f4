/*
 * Builds one tracking url per track() call and sends it through a queue that keeps unsent urls in
 * order. The doPlugins hook edits the variables first; then percent-encoded target, vid and
 * variable pairs are added to the server url, and User-Agent and Accept-Language are gathered as
 * headers. The stored queue is reloaded, the new url is appended, and urls are sent from the front
 * through _doRequest or else getRequestHandler(). Whatever is left is written back through the
 * offline hooks, or the store is deleted when the queue is empty.
 */
package com.dorrivan;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the tracking objects: builds a request from the tracking server, the visitor id and the
 * variables, queues it and sends the queue, oldest first.
 */
public abstract class AppMeasurementBase {
	/**
	 * The url requests go to, e.g. "http://127.0.0.1:8080/"
	 */
	public String trackingServer;

	/**
	 * Name/value pairs sent with each request; doPlugins may change them
	 */
	public Hashtable variables = new Hashtable();

	/**
	 * When null, getDefaultVisitorID(), getDefaultUserAgent() and getDefaultAcceptLanguage() give them
	 */
	public String visitorID, userAgent, acceptLanguage;

	protected RequestHandler requestHandler;
	/**
	 * Sent as the first parameter, "target"; while null it is left out of the url.
	 */
	protected String target;

	/**
	 * Persistent storage id of the offline request queue; 0 keeps no persistent queue
	 */
	protected long offlinePersistentStorageID;

	/**
	 * Queued request urls, oldest first
	 */
	protected Vector requestList = new Vector();

	/**
	 * escape looks up unsigned byte values here, so no byte of 0x80 or above ever matches and
	 * every non-ASCII byte gets percent-encoded.
	 */
	private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~";
	private static final String HEX = "0123456789ABCDEF";

	protected abstract RequestHandler getRequestHandler();

	protected boolean _hasDoPlugins() { return false; }

	protected void _doPlugins() { }

	/**
	 * When this returns true, track() sends every queued url through _doRequest instead of the
	 * handler, and the boolean it returns decides whether the url leaves the queue.
	 */
	protected boolean _hasDoRequest() { return false; }

	protected boolean _doRequest(String url, Hashtable headers) { return true; }

	/**
	 * With these empty defaults the queue lives only in requestList, so unsent urls last only as
	 * long as this object.
	 */
	protected void offlineRequestListRead() { }

	protected void offlineRequestListWrite() { }

	protected void offlineRequestListDelete() { }

	protected String getDefaultUserAgent() { return null; }

	protected String getDefaultAcceptLanguage() { return null; }

	/**
	 * A null default leaves the vid parameter, or the matching header, out entirely.
	 */
	protected String getDefaultVisitorID() { return null; }

	/**
	 * Runs doPlugins, builds the request and adds it to the queue, then sends the queue oldest first.
	 * The first request that fails stops the sending and stays queued for the next track().
	 */
	public void track() {
		if (_hasDoPlugins()) _doPlugins();

		// trackingServer must be set: a null one makes the StringBuffer constructor throw
		// NullPointerException.
		StringBuffer url = new StringBuffer(trackingServer);
		int queryStart = url.length();
		appendParameter(url, "target", target);
		appendParameter(url, "vid", visitorID!=null?visitorID:getDefaultVisitorID());
		// Hashtable key order is unspecified, so the variables after vid can come in any order; a
		// key that is not a String throws ClassCastException.
		Enumeration names = variables.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			appendParameter(url, name, variables.get(name).toString());
		}
		if (url.length() > queryStart) url.setCharAt(queryStart, '?');

		// One header table is built per call and used for every queued url, so older urls are
		// resent with the current headers.
		Hashtable headers = new Hashtable();
		putHeader(headers, "User-Agent", userAgent!=null?userAgent:getDefaultUserAgent());
		putHeader(headers, "Accept-Language", acceptLanguage!=null?acceptLanguage:getDefaultAcceptLanguage());

		// The stored queue is loaded before the new url is appended, so older urls stay ahead of
		// it.
		offlineRequestListRead();
		requestList.addElement(url.toString());
		while (!requestList.isEmpty()) {
			String request = (String) requestList.firstElement();
			// A failed send leaves its url at the front and stops the loop, so later urls never
			// overtake it.
			if (!(_hasDoRequest() ? _doRequest(request, headers) : getRequestHandler().sendRequest(request, headers))) break;
			requestList.removeElementAt(0);
		}
		if (requestList.isEmpty()) offlineRequestListDelete();
		else offlineRequestListWrite();
	}

	/**
	 * Appends "&name=value", both percent-encoded; a null value is left out.
	 */
	private static void appendParameter(StringBuffer url, String name, String value) {
		if (value!=null) url.append('&').append(escape(name)).append('=').append(escape(value));
	}

	private static void putHeader(Hashtable headers, String name, String value) {
		if (value!=null) headers.put(name, value);
	}

	/**
	 * Percent-encodes the UTF-8 bytes of value, keeping letters, digits and "-_.~".
	 */
	private static String escape(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking gives the unsigned value 0 to 255: é, whose UTF-8 bytes are C3 A9, becomes
			// "%C3%A9", and a space becomes "%20".
			int b = bytes[i] & 0xff;
			if (UNRESERVED.indexOf(b) != -1) escaped.append((char) b);
			else escaped.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
		}
		return escaped.toString();
	}
}
