package com.dortavex.AdventureWithTed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet in MicroEmulator, headless and in this JVM (one JVM per test class), and plays
 * it as a player does: keys, touches and commands go through the emulator's event queue.
 */
public final class Phone {
    /** what the program printed, platformRequest's URL lines among it */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /** one line a request the stand-in ad server answered */
    public static final StringBuffer served = new StringBuffer();

    private Phone() {
    }

    /** starts stubs/adserver.py, answering the start question with ads (Yes or No), and points the ad hosts at it */
    public static void adServer(String ads) throws Exception {
        int port = freePort();
        Process server = new ProcessBuilder("python3", "stubs/adserver.py", "--port", "" + port, "--ads", ads)
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = lines.readLine();
        if (first == null || !first.startsWith("ad server on")) {
            fail("ad server did not start: " + first);
        }
        Thread log = new Thread(() -> {
            try {
                for (String line; (line = lines.readLine()) != null;) {
                    served.append(line).append('\n');
                }
            } catch (Exception e) {
            }
        });
        log.setDaemon(true);
        log.start();
        proxy(port);
    }

    /** no ad server: the ad hosts lead to a closed port */
    public static void noAdServer() throws Exception {
        proxy(freePort());
    }

    /** an ad host that takes each request and hangs up after millis, unanswered */
    public static void slowAdServer(long millis) throws Exception {
        ServerSocket server = new ServerSocket(0);
        java.util.Timer hangUps = new java.util.Timer(true);
        Thread holder = new Thread(() -> {
            try {
                while (true) {
                    java.net.Socket request = server.accept();
                    hangUps.schedule(new java.util.TimerTask() {
                        public void run() {
                            try {
                                request.close();
                            } catch (Exception e) {
                            }
                        }
                    }, millis);
                }
            } catch (Exception e) {
            }
        });
        holder.setDaemon(true);
        holder.start();
        proxy(server.getLocalPort());
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** starts the MIDlet from the built JAD, its IOF property set to iof; returns once it is constructed */
    public static void boot(String iof) throws Exception {
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
        String jad = new String(Files.readAllBytes(new File("target/AdventureWithTed.jad").toPath()), StandardCharsets.UTF_8);
        File file = File.createTempFile("AdventureWithTed", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.replaceAll("IOF: .*", "IOF: " + iof).getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
            AdventureWithTed.class.getName(), "--propertiesjad", file.getPath()});
    }

    /** waits for the splash screen's "Press Any Key", then presses one: the menu shows */
    public static void pastSplash() throws Exception {
        waitFor("Press Any Key", () -> ((SplashCanvas) current()).anyKeyToContinue && (Integer) get(current(), "ticks") > 5, 20000);
        press(-5);
        waitFor("the menu", () -> current() == MenuCanvas.instance, 5000);
    }

    private static PrintStream tee(PrintStream console) {
        return new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true);
    }

    public static String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** the URLs the MIDlet asked the phone to open, in order */
    public static String openedUrls() {
        StringBuilder urls = new StringBuilder();
        for (String line : printed().split("\n")) {
            String marker = "handle the following URL: ";
            int at = line.indexOf(marker);
            if (at >= 0) {
                urls.append(line.substring(at + marker.length()).trim()).append('\n');
            }
        }
        return urls.toString();
    }

    /** waits until the MIDlet has asked the phone to open url the given number of times (the emulator says so a little later) */
    public static void opened(String url, int times) throws Exception {
        waitFor(times + " x " + url, () -> (openedUrls()).split(java.util.regex.Pattern.quote(url + "\n"), -1).length - 1 >= times, 3000);
    }

    private static DisplayAccess display() {
        MIDletContext context = MIDletBridge.getMIDletContext(AdventureWithTed.midlet);
        MIDletAccess access = context == null ? null : context.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** the MIDlet has called notifyDestroyed */
    public static boolean ended() {
        return MIDletBridge.getMIDletContext(AdventureWithTed.midlet) == null;
    }

    public static Displayable current() {
        return AdventureWithTed.display.getCurrent();
    }

    public static void keyDown(int key) throws Exception {
        display().keyPressed(key);
        settle();
    }

    public static void keyUp(int key) throws Exception {
        display().keyReleased(key);
        settle();
    }

    public static void press(int key) throws Exception {
        keyDown(key);
        keyUp(key);
    }

    public static void touch(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** a finger put down at (x, fromY), moved in four steps to toY and lifted */
    public static void drag(int x, int fromY, int toY) throws Exception {
        display().pointerPressed(x, fromY);
        for (int step = 1; step <= 4; step++) {
            display().pointerDragged(x, fromY + (toY - fromY) * step / 4);
            settle(); // the queue merges moves that wait in it
        }
        display().pointerReleased(x, toY);
        settle();
    }

    /** the labels of the commands the current screen shows, sorted */
    public static String commands() throws Exception {
        java.util.TreeSet<String> labels = new java.util.TreeSet<String>();
        for (Object command : commandList()) {
            labels.add(((Command) command).getLabel());
        }
        return String.join(",", labels);
    }

    /** chooses the current screen's command with that label, as a soft key does */
    public static void command(String label) throws Exception {
        Displayable screen = current();
        for (Object command : commandList()) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, screen);
                settle();
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    private static java.util.List<?> commandList() throws Exception {
        java.lang.reflect.Method list = Displayable.class.getDeclaredMethod("getCommands");
        list.setAccessible(true);
        return new java.util.ArrayList<Object>((java.util.Vector<?>) list.invoke(current()));
    }

    public interface Task {
        void run() throws Exception;
    }

    /** runs on the event thread, between paints and key events, as the game's own code does */
    public static void onEventThread(Task task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failed = new Throwable[1];
        AdventureWithTed.display.callSerially(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                failed[0] = e;
            } finally {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        if (failed[0] != null) {
            throw new AssertionError("on the event thread", failed[0]);
        }
    }

    /** what the current screen paints, as the phone would show it */
    public static Image screen() throws Exception {
        Canvas canvas = (Canvas) current();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        onEventThread(() -> {
            java.lang.reflect.Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
            paint.invoke(canvas, image.getGraphics());
        });
        return image;
    }

    /** the colour of one pixel, without alpha */
    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** waits until the event queue has run all that is in it, paints included */
    public static void settle() throws Exception {
        if (ended()) {
            return;
        }
        DisplayAccess display = display();
        if (display == null) { // the MIDlet is ending and has let its display go
            waitFor("the end of the MIDlet", Phone::ended, 5000);
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        display.serviceRepaints();
        AdventureWithTed.display.callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** waits until the check holds; a check that throws has not held yet */
    public static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!holds(check)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
        settle();
    }

    private static boolean holds(Check check) {
        try {
            return check.ok();
        } catch (Exception e) {
            return false;
        }
    }

    /** a field of the game's own, private ones too; a Class for a static one */
    public static Object get(Object owner, String name) throws Exception {
        Field field = field(owner, name);
        return field.get(owner instanceof Class ? null : owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = field(owner, name);
        field.set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
