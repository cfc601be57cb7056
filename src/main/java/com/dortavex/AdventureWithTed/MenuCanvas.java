/*
 * Draws the main menu and the screens reached from it, and turns keys, touches and drags into menu
 * actions. The static screenState picks what paint draws: 0 is the menu, STATE_TEXT_ONE and
 * STATE_TEXT_TWO show text in a ScrollableText, STATE_CREDITS lists app details and a privacy
 * link, and STATE_SCROLL hands the screen to controlPanel.paintFullScreen. Choosing an item
 * records the target screen in pendingState and enters STATE_SCROLL; when paintFullScreen returns
 * false, onAdClosed switches to the pending screen. Taps and drags are turned into key codes for
 * keyPressed, which also forwards every key to controlPanel.
 */
package com.dortavex.AdventureWithTed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppInfo;
import unnamed.ControlPanel;
import unnamed.GameCanvas;
import unnamed.ImageScaler;
import unnamed.ScreenCallback;

public final class MenuCanvas extends Canvas implements ScreenCallback, CommandListener {
    private ControlPanel controlPanel;
    private AdventureWithTed game;
    private int menuY;
    private int menuX;
    /**
     * Static, so the value is shared through the class rather than one instance; 0 is the menu and
     * 1 to 4 match the STATE_ constants below.
     */
    public static int screenState = 0;
    private ScrollableText textPanel;
    // Screen state constants
    private int STATE_TEXT_ONE = 1;
    private int STATE_TEXT_TWO = 2;
    private int STATE_CREDITS = 3;
    /**
     * Not a readable screen itself: paint shows the control panel full screen here until it
     * reports it is done, and onAdClosed then moves to pendingState.
     */
    private int STATE_SCROLL = 4;
    // Resources
    private Font font;
    public Image background;
    private Image selectImage;
    private Image unselectImage;
    private Image[] menuItemImages;
    /**
     * Built by createOverlay in the constructor and drawn over the background in every screen
     * state.
     */
    public static Image overlayImage;
    private Image backImage;
    private Image privacyPolicyImage;     // Shown when selected
    private Image privacyPolicyAltImage;  // Shown when not selected
    // Screen dimensions
    private int width;
    private int height;
    public static boolean introDone;
    // Menu items count
    private int itemCount = 5;
    private int itemGap;
    /**
     * On the menu this runs from -1 to itemCount + 1, and values with no drawn item light a
     * control panel arrow instead of highlighting an item; on the credits screen it runs 1 to 3.
     */
    private int selectedItem = 0;  // Currently selected menu item
    // Text wrapping
    private String[] wrappedText;
    private int topBarHeight;
    private int bottomBarHeight;
    public static MenuCanvas instance;
    
