/*
 * Drives one booted MIDlet with ads on, in name order, each test starting where the one before
 * left off. The tests follow the ad flow from the first interstitial through banners and
 * full-screen ads shown before menu screens to the exit ad, timing the refreshes from booted and
 * checking the URLs that clicks open.
 */
package com.dortavex.AdventureWithTed;

import static com.dortavex.AdventureWithTed.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ControlPanel;
import unnamed.LoadingCanvas;

/**
 * The ad server answers Yes: jobs 1 (the start interstitial), 9 (banners from the ad service),
 * 10 (the full-screen ad) and 8 (the exit ad), one after another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsOnTest {
    private static final String FULL_AD = "http://ads.example/click?ad=full.png";
    private static final String BANNER_AD = "http://ads.example/click?ad=banner.png";
    private static long booted;

    @BeforeClass
    public static void start() throws Exception {
        adServer("Yes");
        boot("Yes");
        booted = System.currentTimeMillis();
    }

    private static ControlPanel panel() throws Exception {
        return (ControlPanel) get(MenuCanvas.instance, "controlPanel");
    }

    private static int fullAdsServed() {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts every "kind=full"
        // in the log; two matches give three pieces.
        return served.toString().split("kind=full", -1).length - 1;
    }

    @Test
    public void a_startInterstitialWithSkipAndClick() throws Exception {
        waitFor("the start ad", () -> current() instanceof LoadingCanvas && "Click,Skip".equals(commands()), 5000);
        assertNotNull(get(current(), "resultImage"));
        // Click opens the ad's URL while the ad stays up; Skip then moves on to the splash.
        command("Click");
        opened(FULL_AD, 1);
        command("Skip");
        pastSplash();
        assertEquals("ads on is stored", "Yes", RecordStoreSettings.getValue("CheckADD"));
    }

    @Test
    public void b_bannersFromTheAdService() throws Exception {
        assertEquals(BANNER_AD, get(panel(), "topUrl"));
        // A touch 10 pixels from the top lands on the top banner.
        touch(MenuCanvas.instance.getWidth() / 2, 10);
        opened(BANNER_AD, 1);
        waitFor("the 15 s refresh fills the bottom", () -> BANNER_AD.equals(get(panel(), "bottomUrl")), 17000);
        assertTrue("not before 15 s", System.currentTimeMillis() - booted > 14000);
        assertEquals("the ad's own image", 40, ((Image) get(panel(), "bottomImage")).getHeight());
    }

    @Test
    public void c_fullScreenAdBeforeHowToPlayThenControls() throws Exception {
        waitFor("the full-screen ad", () -> get(panel(), "fullScreenImage") != null, 22000);
        assertTrue("not before 20 s", System.currentTimeMillis() - booted > 19000);
        // Down then fire asks for How to play, but with a full-screen ad ready, the ad screen
        // (state 4) comes first.
        press(-2);
        press(-5);
        assertEquals("the ad shows before How to play", 4, MenuCanvas.screenState);
        long shown = System.currentTimeMillis();
        assertEquals(false, get(panel(), "skipEnabled"));
        waitFor("skip", () -> (Boolean) get(panel(), "skipEnabled"), 4000);
        assertTrue("skip shows after 3 s", System.currentTimeMillis() - shown > 2500);
        // Counted before the skip, so a fetch after it shows up as a larger count; this local
        // shadows Phone.served, which fullAdsServed still reads.
        int served = fullAdsServed();
        // Once skip is enabled, key -4 followed by fire leaves the ad for How to play.
        press(-4);
        press(-5);
        assertEquals("skipped to How to play", 1, MenuCanvas.screenState);
        waitFor("the shown ad is dropped and the next fetched", () -> fullAdsServed() > served, 3000);
        press(-7);

        waitFor("the next full-screen ad", () -> get(panel(), "fullScreenImage") != null, 3000);
        // One down from How to play (1) selects Controls (2).
        press(-2);
        press(-5);
        assertEquals("the ad shows before Controls", 4, MenuCanvas.screenState);
        // Fire on the ad opens FULL_AD, its second opening, then goes on to Controls.
        press(-5);
        opened(FULL_AD, 2);
        assertEquals("viewed, then Controls", 2, MenuCanvas.screenState);
        press(-7);
    }

    @Test
    public void d_exitAdWithClickAndExit() throws Exception {
        // Two downs from Controls (2) reach Exit (4); with ads on, fire shows a LoadingCanvas for
        // the exit ad instead of ending at once.
        press(-2);
        press(-2);
        press(-5);
        assertTrue(current() instanceof LoadingCanvas);
        waitFor("the exit ad", () -> "Click,Exit".equals(commands()), 5000);
        command("Click");
        opened(FULL_AD, 3);
        command("Exit");
        assertTrue("the MIDlet has ended", ended());
    }
}
