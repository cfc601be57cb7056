/*
 * Stand-in for the banner and full-screen ad network's client library, which can't be had here
 * (see README, "Stand-ins"). It asks the ad host over HTTP for an ad, a PNG with its click URL in
 * the X-Click-Url header, and hands [Image, url, request, draw option] to its AdView, or an error
 * code: -1 no banner, -2 no full-screen ad. The host is fixed; the http.proxyHost setting points
 * it at the stand-in ad server (stubs/adserver.py).
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdService {
	static final String AD_HOST = "http://ads.example";
	static final String FULL_SCREEN = "FullScreenAdd";
	static final String BANNER = "Banner";

	/** the ad host's answer to the activation request */
	String response;
	String adsNetworkId = "1";

	private final int appId;
	private final String stats;
	private final AdView view;
	private final Random random = new Random();
	private boolean enabled = false;

	public AdService(MIDlet midlet, int appId, int width, int height, String stats, AdView view) {
		this.appId = appId;
		this.stats = stats;
		this.view = view;
		new Thread(new ActiveTask(this, AD_HOST + "/impression?app=" + appId)).start();
	}

	// ---------------------------------------------------------------------
	// fetches one ad on a thread of its own and hands it to the view
	//
	public final void loadAds(final boolean fullScreen) {
		new Thread() {
			public void run() {
				String request = AD_HOST + "/ad?kind=" + (fullScreen ? "full" : "banner")
						+ "&app=" + appId + "&stats=" + stats;
				StringBuffer clickUrl = new StringBuffer();
				byte[] data = fetch(request, null, clickUrl);
				Image image = null;
				try {
					if (data != null) {
						image = Image.createImage(data, 0, data.length);
					}
				} catch (IllegalArgumentException e) {
					System.out.println("ad is no image " + e);
				}
				if (image == null) {
					view.onError(fullScreen ? -2 : -1);
					return;
				}
				Vector ad = new Vector(4);
				ad.addElement(image);
				ad.addElement(clickUrl.toString());
				ad.addElement(request);
				ad.addElement(fullScreen ? FULL_SCREEN : BANNER);
				view.onResult(ad);
			}
		}.start();
	}

	// ---------------------------------------------------------------------
	// GETs url, or POSTs params as a form when there are any; returns the
	// body, or null when the host can't be had. clickUrl, when given,
	// receives the X-Click-Url header.
	//
	static byte[] fetch(String url, Hashtable params, StringBuffer clickUrl) {
		HttpConnection hc = null;
		InputStream in = null;
		try {
			hc = (HttpConnection) Connector.open(url);
			if (params != null) {
				StringBuffer form = new StringBuffer();
				for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					form.append(form.length() > 0 ? "&" : "").append(key).append('=').append(params.get(key));
				}
				byte[] body = form.toString().getBytes();
				hc.setRequestMethod(HttpConnection.POST);
				hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = hc.openOutputStream();
				out.write(body);
				out.close();
			}
			if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			if (clickUrl != null && hc.getHeaderField("X-Click-Url") != null) {
				clickUrl.append(hc.getHeaderField("X-Click-Url"));
			}
			in = hc.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			return data.toByteArray();
		} catch (IOException e) {
			System.out.println("ad host: " + url + " " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (hc != null) {
					hc.close();
				}
			} catch (IOException e) {
			}
		}
	}

	static byte[] sendRequest(AdService service, String url, Hashtable params) {
		return fetch(url, params, null);
	}

	static String buildRequestUrl(AdService service) {
		return AD_HOST + "/active?app=" + service.appId;
	}

	static String buildReportUrl(AdService service) {
		return AD_HOST + "/report";
	}

	static void setEnabled(AdService service, boolean enabled) {
		service.enabled = enabled;
	}

	static boolean isReady(AdService service) {
		return service.enabled;
	}

	static int randomInt(AdService service, int low, int high) {
		return low + Math.abs(service.random.nextInt() % (high - low + 1));
	}

	static int getAppId(AdService service) {
		return service.appId;
	}
}
