/*
 * Loads banner and full screen ads through an AdService and draws them on the game's canvas, using
 * one shared instance that getInstance creates. The constructor reads app properties, sizes the
 * panels from the screen, starts ad loading and background threads, and loads the bundled button
 * and banner images. onResult and onError are the loader's callbacks: onResult stores each new
 * image and URL and repaints the canvas. paint draws the banners and paintFullScreen draws the
 * full screen ad with its view and skip buttons. pointerPressed and keyPressed turn touches and
 * keys into opening an ad URL or reporting skip or click to the ScreenCallback, and the caller's
 * fullScreenMode flag decides which of these paths input takes.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// ---------------------------------------------------------------------
// Manages the loading of advertisements and their display in ad panels
// at the top and bottom of the screen, or as a full screen ad.
//
public final class ControlPanel implements AdView {

    // class ------
    private static final int DEFAULT_SCREEN_WIDTH_HEIGHT = 320;
    // ad screen positions ------
    private static final int FULLSCREEN_Y_POSITION = 10;
    private static final int FULLSCREEN_X_POSITION = 10;
    /**
     * Centres the full screen ad on the point it is drawn at.
     */
    private static final int ANCHOR_POINT = Graphics.HCENTER | Graphics.VCENTER;
    /**
     * Banners are drawn with their top edge at the given y and centred on screenWidth / 2.
     */
    private static final int ANCHOR_MIDDLE = Graphics.HCENTER | Graphics.TOP;
    private static final int ANCHOR_BOTTOM = Graphics.LEFT | Graphics.BOTTOM;
    private static final int ANCHOR_BOTTOM_RIGHT = Graphics.RIGHT | Graphics.BOTTOM;
    private static final int ANCHOR_TOP_RIGHT = Graphics.RIGHT | Graphics.TOP;
    /**
     * Used as both the x inset and the y offset of the touch skip button; the field margin below
     * has the same value, so the hit box in pointerPressed lines up with the drawn image.
     */
    private static final int TOP_RIGHT_MARGIN = 10;
    // display percentages ------
    private static final int FULLSCREEN_BUTTON_WIDTH_PERCENT = 45;
    private static final int FULLSCREEN_BUTTON_HEIGHT_PERCENT = 10;
    private static final int FULLSCREEN_TOP_WIDTH_PERCENT = 20;
    private static final int FULLSCREEN_TOP_HEIGHT_PERCENT = 15;
    private static final int AD_WIDTH_PERCENT = 90;
    private static final int AD_HEIGHT_PERCENT = 15;
    private static final int AD_HEIGHT_PERCENT_SMALL_SCREEN = 20;
    private static final int SKIP_LEFT_OFFSET_PERCENT = 4;
    // callback codes ------
    public static int skipCode = 100;
    private static int clickCode = 101;
    //instance of the callback object
    private ScreenCallback listener;
    // other ------
    private AdService loader = null;
    /**
     * startAdLoad compares iofValue with this, ignoring case, to choose between loading ads
     * directly and starting a GameRefreshTask.
     */
    private String expectedIofValue = "Yes";
    private String iofValue = "";
    // variables ------
    private boolean showBackdrop;
    private boolean drawBorder;
    private boolean bottomVisible = true;
    private boolean skipEnabled = false;
    private boolean skipTimerRunning = false;
    /**
     * Static, and set on the first pointer press; nothing in this class clears it, so from then on
     * paintFullScreen draws the top-right touch skip button instead of the key-driven buttons.
     */
    private static boolean touched = false;
    /**
     * The single instance handed out by getInstance.
     */
    private static ControlPanel instance;
    private Canvas canvas; // repainted when ads are received
    private Image topImage;
    private Image bottomImage;
    private Image fullScreenImage;
    private Image skipImage;
    private Image skipImage0;
    private Image skipImage1;
    private Image viewAddImage0;
    private Image viewAddImage1;
    private MIDlet midlet;
    private String topUrl = ""; // advert URLs
    private String bottomUrl = "";
    private String fullScreenUrl = "";
    private String statsProperty = ""; // read from the STATS property
    private String iofProperty = "";

    /**
     * Inset of the view and skip buttons from the bottom corners, derived from the screen width in
     * the constructor.
     */
    private int skipMargin;
    private int margin = 10; // pixel margin for region covered by skip button

    /**
     * Top edges of the bottom and top banners as last painted; pointerPressed hit-tests against
     * these, so touches before the first paint use 0.
     */
    private int bottomY;
    private int topY;
    /**
     * Compared with screen height: shorter screens show only the top banner, and onResult puts
     * every banner into it.
     */
    private int widthThreshold = DEFAULT_SCREEN_WIDTH_HEIGHT;

    /**
     * Panel height shared by both banners; the bundled banner images are scaled to it, and the
     * paint code compares image heights with it.
     */
    private int topHeight = 0;
    /**
     * Heights reported by getTopHeight and getBottomHeight: the smaller of the image height and
     * topHeight, or 5 when no image exists, recomputed on each paint.
     */
    private int visibleTopHeight;
    private int visibleBottomHeight;

    private int appId; // application ID read from the SMID property
    private int backgroundColor = 0x8000; // background of ad panel
    /**
     * Starts at 1, so the first banner result goes to the top panel and the second to the bottom;
     * onResult alternates on its parity.
     */
    private int adCount = 1; // to separate top ad from bottom ad
    private int screenWidth;
    private int screenHeight;
    /**
     * 0 selects the view-ad button, 1 the skip button.
     */
    private int selectedIndex = 0; // used in fullscreen ad mode

    /**
     * Set through setFullScreenMode; it routes pointer and select-key input to the full screen
     * buttons instead of the banners.
     */
    private boolean fullScreenMode = false;
    // ---------------------------------------------------------------------
    // constructor - use getInstance()
    //
    private ControlPanel(MIDlet midlet, int iWidth, int iHeight, Canvas canvas, ScreenCallback listener, String iofString) {
        this.midlet = midlet;

        // A missing or non-numeric SMID makes parseInt throw, and the empty catch leaves appId at
        // 0; STATS and IOF are read first, so they are kept either way.
        try {
            String sMID = midlet.getAppProperty("SMID");

            statsProperty = midlet.getAppProperty("STATS");

            iofProperty = midlet.getAppProperty("IOF");
            System.out.println("readConfig IOFString " + iofProperty);

            appId = Integer.parseInt(sMID);
        } catch (Exception e) {
        }

        // From here the iofString argument, not the IOF property read above, decides how ads are
        // loaded.
        iofProperty = iofString;
        iofValue = iofProperty;

        this.canvas = canvas;
        screenHeight = iHeight;
        screenWidth = iWidth;

        skipMargin = ImageScaler.percent(screenWidth, SKIP_LEFT_OFFSET_PERCENT);
        this.listener = listener;

        // Small screens use AD_HEIGHT_PERCENT_SMALL_SCREEN for the top panel and set no bottom
        // height, so getBottomHeight stays 0 there, because paint never draws a bottom banner on
        // them.
        if (screenHeight < widthThreshold) {
            topHeight = ImageScaler.percent(screenHeight, AD_HEIGHT_PERCENT_SMALL_SCREEN);
            visibleTopHeight = topHeight;
        } else {
            topHeight = ImageScaler.percent(screenHeight, AD_HEIGHT_PERCENT);
            visibleBottomHeight = topHeight;
            visibleTopHeight = topHeight;
        }

        // The loader must exist before startAdLoad runs, since that method calls it when iofValue
        // matches.
        loader = new AdService(midlet, appId, screenWidth, screenHeight,
                               statsProperty, this);
        startAdLoad();
        // Starts a RefreshTask thread, then an AdTimeoutTask for the full screen ad with a delay
        // of 20000; both receive this panel.
        new Thread(new RefreshTask(this)).start();
        startTimer(true, 20000);

        // All images load in one try block, so an IOException on any one leaves it and every later
        // image null; the paint methods test each image for null before drawing it.
        try {
            //Create the image for skip button
            skipImage =
                    ImageScaler.scale(Image.createImage("/addimg/skip.png"), ImageScaler.percent(screenWidth, FULLSCREEN_TOP_WIDTH_PERCENT),
                               ImageScaler.percent(screenHeight, FULLSCREEN_TOP_HEIGHT_PERCENT));

            //Create the image for skip add bottom button
            skipImage0 =
                    ImageScaler.scale(Image.createImage("/addimg/skip0.png"), ImageScaler.percent(screenWidth, FULLSCREEN_BUTTON_WIDTH_PERCENT),
                               ImageScaler.percent(screenHeight, FULLSCREEN_BUTTON_HEIGHT_PERCENT));

            skipImage1 =
                    ImageScaler.scale(Image.createImage("/addimg/skip1.png"), ImageScaler.percent(screenWidth, FULLSCREEN_BUTTON_WIDTH_PERCENT),
                               ImageScaler.percent(screenHeight, FULLSCREEN_BUTTON_HEIGHT_PERCENT));
            //Create the image for ViewAddImage button

            viewAddImage0 =
                    ImageScaler.scale(Image.createImage("/addimg/viewadde0.png"), ImageScaler.percent(screenWidth, FULLSCREEN_BUTTON_WIDTH_PERCENT),
                               ImageScaler.percent(screenHeight, FULLSCREEN_BUTTON_HEIGHT_PERCENT));


            viewAddImage1 =
                    ImageScaler.scale(Image.createImage("/addimg/viewadde1.png"), ImageScaler.percent(screenWidth, FULLSCREEN_BUTTON_WIDTH_PERCENT),
                               ImageScaler.percent(screenHeight, FULLSCREEN_BUTTON_HEIGHT_PERCENT));

            //Create the image for Top add
            topImage =
                    Image.createImage("/addimg/topadd.png");
            // The bundled banners are scaled to the panel height and stay in place until onResult
            // replaces them.
            topImage =
                    ImageScaler.scale(topImage, ImageScaler.percent(screenWidth, AD_WIDTH_PERCENT), topHeight);

            //Create the image for bottom add
            bottomImage =
                    Image.createImage("/addimg/bottamad.png");
            bottomImage =
                    ImageScaler.scale(bottomImage, ImageScaler.percent(screenWidth, AD_WIDTH_PERCENT), topHeight);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------
    // factory method
    //
    public static ControlPanel getInstance(MIDlet midlet, int iScreenWidth,
                                           int iScreenHeight,
                                           Canvas canvas, ScreenCallback listener, String iofString) {
        // Later calls ignore every argument except listener, so the first call fixes the screen
        // size, canvas, midlet and iofString.
        if (instance == null) {
            instance =
                    new ControlPanel(midlet, iScreenWidth, iScreenHeight, canvas,
                                     listener, iofString);
        } else {
            instance.listener =
                    listener; // existing instance reports to the new listener
        }

        return instance;
    }


    // ---------------------------------------------------------------------
    // paints the top ad, and on tall screens also the bottom ad
    //
    public final void paint(Graphics g, int ixorg, int iyorg) {
        // ixorg and iyorg are not used; both banners are placed relative to the screen with a y
        // origin of 0. The bottom banner appears only on screens at least
        // DEFAULT_SCREEN_WIDTH_HEIGHT tall, and only while bottomVisible holds, which it does by
        // default.
        if (screenHeight >= DEFAULT_SCREEN_WIDTH_HEIGHT) {
            //paint top banner
            paintTop(g, 0);


            if (bottomVisible) {
                paintBottom(g, 0);
            }


        } else {
            paintTop(g, 0);
        }
    }

    /**
     * With iyorg 0 the banner sits on the screen's bottom edge; any other value puts its bottom at
     * iyorg. It records bottomY for pointerPressed and the visible height for getBottomHeight.
     */
    private void paintBottom(Graphics g, int iyorg) {
        int iymax = iyorg;
        int iymin = iyorg;


        if (bottomImage == null) {
            // Reports a 5 pixel strip when no bottom ad is loaded.
            visibleBottomHeight = 5;
            return; // no bottom ad
        }

        if (iymax == 0) {
            iymax = screenHeight - bottomImage.getHeight();
        } else {
            iymax = iymin - bottomImage.getHeight();
        }

        bottomY = iymax;

        // paint bottom ad
        if (bottomImage.getHeight() < topHeight) {
            // A shorter image sits flush on the bottom edge at bottomY: a 30 pixel image on a 320
            // pixel screen starts at y 290. The border rectangle starts 5 pixels above the image
            // and is 6 pixels taller.
            if (drawBorder) {
                g.setColor(backgroundColor);
                // shift higher up because the ad is smaller than the panel
                g.fillRect(0, iymax - 5, screenWidth,
                           bottomImage.getHeight() + 6);
            }
            g.drawImage(bottomImage, screenWidth / 2, iymax, ANCHOR_MIDDLE);
        } else {
            // An image at least topHeight tall starts at screenHeight - topHeight: with a 320
            // pixel screen and a topHeight of 48 it starts at y 272, and any rows below 320 fall
            // off screen.
            if (drawBorder) {
                g.setColor(backgroundColor);
                g.fillRect(0, screenHeight - (topHeight + 5), screenWidth,
                           bottomImage.getHeight() + 6);
            }

            g.drawImage(bottomImage, screenWidth / 2, screenHeight - topHeight,
                        ANCHOR_MIDDLE);

        }
        if (bottomImage.getHeight() < topHeight) {
            visibleBottomHeight = bottomImage.getHeight();
        } else {
            visibleBottomHeight = topHeight;
        }
    }

    private void paintTop(Graphics g, int iyorg) {
        int iymin = iyorg;

        // topY records the drawn top edge for the touch test in pointerPressed.
        topY = iymin;
        //Paint Top
        if (topImage == null) {
            visibleTopHeight = 5;

        } else {
            // The backdrop extends 4 pixels below the image.
            if (showBackdrop) {
                g.setColor(backgroundColor);
                g.fillRect(0, iymin, screenWidth,
                           topImage.getHeight() + 4);

            }
            g.drawImage(topImage, screenWidth / 2, iymin, ANCHOR_MIDDLE);
            if (topImage.getHeight() < topHeight) {
                visibleTopHeight = topImage.getHeight();
            } else {
                visibleTopHeight = topHeight;
            }
        }
    }

    // ---------------------------------------------------------------------
    // paint full screen ad at specified position
    public final boolean paintFullScreen(Graphics g) {
        // The first paint of each full screen showing resets the selection to the view button,
        // hides skip and starts SkipButtonDelay. skipTimerRunning stays true until a select key
        // closes the ad, so later paints don't restart the delay. The delay starts even when no
        // image has arrived yet.
        if (skipTimerRunning == false) {
            // hide skip button for three seconds
            skipTimerRunning = true;
            selectedIndex = 0;
            skipEnabled = false;
            System.out.println("hide skip for three sec");
            new Thread(new SkipButtonDelay(this)).start();
        }

        // paint fullscreen ad here
        if (fullScreenImage != null) {
            // The backdrop leaves a border of FULLSCREEN_X_POSITION and FULLSCREEN_Y_POSITION: on
            // a 240 by 320 screen it is a 220 by 300 rectangle from (10, 10).
            g.setColor(backgroundColor);
            g.fillRect(FULLSCREEN_X_POSITION, FULLSCREEN_Y_POSITION,
                       screenWidth - 2 * FULLSCREEN_X_POSITION,
                       screenHeight - 2 * FULLSCREEN_Y_POSITION);

            g.drawImage(fullScreenImage, screenWidth / 2, screenHeight / 2,
                        ANCHOR_POINT);

            if (touched) {
                // for touchscreens, skip is in the upper right hand corner
                if (skipImage != null) {
                    // skip ad button
                    g.drawImage(skipImage, screenWidth - TOP_RIGHT_MARGIN,
                                TOP_RIGHT_MARGIN, ANCHOR_TOP_RIGHT);
                }
            } else {
                //==============================add image button=========================================================
                // draw view add button, highlighted if selected
                if (selectedIndex == 0) {
                    if (viewAddImage1 != null) {

                        // Both buttons are anchored by their bottom edge at screenHeight -
                        // skipMargin + 1; the view button sits at the left inset and skip at the
                        // right. The images ending in 1 mark the selected button.
                        g.drawImage(viewAddImage1, skipMargin + 1,
                                    screenHeight - skipMargin + 1,
                                    ANCHOR_BOTTOM);
                    }
                } else {
                    if (viewAddImage0 != null) {
                        g.drawImage(viewAddImage0, skipMargin + 1,
                                    screenHeight - skipMargin + 1,
                                    ANCHOR_BOTTOM);
                    }
                }

                //==============================skip image button=========================================================
                // draw skip button, check if enabled
                if (skipEnabled) {
                    if (selectedIndex == 1) {
                        if (skipImage1 != null) {
                            g.drawImage(skipImage1, screenWidth - skipMargin + 1,
                                        screenHeight - skipMargin + 1,
                                        ANCHOR_BOTTOM_RIGHT);
                        }
                    } else {
                        if (skipImage0 != null) {
                            g.drawImage(skipImage0, screenWidth - skipMargin + 1,
                                        screenHeight - skipMargin + 1,
                                        ANCHOR_BOTTOM_RIGHT);
                        }
                    }
                }
            }
            // true tells the caller the ad was drawn; false means no full screen image is present.
            return true;
        } else {
            return false;
        }
    }

    // ---------------------------------------------------------------------
    // sets whether a backdrop is drawn behind the top ad and the bottom ad
    //
    public final void setBackdrop(boolean show,
                                  boolean drawBorder)
    {
        // showBackdrop governs the top banner's fill and drawBorder the bottom's; keyPressed also
        // uses them to pick which banner URL the select key opens.
        showBackdrop = show;
        this.drawBorder = drawBorder;
    }

    // ---------------------------------------------------------------------
    // opens the full screen ad's URL and starts the ad timer again
    //
    private void closeFullScreen() {
        // The URL is opened first, then an AdTimeoutTask is started with the non-fullscreen flag
        // and zero delay.
        openUrl(fullScreenUrl);
        startTimer(false, 0);
    }


    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }


    // ---------------------------------------------------------------------
    //
    public final int getTopHeight() {
        // The value comes from the last paint, so before the first paint it is the constructor's
        // initial figure.
        return visibleTopHeight;
    }
    // ---------------------------------------------------------------------
    //
    public final int getBottomHeight()
    {
        return visibleBottomHeight;
    }
    // ---------------------------------------------------------------------
    // handle touch events

    public final boolean pointerPressed(int px, int py) {
        // Any touch switches full screen drawing to the touch layout for the rest of the run,
        // because the flag is static and never cleared here.
        touched = true;
        System.out.println("pointerPressed showFullScreenAdd " + fullScreenMode);
        if (fullScreenMode) {
            // The hit box mirrors the skip image drawn 10 pixels in from the top-right corner. On
            // a 240 pixel wide screen with a 48 pixel wide skip image, px must be between 183 and
            // 229. Any other touch counts as a click on the ad.
            if ((px > screenWidth - (skipImage.getWidth() + margin)) &&
                (px < screenWidth - margin) && (py > margin) &&
                (py < skipImage.getHeight() + margin)) {
                // skip
                System.out.println("call advertisementsCallBack skip add");
                startTimer(false, 0);
                listener.onAdClosed(skipCode);
            } else { // click
                System.out.println("click add");
                listener.onAdClosed(clickCode);
                closeFullScreen();
            }
        } else {
            // check if touched bottom

            if ((bottomImage != null) && (screenHeight >= DEFAULT_SCREEN_WIDTH_HEIGHT) &&
                (bottomVisible)) {
                // The test follows the two placements in paintBottom: a short image at bottomY, a
                // full-height one over the last topHeight rows. All bounds are exclusive, so edge
                // pixels miss.
                if (bottomImage.getHeight() < topHeight) {
                    if ((px > screenWidth / 2 - bottomImage.getWidth() / 2) &&
                        (px < screenWidth / 2 + bottomImage.getWidth() / 2) &&
                        (py > bottomY) && (py < bottomY + bottomImage.getHeight())) {
                        openUrl(bottomUrl);
                    }
                } else {
                    if ((px > screenWidth / 2 - bottomImage.getWidth() / 2) &&
                        (px < screenWidth / 2 + bottomImage.getWidth() / 2) &&
                        (py > screenHeight - topHeight) &&
                        (py < screenHeight)) {
                        openUrl(bottomUrl);
                    }
                }
            }


            // The top banner is tested after the bottom one, against the topY stored by the last
            // paint.
            if (topImage != null) {// check if touched top
                if ((px > screenWidth / 2 - topImage.getWidth() / 2) &&
                    (px < screenWidth / 2 + topImage.getWidth() / 2) &&
                    (py > topY) && (py < topY + topImage.getHeight())) {
                    openUrl(topUrl);
                }
            }
        }

        // The result is always false, whichever branch ran.
        return false;
    }


// ---------------------------------------------------------------------
    //
    private void startAdLoad() {


        // A case-insensitive match with "Yes" calls the loader at once; anything else starts a
        // GameRefreshTask thread with this panel. reloadAds runs the same choice again.
        if (iofValue.equalsIgnoreCase(expectedIofValue)) {
            loader.loadAds(false);
        } else {

            new Thread(new GameRefreshTask(this)).start();


        }

    }

    // ---------------------------------------------------------------------
    // bFullScreenAd is fullscreen ad
    //
    private void startTimer(boolean bFullScreenAd, int delay) {
        // Each call starts a new thread, so overlapping calls run independent AdTimeoutTasks.
        new Thread(new AdTimeoutTask(this, bFullScreenAd, delay)).start();
    }

    // ---------------------------------------------------------------------
    // called from AdService
    // adds received (images from loader - vector index 0 - image - vector
    // index 1 - url, index 3 - draw option)
    //
    public final void onResult(Vector v) {
        // Vector layout: index 0 is the image, 1 the URL, 3 the draw option; index 2 is not read.
        // A null or shorter vector is only logged, but it still triggers a repaint and advances
        // adCount.
        try {
            if ((v != null) && (v.size() >= 4)) {
                String opt = (String)v.elementAt(3); // draw option

                // The option "FullScreenAdd", in any letter case, stores the full screen ad; every
                // other option is treated as a banner.
                if (opt.equalsIgnoreCase("FullScreenAdd")) {
                    try {
                        fullScreenImage = (Image)v.elementAt(0);
                        fullScreenUrl = (String)v.elementAt(1);
                        listener.refresh();

                    } catch (Exception e) {
                    }

                    // A result without an image schedules another full screen attempt with the
                    // longer 10000 delay.
                    if (fullScreenImage == null) {
                        // start another timer if there isn't an image
                        // (for a slower retry)
                        startTimer(true, 10000);
                    }

                } else {

                    // Banners alternate by adCount parity: odd goes to the top, even to the
                    // bottom. Counts 1 and 2 fill top, then bottom; a full screen result in
                    // between also advances the count and shifts the order.
                    if ((adCount % 2) == 0) {

                        // on small screens the top image is updated as well
                        if (screenHeight < widthThreshold) {
                            // Small screens never draw the bottom panel, so even results replace
                            // the top banner there as well.
                            topImage =
                                    (Image)v.elementAt(0); // update top image

                            topUrl =
                                    (String)v.elementAt(1); // update top url
                        }


                        bottomImage =
                                (Image)v.elementAt(0); // update bottom image
                        bottomUrl =
                                (String)v.elementAt(1); // update bottom url
                    } else {
                        topImage =
                                (Image)v.elementAt(0); // update top image

                        topUrl =
                                (String)v.elementAt(1); // update top url
                    }

                    listener.refresh();
                }
            } else {
                System.out.println("vector size " + v);
            }

            // adCount advances after the repaint, for full screen and banner results alike; an
            // exception before this point skips both steps.
            canvas.repaint();
            adCount++;
        } catch (Exception e) {
            System.out.println(" Exception in adsReceived " + e +
                               "\n Vector size " + v.size());
        }
    }
    //
    // Receives error codes from AdService; on code -2 the full screen
    // ad timer is started again
    //
    public final void onError(int errorCode) {
        System.out.println(" adsReceivedError " + errorCode);
        // Only code -2 is acted on; every other code is just logged.
        if (errorCode == -2) {
            // start another timer if there isn't an image (for a slower retry)
            startTimer(true, 10000);
        }
    }

    // ---------------------------------------------------------------------
    // listens for key codes -5 (select), -4 and -3 to allow menu
    // interaction when ad is in fullscreen mode
    //
    public final void keyPressed(int keyCode) {
        // -5 is select; -4 moves the selection toward skip and -3 back toward view, clamped to 0
        // and 1.
        switch (keyCode) {
        case -5:
            if (fullScreenMode) {
                if (selectedIndex == 0) { // view more selected
                    // Clearing skipTimerRunning lets the next full screen paint restart the skip
                    // delay.
                    skipTimerRunning = false;
                    listener.onAdClosed(clickCode);
                    closeFullScreen(); // opens URL

                } else if ((selectedIndex == 1) && (skipEnabled)) {
                    // skip button was pressed
                    skipTimerRunning =
                            false;

                    listener.onAdClosed(skipCode);
                    startTimer(false, 0);
                }
            } else {
                // Outside full screen, select opens the top banner's URL when the backdrop is on,
                // otherwise the bottom's when the border is on, otherwise nothing.
                if (showBackdrop) {
                    openUrl(topUrl);
                } else if (drawBorder) {
                    openUrl(bottomUrl);
                }
            }

            break;
        case -4:
            // The selection moves only once skip is enabled, so until then select always means
            // view; these keys act even outside full screen mode.
            if (skipEnabled) {
                selectedIndex++;
                if (selectedIndex > 1) {
                    selectedIndex = 1;
                }
            }
            break;
        case -3:
            if (skipEnabled) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
            }
            break;
        default:
            break;
        }
    }

    // ---------------------------------------------------------------------
    //
    private void openUrl(String sURL) {
        // Failures of platformRequest, such as a ConnectionNotFoundException, are only logged.
        try {
            midlet.platformRequest(sURL);
        } catch (Exception e) {
            System.out.println(" Exception in iOpenUrl " + e);
        }
    }

    public final void setFullScreenMode(boolean mode) {
        fullScreenMode = mode;
    }


    public final void showBottom(boolean visible) {
        bottomVisible = visible;
    }

    /**
     * The static accessors below let other classes in the package reach this panel's private
     * state; each setter returns the value it stored.
     */
    static void reloadAds(ControlPanel controlPanel) {
        controlPanel.startAdLoad();
    }

    static boolean setSkipEnabled(ControlPanel controlPanel, boolean flag) {
        controlPanel.skipEnabled = true;
        return true;
    }

    static ScreenCallback getListener(ControlPanel controlPanel) {
        return controlPanel.listener;
    }

    static String getExpectedIofValue(ControlPanel controlPanel) {
        return controlPanel.expectedIofValue;
    }

    static String getIofValue(ControlPanel controlPanel) {
        return controlPanel.iofValue;
    }

    static AdService getLoader(ControlPanel controlPanel) {
        return controlPanel.loader;
    }

    /**
     * Starts an AdRestartTask thread for the given panel.
     */
    static void startClickTask(ControlPanel controlPanel) {
        new Thread(new AdRestartTask(controlPanel)).start();
    }

    static MIDlet getMidlet(ControlPanel controlPanel) {
        return controlPanel.midlet;
    }

    static Image setFullScreenImage(ControlPanel controlPanel, Image image) {
        controlPanel.fullScreenImage = image;
        return image;
    }

    static String setFullScreenUrl(ControlPanel controlPanel, String string) {
        controlPanel.fullScreenUrl = string;
        return string;
    }

    static Canvas getCanvas(ControlPanel controlPanel) {
        return controlPanel.canvas;
    }

    static Image setTopImage(ControlPanel controlPanel, Image image) {
        controlPanel.topImage = image;
        return image;
    }

    static String setTopUrl(ControlPanel controlPanel, String string) {
        controlPanel.topUrl = string;
        return string;
    }

    static int getScreenHeight(ControlPanel controlPanel) {
        return controlPanel.screenHeight;
    }

    static int getWidthThreshold(ControlPanel controlPanel) {
        return controlPanel.widthThreshold;
    }

    static Image setBottomImage(ControlPanel controlPanel, Image image) {
        controlPanel.bottomImage = image;
        return image;
    }

    static String setBottomUrl(ControlPanel controlPanel, String string) {
        controlPanel.bottomUrl = string;
        return string;
    }
}
