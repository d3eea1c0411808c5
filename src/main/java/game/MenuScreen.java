/*
 * Runs the game's menu as a small state machine: 0 is the title screen, 1 the main menu, 2 the
 * sound and vibration options, 3 the scrolling help text and 4 the about screen. setState loads
 * whatever the target state needs and then records it, while the pointer and key handlers read
 * state to choose which buttons to test or which selection to move. activateSelection turns
 * selectedItem into a canvas action or a further state. The buttons exist only after the first
 * showMenu call, so states 1 to 4 depend on it having run, and soundOn and vibrateOn are read
 * elsewhere, for example by the midlet before vibrating.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * This class manages the Menu Screen of the game.
 */
public final class MenuScreen {

    /**
     * Object of the {@link BoardCanvas}
     */
    BoardCanvas canvas;
    /**
     * Menu state.
     */
    int state;
    /**
     * Screen's width.
     */
    int screenWidth;
    /**
     * Screen's height.
     */
    int screenHeight;
    /**
     * Game's Logo.
     */
    Image logo;
    /**
     * Background image.
     */
    Image background;
    /**
     * About logo image.
     */
    Image aboutLogo;
    /**
     * Menu Box's Background.
     */
    Image boxBackground;
    /**
     * Game's name image.
     */
    Image gameNameImage;
    /**
     * Game's Font.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * True, if game is already saved.
     */
    boolean hasSavedGame;
    /**
     * Sound condition.
     */
    boolean soundOn = true;
    /**
     * Vibrate condition.
     */
    boolean vibrateOn = true;
    /**
     * Continue button.
     */
    Button continueButton;
    /**
     * Play button.
     */
    Button playButton;
    /**
     * Option button.
     */
    Button optionButton;
    /**
     * Help button.
     */
    Button helpButton;
    /**
     * About button.
     */
    Button aboutButton;
    /**
     * Exit button.
     */
    Button exitButton;
    /**
     * Sound on button.
     */
    Button soundOnButton;
    /**
     * Sound off button.
     */
    Button soundOffButton;
    /**
     * Vibrate on button.
     */
    Button vibrateOnButton;
    /**
     * Vibrate off button.
     */
    Button vibrateOffButton;
    /**
     * Help text description.
     */
    Button helpText;
    /**
     * Home button.
     */
    Button homeButton;
    /**
     * Up Arrow of scroll bar.
     */
    Image upArrow;
    /**
     * Down arrow of scroll bar.
     */
    Image downArrow;
    /**
     * Current selected item.
     */
    int selectedItem = 1;
    /**
     * Selected entry on the options screen: 0 for sound, 1 for vibration.
     */
    byte selectedOption;
    /**
     * Number of lines of the help text.
     */
    byte helpScrollRange;

    /**
     * Constructor for Menu Screen. It takes {@link #canvas} and bitmapFont. It also sets the {@link #screenWidth} and {@link #screenHeight}.
     * @param canvas {@link #canvas}
     * @param bitmapfont font for font of the Game.
     */
    public MenuScreen(BoardCanvas canvas, BitmapFont bitmapfont) {
        this.canvas = canvas;
        // The size is copied once, so every layout computed later in showMenu uses the canvas size
        // as it was at construction.
        screenWidth = canvas.canvasWidth;
        screenHeight = canvas.canvasHeight;
    }

