/*
 * Checks rules that don't need the menu: the level file parser, the record store helpers, text
 * wrapping and scrolling, and start-up while the ad host holds each request 3 s unanswered. The
 * MIDlet is booted once before every test, so the splash state is sampled while the start request
 * is still pending. Apart from the splash test, which presses past the splash, the tests use no
 * screen.
 */
package com.dortavex.AdventureWithTed;

import static com.dortavex.AdventureWithTed.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the race and the menu rest on: level files, the record store, wrapped and scrolled text;
 * and a start whose ad server keeps it waiting.
 */
public class GameRulesTest {
    private static boolean splashWhileAsking;

    @BeforeClass
    public static void phone() throws Exception {
        slowAdServer(3000);
        boot("Yes");
        waitFor("the splash", () -> current() instanceof SplashCanvas, 2000);
        // The splash is already up but not yet waiting for a key, which shows the MIDlet runs
        // while the held request is pending.
        splashWhileAsking = !((SplashCanvas) current()).anyKeyToContinue;
    }

    @Test
    public void startShowsTheSplashWhileTheAdServerIsSlow() throws Exception {
        assertTrue("the MIDlet is up before the ad server answers", splashWhileAsking);
        pastSplash();
    }

    @Test
    public void levelFilesParseRowByRow() {
        // Reads a 3 by 3 grid; the assertions pin how dashes, spaces, short rows and missing rows
        // are parsed.
        int[][] small = new MatrixLoader().loadMatrix("/matrix.txt", 3, 3);
        assertArrayEquals("- is 0, a space ends a number", new int[] {0, 7, 12}, small[0]);
        assertArrayEquals("a row short of values keeps 0 for the rest", new int[] {3, 0, 0}, small[1]);
        assertArrayEquals("rows past the end stay 0", new int[] {0, 0, 0}, small[2]);

        // The first level and its traffic file, each 3 lanes by 60 rows; the totals count tile
        // codes by range.
        int[][] level = new MatrixLoader().loadMatrix("/res/level/level1.txt", 3, 60);
        int[][] traffic = new MatrixLoader().loadMatrix("/res/level/enemy/level1.txt", 3, 60);
        int pickups = 0, crates = 0, obstacles = 0, specials = 0, cars = 0;
        for (int r = 0; r < 60; r++) {
            for (int c = 0; c < 3; c++) {
                int v = level[r][c];
                pickups += v >= 1 && v <= 5 ? 1 : 0;
                crates += v == 12 ? 1 : 0;
                obstacles += v >= 14 && v <= 16 ? 1 : 0;
                specials += v == 22 ? 1 : 0;
                cars += traffic[r][c] == 19 ? 1 : 0;
            }
        }
        assertEquals(5, pickups);
        assertEquals(2, crates);
        assertEquals(5, obstacles);
        assertEquals(2, specials);
        assertEquals(6, cars);
    }

    @Test
    public void recordStoreStoresUpdatesAndGets() throws Exception {
        // A key never stored reads as an empty string.
        assertEquals("", RecordStoreSettings.getValue("missing"));
        RecordStoreSettings.storeValue("rule", "a");
        RecordStoreSettings.storeValue("rule1", "b");
        RecordStoreSettings.updateValue("rule", "c");
        // Storing under a key that exists replaces its value, as updateValue does.
        RecordStoreSettings.storeValue("rule1", "d");
        assertEquals("c", RecordStoreSettings.getValue("rule"));
        assertEquals("d", RecordStoreSettings.getValue("rule1"));
        // Opens the raw store to count its records, so the update below can be shown to add none.
        RecordStore store = RecordStore.openRecordStore("loveSMS_11", false);
        int records = store.getNumRecords();
        store.closeRecordStore();
        RecordStoreSettings.updateValue("rule", "e");
        store = RecordStore.openRecordStore("loveSMS_11", false);
        assertEquals("an update rewrites its record", records, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void textWrapsToItsWidthAndScrollsWithinIt() throws Exception {
        ScrollableText text = new ScrollableText();
        text.setSize(120, 60);
        text.setText(GameText.gameStory);
        String[] lines = (String[]) get(text, "lines");
        Font font = (Font) get(text, "font");
        int width = (Integer) get(text, "textWidth");
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            // A line may pass the width only when it is a single word with no space to break at.
            assertTrue(line, font.stringWidth(line) <= width || line.indexOf(' ') < 0);
            joined.append(line).append(' ');
        }
        assertEquals(GameText.gameStory.trim(), joined.toString().trim());

        text.setText("one !two three");
        assertArrayEquals("! breaks the line", new String[] {"one", "two three"}, (String[]) get(text, "lines"));

        text.setText(GameText.gameStory);
        // The largest offset: the whole text's height less the visible area's height.
        int most = text.getTextHeight() - (Integer) get(text, "textAreaHeight");
        text.scrollDown();
        // One scroll step moves 25 pixels.
        assertEquals(25, get(text, "scrollOffset"));
        assertTrue("the thumb moves down", (Integer) get(text, "thumbY") > 0);
        for (int i = 0; i < 100; i++) {
            text.scrollDown();
        }
        assertEquals("no further than the last line", most, get(text, "scrollOffset"));
        for (int i = 0; i < 100; i++) {
            text.scrollUp();
        }
        assertEquals(0, get(text, "scrollOffset"));
        assertEquals(0, get(text, "thumbY"));

        // Empty text leaves nothing to scroll, so scrollDown keeps the offset at 0.
        text.setText("");
        text.scrollDown();
        assertEquals("no text: nothing to scroll", 0, get(text, "scrollOffset"));
    }
}
