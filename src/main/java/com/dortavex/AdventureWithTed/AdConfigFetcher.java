/*
 * Asks an ad server over HTTP whether ads are enabled for this app and returns the answer from a
 * response header. One shared instance is created on the first getInstance call. fetchAdsFlag
 * sends a POST carrying the SMID from AppInfo and a fixed request code, reads the whole response
 * body, then takes the flag from the VservAppAdsEnabled header.
 */
package com.dortavex.AdventureWithTed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.AppInfo;

public final class AdConfigFetcher {

    //Singleton Pattern,implementation Lazy initialization Pattern
    private static AdConfigFetcher instance;
    private String adsUrl = "http://ads.example/vAppAdsController";

    public static AdConfigFetcher getInstance() {
        if (instance == null) {
            instance = new AdConfigFetcher();
        }
        return instance;
    }

    // Ads enable/disable flag configuration
    public final String fetchAdsFlag() throws IOException {

        HttpConnection hc = null;
        InputStream is = null;

        OutputStream os = null;
        String enabledFlag = null;
        try {
            hc = (HttpConnection) Connector.open(adsUrl);
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("smAppId", AppInfo.smId);
            hc.setRequestProperty("RequestCode", "get");
            // The output stream is opened but nothing is written to it, so the POST goes out with
            // an empty body.
            os = hc.openOutputStream();
            StringBuffer responseMessage = new StringBuffer();
            is = hc.openDataInputStream();
            int chr;
            while ((chr = is.read()) != -1) {
                responseMessage.append((char) chr);
            }
            // getHeaderField returns null when the header is absent, so callers must handle a null
            // result.
            enabledFlag = hc.getHeaderField("VservAppAdsEnabled");
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (hc != null) {
                hc.close();
            }
        }
        return enabledFlag;
    }
}
