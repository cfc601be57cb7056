/*
 * Boots the game as a MIDlet. It copies the descriptor properties into AppInfo, flags devices
 * whose platform string contains "501", and decides from the IOF property and a saved CheckADD
 * record whether the ad flow is on. When the saved value is "Yes" it builds the menu and game
 * canvases and shows the start ad at once. Otherwise it shows a splash and asks the server on a
 * background thread, saving "Yes" when the server agrees so later launches skip the check. The
 * other methods switch the Display between canvases, open URLs through the platform, and end the
 * app, showing an end ad first when ads are on.
 */
package com.dortavex.AdventureWithTed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppInfo;
import unnamed.GameCanvas;
import unnamed.LoadingCanvas;
import unnamed.MainAppListener;

public class AdventureWithTed extends MIDlet implements MainAppListener {

    /**     display        */
    public static Display display;
    /**     main Application objects     */
    public MenuCanvas mainCanvas;
    /**       midlet     */
    public static AdventureWithTed midlet;
    /**     store URL     */
    private String storeUrl = "http://store.ovi.com/publisher/Example%20Publisher";
    /**     ad states     */
    public static String expectedIofValue = "Yes";
    public int currentCanvas;
    /**
     * Key under which the ad flag is saved through RecordStoreSettings.
     */
    private String checkAddKey = "CheckADD";
    public static String iofValue = "";
    /**
     * Set only by the background server check when the server enables ads; startMainApp reads it.
     */
    private boolean serverAdsEnabled = false;
    private LoadingCanvas adManager;
    private GameCanvas gameCanvas;
    public int fulladSkipAction;
    public static boolean is_501;

    public AdventureWithTed() {
        display = Display.getDisplay(this);
        try {
            // The SMID parse comes last, so a missing or non-numeric SMID throws only after every
            // other property has been copied; the exception is swallowed and smIdValue keeps its
            // prior value.
            AppInfo.version = "Version " + getAppProperty("MIDlet-Version");
            AppInfo.vendor = getAppProperty("MIDlet-Vendor");
            AppInfo.appName = getAppProperty("MIDlet-Name");
            AppInfo.smId = getAppProperty("SMID");
            AppInfo.stats = getAppProperty("STATS");
            AppInfo.iof = getAppProperty("IOF");
            getAppProperty("ZID");
            getAppProperty("IA-X-appID");
            getAppProperty("WWWD");

            AppInfo.smIdValue = Integer.parseInt(AppInfo.smId);

        } catch (Exception e) {
        }

        midlet = this;
        String platform;
        /*
         * Checking for a 501 platform
         */
        is_501 = false;
        // System.getProperty returns null on devices that report no platform, which leaves is_501
        // false.
        if ((platform = System.getProperty("microedition.platform")) != null) {
            if (platform.indexOf("501") != -1) {
                is_501 = true;
            }
        }

        try {
            // An IOF of "No" forces the saved flag to "Yes", so the read-back below takes the
            // direct route in that case.
            if (AppInfo.iof.equalsIgnoreCase("No")) {
                iofValue = expectedIofValue;
                RecordStoreSettings.storeValue(checkAddKey, expectedIofValue);
            }
            // The persisted value, not the descriptor, decides the route: once either branch
            // stores "Yes", later launches go straight to the menu.
            iofValue = RecordStoreSettings.getValue(checkAddKey);
            if (iofValue.equalsIgnoreCase(expectedIofValue)) {
                // move to Main Application
                mainCanvas = new MenuCanvas(this);
                createGameCanvas();
                initAds();
            } else {
                // start spash canvas
                final SplashCanvas gameSplash = new SplashCanvas(this,false);
                display.setCurrent(gameSplash);
                // check server, off the system thread so that the start does not wait on the network
                new Thread() {
                    public void run() {
                        // A thrown exception and a missing header both leave this empty, which
                        // leads to the else branch.
                        String isEnable = "";
                        try {
                            isEnable = AdConfigFetcher.getInstance().fetchAdsFlag();
                        } catch (Exception e) {
                        }
                        if (isEnable == null) {
                            isEnable = "";
                        }
                        if (isEnable.equalsIgnoreCase(expectedIofValue)) {
                            serverAdsEnabled = true;
                            // move to main menu
                            iofValue = expectedIofValue;
                            RecordStoreSettings.storeValue(checkAddKey, expectedIofValue);

                            // move to Main Application
                            mainCanvas = new MenuCanvas(AdventureWithTed.this);
                            createGameCanvas();
                            initAds();
                        } else {
                            mainCanvas = new MenuCanvas(AdventureWithTed.this);
                            createGameCanvas();
                            // Without server approval the ads are not started; instead the splash
                            // is told to accept a key press.
                            gameSplash.anyKeyToContinue = true;
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * All screen setup happens in the constructor, so starting or resuming needs no work here.
     */
    public void startApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    private void createGameCanvas() {
        gameCanvas = new GameCanvas(this);
    }

    public void iOpenUrl(String url) {
        System.out.println("iOpenUrl " + url);
        if (url.length() == 0 || !url.startsWith("http")) {
            url = storeUrl;
        }
        try {
            System.out.println("iOpenUrl " + url);
            platformRequest(url);
        } catch (Exception e) {
        }
    }

    public void callMainCanvas() {
        display.setCurrent(mainCanvas);
    }

    public void callGameCanvas() {
        display.setCurrent(gameCanvas);
    }

    /**
     * With ads off the app exits immediately. Otherwise a new LoadingCanvas, built with this
     * MIDlet and the SMID and STATS values, replaces adManager and shows the end ad.
     */
    public void midpStop() {
        if (!iofValue.equalsIgnoreCase(expectedIofValue)) {
            destroyApp(true);
            return;
        }

        adManager = new LoadingCanvas(this, AppInfo.smIdValue, AppInfo.stats, this);
        adManager.showEnd();
    }

    /**
     * Initializing ads
     */
    private void initAds() {
        adManager = new LoadingCanvas(this, AppInfo.smIdValue, AppInfo.stats, this);
        adManager.showStart();
    }

    /**
     * Shows a fresh SplashCanvas built with true, whereas the constructor's first splash uses
     * false.
     */
    public void startMainApp() {
        if (iofValue.equalsIgnoreCase(expectedIofValue) && !serverAdsEnabled) {
            SplashCanvas gameSplash = new SplashCanvas(this,true);
            display.setCurrent(gameSplash);
        } else {
            SplashCanvas gameSplash = new SplashCanvas(this,true);
            display.setCurrent(gameSplash);
        }
    }

    public void exitMainApp() {
        destroyApp(true);
    }
}
