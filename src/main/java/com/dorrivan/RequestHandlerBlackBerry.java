package com.dorrivan;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import net.rim.device.api.servicebook.ServiceBook;
import net.rim.device.api.servicebook.ServiceRecord;
import net.rim.device.api.system.CoverageInfo;
import net.rim.device.api.system.DeviceInfo;
import net.rim.device.api.system.RadioInfo;
import net.rim.device.api.system.WLANInfo;

/**
 * Sends tracking requests over HTTP and picks a BlackBerry transport by appending a suffix to the
 * url.
 */
public class RequestHandlerBlackBerry extends RequestHandler {
    /**
     * For blackberry side, allows the user to override the transport type (wi-fi, mds, bis) by specifying an 
     * extension to be appended to the end of the url, e.g. ";deviceside=true" or ";deviceside=false".
     * When null, the transport is detected.
   */
    public static String transportUrlOverride;

    /**
     * Flags for allowed transport types
     */
    public static final int TRANSPORT_SIMULATOR = 0x1;
    public static final int TRANSPORT_WIFI      = 0x2;
    public static final int TRANSPORT_WAP2      = 0x4;
    public static final int TRANSPORT_BIS       = 0x8;
    public static final int TRANSPORT_MDS       = 0x10;
    /**
     * 0x1F sets all five flags, so every transport is allowed until setAllowedTransports narrows
     * it.
     */
    protected static int allowedTransports      = 0x1F;
    
    /**
     * sendRequest method sends request, blackberry version    
    * @param url the target url to send the http request 
    * @param headers http headers to be send to server       
    * @return true or false depending on the success of request. 
    */
    public boolean sendRequest(String url,Hashtable headers){
        if (url==null) return false;
        boolean success = false;
        HttpConnection increq = null;

        try {
            // An empty suffix leaves the url unchanged.
            url+=getTransportUrlExtension();
            // create client connection
            increq = (HttpConnection) Connector.open(url);
            // send header

            if(headers!=null){

                Enumeration k=headers.keys();

                while(k.hasMoreElements()) {
                    String key=(String) k.nextElement();
                    String value=(String)headers.get(key);

                    // Null or blank header values are skipped. A key or value that is not a String
                    // throws, and the result is false.
                    if(value!=null && value.trim().length() !=0){
                        increq.setRequestProperty(key,value);
                    }
                }

            }

            // call the getResponseCode method to actually send the request and recieve the response
            increq.getResponseCode();
            // True once any response code comes back, error statuses included.
            success = true;

        } catch (Exception e) {
        }

        // Errors while closing are ignored and do not change the result.
        try {
            if (increq!=null) {
                try {
                    increq.openInputStream().close();
                } finally {
                    increq.close();
                }
            }
        } catch (Exception e) {

        }
        return success;
    }
    
   /**
     * Picks the first allowed and available transport, in this order: the override, the simulator,
     * Wi-fi, wap2, BIS and MDS.
     * @returns the string to append to the url that is used to tell the client which transport to use,
     * or an empty string if none fits
     */
    public static String getTransportUrlExtension() {
      // The override wins over detection and the allowed flags, even when it is an empty string.
      if(transportUrlOverride!=null)
        return transportUrlOverride;
      
      // If simulator is allowed then use the simulator
      if(DeviceInfo.isSimulator() && (allowedTransports & TRANSPORT_SIMULATOR) > 0) {            
          return ";deviceside=true";
      }
      
      // Wi-fi (either bes or desktop): WLAN supported and connected
      if ((RadioInfo.getSupportedWAFs() & 4) != 0 && 
              WLANInfo.getWLANState() == 4620 &&
              (allowedTransports & TRANSPORT_WIFI) > 0)
          return ";interface=wifi";
      
      // The wap2 transport checks if we have any cellular service books.  If we do
      // then we'll append the ConnectionUID to the url and use the cellular carriers
      // network.  This could be either an HSDPA or CDMA connection.
      if (CoverageInfo.isCoverageSufficient(1) && 
              (allowedTransports & TRANSPORT_WAP2) > 0) {
        ServiceBook serviceBook = ServiceBook.getSB();
        ServiceRecord serviceRecords [] ;
        String uid=null;
        String str;
        serviceRecords = serviceBook.findRecordsByCid("wptcp");
        for (int i=0; i<serviceRecords.length; i++) {
            ServiceRecord sr = serviceRecords[i];
            if (sr != null && sr.isValid() && !sr.isDisabled()) {
                if (((uid=sr.getUid()) != null) && 
                    ((str=uid.toLowerCase()).indexOf("wap2") != -1) &&
                    (str.indexOf("wifi") == -1) && 
                    (str.indexOf("wi-fi") == -1) && 
                    (str.indexOf("mms") == -1)) {
                    // The first matching record wins, and its uid is sent lowercased.
                    return ";deviceside=true;ConnectionUID="+str;
                }
            }
        }
      }

      // BIS: first usable ippp record that is unnamed or named as bibs
      if (CoverageInfo.isCoverageSufficient(4) && 
              (allowedTransports & TRANSPORT_BIS) > 0) {
        ServiceBook serviceBook = ServiceBook.getSB();
        ServiceRecord serviceRecords [] ;
        String uid=null;
        serviceRecords = serviceBook.findRecordsByCid("ippp");
        for (int i=0; i<serviceRecords.length; i++) {
            ServiceRecord sr = serviceRecords[i];
            if (sr != null && sr.isValid() && !sr.isDisabled()) {
                String name = sr.getName();
                // Unnamed records are accepted, and named ones must contain "bibs".
                if (name != null && name.toLowerCase().indexOf("bibs") == -1) {
                    continue;
                }
                // The loop stops at the first accepted record even if its uid is null, and then
                // BIS is skipped.
                uid = sr.getUid();
                break;
            }
        }
        if (uid!=null) {
            return ";deviceside=false;ConnectionUID="+uid+";ConnectionType=mds-public";
        }
      }
      
      if (CoverageInfo.isCoverageSufficient(2) && 
              (allowedTransports & TRANSPORT_MDS) > 0) {
        return ";deviceside=false";
      }
      // No transport fits, so the url is opened without a suffix.
      return "";
    }
    
    /**
     * options is a mask of TRANSPORT_ flags, e.g. TRANSPORT_WIFI | TRANSPORT_MDS = 0x12. It is
     * static, so it applies to every handler.
     */
    public static void setAllowedTransports(int options) {
        allowedTransports = options;
    }
    
}
