/*
 * Polls a remote on/off switch for the ad service and records the result on the owning AdService.
 * It fetches the URL from buildRequestUrl, stores the reply text in owner.response, and enables
 * the service only when that text is "ON", ignoring case. When an appId was given and the service
 * is ready, a random draw sometimes also sends a request with appId in the URL position, then
 * posts three parameters to the report URL.
 */
package unnamed;

import java.util.Hashtable;

final class ActiveTask implements Runnable {
	private final String appId;
	private final AdService owner;

	ActiveTask(AdService owner, String appId) {
		this.owner = owner;
		this.appId = appId;
	}

	public final void run() {
		try {
			// Clearing response first means a failed or empty fetch leaves it null, and the check
			// below then disables the service.
			this.owner.response = null;
			byte[] data = AdService.sendRequest(this.owner,
					AdService.buildRequestUrl(this.owner), null);
			if (data != null) {
				this.owner.response = new String(data);
			}

			if (this.owner.response != null
					&& this.owner.response.equalsIgnoreCase("ON")) {
				AdService.setEnabled(this.owner, true);
			} else {
				AdService.setEnabled(this.owner, false);
			}

			if (this.appId != null
					&& AdService.isReady(this.owner)
					&& AdService.randomInt(this.owner, 1, 100) % 12 == 0) {
				AdService.sendRequest(this.owner, this.appId, null);
				Hashtable params = new Hashtable();
				params.put("SMAppID", "" + AdService.getAppId(this.owner));
				params.put("PlatformID", "3");
				params.put("AdsNetworkID", this.owner.adsNetworkId);
				AdService.sendRequest(this.owner, AdService
						.buildReportUrl(this.owner), params);
			}

		} catch (Exception e) {
			// Any failure, including one in the report requests, is only printed. An enabled state
			// already set above stays as it is.
			System.out.println(" Exception  in handleInnerActiveSuv = " + e);
		}
	}
}
