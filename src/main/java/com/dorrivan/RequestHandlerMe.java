/*
 * Opens the url as an HttpConnection, copies the non-blank headers onto it and reports success
 * once any response code comes back; the connection is closed on every path.
 */
package com.dorrivan;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends tracking requests over HTTP from a plain Java ME application.
 */
public class RequestHandlerMe extends RequestHandler {
	/**
	 * sendRequest method sends request, Java ME version
	 * @param url the target url to send the http request
	 * @param headers http headers to be send to server
	 * @return true once any response comes back, false for a null url or on any error.
	 */
	public boolean sendRequest(String url, Hashtable headers) {
		if (url==null) return false;
		boolean success = false;
		HttpConnection increq = null;

		try {
			// A url that does not open as an http connection makes this cast throw, which ends as
			// false.
			increq = (HttpConnection) Connector.open(url);
			if (headers!=null) {
				Enumeration k=headers.keys();
				while (k.hasMoreElements()) {
					String key=(String) k.nextElement();
					String value=(String) headers.get(key);
					// Null or blank header values are skipped.
					if (value!=null && value.trim().length()!=0) {
						increq.setRequestProperty(key,value);
					}
				}
			}
			// getResponseCode sends the request and waits for the response
			increq.getResponseCode();
			// Any status counts, so a 404 or 500 reply still returns true and lets track() drop
			// the url from its queue.
			success = true;
		} catch (Exception e) {
		}

		// Errors while closing are ignored and do not change the result.
		try {
			if (increq!=null) {
				try {
					// The finally runs close() even when opening the response stream throws, as
					// after a failed connect.
					increq.openInputStream().close();
				} finally {
					increq.close();
				}
			}
		} catch (Exception e) {
		}
		return success;
	}
}
