/*
 * Stand-in for the GIF ad network's loader, which can't be had here (see README, "Stand-ins").
 * LoaderThread fetches a GIF ad from the ad host (its click URL in the X-Click-Url header),
 * GifDecoder decodes it, and AdScreen gets [first frame, url] in its result and is woken. The ad
 * host serves one size of ad whatever the screen's.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class SlideShow {
	/** state 0: the ad is loaded; 1 and 2: loading; below 0: failed */
	private int state = 1;
	private Image image;
	private String url = "";
	/** the decoded frames of the ad, which AdScreen plays */
	GifDecoder sequence;

	SlideShow(MIDlet midlet, int width, int height) {
	}

	final void start(boolean show) {
		new LoaderThread(this, show).start();
	}

	static void setState(SlideShow slideShow, int state) {
		slideShow.state = state;
	}

	static void setErrorState(SlideShow slideShow, int error) {
		slideShow.state = -error;
	}

	// ---------------------------------------------------------------------
	// fetches and decodes the ad, then wakes AdScreen.requestAd
	//
	static void finish(SlideShow slideShow, boolean show) throws IOException {
		StringBuffer clickUrl = new StringBuffer();
		byte[] data = AdService.fetch(AdService.AD_HOST + "/gif", null, clickUrl);
		if (data == null) {
			throw new IOException("no GIF ad");
		}
		GifDecoder decoder = new GifDecoder();
		if (decoder.decode(new DataInputStream(new ByteArrayInputStream(data))) != 0
				|| decoder.getFrameCount() == 0) {
			throw new IOException("GIF ad does not decode");
		}
		slideShow.sequence = decoder;
		slideShow.image = decoder.getFirstFrame();
		slideShow.url = clickUrl.toString();
		AdScreen.getInstance().result.addElement(slideShow.image);
		AdScreen.getInstance().result.addElement(slideShow.url);
		slideShow.state = 0;
		AdScreen.notifyWaiter();
	}

	final int getState() {
		return state;
	}

	final Image getImage() {
		return image;
	}

	final String getUrl() {
		return url;
	}

	final void show(Image frame) {
		image = frame;
	}
}
