package com.cysatro.on_sho.gcm;

import com.cysatro.on_sho.webservice.WebserviceUrl;

/**
 * Constants shared by the push code; the server URL is built from the base web service address at
 * class load.
 */
public interface Config {

    // used to share GCM regid with application server
    public static final String YOUR_SERVER_URL =WebserviceUrl.WebServiceAddress + "add_gsm";

    // Google Project Number project
    public static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GCM Android Example";

    public static final String EXTRA_MESSAGE = "message";
}
