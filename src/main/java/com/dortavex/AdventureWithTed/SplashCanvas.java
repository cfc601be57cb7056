/*
 * Shows a startup screen whose content advances with a paint counter. The constructor schedules a
 * RepaintTask for this canvas at once and then every second, and each paint increments ticks. The
 * first two paints show the logo centred on black, later ones the splash image, and once ticks
 * passes skipDelayTicks a prompt is drawn if anyKeyToContinue is set. A key or tap after that
 * delay cancels the timer and calls owner.callMainCanvas.
 */
package com.dortavex.AdventureWithTed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;

public final class SplashCanvas extends Canvas {

    private int screenHeight;
    private int screenWidth;
    private Timer logoTimer;

    private Font font;
    private Image splashImage;
    private Image logoImage;
    private AdventureWithTed owner;

    private int ticks = 0;
    public boolean anyKeyToContinue = false;
    /**
     * Number of paints before input is accepted; ticks counts paint calls, not timer runs, so any
     * extra repaint also moves it forward.
     */
    private int skipDelayTicks = 5;

    public SplashCanvas(AdventureWithTed midlet, boolean anyKeyToContinue) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.setFullScreenMode(true);
        this.anyKeyToContinue = anyKeyToContinue;

        this.owner = midlet;
        this.screenHeight = getHeight();
        this.screenWidth = getWidth();
            // A failed image load is ignored; paint checks each image for null and leaves the
            // screen black instead.
            try {

                splashImage = Image.createImage("/res/splash/Splash.png");
                logoImage= Image.createImage("/res/splash/main.png");
                // Only screens other than 240 by 320 get the splash scaled to fill them; the logo
                // is never scaled and is drawn centred at its own size.
                if (screenHeight != 320 || screenWidth !=240) {
                    System.out.println("scale image");
                    splashImage = ImageScaler.scale(splashImage, screenWidth, screenHeight);
                }
             
            } catch (Exception e) {
            }     
             // Delay 0 makes the first run follow construction at once; stopTimer cancels the
             // timer when the splash is left.
             if (logoTimer == null) {
                logoTimer = new Timer();
                logoTimer.schedule(new RepaintTask(this),0L, 1000L); // runs every 1s
             }
        
    }

    private void stopTimer() {
        System.out.println("call logo");
         if (logoTimer!= null) {
            logoTimer.cancel();
            logoTimer= null;
        }
    }

    public final void paint(Graphics g) {
        g.setFont(font);
        // ticks rises on every paint, so paints 1 and 2 show the logo and paint 3 onward the
        // splash.
        ticks++;
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
          // MAIN SPLASH
        if (splashImage != null && ticks>2) {
            g.drawImage(splashImage, screenWidth / 2, 0,Graphics.TOP | Graphics.HCENTER);
         
        }
        // Draw logo image center
       if (ticks <=2 && logoImage != null) {
            g.drawImage(logoImage, (screenWidth / 2), screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            
        }
        if (anyKeyToContinue && ticks > skipDelayTicks) {
            // Screens wider than 128 px get the longer touch prompt in a band font height + 20
            // high; narrower ones get a shorter prompt in a band font height + 5 high.
            if (screenWidth > 128) {
                g.setColor(0x000000);
                g.fillRect(0, (screenHeight - (font.getHeight() + 20)), screenWidth,font.getHeight() +20);
                g.setColor(0xffffff);
                g.drawString("Press Any Key/Touch Screen",(screenWidth / 2), screenHeight - (font.getHeight() + 10), Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(0x000000);
                g.fillRect(0, (screenHeight - (font.getHeight() + 5)), screenWidth, font.getHeight() + 5);
                g.setColor(0xffffff);
                 g.drawString("Press Any Key",(screenWidth / 2), screenHeight - (font.getHeight() + 8), Graphics.TOP | Graphics.HCENTER);
                
            }
        }
      
    }

    /**
     * A tap after the delay always sets MenuCanvas.introDone, even when anyKeyToContinue is false;
     * only with it set does the tap cancel the timer and open the main canvas.
     */
    protected final void pointerPressed(int x, int y) {
       
        if (ticks > skipDelayTicks) {
            MenuCanvas.introDone = true;
             if (anyKeyToContinue) {
                stopTimer();
                   owner.callMainCanvas();
            }
              
        }
    }

    /**
     * Unlike a tap, a key does not set introDone; after switching it drops both image references
     * so they can be garbage collected.
     */
    protected final void keyPressed(int key) {
         if (ticks > skipDelayTicks) {
                if (anyKeyToContinue) {
                    stopTimer();
                   owner.callMainCanvas();
                     splashImage = null;
                     logoImage= null;
                }
            }
    }
}