    /**
     * Loads the images required for the first Menu Screen.
     * Sets {@link #state} of the Menu Screen to 0.
     */
    public final void loadImages() {
        // A failure stops the remaining loads, so later images stay null; the stack trace is
        // printed and the state is still set to 0.
        try {
            logo = Image.createImage("/res/menu/logo.png");
            background = Image.createImage("/res/menu/bg.jpg");
            boxBackground = Image.createImage("/res/menu/bgBox.png");
            gameNameImage = Image.createImage("/res/menu/gameName0.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        state = 0;
    }

    /**
     * Loads all images required for Menu Buttons and sets position for them.
     */
    private void showMenu() {
        // Dropping aboutLogo releases it; setState(4) reloads it whenever it is null.
        aboutLogo = null;
        // activateSelection nulls boxBackground when a game starts or continues, so it is reloaded
        // here on the way back to the menu.
        if (boxBackground == null) {
            try {
                boxBackground = Image.createImage("/res/menu/bgBox.png");
            } catch (Exception e) {
            }
        }
        // continueButton doubles as the marker that every menu button has been built, since all of
        // them are created together on the first call only; the title image is switched to its
        // second version at the same time.
        if (continueButton == null) {
            try {
                gameNameImage = Image.createImage("/res/menu/gameName1.png");
            } catch (Exception e) {
            }
            continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
            playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
            optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
            helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
            aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
            exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
            // Shift binds looser than subtraction, so this is (screenWidth - 96) >> 1, centring a
            // 96-pixel width; on a 240-pixel screen x is 72.
            soundOnButton = new Button(screenWidth - 96 >> 1, 140, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
            soundOffButton = new Button(screenWidth - 108 >> 1, 140, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
            // The vibration buttons sit 40 pixels below the sound buttons, at y 180.
            vibrateOnButton = new Button(screenWidth - 132 >> 1, soundOnButton.y + 40, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
            vibrateOffButton = new Button(screenWidth - 146 >> 1, soundOnButton.y + 40, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
            // Anchored to the bottom-right corner; on a 240 by 320 screen it lands at (200, 301).
            homeButton = new Button(screenWidth - 40, screenHeight - 19, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
        }
        // With a saved game six buttons are stacked 37 apart from y 67 (67, 104, 141, 178, 215,
        // 252); without one five buttons are stacked 45 apart from y 70 (70, 115, 160, 205, 250),
        // and Continue is neither moved nor tested.
        if (hasSavedGame) {
            continueButton.setPosition(screenWidth - continueButton.width >> 1, 67);
            playButton.setPosition(screenWidth - playButton.width >> 1, continueButton.y + 37);
            optionButton.setPosition(screenWidth - optionButton.width >> 1, playButton.y + 37);
            helpButton.setPosition(screenWidth - helpButton.width >> 1, optionButton.y + 37);
            aboutButton.setPosition(screenWidth - aboutButton.width >> 1, helpButton.y + 37);
            exitButton.setPosition(screenWidth - exitButton.width >> 1, aboutButton.y + 37);
        } else {
            playButton.setPosition(screenWidth - playButton.width >> 1, 70);
            optionButton.setPosition(screenWidth - optionButton.width >> 1, playButton.y + 45);
            helpButton.setPosition(screenWidth - helpButton.width >> 1, optionButton.y + 45);
            aboutButton.setPosition(screenWidth - aboutButton.width >> 1, helpButton.y + 45);
            exitButton.setPosition(screenWidth - exitButton.width >> 1, aboutButton.y + 45);
        }
        // Every return to the main menu puts the selection back on Play.
        selectedItem = 1;
        state = 1;
    }

    /**
     * Sets the current {@link #state}.
     * @param state the current state
     */
    public final void setState(int state) {
        // Resources are loaded before the state is recorded at the end, so the target state's
        // images exist when it first becomes current.
        switch (state) {

            case 0: // '\0'
                loadImages();
                break;

            case 1: // '\001'
                showMenu();
                break;

            case 2: // '\002'
                break;

            case 3: // '\003'
                {
                    // The help box is built once and kept; later visits reuse it and only reset
                    // the scroll.
                    if (helpText == null) {
                        try {
                            if (helpText == null) {
                                try {
                                    Image.createImage("/res/menu/helpText.png");
                                    upArrow = Image.createImage("/res/menu/upArrow.png");
                                    downArrow = Image.createImage("/res/menu/downArrow.png");
                                } catch (Exception e) {
                                }
                                // The six-argument Button constructor ignores the x, y and height
                                // given and always uses 33, 70 and 202, so only the width,
                                // screenWidth minus 66, comes from here.
                                helpText = new Button(33, 70, screenWidth - 66, 202, -1, -1);
                                // pressed is the flag onKeyPressed checks before scrolling the
                                // help text with keys 2 and 8.
                                helpText.pressed = true;
                                helpText.textX = helpText.x;
                                helpText.textY = helpText.y;
                                helpText.label = "Form a box by joining the dots, the box belongs to the player who completes it. Scoring depends on the number of boxes you make.\n\nControls:\nTouch - Drag horizontally or vertically across the dots you want to join to make the box.\n\nKeypad - Move the red line by using the arrows or the keys 4 & 6 for left/right movement, 2 & 8 for up/down movement, 5 to Confirm. To position the red line, use the 'rotate button'.";
                                // The wrapped line count bounds how far key 8 may scroll the text
                                // down.
                                helpScrollRange = TextRenderer.wrapText(helpText.label, TextRenderer.textFont, helpText.width);
                                try {
                                    upArrow = Image.createImage("/res/menu/upArrow.png");
                                    downArrow = Image.createImage("/res/menu/downArrow.png");
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e1) {
                        }
                    }
                    // Each entry into the help screen starts the text at the top of the box.
                    helpText.textY = helpText.y;
                }
                break;

            case 4: // '\004'
                if (aboutLogo == null) {
                    try {
                        aboutLogo = Image.createImage("/res/menu/aboutLogo.png");
                    } catch (Exception e) {
                    }
                }
                break;
        }

        // For state 1 showMenu has already set this, so the assignment only repeats it.
        this.state = state;
    }

    /**
     * Handles a pointer event in the {@link #MenuScreen} by releasing the button under the pointer.
     * In the menu state the current selection is then activated.
     * @see Button#release(int, int) Button#release(int, int)
     * @param px the pointer x coordinate
     * @param py the pointer y coordinate
     */
    protected final void onPointerPressed(int px, int py) {
        // Button.release returns true only for a button that an earlier Button.press put into its
        // pressed state and that is still under the point, so this acts on the lifting of a touch.
        boolean hit;

        switch (state) {

            case 0: // '\0'
                return;

            case 1: // '\001'
                // The action run is chosen by selectedItem, not by which button matched; this
                // method never changes selectedItem.
                if ((hit = exitButton.release(px, py))) {
                    activateSelection();
                    return;
                }
                // Continue is tested only when a saved game exists, and without a return its hit
                // makes the checks below be skipped.
                if (hasSavedGame && (hit = continueButton.release(px, py))) {
                    activateSelection();
                }
                if (!hit) {
                    if ((hit = playButton.release(px, py))) {
                        activateSelection();
                        return;
                    }
                    if ((hit = optionButton.release(px, py))) {
                        activateSelection();
                        return;
                    }
                    if ((hit = helpButton.release(px, py))) {
                        activateSelection();
                        return;
                    }
                    if ((hit = aboutButton.release(px, py))) {
                        activateSelection();
                        return;
                    }
                }
                break;

            // Only the button showing the current setting is tested, and a release on it flips
            // that setting.
            case 2: // '\002'
                if (soundOn) {
                    if ((hit = soundOnButton.release(px, py))) {
                        soundOn = false;
                    }
                } else if ((hit = soundOffButton.release(px, py))) {
                    soundOn = true;
                }
                if (vibrateOn) {
                    if ((hit = vibrateOnButton.release(px, py))) {
                        vibrateOn = false;
                    }
                } else if ((hit = vibrateOffButton.release(px, py))) {
                    vibrateOn = true;
                }
                // hit now holds only the vibration result, so the home button is tested unless a
                // vibration button was released.
                if (!hit && (hit = homeButton.release(px, py))) {
                    // showMenu rebuilds the layout and resets the selection to Play.
                    showMenu();
                    return;
                }
                break;

            case 3: // '\003'
                if ((hit = homeButton.release(px, py))) {
                    // Help and about return by setting the state directly, so the main menu keeps
                    // its layout and its current selectedItem.
                    state = 1;
                    return;
                } else {
                    helpText.release(px, py);
                    return;
                }

            case 4: // '\004'
                if ((hit = homeButton.release(px, py))) {
                    state = 1;
                    return;
                }
                break;
        }
    }

    /**
     * Makes the selection of each option in {@link #MenuScreen}.
     * Based on the selectedItem {@code int} made the selection of options.
     * If selectedItem is {@code 0} it sets the box background to null and loads the continue screen.
     * If selectedItem is {@code 5} it exits the application.
     * @see MakeYourBoxMidlet#exit() MakeYourBoxMidlet#exit()
     */
    private void activateSelection() {
        // Items run 0 Continue, 1 Play, 2 Options, 3 Help, 4 About and 5 Exit, matching the
        // vertical order of the buttons.
        switch (selectedItem) {

            case 0: // '\0'
                {
                    boxBackground = null;
                    // The canvas prepares its continue screen before screenId is switched to it.
                    canvas.loadContinueScreen();
                    canvas.screenId = 5;
                }
                return;

            case 1: // '\001'
                // A new game starts only when canvas.computerOpponent is true; it then marks a
                // saved game, so the next showMenu shows Continue.
                if (canvas.computerOpponent) {
                    boxBackground = null;
                    canvas.startNewGame();
                    hasSavedGame = true;
                }
                return;

            case 2: // '\002'
                setState(2);
                return;

            case 3: // '\003'
                setState(3);
                return;

            case 4: // '\004'
                setState(4);
                return;

            case 5: // '\005'
                // After exit the case falls into the default return.
                canvas.midlet.exit();
                // fall through

            default:
                return;
        }
    }

    /**
     * Handles a key press on the menu according to the current state.
     * @param i the key which is pressed
     */
    public final void onKeyPressed(int i) {
        // Soft left or star only clears the pending action, soft right or pound leaves states 2 to
        // 4 for the main menu, key 1 is ignored, keys 2 and 8 move up and down, and key 5 selects.
        if (i != canvas.softLeftAction && i != Canvas.KEY_STAR) {
            if (i != canvas.softRightAction && i != Canvas.KEY_POUND) {
                if (i != Canvas.KEY_NUM1) {
                    if (i == Canvas.KEY_NUM2) {
                        switch (state) {

                            case 1: // '\001'
                                if (hasSavedGame) {
                                    // With a saved game the six items 0 to 5 wrap, and adding 5
                                    // modulo 6 steps back one, so 0 goes to 5; without one, items
                                    // 1 to 5 wrap from 1 to 5.
                                    selectedItem = (selectedItem + 5) % 6;
                                    break;
                                }
                                selectedItem--;
                                if (selectedItem == 0) {
                                    selectedItem = 5;
                                } else if (selectedItem == 6) {
                                    selectedItem = 5;
                                }
                                break;

                            case 2: // '\002'
                                // The two options toggle between 0 and 1, so up and down behave
                                // the same here.
                                if (selectedOption == 0) {
                                    selectedOption = 1;
                                    break;
                                }
                                if (selectedOption == 1) {
                                    selectedOption = 0;
                                }
                                break;

                            case 3: // '\003'
                                if (helpText.pressed) {
                                    // Moving the text down by one line shows earlier lines,
                                    // clamped so the first line never sits below the top of the
                                    // box.
                                    helpText.textY += TextRenderer.lineHeight;
                                    if (helpText.textY > helpText.y) {
                                        helpText.textY = helpText.y;
                                    }
                                }
                                break;
                        }
                        // The canvas's pending action is cleared here and again at the end of the
                        // method.
                        canvas.pendingAction = 0;
                    } else if (i == Canvas.KEY_NUM8) {
                        switch (state) {

                            case 1: // '\001'
                                if (hasSavedGame) {
                                    // Moving down wraps from 5 back to 0 with a saved game, or
                                    // back to 1 without one, since Continue is then absent.
                                    selectedItem = (selectedItem + 1) % 6;
                                    break;
                                }
                                selectedItem++;
                                if (selectedItem == 6) {
                                    selectedItem = 1;
                                }
                                break;

                            case 2: // '\002'
                                if (selectedOption == 0) {
                                    selectedOption = 1;
                                    break;
                                }
                                if (selectedOption == 1) {
                                    selectedOption = 0;
                                }
                                break;

                            case 3: // '\003'
                                if (helpText.pressed) {
                                    helpText.textY -= TextRenderer.lineHeight;
                                    // The lowest allowed textY is y minus the overflow of the text
                                    // beyond the box; for example 15 lines of 18 pixels make 270,
                                    // overflowing the 202-pixel box by 68, so textY stops at 70 -
                                    // 68 = 2.
                                    if (helpText.textY - helpText.y < -(helpScrollRange * TextRenderer.lineHeight - helpText.height)) {
                                        helpText.textY = helpText.y - (helpScrollRange * TextRenderer.lineHeight - helpText.height);
                                    }
                                }
                                break;
                        }
                    } else if (i == Canvas.KEY_NUM5) {
                        switch (state) {

                            case 1: // '\001'
                                activateSelection();
                                break;

                            case 2: // '\002'
                                if (selectedOption == 0) {
                                    // Key 5 flips the highlighted setting directly, while pointer
                                    // input does it through the on and off buttons.
                                    soundOn = !soundOn;
                                    break;
                                }
                                if (selectedOption == 1) {
                                    vibrateOn = !vibrateOn;
                                }
                                break;
                        }
                    }
                }
            } else {
                switch (state) {

                    case 2: // '\002'
                    case 3: // '\003'
                    case 4: // '\004'
                        // Back keys return to the main menu through showMenu, which resets the
                        // selection; on the main menu itself they do nothing.
                        showMenu();
                        break;
                }
            }
        } else {
            canvas.pendingAction = 0;
        }
        // The pending action is cleared after every key, whichever branch ran.
        canvas.pendingAction = 0;
    }
}
