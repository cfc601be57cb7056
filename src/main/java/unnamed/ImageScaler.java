/*
 * Holds stateless helpers for drawing: integer percentages, resampling and turning images, and
 * wrapping text to a width. The image code reads the source's ARGB pixels with getRGB, computes a
 * fresh pixel array and returns a new image with alpha from createRGBImage, so the source image is
 * only read. The class can't be instantiated and keeps no state between calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------
// image and layout helpers shared by the screens and the ad panels
//
public final class ImageScaler {

    /**
     * Private, so the class is reached only through its static methods.
     */
    private ImageScaler() {
    }

    // ---------------------------------------------------------------------
    // utility function
    //
    public static int percent(int iper, int jper) {
        // Multiplies before dividing so small values don't truncate to 0 early; e.g. percent(240,
        // 90) gives 21600 / 100 = 216. The division truncates toward zero.
        int ret = iper * jper; // percent

        ret = ret / 100;
        return ret;
    }

    // ---------------------------------------------------------------------
    // Scale Image Size
    //
    public static Image scale(Image src, int finalw, int finalh) {
        // ====================== scale image ===============================
        int[] srcData = new int[src.getHeight() * src.getWidth()];
        // Reads the whole source, row by row, with the scan length equal to its width, so pixel
        // (x, y) sits at x + y * width.
        src.getRGB(srcData, 0, src.getWidth(), 0, 0, src.getWidth(),
                   src.getHeight());

        // init the destination data so we fill it with pixels later.
        int[] destData = new int[finalw * finalh];

        // Scaling algorithm, positions are in 1/16 pixel steps
        // first fill in the x direction
        int srcWidth = src.getWidth();
        // Output column i covers source x from fetchFractionX[i] to fetchFractionX[i + 1] in
        // sixteenths of a pixel; e.g. 10 source pixels to 4 columns gives 0, 40, 80, 120, 160,
        // that is 2.5 pixels per column.
        int[] fetchFractionX = new int[finalw + 1];
        for (int i = 0; i <= finalw; i++) {
            fetchFractionX[i] = (i * srcWidth << 4) / finalw;
        }
        // now figure out the weightings of the edge pixels in the x direction
        int[] weightingX1 = new int[finalw];
        int[] weightingX2 = new int[finalw];

        for (int i = 0; i < finalw; i++) {
            // Weights of a column's partly covered first and last source pixel: in the 10-to-4
            // example column 1 runs 40..80, so pixel 2 counts 16 - 8 = 8 sixteenths and pixel 5
            // counts 80 % 16 = 0.
            weightingX1[i] = 16 - fetchFractionX[i] % 16;
            weightingX2[i] = fetchFractionX[i + 1] % 16;
        }

        // now filling in the y direction
        int srcHeight = src.getHeight();
        int[] fetchFractionY = new int[finalh + 1];
        for (int i = 0; i <= finalh; i++) {
            fetchFractionY[i] = (i * srcHeight << 4) / finalh;
        }

        for (int j = 0; j < finalh; j++) {
            int fractionY1 = fetchFractionY[j];
            int fractionY2 = fetchFractionY[j + 1];

            // The last row's or column's end fraction equals the source size times 16, so its
            // pixel index is one past the edge; its weight is then 0 and the loops below skip it
            // before reading.
            int pixelFetchY1 = fractionY1 >>> 4;
            int pixelFetchY2 = fractionY2 >>> 4;

            int weightingY1 = 16 - fractionY1 % 16;
            int weightingY2 = fractionY2 % 16;

            for (int i = 0; i < finalw; i++) {
                int fractionX1 = fetchFractionX[i];
                int fractionX2 = fetchFractionX[i + 1];

                int pixelFetchX1 = fractionX1 >>> 4;
                int pixelFetchX2 = fractionX2 >>> 4;

                int totalWeight = 0;
                int alphaWeight = 0;
                int alpha = 0;
                int red = 0;
                int green = 0;
                int blue = 0;

                for (int k = pixelFetchY1; k <= pixelFetchY2; k++) {
                    // deal with y edges
                    int weightYAvg = 16;
                    // When the output row lies inside one source row, as when enlarging, its
                    // weight is the span itself; e.g. 2 rows to 5 gives fractions 0, 6, 12, 19,
                    // 25, 32, so row 1 spans 6..12 with weight 6.
                    if (pixelFetchY1 == pixelFetchY2) {
                        weightYAvg = fractionY2 - fractionY1;
                    } else if (k == pixelFetchY1) {
                        weightYAvg = weightingY1;
                    } else if (k == pixelFetchY2) {
                        weightYAvg = weightingY2;
                    }

                    // Skipping zero weights keeps the one-past-the-edge pixel from ever being read
                    // from srcData.
                    if (weightYAvg == 0) {
                        continue;
                    }

                    for (int l = pixelFetchX1; l <= pixelFetchX2; l++) {
                        // deal with x edges
                        int weightXAvg = 16;
                        if (pixelFetchX1 == pixelFetchX2) {
                            weightXAvg = fractionX2 - fractionX1;
                        } else if (l == pixelFetchX1) {
                            weightXAvg = weightingX1[i];
                        } else if (l == pixelFetchX2) {
                            weightXAvg = weightingX2[i];
                        }

                        if (weightXAvg == 0) {
                            continue;
                        }

                        // The product is the covered area in 1/256 pixel; totalWeight sums it for
                        // every pixel, transparent ones included.
                        int totalValue = weightXAvg * weightYAvg;
                        totalWeight += totalValue;

                        int srcPixel = srcData[l + k * src.getWidth()];
                        int currAlpha = srcPixel >>> 24;

                        // A fully transparent pixel adds area but no colour, so it lowers the
                        // result's alpha without darkening its colour.
                        if (currAlpha != 0) {
                            // colours are weighted by their alpha
                            int weightedAlpha = currAlpha * totalValue;
                            alphaWeight += weightedAlpha;
                            red += weightedAlpha * (srcPixel >>> 16 & 0xff);
                            green += weightedAlpha * (srcPixel >>> 8 & 0xff);
                            blue += weightedAlpha * (srcPixel & 0xff);
                        }
                    }
                }

                // Alpha becomes the area-weighted mean alpha, and each colour a mean weighted by
                // area times alpha; e.g. equal halves of opaque red (255) and transparent give
                // alpha 255 * 128 / 256 = 127 and red 255.
                if (alphaWeight > 0) {
                    alpha = alphaWeight / totalWeight;
                    red /= alphaWeight;
                    green /= alphaWeight;
                    blue /= alphaWeight;
                }

                // With no visible source pixel, alphaWeight stays 0 and the result is 0, fully
                // transparent.
                destData[i + (j * finalw)] =
                        alpha << 24 | red << 16 | green << 8 | blue;
            }
        }
        Image img = Image.createRGBImage(destData, finalw, finalh, true);
        return img;
    }

    // ---------------------------------------------------------------------
    // Turns an image about its centre, clockwise on screen for positive
    // degrees; the result keeps the source size and corners turned outside
    // it are cut off
    //
    public static Image rotate(Image src, int degrees) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] srcData = new int[w * h];
        src.getRGB(srcData, 0, w, 0, 0, w, h);
        int[] destData = new int[w * h];
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double cx = w / 2.0;
        double cy = h / 2.0;

        // each destination pixel centre fetches the source pixel turned back onto it
        for (int j = 0; j < h; j++) {
            double dy = j + 0.5 - cy;
            for (int i = 0; i < w; i++) {
                double dx = i + 0.5 - cx;
                // Turns the destination offset back by the angle to find its source; at 90 degrees
                // sx = cx + dy and sy = cy - dx, so a pixel right of centre takes the one above
                // it, which turns the picture clockwise on screen.
                double sx = cx + dx * cos + dy * sin;
                double sy = cy - dx * sin + dy * cos;
                // Destination pixels whose source lands outside keep 0, transparent; the casts
                // floor because both coordinates are non-negative here.
                if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
                    destData[i + j * w] = srcData[(int) sx + (int) sy * w];
                }
            }
        }
        return Image.createRGBImage(destData, w, h, true);
    }

    // ---------------------------------------------------------------------
    // Breaks a text into lines no wider than maxWidth in the given font;
    // a word followed by " !" ends its line
    //
    public static String[] wrapText(String text, Font font, int maxWidth) {
        String src = text;
        String nextword = "";
        String escape = "!";
        Vector vWrapped = new Vector();
        StringBuffer currentLine = new StringBuffer();
        int start = 0;
        // Without a space, index becomes the length and the whole text is taken as one word.
        int index = src.indexOf(' ');

        if (index == -1) {
            index = src.length();
        }

        int currentWidth = 0;
        int spaceWidth = font.stringWidth(" ");

        while (index != -1) {
            String word = src.substring(start, index);
            // Reads the first character after this space to look for the "!" marker, only while
            // more than three characters follow index.
            if (index < src.length() - 3) {
                nextword = src.substring(index + 1, index + 2);
            }
            int wordWidth = font.stringWidth(word);
            currentWidth += wordWidth;

            if (currentLine.length() > 0) {
                currentWidth += spaceWidth;
            }

            // A word closes the line when the line is not empty and the word plus a space would
            // pass maxWidth, or when " !" follows it; a word wider than maxWidth on an empty line
            // stays there alone.
            if ((currentLine.length() > 0 && currentWidth > maxWidth) || escape.equalsIgnoreCase(nextword)) {

                // With the marker, the word ends the closing line; otherwise it opens the next
                // one. E.g. "one !two three" gives "one", then "two three".
                if (escape.equalsIgnoreCase(nextword)) {
                    currentLine.append(word);
                }

                vWrapped.addElement(currentLine.toString());

                currentLine.setLength(0);

                if (!escape.equalsIgnoreCase(nextword)) {
                    currentLine.append(word);
                }

                currentWidth = wordWidth;

            } else {
                if (currentLine.length() > 0) {
                    currentLine.append(' ');
                }

                currentLine.append(word);
            }

            // The last word ends at the text's length, so the loop stops here instead of searching
            // past it.
            if (index == src.length()) {
                break;
            }

            // Skips both the space and the "!" after it, so the next word starts right after the
            // marker.
            if (escape.equalsIgnoreCase(nextword)) {
                start = index + 2;
            } else {
                start = index + 1;
            }
            index = src.indexOf(' ', start);

            if (index == -1) {
                index = src.length();
            }
        }

        // Adds the line still being built, which no later word has closed.
        if (currentLine.length() > 0) {
            vWrapped.addElement(currentLine.toString());
        }

        String[] wrapped = new String[vWrapped.size()];
        vWrapped.copyInto(wrapped);

        return wrapped;
    }
}