    private int pendingState; // State to show once the STATE_SCROLL panel finishes
    private Command backCommand;
    private Image playerImage;
    /**
     * Y of the last press; pointerDragged compares against it to choose a scroll direction.
     */
    private int lastPointerY = 0;
    /**
     * Drag events since the last press; every fourth one sends a scroll key.
     */
    private int dragCount = 0;
    public MenuCanvas(AdventureWithTed game) {
        setFullScreenMode(true);
        instance = this;
        this.width = getWidth();
        this.height = getHeight();
        // Percentage of screen height for one menu item, always from the initial five items: 100 /
        // 10 = 10, so on a 320 px screen each item is scaled to 32 px high.
        int menuItemHeight = 100 / (itemCount * 2);
        this.game = game;
        // Initialize resources
         if (AdventureWithTed.is_501) {
            backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
        controlPanel = ControlPanel.getInstance(game, width, height, this, this, AdventureWithTed.iofValue);
        textPanel = new ScrollableText();
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            playerImage = Image.createImage("/res/game/car/player_1.png");

            selectImage = Image.createImage("/res/menu/select.png");
            selectImage = ImageScaler.scale(selectImage, (width * 80) / 100, (height * menuItemHeight) / 100); 
            unselectImage = Image.createImage("/res/menu/unselect.png");
            unselectImage = ImageScaler.scale(unselectImage, (width * 80) / 100, (height * menuItemHeight) / 100); 
             background = Image.createImage("/res/menu/menu_bg.png");
            background = ImageScaler.scale(background, width, height);

            overlayImage = createOverlay();

            backImage = Image.createImage("/res/game/back.png");
            backImage = ImageScaler.scale(backImage, (width * 20) / 100, (height * 12) / 100); 
            privacyPolicyImage = Image.createImage("/res/menu/privacyPolicy1.png");
            privacyPolicyImage = ImageScaler.scale(privacyPolicyImage, (width * 65) / 100, (height * 8) / 100);
            privacyPolicyAltImage = Image.createImage("/res/menu/privacyPolicy.png");
            privacyPolicyAltImage = ImageScaler.scale(privacyPolicyAltImage, (width * 65) / 100, (height * 8) / 100);
            // Load menu item images (1.png, 2.png, ... in res/menu)
             if(!AdventureWithTed.is_501){
                this.itemCount = 5;
            }else{
                this.itemCount = 4;
            }
            // Sized after itemCount is settled so paint and pointerPressed find one image per
            // drawn item.
            this.menuItemImages = new Image[itemCount];
            for (int i = 0; i < itemCount; i++) {
                menuItemImages[i] = Image.createImage("/res/menu/" + (i + 1) + ".png"); // Load 1.png, 2.png, etc.;
                menuItemImages[i] = ImageScaler.scale(menuItemImages[i], (width * 80) / 100, (height * menuItemHeight) / 100);
            }

             topBarHeight = controlPanel.getTopHeight();
        bottomBarHeight = controlPanel.getBottomHeight();
          // Text height is what the control panel's top and bottom bars leave; the origin set
          // below is replaced in keyPressed once the text is chosen.
          int usableHeight = height - (topBarHeight+bottomBarHeight);
            int textMargin = 10; // Margin around text

            textPanel.setSize(ImageScaler.percent(width,96),usableHeight-textMargin);
            textPanel.setOrigin(ImageScaler.percent(width,2), height / 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        wrappedText = ImageScaler.wrapText(GameText.gameDescription, font, width - 20);
        wrappedText = ImageScaler.wrapText(GameText.controlsHelp, font, width - 20);
        // Calculate menu dimensions
        this.itemGap = height / 100;
        int totalMenuHeight = (menuItemImages[0].getHeight() * itemCount) + (itemGap * (itemCount -1));
        this.menuY = (height - totalMenuHeight) / 2;  // Calculate where to start drawing menu items
        this.menuX = width / 2; // Calculate the X position to start drawing
    }

    /**
     * Marks this canvas as current through the midlet fields that commandAction and onAdClosed
     * check, then draws background and overlay before the part that depends on screenState.
     */
    protected final void paint(Graphics pen) {
        AdventureWithTed.midlet.currentCanvas = 1;
        AdventureWithTed.midlet.fulladSkipAction = 1;
        controlPanel.showBottom(true);
        pen.drawImage(background, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);

        if(overlayImage!=null){
            pen.drawImage(overlayImage, width / 2, height / 2,Graphics.VCENTER | Graphics.HCENTER);
        }
        int currentY = menuY;
        if (screenState == 0) {

            pen.drawImage(background, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
            controlPanel.setBackgroundColor(0x0FF2FAFD);
            pen.drawImage(background, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);

            // Draw menu items
            for (int i = 0; i < itemCount; i++) {

                // Every item gets the unselected frame; the selected one also gets selectImage on
                // top, and the item's own image is drawn last so it stays visible over both.
                pen.drawImage(unselectImage, menuX, currentY, Graphics.VCENTER | Graphics.HCENTER);

                // Highlight the selected item
                if (selectedItem == i) {
                    pen.drawImage(selectImage, menuX, currentY, Graphics.VCENTER | Graphics.HCENTER);
                }
                // Draw Menu Item Image
                pen.drawImage(menuItemImages[i], menuX, currentY, Graphics.VCENTER | Graphics.HCENTER);
                currentY += itemGap + menuItemImages[i].getHeight();  // Move to the next menu item position
            }
            // After the loop currentY is one item step past the last item's centre, so this puts
            // the top of playerImage five gaps above that centre.
            pen.drawImage(playerImage, menuX, currentY-menuItemImages[0].getHeight() - (6 * itemGap), Graphics.TOP | Graphics.HCENTER);
            //call this after draw game control
            controlPanel.setFullScreenMode(false);
            controlPanel.paint(pen, 0, 0);
        } else if (screenState == STATE_TEXT_ONE) {
            // textPanel translates and clips the Graphics itself, so the clip is widened back to
            // the whole screen before the control panel and back image are drawn.
            textPanel.draw(pen);
            // Clip restore karein taaki agle items par asar na ho
            pen.setClip(0, 0, width, height);
             pen.setClip(0, 0, width, height);
            controlPanel.setFullScreenMode(false);
            controlPanel.paint(pen, 0, 0);
            if(!AdventureWithTed.is_501){
                // The back image sits in the bottom-right corner; pointerPressed tests the same
                // rectangle.
                pen.drawImage(backImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } else if (screenState == STATE_TEXT_TWO) {
              pen.setColor(0xffffff);

            textPanel.draw(pen);
            pen.setClip(0, 0, width, height);
             pen.setClip(0, 0, width, height);
            controlPanel.setFullScreenMode(false);
            controlPanel.paint(pen, 0, 0);
            if(!AdventureWithTed.is_501){
                pen.drawImage(backImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
            }
    
        } else if (screenState == STATE_CREDITS) {
            pen.setColor(0xffffff);
            // Four text rows start two font heights above the middle, each fontHeight + 5 apart,
            // and the privacy image takes the fifth row; pointerPressed repeats this arithmetic to
            // hit-test it, so both must change together.
            int titleY = (height / 2) - (font.getHeight() << 1);
            pen.drawString(AppInfo.appName, width / 2, titleY, Graphics.TOP | Graphics.HCENTER);
            pen.drawString(AppInfo.version, width / 2, titleY + font.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
            pen.drawString("Developed By", width / 2, titleY + (font.getHeight() + 5) * 2, Graphics.TOP | Graphics.HCENTER);
            pen.drawString(AppInfo.vendor, width / 2, titleY + (font.getHeight() + 5) * 3, Graphics.TOP | Graphics.HCENTER);
             // selectedItem 2 is the privacy entry and gets the highlighted image; both images
             // share one size, so privacyPolicyImage's height positions either.
             if (selectedItem == 2) {
                pen.drawImage(privacyPolicyImage, width / 2, titleY + (font.getHeight() + 5) * 4 + (privacyPolicyImage.getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER);

             } else {
                pen.drawImage(privacyPolicyAltImage, width / 2, titleY + (font.getHeight() + 5) * 4 + (privacyPolicyImage.getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER);
             }
            controlPanel.setFullScreenMode(false);
            controlPanel.paint(pen, 0, 0);
            if(!AdventureWithTed.is_501){
                pen.drawImage(backImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } else if (screenState == STATE_SCROLL) {
              controlPanel.setBackgroundColor(0xFF009DF4);
            controlPanel.setFullScreenMode(true);
            // A false result ends this state: onAdClosed is called with ControlPanel.skipCode to
            // switch to pendingState.
            boolean isClicked = controlPanel.paintFullScreen(pen);
            if (!isClicked) {
                onAdClosed(ControlPanel.skipCode);
            }
            
        }
    }

    

    /**
     * Handles a tap with three separate checks: the credits privacy image, a menu item (selected,
     * then opened with the OK key), and the bottom-right back area; taps outside the back area go
     * on to controlPanel.
     */
    protected final void pointerPressed(int x, int y) {
        lastPointerY = y;
        dragCount = 0;
        
        if(screenState == STATE_CREDITS) {
            int titleY = (height / 2) - (font.getHeight() << 1);
            int buttonY = titleY + (font.getHeight() + 5) * 4 + (privacyPolicyImage.getHeight() / 2);
            
            if(x > (width/2 - privacyPolicyImage.getWidth()/2) && x < (width/2 + privacyPolicyImage.getWidth()/2) &&
               y > (buttonY - privacyPolicyImage.getHeight()/2) && y < (buttonY + privacyPolicyImage.getHeight()/2)) {
                
                AdventureWithTed.midlet.iOpenUrl(GameText.privacyUrl);
            }
        }

        if (screenState == 0) {   // If the menu is active
            // Steps through the items with the same y spacing as paint, so each hit box is the
            // item's image centred on menuX and currentY.
            int currentY = menuY;
            for (int i = 0; i < itemCount; i++) {
                // Check if the touch is within the bounds of each menu item
                if (x > menuX - menuItemImages[i].getWidth() / 2 && x < menuX + menuItemImages[0].getWidth() / 2 && y > currentY - menuItemImages[i].getHeight() / 2 && y < currentY + menuItemImages[i].getHeight() / 2) {
                    // If the menu item is clicked, set this item as selected
                    selectedItem = i;
                    // Sends the OK key so a single tap both selects and opens the item.
                    keyPressed(-5);
             
                }

                // Move to the next menu item's position
                currentY += itemGap + menuItemImages[i].getHeight();
            }

        }


        // The back area is the rectangle backImage covers at the bottom-right; on is_501 a tap
        // there only resets the control panel arrows, since BACK is a command on that build.
        if (y > (height - (backImage.getHeight())) && y < height && x > (width - backImage.getWidth()) && x < width) {

           if(!AdventureWithTed.is_501){
                keyPressed(-7);
            }
            controlPanel.setBackdrop(false, false);
        } else {
            repaint();
             controlPanel.pointerPressed(x,y);
        }
    }

    /**
     * Every fourth drag event sends a scroll key, decided against the press point rather than the
     * previous event, so a drag keeps sending the same direction. Example: press at y 200 and drag
     * upward: events 4, 8 and 12 each send -1.
     */
    protected final void pointerDragged(int x, int y) {
        dragCount++;
        if (dragCount % 4 == 0) {
            if (lastPointerY > y) {
                keyPressed(-1); // Up
            } else {
                keyPressed(-2); // Down
            }
        }
    }

    /**
     * Key codes used: -1 up, -2 down, -5 OK and -7 the right soft key. Handling depends on
     * screenState; afterwards -7 always returns to the menu, and every key triggers a repaint and
     * is forwarded to controlPanel.
     */
    protected final void keyPressed(int key) {
        if (screenState == 0) { // Main Menu
            // ==========================================
            // MENU STATE LOGIC (Screen State 0)
            // ==========================================
            // Check if the Up Arrow (-1) was pressed
            if (key == -1) { // UP
                // Up from the first item goes to -1 (top arrow), and the next Up jumps to 5
                // (bottom arrow). With five items: 0, -1, 5, 4.
                if (selectedItem <= -1) {
                    selectedItem = 5;
                } else {
                    // Otherwise, move up one item
                    selectedItem--;
                }
                
                // Keep the control panel arrows in sync with the selection
                if (selectedItem == -1) {
                    controlPanel.setBackdrop(true, false);
                } else if (selectedItem == 5) {
                    controlPanel.setBackdrop(false, true);
                } else {
                    controlPanel.setBackdrop(false, false);
                }

            } 
            // Check if the Down Arrow (-2) was pressed
            else if (key == -2) { // DOWN
                // If we have gone past the last item, loop back to the start
                if (selectedItem >= itemCount + 1) {
                    selectedItem = 0;
                } else {
                    // Otherwise, move down one item
                    selectedItem++;
                }

                // Keep the control panel arrows in sync with the selection
                if (selectedItem == 5) {
                    controlPanel.setBackdrop(false, true);
                } else if (selectedItem == 6) {
                    controlPanel.setBackdrop(true, false);
                } else {
                    controlPanel.setBackdrop(false, false);
                }

            } 
            // Check if OK (-5) was pressed
            else if (key == -5) { 
                // resetIntro is called on the static GameCanvas.instance only after callGameCanvas
                // has run.
                if (selectedItem == 0) {
                    game.callGameCanvas();
                    GameCanvas.instance.resetIntro();    
                } else if (selectedItem == 1) {
                    // TEXT 1 (How to Play)
                    pendingState = STATE_TEXT_ONE; 
                    screenState = STATE_SCROLL; 
                    // setText must come before setOrigin because getTextHeight reads the wrapped
                    // lines; the origin then centres the text block vertically on the screen.
                    textPanel.setText(GameText.gameDescription);
                    textPanel.setOrigin(ImageScaler.percent(width,2), (height / 2) - textPanel.getTextHeight() / 2);
                } else if (selectedItem == 2) {
                    // TEXT 2 (Controls)
                    pendingState = STATE_TEXT_TWO; 
                    screenState = STATE_SCROLL; 
                    textPanel.setText(GameText.controlsHelp);
                    textPanel.setOrigin(ImageScaler.percent(width,2), (height / 2) - textPanel.getTextHeight() / 2);
                } else if (selectedItem == 3) {
                    // CREDITS
                    pendingState = STATE_CREDITS;
                    // selectedItem stays 3 here, so the credits screen opens with the plain
                    // privacy image.
                    screenState = STATE_SCROLL;
                } else if (selectedItem == 4) {
                    game.midpStop();
                }
            }
        } 
        else if (screenState == STATE_TEXT_ONE || screenState == STATE_TEXT_TWO) {
            // ==========================================
            // TEXT READING STATE (Scrolling enabled)
            // ==========================================
            if (key == -1) { // UP
                textPanel.scrollUp();

                // In the text screens selectedItem only records the last scroll direction (1 up, 2
                // down) so the matching control panel arrow stays lit; OK does nothing here.
                selectedItem = 1;

                if (selectedItem == 1) {
                    controlPanel.setBackdrop(true, false); 
                } else {
                    controlPanel.setBackdrop(false, false);
                }
            } else if (key == -2) { // DOWN
                textPanel.scrollDown();

                selectedItem = 2;

                if (selectedItem == 2) {
                    controlPanel.setBackdrop(false, true); 
                } else {
                    controlPanel.setBackdrop(false, false);
                }
            } else if (key == -5) { 
                 if (selectedItem == 1) {
                } else if (selectedItem == 2) {
                      
                }
            }
        } 
        else if (screenState == STATE_CREDITS) {
            // ==========================================
            // CREDITS STATE LOGIC
            // ==========================================
            // selectedItem cycles through 1..3; item 2 is the privacy policy link
            
            if (key == -1) { // UP
                // Up from 1 wraps to 3 and Down from 3 wraps to 1; the two ends light the control
                // panel arrows.
                if (selectedItem <= 1) {
                    selectedItem = 3;
                } else {
                    selectedItem--;
                }

                if (selectedItem == 1) {
                    controlPanel.setBackdrop(true, false); // Up Active
                } else if (selectedItem == 3) {
                    controlPanel.setBackdrop(false, true); // Down Active
                } else{
                    controlPanel.setBackdrop(false, false);
                }
            } else if (key == -2) { // DOWN
                int maxCreditItems = 3; 
                if (selectedItem >= maxCreditItems) {
                    selectedItem = 1;
                } else {
                    selectedItem++;
                }

                if (selectedItem == 1) {
                    controlPanel.setBackdrop(true, false);
                } else if (selectedItem == 3) {
                    controlPanel.setBackdrop(false, true);
                } else {
                    controlPanel.setBackdrop(false, false);
                }
            } else if (key == -5) { 
                if (selectedItem == 1) {
                } else if (selectedItem == 2) {
                    // Open Policy Link
                    AdventureWithTed.midlet.iOpenUrl(GameText.privacyUrl);
                }
            }
        }

        // RIGHT SOFT KEY (Back Button)
        if (key == -7) {
            // Runs for any screen state, after the handling above, and is also reached from
            // commandAction and from taps on the back area.
            screenState = 0;// Return to main menu
            game.callMainCanvas();
        }

        // Screen update and panel handling
        repaint();
        // Every key, including those already handled above, also reaches controlPanel after the
        // repaint request.
        controlPanel.keyPressed(key);
    }

    /**
     * Builds a full-screen image of one ARGB colour; alpha 0x55 is 85 of 255, about one third
     * opaque, so the background shows through. The pixel array holds width * height ints, for
     * example 76,800 on a 240 by 320 screen.
     */
    private Image createOverlay() {
        int[] overlayRGB = new int[width * height]; // Array for storing color data
        // Fill the whole screen with the overlay color
        for (int i = overlayRGB.length; i-- != 0;) {
            overlayRGB[i] = 0x550000FF; // Semi-transparent blue (ARGB)
        }

        // Create the image with alpha support (for transparency)
        return Image.createRGBImage(overlayRGB, width, height, true); // 'true' enables alpha transparency
    }


    /**
     * When the midlet's fulladSkipAction is 2 the call is passed to GameCanvas; paint sets it to 1
     * whenever this canvas draws. Otherwise the pending screen becomes current and pendingState is
     * cleared to -1, so a repeated call leaves screenState unchanged.
     */
    public final void onAdClosed(int result) {
        if(AdventureWithTed.midlet.fulladSkipAction == 2){
            GameCanvas.instance.onAdClosed(result);
        return;
        }
        if (pendingState == STATE_TEXT_ONE) {
            screenState = STATE_TEXT_ONE;
        } else if (pendingState == STATE_TEXT_TWO) {
            screenState = STATE_TEXT_TWO;
        } else if (pendingState == STATE_CREDITS) {
            screenState = STATE_CREDITS;
        }
        pendingState = -1;
        repaint();
    }
    public final void refresh(){
       repaint();
    }

      /**
       * Acts only while currentCanvas is 1, which paint sets; BACK on the menu stops the MIDlet,
       * and on any other screen it returns to the menu through the -7 key path.
       */
      public  final void commandAction(Command c, Displayable d) {
      if (c == backCommand&&AdventureWithTed.midlet.currentCanvas == 1) {
                if (screenState == 0) {
                    game.midpStop();
                } else {
                     keyPressed(-7);
                }
            }

    }
}
