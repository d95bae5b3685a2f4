package com.dorrivan;

import java.util.Hashtable;

/**
 * Sends one tracking request to the server.
 */
public abstract class RequestHandler {
	/**
	 * sendRequest method sends request
	 * @param url the target url to send the http request
	 * @param headers http headers to be send to server
	 * @return true or false depending on the success of request.
	 */
	public abstract boolean sendRequest(String url, Hashtable headers);
}
