/*
 * Checks the ad code's rules on a game booted once by phone() with its ad server off. GifDecoder
 * is fed GIF89a streams that the nested Gif builder writes byte by byte, and each test reads back
 * the frame count, the delays or single pixels. The banner test pushes answers into the menu's
 * ControlPanel.onResult on the event thread and reads its slots by reflection. The ad-screen test
 * drives LoadingCanvas with a Listener that logs every call handed on.
 */
package unnamed;

import static com.dortavex.AdventureWithTed.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.AdventureWithTed.AdventureWithTed;
import com.dortavex.AdventureWithTed.MenuCanvas;

/** The rules the ad jobs rest on: GIF decoding, the banner slots, the ad screen's outcomes. */
public class AdRulesTest {
    /**
     * Colours are 0xRRGGBB, given to Gif in this order, so palette index 0 is BLACK (also the
     * background), 1 RED, 2 GREEN and 3 BLUE.
     */
    private static final int BLACK = 0x000000, RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    @BeforeClass
    public static void phone() throws Exception {
        noAdServer();
        boot("Yes");
        // Polls for up to five seconds until GameCanvas.instance is set; the tests below use the
        // screens this boot made.
        waitFor("the screens, once the ad server has failed", () -> GameCanvas.instance != null, 5000);
    }

    /** a GIF with a four-colour global table, background index 0; indices are given in stream order */
    private static final class Gif {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * Packed byte 0x81 declares a global table of 2^(1+1) = 4 colours, followed by background
         * index 0 and aspect 0; the palette must hold exactly four colours or every later byte
         * falls out of place.
         */
        Gif(int width, int height, int... palette) {
            write('G', 'I', 'F', '8', '9', 'a');
            short16(width);
            short16(height);
            write(0x81, 0, 0);
            for (int rgb : palette) {
                write(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
            }
        }

        /**
         * Writes an optional graphic control extension, the image descriptor, then LZW data with
         * minimum code size 2, so codes 0 to 3 are colours, 4 is clear and 5 is end. Indices must
         * lie in 0 to 3 and number w*h; returning this lets frames chain before bytes().
         */
        Gif frame(int x, int y, int w, int h, int delay, int disposal, int transparent, boolean interlaced, int... indices) {
            if (delay >= 0) { // a negative delay: no control extension
                // The packed byte holds disposal in bits 2 to 4 and the transparency flag in bit
                // 0: disposal 1 with index 0 transparent gives 0x05; a negative transparent sets
                // no flag and writes index 0.
                write(0x21, 0xF9, 4, disposal << 2 | (transparent >= 0 ? 1 : 0));
                short16(delay);
                write(Math.max(transparent, 0), 0);
            }
            write(0x2C);
            short16(x);
            short16(y);
            short16(w);
            short16(h);
            // Bit 0x40 marks the rows as interlaced, no local table follows, and 2 is the LZW
            // minimum code size.
            write(interlaced ? 0x40 : 0, 2);
            // three-bit codes, a clear code before every two pixels so that the width never grows
            int bits = 0, count = 0;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Runs one step past the last index to add end code 5, with no clear before it. Codes
            // pack least-significant bit first: indices 1, 1 give clear 4, 1, 1, 5 and the bytes
            // 0x4C then 0x0A.
            for (int i = 0; i <= indices.length; i++) {
                int code = i == indices.length ? 5 : indices[i];
                if (i % 2 == 0 && i < indices.length) {
                    bits |= 4 << count;
                    count += 3;
                }
                bits |= code << count;
                count += 3;
                for (; count >= 8; count -= 8, bits >>>= 8) {
                    data.write(bits & 0xFF);
                }
            }
            // Writes the leftover bits as a zero-padded last byte; if none are left this adds a
            // whole zero byte, which lies after the end code.
            data.write(bits & 0xFF);
            byte[] lzw = data.toByteArray();
            // Sub-blocks hold at most 255 bytes, each led by its length: 300 bytes would go out as
            // 255 and 45, then the zero terminator.
            for (int at = 0; at < lzw.length; at += 255) {
                int n = Math.min(255, lzw.length - at);
                write(n);
                out.write(lzw, at, n);
            }
            write(0);
            return this;
        }

        /**
         * Appends the 0x3B trailer, so it belongs after the last frame and only once.
         */
        byte[] bytes() {
            write(0x3B);
            return out.toByteArray();
        }

        /**
         * Little-endian: 300 goes out as 0x2C, 0x01.
         */
        private void short16(int value) {
            write(value & 0xFF, value >> 8 & 0xFF);
        }

        private void write(int... values) {
            for (int value : values) {
                out.write(value);
            }
        }
    }

