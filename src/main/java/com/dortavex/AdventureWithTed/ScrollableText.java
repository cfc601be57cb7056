package com.dortavex.AdventureWithTed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ImageScaler;

public final class ScrollableText {
    private int scrollbarWidth = 4;     // width of the scroll thumb
    private int thumbHeight = 0;
    private int thumbY = 0;
    private int thumbColor = 0xFF;
    private int padding = 1;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int innerMargin = 1;
    private int lineSpacing = 2;

    // View sizing / scroll state.
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int textWidth = 0;          // inner text width (excludes scrollbar & margins)
    private int textAreaHeight = 0;     // inner text height (excludes margins)

    private int scrollOffset = 0;   // current scroll in px
    private int contentHeight = 0;  // total height of all lines in px

    // Pre-wrapped lines are kept so we can scroll quickly without re-wrapping
    private String[] lines = null;

    private int originX;
    private int originY;
    // --- Sizing & text ---
    public final void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // reserve space for scrollbar and margins
        this.textWidth = width - (padding * 2) - (innerMargin * 2) - scrollbarWidth;
        this.textAreaHeight = height - (padding * 2) - (innerMargin * 2);
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    // --- Drawing ---
    public final void draw(Graphics g) {
        g.setColor(0xFFFFFF);

        // Move to the correct position
        g.translate(originX, originY);
        // --- text draw karein ---
        g.setFont(font);

        // padding aur inner margin se offset karein
        g.translate(padding + innerMargin, padding + innerMargin);

        // Text area ke mutabik internal clip set karein (scrollbar ko chhod kar)
        g.setClip(0, 0, textWidth, textAreaHeight);

        // Lines draw karein, scroll offset ko dhyan mein rakhte hue
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                int yPos = i * (font.getHeight() + lineSpacing) - scrollOffset;
                g.drawString( lines[i],  0,yPos, Graphics.LEFT | Graphics.TOP);
            }
        }

        // --- Scrollbar ko draw karein ---
        g.setClip(0, 0, viewWidth, viewHeight);
        if(thumbHeight<viewHeight-15){
            g.setColor(thumbColor);
            g.fillRect(textWidth,  thumbY,scrollbarWidth, thumbHeight);
            
        }
        // --- Sab kuch restore karein taaki agle component par asar na ho ---
        g.translate(-(padding + innerMargin), -(padding + innerMargin));
        g.translate(-originX, -originY);
    }

    // --- Scrolling logic ---
    public final void scrollDown() {
        scrollBy(25);
    }

    public final void scrollUp() {
        scrollBy(-25);
    }
    
    public final int getTextHeight(){
        return lines.length * (font.getHeight() + lineSpacing); 
    }

    private void scrollBy(int dy) {
        scrollOffset += dy;
        // --- Clamp scrollOffset between 0 and maximum allowed offset ---
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > contentHeight - textAreaHeight) {
            scrollOffset = Math.max(0, contentHeight - textAreaHeight);
        }
        // --- Update scrollbar thumb position ---
        thumbY = (textAreaHeight * scrollOffset) / Math.max(1, contentHeight);
    }


    public final void setText(String text) {
        lines = ImageScaler.wrapText(text, font, textWidth);

        // --- Recalculate content height & thumb size ---
        contentHeight = lines.length * (lineSpacing + font.getHeight());
        int visibleRatio = Math.min(textAreaHeight, (textAreaHeight * textAreaHeight) / Math.max(1, contentHeight));
        thumbHeight = visibleRatio;
        thumbY = 0;
        scrollOffset = 0;
    }
}
