/*
 * Plays whole races on a game booted with its ad server off, driving keys and touches through the
 * Phone helpers and reading or setting GameCanvas fields by reflection or on the event thread. The
 * tests run in name order and each carries on from the state the one before left: a_ starts a race
 * that b_, bb_, c_ and d_ keep using, d_ ends at the menu, e_ crashes a new race holding 1500
 * points, f_ spends 1000 of them on car 2, and g_ inspects the sounds of the race f_ started.
 * Running one alone or reordering them breaks these hand-offs.
 */
package unnamed;

import static com.dortavex.AdventureWithTed.Phone.*;
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dortavex.AdventureWithTed.MenuCanvas;
import com.dortavex.AdventureWithTed.RecordStoreSettings;

/** Jobs 5, 6, 7 and 11: the race, pause, buying a car, and the sounds, one race after another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
    /**
     * Values of GameCanvas.state that the tests wait for or assert.
     */
    private static final int CAR_SELECT = 0, RACE = 1, GAME_OVER = 2, AD = 3, PAUSED = 6, BUY = 10;

    @BeforeClass
    public static void toMenu() throws Exception {
        noAdServer();
        boot("Yes");
        pastSplash();
    }

    private static int state() throws Exception {
        return (Integer) get(GameCanvas.class, "state");
    }

    private static GameCanvas game() {
        return GameCanvas.instance;
    }

    private static int points() throws Exception {
        return (Integer) get(game(), "points");
    }

    /** from the menu's Play through the loading animation to a started race with car 1 */
    private static void startRace() throws Exception {
        // The loading before car select may take up to twenty seconds.
        press(-5);
        waitFor("car select", () -> current() == game() && state() == CAR_SELECT, 20000);
        press(-5);
        assertEquals("fire on an unlocked car starts the race", RACE, state());
        assertTrue("the race waits with the story", (Boolean) get(game(), "waitingToStart"));
        // The right-lane car's sprite matches its own y only once the race is laid out, so the
        // third press comes after that.
        waitFor("the race drawn", () -> rightLaneTraffic().getSprite().getY() == rightLaneTraffic().getY(), 3000);
        press(-5);
        assertFalse((Boolean) get(game(), "waitingToStart"));
    }

    /** the traffic car nearest the finish in the right lane, which the tests meet side by side */
    private static TrafficCar rightLaneTraffic() throws Exception {
        TrafficCar[] cars = (TrafficCar[]) get(game(), "trafficCars");
        TrafficCar found = null;
        for (int i = 0; i < cars.length; i++) {
            // Among non-null slots at x 230, keeps the smallest y; with no car in that lane it
            // returns null, so callers need one there.
            if (cars[i] != null && cars[i].getX() == 230 && (found == null || cars[i].getY() < found.getY())) {
                found = cars[i];
            }
        }
        return found;
    }

    @Test
    public void a_carSelectThenSpeedAndSteering() throws Exception {
        // Steps right to locked car 2, which cannot start, then back to car 1, which does; the
        // last press clears the story.
        press(-5);
        waitFor("car select", () -> current() == game() && state() == CAR_SELECT, 20000);
        press(-4);
        assertEquals(2, GameCanvas.selectedCar);
        press(-5);
        assertEquals("car 2 is locked", CAR_SELECT, state());
        press(-3);
        press(-5);
        assertEquals(RACE, state());
        press(-5);

        // The key stays held after this test, so later tests set speed to 0 themselves.
        keyDown(-1);
        waitFor("top speed of car 1", () -> game().speed == 4, 5000);
        int y = GameCanvas.yPos;
        waitFor("the car drives up", () -> GameCanvas.yPos < y, 5000);
        keyDown(-3);
        // Turning left must bring the angle to 60 or below and x under 118.
        waitFor("the car turns left", () -> game().angle <= 60 && GameCanvas.xPos < 118, 5000);
        keyUp(-3);

        Player car = (Player) get(game(), "car");
        Image seen = Image.createImage(40, 40);
        // Paints the sprite onto white with its reference pixel at (10,5), and stops the car in
        // the same step so the race no longer moves it.
        onEventThread(() -> {
            Graphics g = seen.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 40, 40);
            car.getSprite().setRefPixelPosition(10, 5);
            car.getSprite().paint(g);
            game().speed = 0;
        });
        assertEquals("the frame's corner is left empty", 0xFFFFFF, pixel(seen, 10, 5));
        assertTrue("the nose leans left", pixel(seen, 11, 7) != 0xFFFFFF && pixel(seen, 20, 7) == 0xFFFFFF);
    }

    @Test
    public void b_nearMissesScoreByGap() throws Exception {
        // Gap 0 should earn Superb and 100, 8 Excellent and 50, 16 Good and 20.
        int[] gaps = {0, 8, 16};
        String[] words = {"Superb", "Excellent", "Good"};
        int[] gains = {100, 50, 20};
        for (int i = 0; i < gaps.length; i++) {
            int gap = gaps[i];
            Thread.sleep(800); // a near miss scores once in five frames
            int before = points();
            // Stops the car straight, gap pixels right of the traffic's right edge; with the next
            // line, y works out to traffic y plus its height minus 4.
            onEventThread(() -> {
                TrafficCar traffic = rightLaneTraffic();
                game().speed = 0;
                game().angle = 90;
                GameCanvas.xPos = traffic.getX() + traffic.getWidth() + gap;
                // beside it, the car's bottom 16 pixels below the traffic's once it has moved 4 down
                GameCanvas.yPos = traffic.getY() + 4 + traffic.getHeight() + 16 - 24;
            });
            // Waits for any change, then demands the exact gain, so a second score in the window
            // fails the check.
            waitFor(words[i], () -> points() != before, 3000);
            assertEquals(words[i], before + gains[i], points());
            FloatingText[] texts = (FloatingText[]) get(game(), "floatingTexts");
            boolean shown = false;
            for (int t = 0; t < texts.length; t++) {
                shown |= texts[t] != null && words[i].equals(get(texts[t], "text"));
            }
            assertTrue(words[i] + " rises over the race", shown);
        }
    }

    @Test
    public void bb_aPickupBumpsTheCarAndTheRaceGoesOn() throws Exception {
        onEventThread(() -> {
            game().speed = 4;
            game().angle = 90;
            GameCanvas.xPos = 104; // onto the pickup, boost and slow pad of row 47, lane 1
            GameCanvas.yPos = 4702;
        });
        waitFor("the bump stops the car, the boost and the slow pad push it right and back", () -> game().speed == 0
                && GameCanvas.xPos == 104, 3000);
        // Moves the car to 4650 and holds the key until y drops below 4620, showing the race keeps
        // moving after the bump.
        onEventThread(() -> GameCanvas.yPos = 4650);
        keyDown(-1);
        waitFor("the race runs on", () -> GameCanvas.yPos < 4620, 3000);
        keyUp(-1);
        onEventThread(() -> game().speed = 0);
    }

    @Test
    public void c_finishLineGivesALap() throws Exception {
        // At y 276 the lap counter must reach 1 and the car reappear near 5800, within 10.
        onEventThread(() -> {
            GameCanvas.xPos = 150;
            GameCanvas.yPos = 276;
        });
        waitFor("a lap", () -> (Integer) get(game(), "lapCount") == 1, 3000);
        assertEquals("the car starts the next lap from the bottom", 5800, GameCanvas.yPos, 10);
        assertEquals(RACE, state());
    }

    private static int urlsOpened() {
        // Counts the newlines in openedUrls(): limit -1 keeps the trailing empty part, so "a\nb\n"
        // splits in three and gives 2, and an empty log gives 0.
        return openedUrls().split("\n", -1).length - 1;
    }

    /** pauses with a full-screen ad loaded, views it by the given action: the ad opens its URL once, then the pause shows */
    private static void viewAdInThePause(Task view) throws Exception {
        ControlPanel panel = (ControlPanel) get(game(), "panel");
        onEventThread(() -> {
            // Loads a full-screen ad straight into the game's panel, so the next pause shows it
            // first.
            ControlPanel.setFullScreenImage(panel, Image.createImage(100, 100));
            ControlPanel.setFullScreenUrl(panel, "http://ads.example/click?ad=pause");
        });
        int opened = urlsOpened();
        press(-7);
        assertEquals("the ad shows before the pause", AD, state());
        view.run();
        assertEquals(PAUSED, state());
        touch(120, 160); // the pause screen, no ad
        Thread.sleep(1000); // the emulator tells of a URL a little later
        assertEquals("one view opens one URL, the pause none", opened + 1, urlsOpened());
    }

    @Test
    public void d_pauseResumeAndBackToMenu() throws Exception {
        // No ad is loaded yet, so the pause goes straight to PAUSED; the next press resumes and
        // the game timer must be set again.
        press(-7);
        waitFor("paused (no full-screen ad is loaded)", () -> state() == PAUSED, 3000);
        press(-6);
        assertEquals(RACE, state());
        assertNotNull("the race runs again", get(game(), "gameTimer"));
        // The ad is viewed once by key and once by touch, each followed by a resume; the third
        // pause must reach PAUSED with no ad, and the same key pressed from the pause returns to
        // the menu.
        viewAdInThePause(() -> press(-5));
        press(-6);
        viewAdInThePause(() -> touch(120, 160));
        press(-6);
        press(-7);
        waitFor("paused", () -> state() == PAUSED, 3000);
        press(-7);
        assertSame(MenuCanvas.instance, current());
        assertEquals(0, MenuCanvas.screenState);
    }

    @Test
    public void e_crashEndsTheRaceAndMakesCarsBuyable() throws Exception {
        startRace();
        // Puts the car 4 right and 8 below the traffic's corner, so the two overlap and the race
        // ends.
        onEventThread(() -> {
            set(game(), "points", 1500);
            TrafficCar traffic = rightLaneTraffic();
            GameCanvas.xPos = traffic.getX() + 4;
            GameCanvas.yPos = traffic.getY() + 8;
        });
        waitFor("game over", () -> state() == GAME_OVER, 3000);
        int[] cars = (int[]) get(game(), "carStates");
        // -1 is unlocked, 1 buyable, 0 locked: with 1500 points, car 2 at 1000 is buyable and car
        // 3 at 2000 is not.
        assertEquals("car 1 stays unlocked", -1, cars[0]);
        assertEquals("car 2 costs 1000: buyable", 1, cars[1]);
        assertEquals("car 3 costs 2000: still locked", 0, cars[2]);
        // type1 stores cars[1], car 2, and type2 stores cars[2].
        assertEquals("1", RecordStoreSettings.getValue("type1"));
        assertEquals("0", RecordStoreSettings.getValue("type2"));
    }

    @Test
    public void f_buyACarWithPoints() throws Exception {
        // From game over the press leads to the buy screen; buying car 2 spends 1000 of 1500
        // points, leaving 500.
        press(-7);
        waitFor("the buy screen", () -> state() == BUY, 3000);
        press(-4);
        assertEquals(2, GameCanvas.selectedCar);
        press(-5);
        assertSame("bought: back to the menu", MenuCanvas.instance, current());
        assertEquals(500, points());
        assertEquals("stored unlocked", "-1", RecordStoreSettings.getValue("type1"));

        // The next car select keeps car 2, and the race's car carries skin 2.
        press(-5);
        waitFor("car select", () -> current() == game() && state() == CAR_SELECT, 20000);
        assertEquals(2, GameCanvas.selectedCar);
        press(-5);
        assertEquals("the bought car races", RACE, state());
        assertEquals(2, get(get(game(), "car"), "skin"));
    }

    @Test
    public void g_soundsLoadAndTheRaceRunsOnSilent() throws Exception {
        String[] sounds = {"breakneckSound", "bumpSound", "nitroSound"};
        for (int i = 0; i < sounds.length; i++) {
            // Each SoundPlayer exists though the phone gives it no player, so the race runs silent
            // instead of failing.
            SoundPlayer sound = (SoundPlayer) get(game(), sounds[i]);
            assertNotNull(sound);
            assertNull("this phone plays no AMR", get(sound, "player"));
        }
        // The engine sound on the classpath must start with the six-byte AMR header.
        InputStream engine = getClass().getResourceAsStream("/sound/breakneck.amr");
        byte[] magic = new byte[6];
        assertEquals(6, engine.read(magic));
        assertEquals("#!AMR\n", new String(magic, "US-ASCII"));
    }
}