    private static int[] fill(int n, int index) {
        int[] indices = new int[n];
        Arrays.fill(indices, index);
        return indices;
    }

    /**
     * Asserts the status decode returns, 0 for the good streams and 1 for the broken ones below,
     * and hands the decoder on.
     */
    private static GifDecoder decoded(byte[] gif, int status) {
        GifDecoder decoder = new GifDecoder();
        assertEquals(status, decoder.decode(new DataInputStream(new ByteArrayInputStream(gif))));
        return decoder;
    }

    @Test
    public void gifFramesAndDelays() throws Exception {
        GifDecoder gif = decoded(new Gif(4, 4, BLACK, RED, GREEN, BLUE)
                .frame(0, 0, 4, 4, 50, 1, -1, false, fill(16, 1))
                .frame(0, 0, 4, 4, 120, 1, -1, false, fill(16, 3)).bytes(), 0);
        assertEquals(2, gif.getFrameCount());
        // The delays were written in hundredths, 50 and 120, and read back in milliseconds; an
        // index past the last frame gives -1 and a null frame.
        assertEquals(500, gif.getFrameDelay(0));
        assertEquals(1200, gif.getFrameDelay(1));
        assertEquals(-1, gif.getFrameDelay(2));
        assertEquals(RED, pixel(gif.getFirstFrame(), 2, 2));
        assertEquals(BLUE, pixel(gif.getFrame(1), 3, 3));
        assertNull(gif.getFrame(2));
    }

    @Test
    public void gifTransparentPixelsKeepTheFrameBefore() throws Exception {
        // Frame two marks index 0 transparent and draws 0, 2, so its first pixel shows the RED of
        // frame one and the second turns GREEN.
        GifDecoder gif = decoded(new Gif(2, 1, BLACK, RED, GREEN, BLUE)
                .frame(0, 0, 2, 1, 10, 1, -1, false, 1, 1)
                .frame(0, 0, 2, 1, 10, 1, 0, false, 0, 2).bytes(), 0);
        assertEquals(RED, pixel(gif.getFrame(1), 0, 0));
        assertEquals(GREEN, pixel(gif.getFrame(1), 1, 0));

        // Here the first frame sets transparency and the second has no control extension (delay
        // -1), so index 0 in it paints BLACK.
        GifDecoder plain = decoded(new Gif(2, 1, BLACK, RED, GREEN, BLUE)
                .frame(0, 0, 2, 1, 10, 1, 0, false, 1, 1)
                .frame(0, 0, 2, 1, -1, 0, -1, false, 0, 2).bytes(), 0);
        assertEquals("a frame without a control extension keeps no transparency", BLACK, pixel(plain.getFrame(1), 0, 0));
        assertEquals("nor the delay before", 0, plain.getFrameDelay(1));
    }

