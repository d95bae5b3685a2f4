package com.dorrivan;

/**
 * Java ME base that sends its requests through a RequestHandlerMe.
 */
public class AppMeasurementBaseME extends AppMeasurementBase {
	/**
	 * Lazily creates one RequestHandlerMe and reuses it; AppMeasurement overrides this.
	 */
	protected RequestHandler getRequestHandler() {
		if(requestHandler==null) {
	            requestHandler = new RequestHandlerMe();
	    }
		return requestHandler;
	}
}
