/*
 * Full-screen canvas that shows a loaded ad image and turns taps, keys and commands into opening
 * the ad link or closing the display. requestAd stores the MIDlet, creates a SlideShow sized to
 * the screen, starts it, and then blocks on the shared lock until notifyWaiter clears the waiting
 * flag. LoaderThread calls notifyWaiter when loading fails. The caller gets the result vector only
 * when the loader's state is 0 or 3, and null otherwise. paint takes the loader's current image on
 * every call, while run either repaints every 50 ms or steps through the loader's frame sequence
 * while playing is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdScreen extends Canvas implements Runnable, CommandListener {
	/**
	 * The singleton is built when the class loads, so its constructor has already stored the
	 * canvas size in the static fields before requestAd and paint read them.
	 */
	private static AdScreen instance = new AdScreen();
	private static int screenWidth;
	private static int screenHeight;
	/** The application */
	protected static MIDlet midlet;
	/** The slide show loader */
	private SlideShow loader;
	private static Object lock = new Object();
	/** The last x-coord where the pointer was pressed or released */
	private int pointerX;
	/** The last y-coord where the pointer was pressed or released */
	private int pointerY;
	/** The current image to show */
	private Image currentImage;
	/** The vector containing the resulting data */
	protected Vector result;
	/** The current image width */
	private int imageWidth;
	/** The current image height */
	private int imageHeight;
	/** The image x-coord (left top) */
	private int imageX;
	/** The image y-coord (left top) */
	private int imageY;
	/** Is the screen waiting */
	private static boolean waiting = false;

	/**
	 * When simpleLoop is set, run plays the frame sequence; otherwise run repaints on a timer.
	 * requestAd always resets it to false.
	 */
	static boolean simpleLoop = false;
	/**
	 * playing keeps run's frame loop going, and launchLink and exit clear it. The loop only checks
	 * it after a full pass over the frames.
	 */
	static boolean playing = false;


	/**
	 * keyState is 2 after LEFT and 1 after RIGHT. FIRE opens the link only in state 1, so pressing
	 * FIRE before any direction key, or after LEFT, exits instead.
	 */
	private int keyState;

	private AdScreen() {
		screenWidth = getWidth();
		screenHeight  = getHeight();
	}

	public static Vector requestAd(MIDlet app) {
		try {
			midlet = app;
			AdScreen screen = getInstance();
			getInstance().result = null;
			// The vector starts with capacity 2. GameRefreshTask reads element 0 as the Image and
			// element 1 as the link String.
			screen.result = new Vector(2);
			simpleLoop = false;
			getInstance().loader = new SlideShow(midlet, screenWidth, screenHeight);
			waiting = true;
			getInstance().loader.start(false);

			// Because timeout is -1, the untimed branch runs. The while loop re-checks waiting, so
			// a wakeup before notifyWaiter has cleared the flag goes back to waiting.
			long timeout = -1L;
			synchronized (lock) {
				try {
					if (timeout > 0L) {
						lock.wait(timeout);
					} else {
						while (waiting) {
							lock.wait();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A loader state other than 0 or 3 makes the caller get null, just as any exception in
			// this method does.
			if (getInstance().loader.getState() != 0
					&& getInstance().loader.getState() != 3) {
				return null;
			} else {
				return getInstance().result;
			}
		} catch (Exception e) {
			return null;
		}
	}

	static AdScreen getInstance() {
		// Rebuilds the instance if the static field has been cleared, which also refreshes the
		// stored screen size.
		return instance != null ? instance : (instance = new AdScreen());
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			this.launchLink();
		} else if (command.getCommandType() == Command.EXIT) {
			exit();
		}

	}

	private void launchLink() {
		playing = false;
		String url = this.loader.getUrl();
		
		try {
			// A true result from platformRequest means the MIDlet must exit before the request can
			// be served, so it destroys itself. The display is closed in either case.
			if (midlet.platformRequest(url)) {
				midlet.notifyDestroyed();
			}

			closeDisplay();
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}

	}

	private static void exit() {
		playing = false;
		Display.getDisplay(midlet).setCurrent(null);
	}

	protected static void notifyWaiter() {
		synchronized (lock) {
			try {
				// Both steps run while the lock is held, so the woken waiter can only re-check
				// waiting after it is false. notify wakes a single waiter.
				lock.notify();
				waiting = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public final void pointerDragged(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
		this.repaint();
	}

	public final void paint(Graphics graphics) {
		// The caller's clip is saved because the whole canvas is cleared with a full-size clip.
		// The clip is restored at the end.
		int[] savedClip = new int[] { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() };
		graphics.setColor(0xF5F5F5);
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		Image drawn;
		if (null != getInstance().loader) {
			getInstance().currentImage = getInstance().loader.getImage();
			if (null != getInstance().currentImage) {
				this.imageWidth = getInstance().currentImage.getWidth();
				this.imageHeight  = getInstance().currentImage.getHeight();
				// Images taller than 100 px are stretched to fill the screen. Shorter ones are
				// drawn at their own size, centred.
				if (this.imageHeight > 100) {
					// Stretch the image to the screen, first horizontally then vertically (16.16 fixed point)
					Image source = getInstance().currentImage;
					int sourceWidth = source.getWidth();
					int sourceHeight = source.getHeight();
					Image widened = Image.createImage(screenWidth, sourceHeight);
					Graphics target = widened.getGraphics();
					// For example, a source 120 px wide on a 240 px screen gives xStep =
					// (120<<16)/240 = 32768, which is 0.5. Offset runs 16384, 49152, 81920 and so
					// on, so screen columns 0 and 1 both show source column 0 and column 2 shows
					// source column 1. Each one-pixel clip picks out that single column.
					int xStep = (sourceWidth << 16) / screenWidth;
					int offset = xStep / 2;

					int line;
					for (line = 0; line < screenWidth; ++line) {
						target.setClip(line, 0, 1, sourceHeight);
						target.drawImage(source, line - (offset >> 16), 0, Graphics.TOP | Graphics.LEFT);
						offset += xStep;
					}

					Image stretched = Image.createImage(screenWidth, screenHeight);
					target = stretched.getGraphics();
					// The same nearest-pixel sampling is applied to rows, this time copying from
					// the widened image, so the result is exactly screenWidth by screenHeight.
					int yStep = (sourceHeight << 16) / screenHeight;
					offset = yStep / 2;

					for (line = 0; line < screenHeight; ++line) {
						target.setClip(0, line, screenWidth, 1);
						target.drawImage(widened, 0, line - (offset >> 16), Graphics.TOP | Graphics.LEFT);
						offset += yStep;
					}

					drawn = stretched;
					this.imageWidth = stretched.getWidth();
					this.imageHeight  = stretched.getHeight();
				} else {
					drawn = getInstance().currentImage;
				}

				// The image's top-left corner and size are stored for pointerPressed's hit test.
				// The image is drawn centred, so these match the drawn position.
				this.imageX = (screenWidth - this.imageWidth) / 2;
				this.imageY = (screenHeight - this.imageHeight) / 2;
				graphics.drawImage(drawn, this.getWidth() >> 1, this.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				// When the loader has no image there is nothing to show, so the display is closed.
				closeDisplay();
			}
		}

		graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}

	protected final void pointerPressed(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
		// The hit test includes the edges, so a tap on the image's border also opens the link.
		if (this.pointerX >= this.imageX
				&& this.pointerX <= this.imageX + this.imageWidth
				&& this.pointerY >= this.imageY
				&& this.pointerY <= this.imageY + this.imageHeight) {
			this.launchLink();
		}

		this.repaint();
	}

	protected final void pointerReleased(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
		this.repaint();
	}

	protected final void keyReleased(int keyCode) {
	}

	protected final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case LEFT:
			this.keyState = 2;
			break;
		case RIGHT:
			this.keyState = 1;
			break;
		case FIRE:
			if (this.keyState == 1) {
				this.launchLink();
			} else {
				exit();
			}
		}

		this.repaint();
	}

	private static void closeDisplay() {
		Display.getDisplay(midlet).setCurrent(null);
	}

	public final void run() {
		// This mode repaints every 50 ms without end. The wait is only a timed sleep, because
		// nothing notifies this object.
		if (!simpleLoop) {
			for (;;) {
				try {
					this.repaint();
					synchronized (this) {
						this.wait(50L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (this.loader != null && getInstance().loader.getImage() != null) {
				while (playing) {
					// Each frame is handed to the loader and then painted at once through
					// serviceRepaints, before the thread sleeps for that frame's delay.
					for (int frameCount = this.loader.sequence.getFrameCount(), index = 0; index < frameCount; ++index) {
						this.loader.show(this.loader.sequence.getFrame(index));
						int delay = this.loader.sequence.getFrameDelay(index);
						this.repaint();
						this.serviceRepaints();

						try {
							Thread.sleep(delay);
						} catch (Exception e) {
						}
					}
				}
			}

		}
	}
}
