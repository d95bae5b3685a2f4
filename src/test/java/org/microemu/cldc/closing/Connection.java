/*
 * Makes "closing" urls open as plain http connections that add one to a shared counter on each
 * close().
 */
package org.microemu.cldc.closing;

import java.io.IOException;

/** Test helper: Connector opens "closing://" urls as http connections that count their closes. */
public class Connection extends org.microemu.cldc.http.Connection {
	/**
	 * Static, so it counts closes across all instances; the tests reset it to 0.
	 */
	public static int closed;

	@Override
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		return super.openConnection("http" + name.substring("closing".length()), mode, timeouts);
	}

	@Override
	public void close() throws IOException {
		closed++;
		super.close();
	}
}
