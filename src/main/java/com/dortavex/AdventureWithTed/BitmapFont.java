/*
 * Draws text with a bitmap font in which each character of charMap has its own PNG glyph, loaded
 * and scaled once in the constructor. Glyphs are scaled to 4% of the width and 3% of the height of
 * GameCanvas.instance, so that canvas must exist before a BitmapFont is built. drawText finds each
 * character's glyph by its position in charMap and draws the glyphs left to right. The glyph array
 * is static, so every instance shares the images that the latest constructor loaded.
 */
package com.dortavex.AdventureWithTed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.ImageScaler;

public final class BitmapFont {

    private static Image[] fontImages;
    /**
     * A character's position in this string is its index into fontImagePaths: ':' is 14
     * (colon.png), '.' is 16 (dot.png), '?' is 30 (qu.png) and ' ' is 33 (space.png).
     */
    private String charMap = "-0123456789abc:d.efghijklmnopq?rs tuvwxyz";
    private String[] fontImagePaths = {

        "/res/game/font/-.png",
        "/res/game/font/0.png",
        "/res/game/font/1.png",
        "/res/game/font/2.png",
        "/res/game/font/3.png",
        "/res/game/font/4.png",
        "/res/game/font/5.png",
        "/res/game/font/6.png",
        "/res/game/font/7.png",
        "/res/game/font/8.png",
        "/res/game/font/9.png",
        "/res/game/font/a.png",
        "/res/game/font/b.png",
        "/res/game/font/c.png",
        "/res/game/font/colon.png",
        "/res/game/font/d.png",
        "/res/game/font/dot.png",
        "/res/game/font/e.png",
        "/res/game/font/f.png",
        "/res/game/font/g.png",
        "/res/game/font/h.png",
        "/res/game/font/i.png",
        "/res/game/font/j.png",
        "/res/game/font/k.png",
        "/res/game/font/l.png",
        "/res/game/font/m.png",
        "/res/game/font/n.png",
        "/res/game/font/o.png",
        "/res/game/font/p.png",
        "/res/game/font/q.png",
        "/res/game/font/qu.png",
        "/res/game/font/r.png",
        "/res/game/font/s.png",
        "/res/game/font/space.png",
        "/res/game/font/t.png",
        "/res/game/font/u.png",
        "/res/game/font/v.png",
        "/res/game/font/w.png",
        "/res/game/font/x.png",
        "/res/game/font/y.png",
        "/res/game/font/z.png",
    };
    private int drawX, drawY;

    public BitmapFont(int screenWidth) {
        fontImages = new Image[fontImagePaths.length];
        // A load or scale failure stops the loop and leaves that entry and all later ones null.
        try {
            for (int imgCount = 0; imgCount < fontImagePaths.length; imgCount++) {
                fontImages[imgCount] = Image.createImage(fontImagePaths[imgCount]);
                fontImages[imgCount] = ImageScaler.scale(fontImages[imgCount], ImageScaler.percent(GameCanvas.instance.getWidth(), 4), ImageScaler.percent(GameCanvas.instance.getHeight(), 3));
            }
        } catch (Exception e) {
        }
    }

    public final void drawText(Graphics g, String txt, int x, int y, int txtWidth, int totalLines) {

        // With these fixed values, text is placed at drawX = x and drawY = y.
        int vAlign = 1;
        int hAlign = 3;
        int txtLength = txt.length();
        if (vAlign == 1) {
            drawY = y;
        } else if (vAlign == 2) {
            drawY = y + 13;
        } else if (vAlign == 6) {
            drawY = y + 6;
        }
        if (hAlign == 3) {
            drawX = x;
        } else if (hAlign == 4) {
            drawX = x - txtLength * 10; // Right Align
        } else if (hAlign == 5) {
            drawX = x - (txtLength * 10) / 2; // Center Align
        }
        // The search is case-sensitive, so 'A' matches nothing and is drawn with the 'z' glyph at
        // index 40.
        for (int iCount = 0; iCount < txt.length(); iCount++) {
            char ch = txt.charAt(iCount);
            int fontIndex = 0;
            // unknown characters fall back to the last glyph
            while (fontIndex < charMap.length() - 1 && charMap.charAt(fontIndex) != ch) {
                fontIndex++;
            }
            // Each character advances a fixed 10 pixels whatever the scaled glyph width, so the
            // third starts at drawX + 20; anchor 0 is top-left.
            g.drawImage(fontImages[fontIndex], drawX + iCount * 10, drawY, 0);
        }
    }
}
