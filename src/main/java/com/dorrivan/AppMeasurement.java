package com.dorrivan;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.crypto.SHA1Digest;
import net.rim.device.api.i18n.Locale;
import net.rim.device.api.system.ApplicationDescriptor;
import net.rim.device.api.system.Branding;
import net.rim.device.api.system.DeviceInfo;
import net.rim.device.api.system.PersistentObject;
import net.rim.device.api.system.PersistentStore;

/**
 * BlackBerry tracking object. The offline request queue is kept in the persistent store,
 * under an id derived from the application name.
 */
public class AppMeasurement extends AppMeasurementBaseME
{		
	
	/**
	 * Callback that is run before the requests are sent
	 */
	public DoPlugins doPlugins=null;
	
	/* (non-Javadoc)
	 * @see com.dorrivan.AppMeasurementBase#_hasDoPlugins()
	 */
	protected boolean _hasDoPlugins() { return doPlugins!=null; };
	
	
	/* (non-Javadoc)
	 * @see com.dorrivan.AppMeasurementBase#_doPlugins()
	 */
	protected void _doPlugins() { if (doPlugins!=null) doPlugins.doPlugins(this); };
	
	/**
	 * You may override this function with your own custom URL request sender 
	 */
	public DoRequest doRequest=null;
	
	
	/* (non-Javadoc)
	 * @see com.dorrivan.AppMeasurementBase#_hasDoRequest()
	 */
	protected boolean _hasDoRequest() { return doRequest!=null; };

	/**
	 * Passes the request to the custom doRequest sender.
	 @param url the target url to send the http request 
	 @param headers http headers to be send to server       
	 @return the result of doRequest, or true if no doRequest is set. 
	*/

	protected boolean _doRequest(String url, Hashtable headers){
		// A custom sender's result is returned as is; with none set this reports true.
		if(doRequest!=null)
			return doRequest.doRequest(this, url, headers);
		else return true;
	} 
	
	/**
	 * Returns the BlackBerry request handler, creating it on first use.
	 */
	protected RequestHandler getRequestHandler() {
		// Created on first use; later calls return the same handler.
		if(requestHandler==null) {
            requestHandler = new RequestHandlerBlackBerry();
        }
		
		return requestHandler;
	}
	
	/**
	 * For blackberry side, allows the user to override the transport type (wi-fi, mds, bis) by specifying an 
	 * extension to be appended to the end of the url, e.g. ";deviceside=true" or ";deviceside=false".
	     @param transportUrlExtension the extension appended to every request url
	*/
	public void setTransportUrlExtension(String transportUrlExtension) {
		// The cast relies on the handler coming from getRequestHandler above. The field is static,
		// so the extension applies to every tracking object in the application.
		RequestHandlerBlackBerry blackberryRequestHandler = (RequestHandlerBlackBerry)getRequestHandler();
			blackberryRequestHandler.transportUrlOverride = transportUrlExtension;
	}
	
	public interface DoPlugins{
		void doPlugins(AppMeasurement s);	
	}
	
	public interface DoRequest{
		boolean doRequest(AppMeasurement s, String url, Hashtable headers);	
	}


    /**
     * The storage id mixes this class name with the application name, so each application gets its
     * own offline queue.
     */
    public AppMeasurement() {		
	    /* You may add or alter any code here to customize tracking. This is the constructor,
	     * so anything you add will be processed every time you create a new tracking object 
	     */
	    target = "BB";

	    // persistent storage id unique to this application
	    offlinePersistentStorageID=getApplicationHash("com.dorrivan.AppMeasurement");

	}      
    
    /**
     * Folds the first 8 bytes of the SHA-1 of "uniqueID.appName" (or just the name when uniqueID
     * is null) into a long, least significant byte first.
     */
    protected long getApplicationHash(String uniqueID) {
        ApplicationDescriptor applicationDescriptor = ApplicationDescriptor.currentApplicationDescriptor();
        String hashString =  (uniqueID!=null?uniqueID+".":"")+applicationDescriptor.getName();        
        SHA1Digest sha1 = new SHA1Digest();
        sha1.update(hashString.getBytes(), 0, hashString.length());
        byte[] b = new byte[sha1.getDigestLength()];
        sha1.getDigest(b, 0, false);

        long result = 0;
        for (int i = 0; i < 8; i++) {
            // Bytes are signed, so without the mask a byte such as 0x9C would sign-extend and set
            // every higher bit. Example: bytes 0x01, 0x02 give 0x0201 in the low 16 bits.
            result = result | ((b[i] & 0xffL) << (8*i));
        }
        return result;
    }  
       
    protected void offlineRequestListRead() {
       // A zero id turns offline storage off: read, write and delete then do nothing.
       if(offlinePersistentStorageID!=0) {
           try {
               PersistentObject store = PersistentStore.getPersistentObject(offlinePersistentStorageID);
                if (store != null) {
                    requestList = (Vector) store.getContents();
                    // A missing or empty stored queue becomes a fresh list, and the persistent
                    // object is destroyed. Errors are ignored and leave requestList as it was.
                    if(requestList==null || requestList.isEmpty()) {
                        requestList = new Vector();
                        offlineRequestListDelete();
                     }
                }
           } catch (Exception e){
          }
       }
    }
   
    protected void offlineRequestListWrite() {
        if(offlinePersistentStorageID!=0) {
            try {
                PersistentObject store = PersistentStore.getPersistentObject(offlinePersistentStorageID);
                if (store != null) {
                    store.setContents(requestList);
                    // Committed at once rather than left to a later commit.
                    store.forceCommit();
                }
            } catch (Exception e) {  }
       }
    }

    protected void offlineRequestListDelete() {
        if(offlinePersistentStorageID!=0) {
            try {
                PersistentStore.destroyPersistentObject(offlinePersistentStorageID);
            } catch (Exception e) {  }
        }
    }
   
    protected String getDefaultUserAgent() {return "BlackBerry"+DeviceInfo.getDeviceName()+"/"+DeviceInfo.getPlatformVersion()+" Profile/MIDP-2.0 Configuration/CLDC-1.1 VendorID/"+Branding.getVendorId()+" "+getApplicationID(); };
                
    protected String getDefaultAcceptLanguage() {Locale locale = Locale.getDefaultForSystem(); return locale.getLanguage()+"-"+locale.getCountry().toLowerCase(); };
    
    /**
     * The numeric device id, written in decimal.
     */
    protected String getDefaultVisitorID() {return ""+DeviceInfo.getDeviceId(); };    

    protected String getApplicationID() {ApplicationDescriptor appDesc = ApplicationDescriptor.currentApplicationDescriptor(); return appDesc.getName()+"/"+appDesc.getVersion(); };
}