    @Test
    public void gifDisposalRestoresBackgroundOrTheFrameBefore() throws Exception {
        // A 2x2 BLUE block with disposal 2 sits over a RED frame; before the GREEN pixel at (3,3)
        // is drawn, the block's area is cleared to BLACK, while (3,0) outside it stays RED.
        GifDecoder background = decoded(new Gif(4, 4, BLACK, RED, GREEN, BLUE)
                .frame(0, 0, 4, 4, 10, 1, -1, false, fill(16, 1))
                .frame(0, 0, 2, 2, 10, 2, -1, false, fill(4, 3))
                .frame(3, 3, 1, 1, 10, 1, -1, false, 2).bytes(), 0);
        assertEquals("kept under disposal 1", BLUE, pixel(background.getFrame(1), 0, 0));
        assertEquals("disposal 2 clears to the background", BLACK, pixel(background.getFrame(2), 0, 0));
        assertEquals(RED, pixel(background.getFrame(2), 3, 0));
        assertEquals(GREEN, pixel(background.getFrame(2), 3, 3));

        // The same frames with disposal 3 on the block: its area goes back to what frame one left,
        // so (0,0) is RED again.
        GifDecoder previous = decoded(new Gif(4, 4, BLACK, RED, GREEN, BLUE)
                .frame(0, 0, 4, 4, 10, 1, -1, false, fill(16, 1))
                .frame(0, 0, 2, 2, 10, 3, -1, false, fill(4, 3))
                .frame(3, 3, 1, 1, 10, 1, -1, false, 2).bytes(), 0);
        assertEquals("disposal 3 restores the frame before", RED, pixel(previous.getFrame(2), 0, 0));
        assertEquals(GREEN, pixel(previous.getFrame(2), 3, 3));

        // A one-pixel stream on the same decoder; (0,0) is never drawn, so it must not keep the
        // RED of the stream before.
        byte[] second = new Gif(4, 4, BLACK, RED, GREEN, BLUE).frame(3, 3, 1, 1, 10, 1, -1, false, 2).bytes();
        assertEquals(0, previous.decode(new DataInputStream(new ByteArrayInputStream(second))));
        assertEquals("a second stream starts on a blank canvas", 0xFFFFFF, pixel(previous.getFirstFrame(), 0, 0));
    }

    @Test
    public void gifInterlacedRowsLandInPlace() throws Exception {
        // Interlacing sends every 8th row from 0, every 8th from 4, every 4th from 2, then every
        // 2nd from 1; for 10 rows that is this order.
        int[] passOrder = {0, 8, 4, 2, 6, 1, 3, 5, 7, 9};
        int[] indices = new int[10];
        // Stream pixel i gets index passOrder[i] % 4, so a decoder that places rows right paints
        // row r with r % 4: the third row sent is row 4, index 0, BLACK.
        for (int i = 0; i < 10; i++) {
            indices[i] = passOrder[i] % 4;
        }
        GifDecoder gif = decoded(new Gif(1, 10, BLACK, RED, GREEN, BLUE)
                .frame(0, 0, 1, 10, 10, 1, -1, true, indices).bytes(), 0);
        int[] colours = {BLACK, RED, GREEN, BLUE};
        for (int row = 0; row < 10; row++) {
            assertEquals("row " + row, colours[row % 4], pixel(gif.getFirstFrame(), 0, row));
        }
    }

    @Test
    public void gifBadHeaderTruncatedOrMissingStream() throws Exception {
        // Four RED pixels pack into three LZW bytes, so the stream ends with length 3, those three
        // bytes, terminator 0 and trailer 0x3B.
        byte[] good = new Gif(2, 2, BLACK, RED, GREEN, BLUE).frame(0, 0, 2, 2, 10, 1, -1, false, 1, 1, 1, 1).bytes();
        byte[] badHeader = good.clone();
        badHeader[2] = 'X';
        assertEquals(0, decoded(badHeader, 1).getFrameCount());
        // Dropping six bytes removes that whole sub-block, its terminator and the trailer, so the
        // stream ends right after the minimum code size.
        decoded(Arrays.copyOf(good, good.length - 6), 1);
        // Header and screen descriptor take 13 bytes, so 16 keeps only the first colour of the
        // table.
        decoded(Arrays.copyOf(good, 16), 1); // inside the colour table
        assertEquals(2, new GifDecoder().decode(null));
    }

