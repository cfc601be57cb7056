/*
 * Shows an animated "Processing" screen while an AdService works, then either shows the returned
 * image with commands or hands control to the MainAppListener. showStart and showEnd choose the
 * mode and start a TickLoop thread that repaints every 100 ms and times out through onError.
 * onResult and onError end the wait by clearing loading; skippable picks startMainApp or
 * exitMainApp.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public final class LoadingCanvas extends Canvas implements AdView, CommandListener {
    
	private MainAppListener controller;
    private Display display;
    private Font font;
    private int height;
    private boolean loading = true;
    private MIDlet midlet;
    private int width;
	private AdService loader = null;
    
    /**
     * Tick limit for TickLoop; at 100 ms per tick, 300 is about 30 seconds.
     */
    private int maxTicks = 300;
    private int tickCount = 0;
    /**
     * Number of dots to draw next, cycling 1 to 4 as paint runs.
     */
    private int dotFrame = 1;
    private Image resultImage = null;
    private String url = "";
    private Command exitCommand;
    private Command clickCommand;
    private Command skipCommand;
    /**
     * True for the start screen and false for the end screen; it picks both the commands and the
     * exit route.
     */
    private boolean skippable = true;
    private String title;
    
	public LoadingCanvas(MIDlet midlet, int appId, String stats, MainAppListener observer) {
        this.midlet = midlet;
        this.controller = observer;
        this.title = this.midlet.getAppProperty("MIDlet-Name");
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.width = getWidth();
        this.height = getHeight();
        this.display = Display.getDisplay(midlet);
        this.loader = new AdService(midlet, appId, getWidth(), getHeight(), stats, this);
        setTicker(new Ticker("We develop application and game for Symbian Android Blackberry Iphone and J2ME."));
        setTitle(this.title);
    }

    /**
     * Skip (BACK) and Click (OK) are created but not added; commands appear only once onResult
     * receives an image.
     */
    public final void showStart() {
        this.skippable = true;
        this.clickCommand = new Command("Click", Command.OK, 1);
        this.skipCommand = new Command("Skip", Command.BACK, 2);
        startTicker();
        this.display.setCurrent(this);
    }

    /**
     * Resets the tick count, loading flag and image so a second TickLoop run starts fresh; Exit
     * takes Skip's place.
     */
    public final void showEnd() {
        this.skippable = false;
        removeCommand(this.clickCommand);
        this.clickCommand = new Command("Click", Command.OK, 1);
        this.exitCommand = new Command("Exit", Command.EXIT, 2);
        this.tickCount = 0;
        removeCommand(this.skipCommand);
        this.loading = true;
        this.resultImage = null;
        startTicker();
        this.display.setCurrent(this);
    }

    private void startTicker() {
        // Each call starts a new thread, which ends once loading is false.
        new Thread(new TickLoop(this)).start();
    }

    protected final void paint(Graphics g) {
        g.setFont(this.font);
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0xFFFFFF);
        if (this.resultImage != null) {
            // The image is centred both ways; the dots are no longer drawn.
            g.drawImage(this.resultImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        g.drawString("Processing", this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.TOP);
        // Dots start half the width of "Processing  " right of centre, past the centred word; each
        // dot then steps one dot width right.
        int dotX = (this.width / 2) + (this.font.stringWidth("Processing  ") / 2);
        for (int i = 1; i <= this.dotFrame; i++) {
            g.drawString(".", dotX, this.height / 2, Graphics.HCENTER | Graphics.TOP);
            dotX += this.font.stringWidth(".");
        }
        // Advancing here ties the animation to repaints, so the dot count goes 1, 2, 3, 4, then
        // back to 1.
        this.dotFrame++;
        if (this.dotFrame == 5) {
            this.dotFrame = 1;
        }
    }

    public final void onResult(Vector v) {
        System.out.println("vector size " + v);
        this.loading = false;
        // Fewer than three elements counts as no result, the same as null, and the mode picks the
        // exit.
        if (v == null || v.size() <= 2) {
            if (this.skippable) {
                this.controller.startMainApp();
                return;
            } else {
                this.controller.exitMainApp();
                return;
            }
        } else {
            // Element 0 must be the Image and element 1 the URL that Click opens.
            this.resultImage = (Image) v.elementAt(0);
            this.url = (String) v.elementAt(1);
            System.out.println("URL" + this.url);
            repaint();
            // All commands are removed before re-adding, so the set matches the mode: Skip and
            // Click, or Click and Exit.
            removeCommand(this.clickCommand);
            removeCommand(this.skipCommand);
            removeCommand(this.exitCommand);
            if (this.skippable) {
                addCommand(this.skipCommand);
                addCommand(this.clickCommand);
            } else {
                addCommand(this.clickCommand);
                addCommand(this.exitCommand);
            }
            setCommandListener(this);
            return;
        }
    }

    public final void onError(int error) {
        // Clearing loading stops TickLoop; the mode picks the same exit as an empty result.
        this.loading = false;
        if (this.skippable) {
            this.controller.startMainApp();
        } else {
            this.controller.exitMainApp();
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.exitCommand) {
            this.controller.exitMainApp();
        } else if (c == this.clickCommand) {
            try {
                // A ConnectionNotFoundException is only printed, and the screen stays as it is.
                this.midlet.platformRequest(this.url);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else if (c == this.skipCommand) {
            this.controller.startMainApp();
        }
    }
    
    /**
     * These static helpers give TickLoop access to the private state.
     */
    static void startLoader(LoadingCanvas canvas) {
		canvas.loader.loadAds(true);
	}
    
    static boolean isLoading(LoadingCanvas canvas) {
		return canvas.loading;
	}

	static int getTickCount(LoadingCanvas canvas) {
		return canvas.tickCount;
	}
	
	static int nextTick(LoadingCanvas canvas) {
		return canvas.tickCount++;
	}

	static int getMaxTicks(LoadingCanvas canvas) {
		return canvas.maxTicks;
	}
}
