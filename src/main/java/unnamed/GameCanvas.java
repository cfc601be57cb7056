/*
 * Runs a top-down driving game on a full-screen MIDP canvas, switching screens through the static
 * `state` value. The values are -1 for the animated loading screen, 0 for car selection, 10 for
 * buying, 1 for the race, 3 for a full-screen panel ad, 2 for the race-over screen and 6 for
 * pause. `paint` both draws and advances each race frame: it clamps the car, moves the camera,
 * draws the level objects, moves the car by `speed` and `angle`, and awards near-miss points.
 * `keyPressed` drives the screen changes, `pointerPressed` turns touches into those key codes, and
 * `checkCollisions` handles laps, crashes and pads. Car ownership is kept in the record store
 * under keys "type0" to "type7".
 */
package unnamed;

import com.dortavex.AdventureWithTed.AdventureWithTed;
import com.dortavex.AdventureWithTed.BitmapFont;
import com.dortavex.AdventureWithTed.GameText;
import com.dortavex.AdventureWithTed.MatrixLoader;
import com.dortavex.AdventureWithTed.MenuCanvas;
import com.dortavex.AdventureWithTed.RecordStoreSettings;
import com.dortavex.AdventureWithTed.ScrollableText;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements AdCallback, ScreenCallback, CommandListener {

    private int baseScore = 0;
    /**
     * The level grid is 60 rows by 3 columns of 100-pixel cells, so the world is 300 pixels wide
     * and 6000 tall; the start y of 5800 lies in row 58, near the bottom.
     */
    private static final byte ROWS = 60;
    private static final byte CHUNK_HEIGHT = 100;
    /**
     * resetGame puts the car at x 120, inside the second column, which spans 100 to 199.
     */
    private static final int CAR_START_X = 120;
    private static final byte COLS = 3;
    private static final int CHUNK_WIDTH = 100;
    /**
     * Screen codes compared against `state`; 0 (selection) and -1 (loading) are written as
     * literals elsewhere.
     */
    private int buyState = 10;
    private int gameState = 1;
    private int completeState = 2;
    private int logoState = 3;
    private int pausedState = 6;
    /**
     * Built once by createCar and kept for the life of the canvas; respawns reuse the same Player.
     */
    private Player car;
    /**
     * Fixed-size pools: each new item takes the first null slot, and once a pool is full, further
     * map cells of that kind add nothing.
     */
    private Pickup[] pickups;

    private Obstacle[] obstacles;
    private AnimatedSprite[] specials;
    private AnimatedSprite[] crates;

    /**
     * Set only at the end of loadLevel and cleared when the car touches it, so each level load
     * gives one lap crossing.
     */
    private PowerMeter finishLine;
    /**
     * Has 30 slots, but only the first `trafficCount` are filled, drawn and cleared;
     * distanceToTraffic scans all 30.
     */
    private TrafficCar[] trafficCars;

    private Boost[] boosts;
    private SlowPad[] slowPads;
    private ScrollableText storyText;
    private static int state;

    private static int rows;
    private static int cols;

    /**
     * Null while stopped; startTimer creates it only when null, and callLogo cancels and nulls it.
     */
    private Timer gameTimer;

    private RoadMap roadMap;

    private Image background;
    private Image headerImage;
    private Image backImage;
    private Image pauseImage;
    private Image nextImage;
    private int width;
    private int height;
    private Image road;
    private Image comp;
    private Image left;
    private Image right;
    private Image up;
    private Image down;
    private MatrixLoader loader;
    private String[] levels;
    private String[] enemyLevels;
    /**
     * Grid codes read by loadLevel: 12 crate, 1 to 5 pickup with a boost and a slow pad, 14 to 16
     * obstacle, 22 special with a boost and a slow pad. In enemyMap, 19 marks a traffic car.
     */
    private int[][] map;
    private int[][] enemyMap;

    private ControlPanel panel;

    private AdventureWithTed midlet;
    private static int topBarHeight;
    private static int bottomBarHeight;

    public static GameCanvas instance;

    /**
     * Last key pressed during a race; pointerReleased hands it to keyReleased, which clears every
     * held flag whatever the key.
     */
    private int keyHeld;
    /**
     * Counts frames after a finish-line crossing or crash; collisionCheck comes back on once it
     * passes 10.
     */
    private int progressDelay = 0;

    /**
     * Chooses the screen shown when the ad closes: 1 paused, 2 buy, 6 or 7 reload the level, -1
     * nothing pending.
     */
    private int actionState;
    private byte maxTexts = 10;

    private FloatingText[] floatingTexts = new FloatingText[maxTexts];

    private Command backCommand;
    private BitmapFont textRenderer;
    public static boolean upHeld = false;

    public static boolean downHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    /**
     * The 340 here is overwritten by resetGame in the constructor before the car is created, so
     * the car starts at x 120, y 5800 in world pixels.
     */
    public static int xPos = 340;
    public static int yPos = 5800;
    public static boolean collisionCheck = false;

    private static boolean raceRunning = false;
    /**
     * Screen offset applied with Graphics.translate; it keeps its last value while the car is near
     * a world edge, so the view stops scrolling there.
     */
    private int camX;
    private int camY;
    /**
     * Earned from near misses, spent on the buy screen, and compared with car costs when a race
     * ends in a crash.
     */
    private int points = 0;
    private Image menuImage;

    /**
     * Caps how many traffic slots are used: 20 after resetGame, then 25 once loadLevel runs.
     */
    private int trafficCount;
    /**
     * While true, the race screen shows the story text and only the select key (-5) does anything;
     * pressing it starts the race.
     */
    private boolean waitingToStart = true;
    private boolean progressCrossed = false;
    private SoundPlayer breakneckSound;
    private SoundPlayer bumpSound;
    private SoundPlayer nitroSound;
    /**
     * Incremented on every paint and reset to 0 on every race frame.
     */
    private static int globalCounter;

    private int lapCount;
    /**
     * When false, paint counts respawnTimer for 16 frames before showing the car again.
     */
    private static boolean carVisible = true;
    private int respawnTimer = 0;

    private int usableHeight;

    /**
     * Near-miss bonus cooldown: awarding a bonus clears bonusReady and zeroes flashTimer, and
     * flashTimer passing 4 re-arms it, so at most one bonus is given per five frames.
     */
    private boolean bonusReady = true;
    private int flashTimer = 0;

    private CarSelector selector;
    /**
     * One-based car index; paint wraps it into 1 to 7 before any table lookup.
     */
    public static int selectedCar = 1;
    /**
     * Per-car state: -1 owned and raceable, 0 locked, 1 affordable and buyable on the buy screen.
     * Only the first car starts owned; a crash sets a car to 1 when points exceed its cost.
     */
    private int[] carStates = {-1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The three tables below are indexed by selectedCar - 1; for example, car 3 costs 2000, has
     * speed 100 and control 30.
     */
    private static int[] carCosts = {500, 1000, 2000, 5000, 10000, 15000, 20000, 30000
    };
    private static int[] carSpeeds = {50, 75, 100, 125, 150, 175, 200, 300
    };
    private static int[] carControls = {10, 20, 30, 50, 60, 75, 90, 100
    };

    private Image pausedScreen;
    private Image ted;
    /**
     * Counts loading-screen frames: images load on frame 30, and the screen also gives way after
     * frame 200 if loading never finished.
     */
    private int animTimer;
    private Sprite sprite;
    /**
     * Cycles 1 to 11 over the 12-frame strip, so frame 0 is never shown.
     */
    private int spriteFrame;

    public int speed = 0;

    /**
     * Heading in degrees, used with cos and sin in paint; 90 moves the car straight up the map,
     * because cos 90 is 0 and sin 90 is 1.
     */
    public int angle = 90;
    /**
     * Slow-pad frame for map codes 1 to 5, looked up as code - 1; for example, code 3 uses frame
     * 11.
     */
    private static int[] slowPadFrames = {17, 18, 11, 20, 21};

    public GameCanvas(AdventureWithTed m) {

        // Full-screen mode is set first so that the getWidth and getHeight calls below return the
        // whole display.
        setFullScreenMode(true);
        instance = this;
        width = getWidth();
        height = getHeight();

        crates = new AnimatedSprite[40];
        obstacles = new Obstacle[60];
        boosts = new Boost[60];
        slowPads = new SlowPad[60];
        specials = new AnimatedSprite[60];
        trafficCars = new TrafficCar[30];
        pickups = new Pickup[60];

        // Must run before createCar so that xPos and yPos already hold the start position.
        resetGame();
        midlet = m;
        // On this device flag there is no on-screen pause or back image; a BACK command is routed
        // through commandAction to the same -7 handling instead.
        if (AdventureWithTed.is_501) {
            backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
        resetIntro();

        try {
            ted = Image.createImage("/res/game/animationSprite.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The animation strip is cut into twelve equal frames across the image width.
            sprite = new Sprite(ted, ted.getWidth() / 12, ted.getHeight());
        } catch (Exception e) {
            System.out.println("unable to make sprite");
        }

        breakneckSound = new SoundPlayer(AdventureWithTed.midlet);
        breakneckSound.load("/sound/breakneck.amr", 1);

        bumpSound = new SoundPlayer(AdventureWithTed.midlet);
        bumpSound.load("/sound/bump.amr", 1);

        nitroSound = new SoundPlayer(AdventureWithTed.midlet);
        nitroSound.load("/sound/nitro.amr", 1);

        storyText = new ScrollableText();
        // The panel's top and bottom bar heights define the usable area between them, which the
        // story text fills at 96% of the width, starting 2% in.
        panel = ControlPanel.getInstance(midlet, width, height, this, this, AdventureWithTed.iofValue);
        topBarHeight = panel.getTopHeight();
        bottomBarHeight = panel.getBottomHeight();
        usableHeight = height - (topBarHeight + bottomBarHeight);
        storyText.setSize(ImageScaler.percent(width, 96), usableHeight - 10);
        storyText.setOrigin(ImageScaler.percent(width, 2), topBarHeight + 6);
        storyText.setText(GameText.gameStory);

        // An empty CARVALUESAVE record marks a first run: the default carStates (car 1 owned, the
        // rest locked) are written once and the marker is stored.
        if (RecordStoreSettings.getValue("CARVALUESAVE").length() == 0) {
            saveCarDefaults();
            RecordStoreSettings.addRecord("CARVALUESAVE", "SAVE");
        }

        createCar(xPos, yPos);
        // The timer starts here, so it also runs through the loading and selection screens.
        startTimer();
    }

    // state -1 is the loading screen
    public final void resetIntro() {
        // Restarting from 0 makes paint replay the loading animation and reload every image again
        // at frame 30.
        animTimer = 0;
        spriteFrame = 1;
        state = -1;
    }

    /**
     * Resets only the per-race values; item pools, points and carStates are left alone.
     */
    private void resetGame() {
        progressCrossed = false;
        collisionCheck = false;
        speed = 0;
        progressDelay = 0;
        cols = COLS;
        rows = ROWS;
        xPos = CAR_START_X;
        yPos = 5800;
        raceRunning = false;
        waitingToStart = true;
        trafficCount = 20;
        lapCount = 0;
        bonusReady = true;
        flashTimer = 0;
    }

    /**
     * Records both grids, resets the scroll and race values, clears floating texts, the finish
     * line and traffic, then turns each map cell into objects placed at the cell's top-left
     * corner. Finally it places traffic from enemyMap and creates a new finish line.
     */
    private void loadLevel(int[][] map, int[][] enemyMap) {
        this.map = map;
        this.enemyMap = enemyMap;

        roadMap.resetScroll();
        roadMap.setLevel(map);

        resetGame();

        for (int i = 0; i < maxTexts; i++) {
            if (floatingTexts[i] != null) {
                floatingTexts[i] = null;
            }
        }

        waitingToStart = true;
        clearFinishLine();
        clearTraffic();
        lapCount = 0;
        // Replaces the 20 set by resetGame; spawnTraffic below fills at most this many slots.
        trafficCount = 25;

        int itemX = 0;
        int itemY = 0;
        // Read the map and create the level objects
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (map[r][c] == 12) {
                    int frameNum = map[r][c];
                    int startX = itemX;
                    int startY = itemY;
                    for (int i = 0; i < 40; i++) {
                        if (crates[i] == null) {
                            crates[i] = new AnimatedSprite(road, startX, startY, frameNum);
                            break;
                        }
                    }
                } else if (map[r][c] > 0 && map[r][c] <= 5) {
                    int frameNum = map[r][c];
                    int startX = itemX;
                    int startY = itemY;
                    for (int i = 0; i < 60; i++) {
                        if (pickups[i] == null) {
                            pickups[i] = new Pickup(road, startX, startY, frameNum);
                            break;
                        }
                    }
                    int startX1 = itemX;
                    int startY1 = itemY;
                    int frameNum1 = map[r][c] + 5;
                    addBoost(startX1, startY1, frameNum1);
                    addSlowPad(startX1, startY1, slowPadFrames[map[r][c] - 1]);
                } else if (map[r][c] == 14 || map[r][c] == 15 || map[r][c] == 16) {
                    int frameNum = map[r][c];
                    int startX = itemX;
                    int startY = itemY;
                    for (int i = 0; i < 60; i++) {
                        if (obstacles[i] == null) {
                            obstacles[i] = new Obstacle(road, startX, startY, frameNum);
                            break;
                        }
                    }
                } else if (map[r][c] == 22) {
                    int frameNum = map[r][c];
                    int startX = itemX;
                    int startY = itemY;
                    for (int i = 0; i < 60; i++) {
                        if (specials[i] == null) {
                            specials[i] = new AnimatedSprite(road, startX, startY, frameNum);
                            break;
                        }
                    }
                    int startX1 = itemX;
                    int startY1 = itemY;
                    int frameNum1 = 6;
                    addBoost(startX1, startY1, frameNum1);
                    addSlowPad(startX1, startY1, 17);
                }
                itemX += CHUNK_WIDTH;
            }
            itemX = 0;
            itemY += CHUNK_HEIGHT;
        }
        // Relies on enemyMap, which was stored at the top of this method.
        spawnTraffic();
        // Placed near the top of the world, at row 2, while the car starts near y 5800 and drives
        // upward.
        finishLine = new PowerMeter(100, 275);
    }

    /**
     * Screens shorter than 320 pixels get shorter labels at x = width/6 with 10-pixel steps;
     * taller screens use x = width/4 with 20-pixel steps. For a 240-wide screen, that is 120 - 60
     * - 20 = 40.
     */
    private void drawCarStats(Graphics g) {
        if (height < 320) {
            textRenderer.drawText(g, "speed " + carSpeeds[selectedCar - 1], width / 2 - width / 4 - width / 12, height / 2 + 10, Graphics.HCENTER | Graphics.VCENTER, 1);
            textRenderer.drawText(g, "control" + carControls[selectedCar - 1], width / 2 - width / 4 - width / 12, height / 2 + 20, Graphics.HCENTER | Graphics.VCENTER, 1);
            textRenderer.drawText(g, "cost " + carCosts[selectedCar - 1], width / 2 - width / 4 - width / 12, height / 2 + 30, Graphics.HCENTER | Graphics.VCENTER, 1);
        } else {
            textRenderer.drawText(g, "speed   :" + carSpeeds[selectedCar - 1], width / 2 - width / 4, height / 2 + 20, Graphics.HCENTER | Graphics.VCENTER, 1);
            textRenderer.drawText(g, "control :" + carControls[selectedCar - 1], width / 2 - width / 4, height / 2 + 40, Graphics.HCENTER | Graphics.VCENTER, 1);
            textRenderer.drawText(g, "cost    :" + carCosts[selectedCar - 1], width / 2 - width / 4, height / 2 + 60, Graphics.HCENTER | Graphics.VCENTER, 1);
        }

    }

    protected final void paint(Graphics g) {
        // Marks this canvas as current: commandAction checks currentCanvas == 2, and onAdClosed
        // hands the ad to the menu only when fulladSkipAction is 1.
        AdventureWithTed.midlet.currentCanvas = 2;
        AdventureWithTed.midlet.fulladSkipAction = 2;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        globalCounter++;
        // The panel is painted again inside each screen so that it stays on top of that screen's
        // drawing.
        panel.paint(g, 0, 0);
        panel.showBottom(true);

        if (state == -1) {

            g.drawImage(MenuCanvas.instance.background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            sprite.setFrame(spriteFrame);
            sprite.setRefPixelPosition(getWidth() / 2 - 25, getHeight() / 2 - 25);
            sprite.paint(g);
            spriteFrame++;
            if (spriteFrame > 11) {
                spriteFrame = 1;
            }
            animTimer++;
            if (animTimer > 200) {
                state = 0;
            }
            // Images load on exactly one frame; the animation keeps running on the frames before
            // it.
            if (animTimer == 30) {
                try {
                    System.out.println("********************loading images=====================");
                    road = Image.createImage("/res/game/road.png");
                    pausedScreen = Image.createImage("/res/game/gamepaused.png");

                    // Result and pause panels are scaled to 60% of the width and 20% of the
                    // height; buttons use 20% by 12%.
                    pausedScreen = ImageScaler.scale(pausedScreen, width * 60 / 100, height * 20 / 100);

                    menuImage = Image.createImage("/res/game/Mainmenu.png");
                    menuImage = ImageScaler.scale(menuImage, width * 20 / 100, height * 12 / 100);

                    background = Image.createImage("/res/game/background1.png");
                    background = ImageScaler.scale(background, width, height);
                    backImage = Image.createImage("/res/game/back.png");
                    backImage = ImageScaler.scale(backImage, width * 20 / 100, height * 12 / 100);
                    pauseImage = Image.createImage("/res/game/paused.png");
                    pauseImage = ImageScaler.scale(pauseImage, width * 20 / 100, height * 12 / 100);
                    nextImage = Image.createImage("/res/game/next.png");
                    nextImage = ImageScaler.scale(nextImage, width * 20 / 100, height * 12 / 100);
                    comp = Image.createImage("/res/game/gamecomp.png");
                    comp = ImageScaler.scale(comp, width * 60 / 100, height * 20 / 100);
                    headerImage = Image.createImage("/res/game/savelives.png");
                    headerImage = ImageScaler.scale(headerImage, width, height * 7 / 100);
                    left = Image.createImage("/res/game/left.png");
                    left = ImageScaler.scale(left, ImageScaler.percent(width, 17), ImageScaler.percent(height, 12));
                    right = Image.createImage("/res/game/right.png");
                    right = ImageScaler.scale(right, ImageScaler.percent(width, 17), ImageScaler.percent(height, 12));
                    up = Image.createImage("/res/game/up.png");
                    up = ImageScaler.scale(up, ImageScaler.percent(width, 17), ImageScaler.percent(height, 12));
                    down = Image.createImage("/res/game/down.png");
                    down = ImageScaler.scale(down, ImageScaler.percent(width, 17), ImageScaler.percent(height, 12));

                    // If every load above succeeded, this ends the loading screen, and the state 0
                    // block below already draws the selector created a few lines later.
                    state = 0;

                    roadMap = new RoadMap(getWidth(), getHeight(), cols, rows, 3, this, road, 22);
                    roadMap.setState(RoadMap.defaultSpeed);
                    loader = new MatrixLoader();
                    selector = new CarSelector();
                    textRenderer = new BitmapFont(getWidth());
                    levels = new String[1];
                    enemyLevels = new String[1];
                    levels[0] = "/res/level/level1.txt";
                    enemyLevels[0] = "/res/level/enemy/level1.txt";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The loading screen asks for its own next frame, so the animation advances without
            // input.
            repaint();
        }
        // Wraps the selection: pressing right past car 7 gives 8, which becomes 1, and pressing
        // left from 1 gives 0, which becomes 7.
        if (selectedCar > 7) {
            selectedCar = 1;
        }
        if (selectedCar <= 0) {
            selectedCar = 7;
        }

        if (state == 0) {
            // Ownership is re-read from the record store on every frame of this screen, so
            // purchases saved elsewhere show up immediately.
            loadCarUnlocks();
            selector.draw(g, selectedCar, carStates[selectedCar - 1]);
            g.drawImage(headerImage, 0, panel.getTopHeight() + headerImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
            textRenderer.drawText(g, "select car :", width / 2 - width / 8 - width / 8, panel.getTopHeight() + 3, Graphics.HCENTER | Graphics.VCENTER, 1);
            drawCarStats(g);
            panel.paint(g, 0, 0);
            panel.showBottom(true);
        }
        if (state == buyState) {
            loadCarUnlocks();
            selector.draw(g, selectedCar, carStates[selectedCar - 1]);
            g.drawImage(headerImage, 0, panel.getTopHeight() + headerImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
            textRenderer.drawText(g, "buy car", 0, panel.getTopHeight() + 3, Graphics.HCENTER | Graphics.VCENTER, 1);
            if (height < 320) {
                textRenderer.drawText(g, "p :" + points, width / 2 + width / 12, panel.getTopHeight() + 3, Graphics.HCENTER | Graphics.VCENTER, 1);
            } else {
                textRenderer.drawText(g, "points :" + points, width / 2, panel.getTopHeight() + 3, Graphics.HCENTER | Graphics.VCENTER, 1);
            }

            drawCarStats(g);
            if (!AdventureWithTed.is_501) {
                g.drawImage(menuImage, width - backImage.getWidth(), height - panel.getBottomHeight() - backImage.getWidth(), Graphics.TOP | Graphics.LEFT);
            }
            panel.paint(g, 0, 0);
            panel.showBottom(true);
        }

        if (state == gameState) {
            panel.setBackgroundColor(0xFF0EE0F0);
            globalCounter = 0;
            g.drawImage(background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

            // Keeps the car inside the world: x between 2 and 300 minus the car image width, and y
            // between 2 and 6000 minus that same width.
            if (xPos > cols * CHUNK_WIDTH - car.image.getWidth()) {
                xPos = cols * CHUNK_WIDTH - car.image.getWidth();
            }
            if (xPos < 2) {
                xPos = 2;
            }
            if (yPos > rows * CHUNK_HEIGHT - car.image.getWidth()) {
                yPos = rows * CHUNK_HEIGHT - car.image.getWidth();
            }
            if (yPos < 2) {
                yPos = 2;
            }

            // After a lap or crash, collisions stay off for 11 frames so that the car is not
            // caught again by the object it just hit.
            if (progressCrossed) {
                progressDelay++;
                if (progressDelay > 10) {
                    collisionCheck = true;
                    progressCrossed = false;
                    progressDelay = 0;
                }
            }
            // Follows the car horizontally only while it is away from the world's left and right
            // edges, centring the car image on screen.
            if ((xPos < cols * CHUNK_WIDTH - getWidth() / 2 + car.image.getWidth()) && (xPos > getWidth() / 2 - car.image.getWidth())) {
                camX = g.getClipWidth() / 2 - xPos - car.image.getWidth() / 2;
            } else {
                camX = this.camX;
            }
            // Places the car three quarters of the way down the screen, so more road ahead is
            // visible. On a 320-high clip that is 160 + 80 - yPos - half the car width.
            if ((yPos < rows * CHUNK_HEIGHT - getHeight() / 2 + panel.getBottomHeight()) && (yPos > getHeight() / 2 - panel.getBottomHeight() - car.image.getWidth())) {
                camY = g.getClipHeight() / 2 + g.getClipHeight() / 4 - yPos - car.image.getWidth() / 2;
            } else {
                camY = this.camY;
            }
            // Everything drawn from here until the reverse translation uses world coordinates.
            g.translate(camX, camY);

            drawCrates(g);
            drawObstacles(g);
            drawPickups(g);
            drawSpecials(g);
            drawBoosts(g);
            drawSlowPads(g);
            // createCar does nothing because the car already exists, so reappearing simply resumes
            // painting the same Player.
            if (!carVisible) {
                respawnTimer++;
                if (respawnTimer > 15) {
                    carVisible = true;
                    createCar(xPos, yPos);
                    respawnTimer = 0;
                }
            } else {
                car.paint(g);
            }
            drawTraffic(g);

            if (finishLine != null) {
                finishLine.paint(g);
            }

            // Recomputes the offset so the translation can be undone before the floating texts,
            // header and panel are drawn in screen coordinates.
            int shiftX;
            if ((xPos < cols * CHUNK_WIDTH - getWidth() / 2 + car.image.getWidth()) && (xPos > getWidth() / 2 - car.image.getWidth())) {
                shiftX = g.getClipWidth() / 2 - xPos - 12;
            } else {
                shiftX = this.camX;
            }
            int shiftY;
            if ((yPos < rows * CHUNK_HEIGHT - getHeight() / 2 + panel.getBottomHeight()) && (yPos > getHeight() / 2 - panel.getBottomHeight() - car.image.getWidth())) {
                shiftY = g.getClipHeight() / 2 + g.getClipHeight() / 4 - yPos - car.image.getWidth() / 2;
            } else {
                shiftY = this.camY;
            }
            g.translate(-shiftX, -shiftY);
            drawFloatingTexts(g);

            // Moves along the heading; the casts truncate. For example, at angle 80 and speed 10,
            // x goes from 120 - 1.74 = 118.26 to 118, and y goes from 5800 - 9.85 = 5790.15 to
            // 5790.
            xPos = (int) (xPos - speed * Math.cos(Math.toRadians(angle)));
            yPos = (int) (yPos - speed * Math.sin(Math.toRadians(angle)));

            g.setColor(0xFFFFFF);

            panel.paint(g, 0, 0);
            panel.setFullScreenMode(false);

            // Before the start, the story overlay replaces the header; its size and origin are
            // recomputed each frame.
            if (waitingToStart) {
                g.drawImage(MenuCanvas.overlayImage, 0, height / 2, Graphics.VCENTER | Graphics.LEFT);

                g.setColor(0xFF00FF);
                usableHeight = height - (topBarHeight + bottomBarHeight);
                storyText.setSize(ImageScaler.percent(width, 96), usableHeight - 10);
                storyText.setOrigin(5, topBarHeight + 6);
                storyText.draw(g);
            } else {
                g.drawImage(headerImage, 0, panel.getTopHeight() + headerImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
                textRenderer.drawText(g, "points :" + points, 15, panel.getTopHeight() + 3, Graphics.HCENTER | Graphics.VCENTER, 1);
            }

            flashTimer++;
            if (flashTimer > 4) {
                bonusReady = true;
                flashTimer = 0;
            }
            // distanceToTraffic returns 0 to 14, or 100 when nothing is close. A gap up to 6 gives
            // "Superb" and 100 points, 7 to 10 gives "Excellent" and 50, and 11 to 14 gives "Good"
            // and 20, each only while bonusReady.
            if (distanceToTraffic() <= 6) {
                if (bonusReady) {
                    flashTimer = 0;
                    bonusReady = false;
                    addFloatingText(width / 2, height / 2, "Superb", 0xFFFFFF);
                    points += 100;
                }
            } else if (distanceToTraffic() <= 10) {
                if (bonusReady) {
                    flashTimer = 0;
                    bonusReady = false;
                    addFloatingText(width / 2, height / 2, "Excellent", 0xFFFFFF);
                    points += 50;
                }
            } else if (distanceToTraffic() <= 14) {
                if (bonusReady) {
                    flashTimer = 0;
                    bonusReady = false;
                    addFloatingText(width / 2, height / 2, "Good", 0xFFFFFF);
                    points += 20;
                }
            }
            if (!AdventureWithTed.is_501) {
                g.drawImage(pauseImage, width, height, Graphics.RIGHT | Graphics.BOTTOM);
            }

            // Touch arrows appear only once the menu intro is done and the race has started;
            // pointerPressed uses the same positions.
            if (MenuCanvas.introDone && !waitingToStart) {
                g.drawImage(left, 0, height / 2, Graphics.VCENTER | Graphics.LEFT);
                g.drawImage(right, width, height / 2, Graphics.VCENTER | Graphics.RIGHT);
                g.drawImage(up, width, height / 2 + height / 4, Graphics.VCENTER | Graphics.RIGHT);
                g.drawImage(down, 0, height / 2 + height / 4, Graphics.VCENTER | Graphics.LEFT);
            }
        } else if (state == logoState) {
            panel.setFullScreenMode(true);
            // When the panel reports that it is no longer showing the full-screen ad, the close is
            // handled as a skip.
            if (!panel.paintFullScreen(g)) {
                onAdClosed(ControlPanel.skipCode);
            }
        } else if (state == completeState) {
            g.drawImage(MenuCanvas.instance.background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(comp, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (!AdventureWithTed.is_501) {
                g.drawImage(menuImage, width - backImage.getWidth(), height - panel.getBottomHeight(), Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (state == pausedState) {
            g.drawImage(MenuCanvas.instance.background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(pausedScreen, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(nextImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
            if (!AdventureWithTed.is_501) {
                g.drawImage(backImage, width - backImage.getWidth(), height, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Key codes used: -1 to -4 set the up, down, left and right flags, -5 selects or starts, -7
     * pauses or goes back, and -6 resumes. A race-state key still falls through to the -7 and -6
     * handling and the panel code further down.
     */
    protected final void keyPressed(int key) {

        if (state == gameState) {
            keyHeld = key;
            // The first select press starts the race: the engine sound starts looping, collisions
            // are enabled and the car starts from speed 0.
            if (waitingToStart) {
                if (key == -5) {
                    if (breakneckSound != null) {
                        breakneckSound.play(-1);
                    }
                    speed = 0;
                    waitingToStart = false;
                    collisionCheck = true;
                    raceRunning = true;
                }
            } else {
                if (key == -4) {
                    rightHeld = true;
                } else if (key == -3) {
                    leftHeld = true;
                }

                if (key == -1) {
                    upHeld = true;
                } else if (key == -2) {
                    downHeld = true;
                }
            }
        }

        if (state == 0) {
            if (key == -3) {
                selectedCar--;
                return;
            } else if (key == -4) {
                selectedCar++;
                return;
            } else if (key == -5) {
                // Only owned cars (-1) can be raced; this loads the single level as a 3 by 60
                // grid, builds it and starts the timer if it is stopped.
                if (carStates[selectedCar - 1] == -1) {
                    state = gameState;
                    car.updateSkin();
                    map = loader.loadMatrix(levels[0], cols, rows);
                    enemyMap = loader.loadMatrix(enemyLevels[0], cols, rows);
                    loadLevel(map, enemyMap);
                    car.applyRotation(angle);

                    startTimer();
                    return;
                }
            }

        } else if (state == buyState) {
            if (key == -3) {
                selectedCar--;
                return;
            } else if (key == -4) {
                selectedCar++;
                return;
            } else if (key == -7) {
                MenuCanvas.screenState = 0;
                AdventureWithTed.display.setCurrent(MenuCanvas.instance);
                return;
            } else if (key == -5) {
                // Only a car marked affordable (1) can be bought: it becomes owned, is saved, and
                // its cost is taken from points as the menu returns.
                if (carStates[selectedCar - 1] == 1) {
                    unlockSelectedCar();
                    saveCarUnlocks();
                    MenuCanvas.screenState = 0;
                    AdventureWithTed.display.setCurrent(MenuCanvas.instance);
                    points = points - carCosts[selectedCar - 1];
                    return;
                }

            }
        } else if (state == logoState) {
            // While the ad is up, the panel gets every key, and the code below is skipped.
            panel.keyPressed(key);
            repaint();
            return;
        }
        if (key == -7) {
            // Pausing a race stops the sound and the timer, shows the ad, and then opens the
            // paused screen.
            if (state == gameState) {
                if (breakneckSound != null) {
                    breakneckSound.stop();
                }

                callLogo();
            } else if (state == pausedState) {
                unlockSelectedCar();
                saveCarUnlocks();
                MenuCanvas.screenState = 0;
                AdventureWithTed.display.setCurrent(MenuCanvas.instance);
                return;
            } else if (state == completeState) {
                if (selectedCar > 7) {
                    unlockSelectedCar();
                    saveCarUnlocks();
                    MenuCanvas.screenState = 0;
                    AdventureWithTed.display.setCurrent(MenuCanvas.instance);
                    return;
                }
                // From the race-over screen, the ad runs first and onAdClosed then opens the buy
                // screen.
                state = logoState;
                if (breakneckSound != null) {
                    breakneckSound.stop();
                }
                // after the ad, go to the buy screen
                actionState = 2;
            }

        } else if (key == -6) {
            // Resuming must restart the timer, because callLogo cancelled it when the game paused.
            if (state == pausedState) {
                state = gameState;
                if (breakneckSound != null) {
                    breakneckSound.play(-1);
                }
                startTimer();
            }
        }

        // Up and down highlight the panel's top and bottom bars; every key also reaches the panel,
        // and the canvas repaints.
        if (key == -1) {
            panel.setBackdrop(true, false);
            panel.keyPressed(key);
        } else if (key == -2) {
            panel.setBackdrop(false, true);
        }
        panel.keyPressed(key);
        repaint();

    }

    protected final void keyReleased(int key) {
        // Any release clears all four direction flags, so releasing one of two held keys stops
        // both.
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        keyHeld = 0;
    }

    /**
     * Turns touches into the key codes handled by keyPressed, using the same image positions that
     * paint draws with; touches not consumed by a screen also go to the panel.
     */
    protected final void pointerPressed(int x, int y) {

        if (state == gameState) {
            if (waitingToStart) {
                // While waiting to start, any touch starts the race before the zone checks below
                // run.
                keyPressed(-5);
            }
            if (y > 0 && y < panel.getTopHeight()) {
                if (x > 0 && x < width - backImage.getWidth()) {
                    panel.setBackdrop(true, false);
                }
            } else if (y > height - panel.getBottomHeight() && y < height) {
                if (x > 0 && x < width - backImage.getWidth()) {
                    panel.setBackdrop(false, true);
                }
            } else {
                panel.setBackdrop(false, false);
            }
            // The bottom-right corner, where the pause image is drawn, pauses the race.
            if (y > height - backImage.getHeight() && y < height) {
                if (x > width - backImage.getWidth() && x < width) {
                    if (!AdventureWithTed.is_501) {
                        keyPressed(-7);
                    }
                    return;
                }
            }

            // Middle band: within 10 pixels of the left arrow's width steers left, the matching
            // right edge steers right, and a tap between them sends select. For a 40-pixel-wide
            // arrow, x below 50 is a left press.
            if (y > height / 2 - left.getHeight() - 10 && y < height / 2 + left.getHeight()) {
                if (x > 0 && x < left.getWidth() + 10) {
                    keyPressed(-3);
                } else if (x > width - right.getWidth() - 10 && x < width) {
                    keyPressed(-4);
                } else {
                    keyPressed(-5);
                }
            } else if (y > (height / 2 + height / 4) - up.getHeight() - 5 && y < (height / 2 + height / 4) + up.getHeight() + 5) {
                if (x > width - up.getWidth() - 10 && x < width) {
                    keyPressed(-1);
                } else if (x > 0 && x < up.getWidth() + 10) {
                    keyPressed(-2);
                }
            } else {
                keyPressed(-5);
            }
        }

        if (state == 0) {
            // On the selection screen, taps beside the car area move through the cars, and taps in
            // its upper half select the shown car.
            if (y > height / 2 - selector.leftArrow.getHeight() && y < height / 2 + selector.leftArrow.getHeight()) {
                if (x > 0 && x < width / 2 - selector.areaImage.getWidth() / 2) {
                    keyPressed(-3);
                    panel.setBackdrop(false, false);
                    return;
                } else if (x > width / 2 + selector.areaImage.getWidth() / 2 && x < width) {
                    keyPressed(-4);
                    panel.setBackdrop(false, false);

                    return;
                }
            }
            if (y > height / 2 - selector.areaImage.getHeight() / 2 && y < height / 2) {
                if (x > nextImage.getWidth() && x < width - nextImage.getWidth()) {
                    keyPressed(-5);
                    panel.setBackdrop(false, false);

                    return;
                }
            }
        }
        if (state == buyState) {
            if (y > height / 2 - selector.leftArrow.getHeight() && y < height / 2 + selector.leftArrow.getHeight()) {
                if (x > 0 && x < width / 2 - selector.areaImage.getWidth() / 2) {
                    keyPressed(-3);
                    panel.setBackdrop(false, false);

                    return;
                } else if (x > width / 2 + selector.areaImage.getWidth() / 2 && x < width) {
                    keyPressed(-4);
                    panel.setBackdrop(false, false);
                    return;
                }
            }
            if (y > height / 2 - selector.areaImage.getHeight() / 2 && y < height / 2) {
                if (x > nextImage.getWidth() && x < width - nextImage.getWidth()) {
                    keyPressed(-5);
                    panel.setBackdrop(false, false);
                    return;
                }
            }
            // Lower right, below the selector, returns to the menu; this zone is ignored on the
            // device flag that uses a BACK command.
            if (y > height / 2 + menuImage.getHeight() + 5 && y < height - panel.getBottomHeight()) {
                if (x < width && x > width / 2 + backImage.getWidth() && !AdventureWithTed.is_501) {
                    keyPressed(-7);
                    panel.setBackdrop(false, false);
                    return;
                }
            }
        }
        if (state == completeState) {
            // The same lower-right zone on the race-over screen acts as -7, which shows the ad and
            // then the buy screen.
            if (y > height / 2 + menuImage.getHeight() + 5 && y < height - panel.getBottomHeight()) {
                if (x < width && x > width / 2 + backImage.getWidth()) {
                    if (!AdventureWithTed.is_501) {
                        keyPressed(-7);
                    }
                    panel.setBackdrop(false, false);

                }
            }
        }
        if (state == pausedState) {
            // On the paused screen, the bottom-left next image resumes and the bottom-right back
            // image leaves.
            if (y > height - nextImage.getHeight() && y < height) {
                if (x > 0 && x < nextImage.getWidth()) {
                    keyPressed(-6);
                    return;
                } else if (x > width - backImage.getWidth() && x < width) {
                    if (!AdventureWithTed.is_501) {
                        keyPressed(-7);
                    }
                    return;
                }
            }
        }
        panel.pointerPressed(x, y);
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        // Lifting the finger releases any direction that a touch pressed during the race.
        if (state == gameState) {
            keyReleased(keyHeld);
            keyHeld = 0;
        }
    }

    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    private void startTimer() {
        // The null check prevents a second timer; the task runs immediately and then every 100 ms.
        if (gameTimer == null) {
            System.out.println("i am in start timer");
            gameTimer = new Timer();
            gameTimer.schedule(new GameTask(this), 0L, 100L);
        }
    }

    private void callLogo() {

        System.out.println("call logo");
        // Cancelling the timer freezes the race while the ad is shown.
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }
        state = logoState;
        // after the ad, go to the paused screen
        actionState = 1;
    }

    public final void onAdClosed(int result) {
        // the ad is gone: keys and touches are the screen's again
        panel.setFullScreenMode(false);
        // A value of 1 means the menu owns this ad; since paint sets the value to 2, an ad shown
        // from this canvas is handled here.
        if (AdventureWithTed.midlet.fulladSkipAction == 1) {
            MenuCanvas.instance.onAdClosed(result);
            return;
        }
        if (actionState == 1) {
            state = pausedState;
        } else if (actionState == 2) {
            state = buyState;
        } else if (actionState == 6) {
            loadLevel(map, enemyMap);

        } else if (actionState == 7) {
            loadLevel(map, enemyMap);
        }
        // Clearing the pending action makes sure a later close does not repeat it.
        actionState = -1;
        repaint();
    }

    public final void refresh() {
        repaint();
    }

    /**
     * Each draw loop covers the same number of slots that the constructor allocated for that pool
     * and skips empty ones.
     */
    private void drawCrates(Graphics g) {

        for (int i = 0; i < 40; i++) {
            if (crates[i] != null) {
                crates[i].paint(g);
            }
        }
    }

    private void drawSpecials(Graphics g) {

        for (int i = 0; i < 60; i++) {
            if (specials[i] != null) {
                specials[i].paint(g);
            }
        }
    }

    private void drawPickups(Graphics g) {

        for (int i = 0; i < 60; i++) {
            if (pickups[i] != null) {
                pickups[i].paint(g);
            }
        }
    }

    private void drawObstacles(Graphics g) {

        for (int i = 0; i < 60; i++) {
            if (obstacles[i] != null) {
                obstacles[i].paint(g);
            }
        }
    }

    private void drawBoosts(Graphics g) {
        for (int i = 0; i < 60; i++) {
            if (boosts[i] != null) {
                boosts[i].paint(g);
            }
        }
    }

    private void drawSlowPads(Graphics g) {
        for (int i = 0; i < 60; i++) {
            if (slowPads[i] != null) {
                slowPads[i].paint(g);
            }
        }
    }

    /**
     * Only the first call makes a Player, so the given coordinates matter just once.
     */
    private void createCar(int startX, int startY) {
        if (car == null) {
            car = new Player(startX, startY, this);
        }
    }

    /**
     * Fills the first empty slot; when all 60 are in use, the boost is dropped.
     */
    private void addBoost(int x, int y, int frame) {

        for (int i = 0; i < 60; i++) {
            if (boosts[i] == null) {
                boosts[i] = new Boost(road, x, y, frame);
                break;
            }
        }
    }

    private void addSlowPad(int x, int y, int frame) {
        for (int i = 0; i < 60; i++) {
            if (slowPads[i] == null) {
                slowPads[i] = new SlowPad(road, x, y, frame);
                break;
            }
        }
    }

    /**
     * Checks the finish line first, then crashes with traffic, then traffic and the car against
     * boosts and slow pads. Every test uses Sprite.collidesWith with pixel-level checking.
     */
    public final void checkCollisions() {
        if (car != null && finishLine != null) {
            if (car.getSprite().collidesWith(finishLine.getSprite(), true)) {
                // A lap puts the car back at y 5800 with fresh traffic, and collisions pause until
                // progressDelay runs out.
                lapCount++;
                clearFinishLine();
                if (nitroSound != null) {
                    nitroSound.play(1);
                }
                yPos = 5800;
                clearTraffic();
                spawnTraffic();
                car.applyRotation(angle);
                progressCrossed = true;
                collisionCheck = false;
            }
        }

        // Touching any traffic car ends the race on the race-over screen and rebuilds the traffic.
        for (int t = 0; t < trafficCount; t++) {
            if (car != null && trafficCars[t] != null) {
                if (car.getSprite().collidesWith(trafficCars[t].getSprite(), true)) {
                    if (nitroSound != null) {
                        nitroSound.play(1);
                    }

                    raceRunning = false;
                    if (breakneckSound != null || bumpSound != null || nitroSound != null) {
                        breakneckSound.stop();
                        bumpSound.stop();
                        nitroSound.stop();
                    }
                    state = completeState;
                    // Cars 2 to 7 (indexes 1 to 6) become buyable when points exceed their cost.
                    // For example, 1200 points marks car 2 (cost 1000) but not car 3 (cost 2000).
                    for (byte i = 1; i < 7; i++) {
                        if (points > carCosts[i]) {
                            carStates[i] = 1;
                        }
                    }
                    saveCarUnlocks();
                    clearTraffic();
                    spawnTraffic();
                    car.applyRotation(angle);
                    progressCrossed = true;
                    collisionCheck = false;

                }
            }
        }
        // Traffic on a boost moves 2 pixels right, and on a slow pad 2 pixels left, once for each
        // overlapping pad on each call.
        for (int t = 0; t < trafficCount; t++) {
            for (int i = 0; i < 60; i++) {
                if (boosts[i] != null && trafficCars[t] != null) {
                    Boost s = boosts[i];
                    if (s.sprite.collidesWith(trafficCars[t].getSprite(), true)) {
                        trafficCars[t].setX(trafficCars[t].getX() + 2);
                    }

                }
            }
            for (int i = 0; i < 60; i++) {
                if (slowPads[i] != null && trafficCars[t] != null) {
                    SlowPad s = slowPads[i];
                    if (s.sprite.collidesWith(trafficCars[t].getSprite(), true)) {
                        trafficCars[t].setX(trafficCars[t].getX() - 2);
                    }

                }
            }
        }

        for (int i = 0; i < 60; i++) {
            if (car != null && boosts[i] != null) {
                Boost s = boosts[i];
                if (car.getSprite().collidesWith(s.sprite, true)) {
                    // Both pad kinds stop the car and leave angle at 90 whatever it was: 70 + (100
                    // - 70) - 10 = 90 for a boost, and 70 - (70 - 100 + 10) = 90 for a slow pad.
                    xPos = xPos + 5;
                    speed = 0; // Reset current speed
                    angle = angle + (100 - angle) - 10;
                    car.applyRotation(90);
                }
            }
        }

        for (int i = 0; i < 60; i++) {
            if (car != null && slowPads[i] != null) {
                SlowPad s = slowPads[i];
                if (car.getSprite().collidesWith(s.sprite, true)) {
                    xPos = xPos - 5;
                    speed = 0;
                    angle = angle - (angle - 100 + 10);
                    car.applyRotation(90);
                }

            }
        }
    }

    /**
     * Uses the first free slot of ten; when all are in use, the text is dropped.
     */
    private void addFloatingText(int x, int y, String text, int color) {
        for (int i = 0; i < maxTexts; i++) {
            if (floatingTexts[i] == null) {
                floatingTexts[i] = new FloatingText(x, y, text, 0xFFFFFF);
                break;
            }
        }
    }

    private void drawFloatingTexts(Graphics g) {
        for (int i = 0; i < maxTexts; i++) {
            if (floatingTexts[i] != null) {
                floatingTexts[i].paint(g);
                // A text is removed after the frame in which its y falls below half the screen
                // width.
                if (floatingTexts[i].y < width / 2) {
                    floatingTexts[i] = null;
                }
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // The BACK command acts only while this canvas is the one most recently painted.
            if (AdventureWithTed.is_501 && AdventureWithTed.midlet.currentCanvas == 2) {
                keyPressed(-7);
            }
        }
    }

    private void clearFinishLine() {
        if (finishLine != null) {
            finishLine = null;
        }

    }

    private void clearTraffic() {

        // Clears only the first trafficCount slots, the same range that spawnTraffic fills.
        for (byte i = 0; i < trafficCount; i++) {
            if (trafficCars[i] != null) {
                trafficCars[i] = null;
            }
        }
    }

    private void spawnTraffic() {
        int itemX = 0;
        int itemY = 0;
        // Read the enemy map and place traffic cars
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Each cell marked 19 gets a car at the cell's top-left corner with a random value
                // from 1 to 5, until trafficCount slots are used; any extra marked cells are
                // ignored.
                if (enemyMap[r][c] == 19) {
                    for (byte i = 0; i < trafficCount; i++) {
                        if (trafficCars[i] == null) {
                            trafficCars[i] = new TrafficCar(itemX, itemY, 1 + Math.abs(new Random().nextInt()) % 5);
                            break;
                        }
                    }

                }
                itemX += CHUNK_WIDTH;
            }
            itemY += CHUNK_HEIGHT;
            itemX = 0;
        }
    }

    private void drawTraffic(Graphics g) {
        for (byte i = 0; i < trafficCount; i++) {
            if (trafficCars[i] != null) {
                trafficCars[i].paint(g);
            }
        }
    }

    // horizontal gap to a traffic car whose vertical gap is between 6 and 10; 100 when none is that close
    private int distanceToTraffic() {

        // Compares the midpoints (position + size) / 2 of the car and each traffic car; when
        // several match, the last one in slot order decides.
        int distance = 100;
        for (byte i = 0; i < 30; i++) {
            if (car != null && trafficCars[i] != null) {
                // For example, a car with refY 500 and height 40 gives 270, and traffic at y 470
                // with height 30 gives 250; the gap of 20 is outside 6 to 10, so it does not
                // count.
                if ((Player.getRefY() + car.getImageHeight()) / 2 - (trafficCars[i].getY() + trafficCars[i].getHeight()) / 2 < 10 && (Player.getRefY() + car.getImageHeight()) / 2 - (trafficCars[i].getY() + trafficCars[i].getHeight()) / 2 > 6) {
                    distance = (Player.getRefX() + car.getImageWidth()) / 2 - (trafficCars[i].getX() + trafficCars[i].getWidth()) / 2;
                }
            }
        }
        // Negative gaps always pass and are returned as their absolute value, so -5 becomes 5
        // ("Superb"). Positive gaps of 15 or more, and the no-match value, give 100.
        if (distance < 15) {
            return Math.abs(distance);
        } else {
            return 100;
        }
    }

    private void loadCarUnlocks() {
        for (byte i = 0; i < carStates.length; i++) {
            String record = RecordStoreSettings.getValue("type" + i);
            // Integer.parseInt throws NumberFormatException if a "typeN" record is empty or not a
            // number.
            carStates[i] = Integer.parseInt(record);
        }
    }

    private void unlockSelectedCar() {
        // Marks only the slot of the selected car as owned; a selectedCar outside 1 to 8 matches
        // no slot.
        for (byte i = 0; i < carStates.length; i++) {
            if (i == selectedCar - 1) {
                carStates[i] = -1;
            }
        }
    }

    private void saveCarDefaults() {
        for (byte i = 0; i < carStates.length; i++) {
            // Writes every car's state as text under "type0" to "type7", the same keys that
            // loadCarUnlocks reads.
            RecordStoreSettings.updateValue("type" + i, carStates[i] + "");
        }
    }

    private void saveCarUnlocks() {
        for (byte i = 0; i < carStates.length; i++) {
            RecordStoreSettings.storeValue("type" + i, carStates[i] + "");
        }
    }

}
