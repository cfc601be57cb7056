/*
 * Drives one booted MIDlet with ads off through the splash, menu keys and touches, the text
 * screens, credits, the GIF-based banners and full-screen ad, and exit. JUnit runs the tests in
 * name order, and each starts from the screen and selection the one before it left, so renaming or
 * reordering them changes what they see. The timing checks all count from booted, the moment boot
 * returned.
 */
package com.dortavex.AdventureWithTed;

import static com.dortavex.AdventureWithTed.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ControlPanel;

/**
 * The ad server answers No: jobs 1 (splash, then the menu), 2 (menu), 3 (How to play, Controls),
 * 4 (Credits), 9 (banners from GIF ads) and 8 (exit at once), one after another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsOffTest {
    /**
     * The click URL of the GIF ads the ad server serves; banner and full-screen URL fields and the
     * opened links are checked against it.
     */
    private static final String GIF_AD = "http://ads.example/click?ad=banner.gif";
    private static long booted;

    @BeforeClass
    public static void start() throws Exception {
        adServer("No");
        boot("Yes");
        // Taken right after boot returns; the 15 s and 20 s checks measure from here, not from
        // each test's start.
        booted = System.currentTimeMillis();
    }

    private static MenuCanvas menu() {
        return MenuCanvas.instance;
    }

    private static ControlPanel panel() throws Exception {
        return (ControlPanel) get(menu(), "controlPanel");
    }

    private static int selected() throws Exception {
        return (Integer) get(menu(), "selectedItem");
    }

    private static int count(String text, String part) {
        int n = 0;
        // Restarts the search one past each match, so overlapping matches count; e.g. count("aaa",
        // "aa") is 2.
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void a_startAsksTheServerThenSplash() throws Exception {
        waitFor("the splash", () -> current() instanceof SplashCanvas, 3000);
        waitFor("the start question", () -> served.toString().contains("POST http://ads.example/vAppAdsController"), 5000);
        pastSplash();
        assertEquals("ads stay off: nothing stored", "", RecordStoreSettings.getValue("CheckADD"));
    }

    @Test
    public void b_menuKeysTouchAndBannerSelection() throws Exception {
        waitFor("GIF banners", () -> GIF_AD.equals(get(panel(), "bottomUrl")), 10000);
        // Each down key (-2) moves the selection one item, from Play (0) to Exit (4).
        for (int i = 1; i <= 4; i++) {
            press(-2);
            assertEquals(i, selected());
        }
        press(-2);
        assertEquals("down past Exit selects the bottom banner", true, get(panel(), "drawBorder"));
        // Fire (-5) on a selected banner opens its URL; opened counts every opening so far, so the
        // second opening below waits for 2.
        press(-5);
        opened(GIF_AD, 1);
        // Two more downs from the bottom banner come round to Play.
        press(-2);
        press(-2);
        assertEquals("round to Play", 0, selected());
        press(-1);
        assertEquals("up past Play selects the top banner", true, get(panel(), "showBackdrop"));
        press(-5);
        opened(GIF_AD, 2);
        press(-1);
        assertEquals("up past the top banner selects the bottom one", true, get(panel(), "drawBorder"));

        // The third item's top edge: menuY plus two item pitches, e.g. menuY + 80 for items 30
        // high with a gap of 10.
        int itemHeight = ((Image[]) get(menu(), "menuItemImages"))[0].getHeight();
        int controlsY = (Integer) get(menu(), "menuY") + 2 * (itemHeight + (Integer) get(menu(), "itemGap"));
        touch(menu().getWidth() / 2, controlsY);
        waitFor("Controls by touch", () -> MenuCanvas.screenState == 2, 3000);
        // Key -7 leaves a screen and goes back to the menu, state 0.
        press(-7);
        assertEquals(0, MenuCanvas.screenState);
    }

    @Test
    public void c_howToPlayAndControlsScrollAndGoBack() throws Exception {
        // Touching Controls left it selected (2), so up selects How to play (1).
        press(-1);
        assertEquals(1, selected());
        press(-5);
        waitFor("How to play", () -> MenuCanvas.screenState == 1, 3000);
        ScrollableText text = (ScrollableText) get(menu(), "textPanel");
        String[] lines = (String[]) get(text, "lines");
        // Joining the wrapped lines with spaces must give back the description, so wrapping drops
        // no words.
        assertEquals(GameText.gameDescription.trim(), String.join(" ", lines).trim());
        press(-2);
        assertEquals("down scrolls and selects the bottom banner", true, get(panel(), "drawBorder"));
        // Moves the finger up by 40 pixels, from y 200 to 160, in four steps.
        drag(100, 200, 160);
        assertEquals("a drag up scrolls up", true, get(panel(), "showBackdrop"));
        press(-7);
        assertEquals(0, MenuCanvas.screenState);
        assertSame(menu(), current());

    }

    @Test
    public void d_creditsAndThePrivacyLink() throws Exception {
        // Two downs from How to play (1) reach Credits (3).
        press(-2);
        press(-2);
        press(-5);
        waitFor("Credits", () -> MenuCanvas.screenState == 3, 3000);
        // On Credits, up must select 2, on which fire opens the privacy URL.
        press(-1);
        assertEquals(2, selected());
        press(-5);
        opened(GameText.privacyUrl, 1);
        Font font = (Font) get(menu(), "font");
        // Rebuilds the credits layout: four lines each font height plus 5 apart, then the privacy
        // button's middle; e.g. a 320-high screen and a 16-high font give titleY 128 and the
        // button row from 212.
        int titleY = menu().getHeight() / 2 - (font.getHeight() << 1);
        int buttonY = titleY + (font.getHeight() + 5) * 4 + ((Image) get(menu(), "privacyPolicyImage")).getHeight() / 2;
        Image credits = screen();
        // The pixel at the button's centre must be 0xFAC828 while it is selected.
        assertEquals("the privacy button shows selected", 0xFAC828, pixel(credits, menu().getWidth() / 2, buttonY));
        // Every one of the four credits lines must show at least one white pixel somewhere in its
        // band.
        for (int line = 0; line < 4; line++) {
            boolean text = false;
            for (int x = 0; x < menu().getWidth(); x++) {
                for (int y = titleY + (font.getHeight() + 5) * line; y < titleY + (font.getHeight() + 5) * line + font.getHeight(); y++) {
                    text |= pixel(credits, x, y) == 0xFFFFFF;
                }
            }
            assertTrue("credits line " + line + " is written", text);
        }
        touch(menu().getWidth() / 2, buttonY);
        opened(GameText.privacyUrl, 2);
        press(-7);
    }

    @Test
    public void e_bannersFromGifAdsRefreshEvery15s() throws Exception {
        assertEquals(GIF_AD, get(panel(), "topUrl"));
        assertEquals(216, ((Image) get(panel(), "topImage")).getWidth());
        // The deadline falls 19 s after boot, however long earlier tests took; four GIF fetches
        // are the first two banners plus two from the refresh.
        waitFor("the 15 s refresh: two more GIF ads", () -> count(served.toString(), "GET http://ads.example/gif") >= 4,
                booted + 19000 - System.currentTimeMillis());
        assertTrue("not before 15 s", System.currentTimeMillis() - booted > 14000);
    }

    @Test
    public void ee_fullScreenAdFromAGifAt20s() throws Exception {
        // The deadline falls 22 s after boot, counted from booted like the banner check.
        waitFor("the full-screen ad", () -> GIF_AD.equals(get(panel(), "fullScreenUrl")), booted + 22000 - System.currentTimeMillis());
        assertTrue("not before 20 s", System.currentTimeMillis() - booted > 19000);
        assertNotNull(get(panel(), "fullScreenImage"));
    }

    @Test
    public void f_exitEndsAtOnce() throws Exception {
        // From the selection the credits left behind, two downs must land on Exit (4).
        press(-2);
        press(-2);
        assertEquals(4, selected());
        // Only the press is sent: the MIDlet ends on it, and a release would find no display to go
        // to.
        keyDown(-5);
        assertTrue("the MIDlet has ended", ended());
    }
}