    /**
     * An ad answer as onResult reads it here: image, click URL, a third string and the option
     * naming the slot.
     */
    private static Vector ad(Image image, String url, String option) {
        Vector v = new Vector();
        v.addElement(image);
        v.addElement(url);
        v.addElement("request");
        v.addElement(option);
        return v;
    }

    @Test
    public void bannersFillTopThenBottomAndFullScreenItsOwnSlot() throws Exception {
        ControlPanel panel = (ControlPanel) get(MenuCanvas.instance, "controlPanel");
        Image one = Image.createImage(10, 10), two = Image.createImage(10, 10), three = Image.createImage(10, 10);
        Image full = Image.createImage(10, 10);
        // With adCount forced to 1, three banners in a row leave the newest on top and the one
        // before at the bottom, dropping the first; the full-screen ad takes its own slot and
        // moves neither banner.
        onEventThread(() -> {
            set(panel, "adCount", 1);
            panel.onResult(ad(one, "u1", "Banner"));
            panel.onResult(ad(two, "u2", "Banner"));
            panel.onResult(ad(three, "u3", "Banner"));
            panel.onResult(ad(full, "uf", "FullScreenAdd"));
        });
        assertSame(three, get(panel, "topImage"));
        assertEquals("u3", get(panel, "topUrl"));
        assertSame(two, get(panel, "bottomImage"));
        assertEquals("u2", get(panel, "bottomUrl"));
        assertSame(full, get(panel, "fullScreenImage"));
        assertEquals("uf", get(panel, "fullScreenUrl"));

        // Removing element 3 drops the option, leaving three elements.
        Vector tooShort = ad(one, "u4", "Banner");
        tooShort.removeElementAt(3);
        onEventThread(() -> panel.onResult(tooShort));
        assertEquals("a short answer fills nothing", "u3", get(panel, "topUrl"));
    }

    /** records what an ad screen hands on */
    private static final class Listener implements MainAppListener {
        /**
         * Each call appends its word and a space, so order and count read as one string, e.g.
         * "start start ".
         */
        final StringBuffer calls = new StringBuffer();

        public void startMainApp() {
            calls.append("start ");
        }

        public void exitMainApp() {
            calls.append("exit ");
        }
    }

    @Test
    public void adScreenGoesOnOrEndsWithoutAnAd() throws Exception {
        Listener start = new Listener();
        LoadingCanvas starting = new LoadingCanvas(AdventureWithTed.midlet, 1, "1", start);
        onEventThread(starting::showStart);
        waitFor("no start ad from a closed host", () -> start.calls.length() > 0, 5000);
        // A null answer and a two-element answer each go straight on to startMainApp, giving three
        // starts with the one after the failed request.
        starting.onResult(null);
        starting.onResult(new Vector(Arrays.asList(Image.createImage(5, 5), "u")));
        assertEquals("start start start ", start.calls.toString());
        // A full four-element FullScreenAdd answer holds the listener back and offers commands
        // instead.
        starting.onResult(ad(Image.createImage(5, 5), "u", "FullScreenAdd"));
        assertEquals("an ad waits for Skip or Click", "start start start ", start.calls.toString());
        assertEquals("Click,Skip", commands());
        onEventThread(starting::showEnd);
        assertEquals("the end screen drops the start's commands", "", commands());

        Listener end = new Listener();
        // The end screen takes the same path: the failed request and a null answer each exit, and
        // a full-screen ad offers Click and Exit.
        LoadingCanvas ending = new LoadingCanvas(AdventureWithTed.midlet, 1, "1", end);
        onEventThread(ending::showEnd);
        waitFor("no exit ad from a closed host", () -> end.calls.length() > 0, 5000);
        ending.onResult(null);
        assertEquals("exit exit ", end.calls.toString());
        ending.onResult(ad(Image.createImage(5, 5), "u", "FullScreenAdd"));
        assertEquals("Click,Exit", commands());
    }
}
