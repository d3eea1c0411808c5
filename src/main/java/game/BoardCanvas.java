/*
 * Runs a dots-and-boxes game on a 5 by 5 grid of dots, which makes 16 boxes, together with its
 * menu, start prompt and score screen, all drawn at a 240 by 320 portrait resolution. Key and
 * pointer handlers mostly just store a code in pendingAction. A background thread started by the
 * constructor calls applyAction about every 35 ms to consume that code, then advances the computer
 * opponent and the capture and turn-pass animations, and asks for a repaint. applyAction, the loop
 * and paint all share cells, cursor, turnPhase, phaseTicks and currentPlayer, while screenId, set
 * through setScreen, decides which branch of each runs. Board and score images are loaded and
 * released as screens change, and topBar and playAgainButton act as the loaded markers that paint
 * checks.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Game canvas: draws the menu, the board and the score screen and handles input. */
public final class BoardCanvas extends Canvas implements Runnable {
    
    /** Width of one grid cell in pixels. */
    private static int cellWidth = 52;
    /** Height of one grid cell in pixels. */
    private static int cellHeight = 52;
    /** Number of dot columns on the board. */
    private byte columnCount = 5;
    /** Number of dot rows on the board. */
    private byte rowCount = 5;
    /** Game grid cells. */
    private Dot[][] cells;
    /** Cursor representing current player selection. */
    private Dot cursor;
    /** Colors of the drag line, indexed by the current player. */
    private int[] lineColors = {0xff, 0xff00};
    /** Index of the current player - 0 or 1. */
    private byte currentPlayer;
    /** Grid position where the current drag started. */
    private byte dragFromRow, dragFromCol;
    /** Grid position currently under the dragging pointer. */
    private byte dragToRow, dragToCol;
    
    /** Shared font passed to the menu and used for the score text. */
    private static BitmapFont bitmapFont;
    /** Indicates whether computer or another human is the game opponent. */
    public boolean computerOpponent = true;
    /** The main game midlet. */
    public MakeYourBoxMidlet midlet;
    
    /** Main menu display and logic manager. */
    MenuScreen screenManager;
    /** During frame period, if no user action was detected, this holds 0.
     Otherwise, a key code or soft key action is stored here. */
    int pendingAction = 0;
    /** Value for the left function key. */
    int softLeftAction = 6;
    /** Value for the right function key. */
    int softRightAction = 7;
    /** A timer used to track activity time, etc. */
    int phaseTicks;
    /** Screen identifier. */
    int screenId;
    /** Turn phase: 0 waiting for a move, 1 box capture animation,
     2 pause before the turn passes to the other player. */
    private int turnPhase;
    /** Game board animation frame counter. */
    private int animTick;
    /** Last target point for the touch event. */
    private int lastTouchX, lastTouchY;
    /** Game engine thread. */
    private Thread gameThread;
    /** Timestamp of the current frame. */
    private long frameStartTime;
    /** Application graphics dimensions. */
    private int logicalWidth, logicalHeight;
    /** Actual screen width. */
    int canvasWidth;
    /** Actual screen height. */
    int canvasHeight;
    /**
     * Picks the starting player. The calls that use it wrap the result in Math.abs or take a
     * remainder, because nextInt can return negative values.
     */
    private Random random;
    
    // RESOURCES ===========================================================
    private Image background, topBar, scoreBox, scoreText, player1Label,
                player2Label, drawLabel, touchPrompt;
    /**
     * Turn indicator images, indexed by currentPlayer. They are drawn only against the computer.
     */
    private Image[] turnImages;
    /**
     * Nine dot images, chosen in paint by where a dot sits on the grid. Indices 0, 5, 1 and 6 are
     * the top-left, top-right, bottom-left and bottom-right corners. Indices 2 and 3 are the top
     * and bottom edges, 7 and 8 are the left and right edges, and 4 is an inner dot.
     */
    private Image[] digitImages;
    /**
     * The first index is a line owner: 0 or 1 for the player who drew the line, or 2 for the
     * cursor. The second index is 0 for a vertical side image and 1 for a horizontal one.
     */
    private Image[][] lineImages;
    /**
     * Board buttons, placed from the real canvas size rather than the logical 240 by 320 size.
     */
    private Button homeButton, rotateButton;
    /**
     * Score screen buttons. They are created in setScreen(4) and dropped again by releaseButtons.
     */
    private Button playAgainButton, menuButton;
    
    /**
     * Large bold system font.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /** Sound played when a box is captured. */
    Player catchSound;
    
    /** Boxes captured by the first player. */
    private static int playerScore;
    /** Boxes captured by the second player or the phone. */
    private static int opponentScore;
    
// CONSTRUCTOR & INIT ===============================================

    public BoardCanvas(MakeYourBoxMidlet midlet) {
        // Full-screen mode is set before getWidth and getHeight are read below, so the stored
        // sizes cover the whole display.
        setFullScreenMode(true);

        // Back references to Midp.
        this.midlet = midlet;

        // Determine the actual screen resolution.
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        // Get logical game resolution.
        logicalWidth = 240;
        // The rest of the class compares getWidth() with this 240. Any other width, such as a
        // landscape screen, turns off updates and input and makes paint show a message instead.
        logicalHeight = 320;
        
        // Create screen manager instance if needed.
        if (screenManager == null) {
            // bitmapFont is static, so one instance is shared by every BoardCanvas and its
            // MenuScreen.
            if(bitmapFont == null) {
                bitmapFont = new BitmapFont();
            }
            this.screenManager = new MenuScreen(this, bitmapFont);
        }
        // Menu images are loaded now, because the canvas starts on screen 0 and paint reads them
        // from the first frame.
        this.screenManager.loadImages();

        // The loop in run keeps going only while gameThread is the thread running it, so assigning
        // a different value to gameThread is what ends the loop.
        gameThread = new Thread(this);
        gameThread.start();

        random = new Random();
    }
    
    /**
     * Prepares to resume a paused game. The prompt image is reloaded when none is held or when the
     * held one's width differs from 529. resetBoard then either reloads the released board images
     * and keeps the cells, or clears the cells if the images are still loaded.
     */
    public final void loadContinueScreen() {
        if (this.touchPrompt == null || (this.touchPrompt != null &&
                this.touchPrompt.getWidth() != 529)) {
            try {
                this.touchPrompt = Image.createImage("/res/touchToContinue.png");
            } catch (Exception e) {
            }
        }

        // After a pause, releaseImages has set topBar to null, so this call only reloads images
        // and the cells with their drawn lines survive.
        resetBoard();
    }
    
    /** Starts a new game. */
    public final void startNewGame() {
        System.out.println("initGame()");
        // Same reload rule as in loadContinueScreen, this time compared against the start prompt's
        // width of 457.
        if (this.touchPrompt == null || (this.touchPrompt != null &&
                this.touchPrompt.getWidth() != 457)) {
            try {
                touchPrompt = Image.createImage("/res/touchToStart.png");
            } catch (Exception e) {
            }
        }
        // setScreen(5) builds a fresh board when topBar is null, which is the case after a
        // finished game released the images. It then picks a random first player.
        setScreen(5);
        // This overrides the random choice setScreen(5) has just made, so a game started here
        // begins with player 0.
        currentPlayer = 0;
    }
    
    /**
     * Drops the board images so they can be collected. A null topBar afterwards tells paint to
     * skip the board and tells resetBoard and setScreen(5) to reload. This needs turnImages,
     * digitImages and lineImages to be non-null; otherwise it throws NullPointerException.
     */
    private void releaseImages() {
        topBar = null;
        turnImages[0] = null;
        turnImages[1] = null;
        turnImages = null;
        digitImages[0] = null;
        digitImages[1] = null;
        digitImages[2] = null;
        digitImages[3] = null;
        digitImages[4] = null;
        digitImages[5] = null;
        digitImages[6] = null;
        digitImages[7] = null;
        digitImages[8] = null;
        digitImages = null;
        lineImages[0][0] = null;
        lineImages[0][1] = null;
        lineImages[1][0] = null;
        lineImages[1][1] = null;
        lineImages[2][0] = null;
        lineImages[2][1] = null;
        lineImages = null;
    }
    
    /**
     * Works in one of two ways. When topBar is null, it only loads images. Otherwise it clears
     * every cell for a rematch on the existing grid, resets the cursor, and chooses who starts.
     */
    private void resetBoard() {
        // Both buttons are created together only once and then kept, since releaseImages does not
        // touch them.
        if (homeButton == null) {
            // Create the "home" button.
            homeButton = new Button(canvasWidth - 40,
                    canvasHeight - 19, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
            
            // Create the "rotate" button
            rotateButton = new Button(10,
                    canvasHeight - 19, "/res/rotate0.png", "/res/rotate1.png");
        }
        
        // First time load
        if(topBar == null) {
            // Load screen-specific resources.
            try {
                // Reuse resource from the main screen.
                this.background = screenManager.background;
                
                // topBar is loaded first and acts as the "board images loaded" flag for this
                // method, setScreen(5) and paint.
                topBar = Image.createImage("/res/top.png");
                
                // Load game status icons.
                turnImages = new Image[2];                
                turnImages[0] = Image.createImage("/res/playerTurn.png");
                turnImages[1] = Image.createImage("/res/mobileTurn.png");
                
                // Order matters, because paint picks these images by index according to the dot's
                // position on the grid.
                digitImages = new Image[9];
                digitImages[0] = Image.createImage("/res/0.png");
                digitImages[1] = Image.createImage("/res/1.png");
                digitImages[2] = Image.createImage("/res/2.png");
                digitImages[3] = Image.createImage("/res/3.png");
                digitImages[4] = Image.createImage("/res/4.png");
                digitImages[5] = Image.createImage("/res/00.png");
                digitImages[6] = Image.createImage("/res/11.png");
                digitImages[7] = Image.createImage("/res/22.png");
                digitImages[8] = Image.createImage("/res/33.png");
                
                // Rows 0 and 1 follow the player index stored in the cells' owner fields. Row 2 is
                // used only for the cursor.
                lineImages = new Image[3][2];
                lineImages[0][0] = Image.createImage("/res/blueLine0.png");
                lineImages[0][1] = Image.createImage("/res/blueLine1.png");
                lineImages[1][0] = Image.createImage("/res/greenLine0.png");
                lineImages[1][1] = Image.createImage("/res/greenLine1.png");
                lineImages[2][0] = Image.createImage("/res/redLine0.png");
                lineImages[2][1] = Image.createImage("/res/redLine1.png");
                
            } catch (Exception e) {
                // A failed load is only printed. Whatever loaded before the failure stays
                // assigned.
                e.printStackTrace();
            }
        } else {
            // Every cell goes back to undrawn: sides 0, the four owner fields -1, score 0, not
            // captured, and the fill colour reset. A capture by player 1 later changes that colour
            // to 0x4AB200.
            for(int i = 0; i < rowCount; i++) {
                for(int j = 0; j < columnCount; j++) {
                    cells[i][j].leftLine = 0;
                    cells[i][j].bottomLine = 0;
                    cells[i][j].rightLine = 0;
                    cells[i][j].topLine = 0;
                    cells[i][j].hoverState = -1;
                    cells[i][j].lastMove = -1;
                    cells[i][j].moveState = -1;
                    cells[i][j].lineState = -1;
                    cells[i][j].score = 0;
                    cells[i][j].active = 0;
                    cells[i][j].color = 0x1951B5;
                }
            }
            // The cursor returns to the top side of box 0, matching its initial state in
            // setScreen(5).
            cursor.topLine = 1;
            cursor.leftLine = 0;
            cursor.bottomLine = 0;
            cursor.rightLine = 0;
            cursor.size = 0;
            cursor.row = cells[0][0].row;
            cursor.column = cells[0][0].column;
            turnPhase = 0;
            // Against the computer the first player is random. In a two-player game the previous
            // game's scores decide: player 0 starts unless they scored fewer. For example, a 5-11
            // result makes player 1 start, and a tie makes player 0 start.
            if(computerOpponent) {
                // nextInt() % 2 is -1, 0 or 1, so Math.abs keeps the index at 0 or 1.
                currentPlayer = (byte)(Math.abs(random.nextInt() % 2));
            } else {
                if(playerScore >= opponentScore) {
                    currentPlayer = 0;
                } else {
                    currentPlayer = 1;
                }
            }
            // Scores are cleared only after the two-player rule above has read them. Moving this
            // line earlier would make that rule always pick player 0.
            opponentScore = playerScore = 0;
        }
    }
    
// UTILITY METHODS ==================================================
    
    /** Sets the current game mode. This is a main method of switching between
     game modes. */
    private void setScreen(int screenId) {
        // Each case does the setup its screen needs. The id is stored only at the end, so while
        // setup runs the canvas still behaves as the previous screen.
        switch(screenId) {
                
            case 0:
                // Going back to the menu puts the MenuScreen into state 1, the main button list,
                // and skips the splash state 0.
                this.screenManager.setState(1);
                break;
                
            case 3:
                phaseTicks = 0;
                break;
                
            case 4:
                // Board images are released before the score images load, so both sets are not
                // held at the same time.
                releaseImages();
                // scoreText acts as the loaded flag for the five score images. A load failure is
                // silently ignored.
                if(scoreText == null) {
                    try {
                        scoreBox = Image.createImage("/res/scoreBox.png");
                        scoreText = Image.createImage("/res/scoreText.png");
                        player1Label = Image.createImage("/res/player1.png");
                        player2Label = Image.createImage("/res/player2.png");
                        drawLabel = Image.createImage("/res/draw.png");
                    } catch (Exception e) {
                    }
                }
                // Unlike the board buttons, these are placed in logical 240 by 320 coordinates.
                if(playAgainButton == null) {
                    playAgainButton = new Button(5, logicalHeight - 20, "/res/playAgain0.png", "/res/playAgain1.png");
                    menuButton = new Button(logicalWidth - 40, logicalHeight - 20, "/res/menu0.png", "/res/menu1.png");
                }
                // applyAction and pointer handling for screen 4 measure their input delays from
                // this reset.
                phaseTicks = 0;
                break;
                
            case 5:
                // The board is built only when no images are loaded, which means the first game or
                // a game after a finished one. Otherwise the existing cells are reused as they
                // are.
                if(topBar == null) {
                    resetBoard();

                    // Create cells.
                    int n = 0;
                    // Each dot's centre is 16 + 52 * column in x and 70 + 52 * row in y, and size
                    // holds its linear index row * 5 + column. For example, cell [1][2] sits at x
                    // 120, y 122 with index 7. Paint and the pointer handlers treat the field row
                    // as the x pixel and column as the y pixel.
                    cells = new Dot[this.rowCount][columnCount];
                    for(int i = 0; i < rowCount; ++i) {
                        for (int j = 0; j < columnCount; ++j) {
                            int cx = 16 + j * cellWidth;
                            int cy = 70 + i * cellHeight;
                            cells[i][j] = new Dot(cx, cy);
                            cells[i][j].size = n;
                            // An owner value of -1 marks a side as undrawn. These four fields are
                            // what paint uses to choose a line image when a side is set.
                            cells[i][j].hoverState = cells[i][j].lastMove =
                                    cells[i][j].moveState = cells[i][j].lineState = -1;
                            ++n;
                        }
                    }

                    // The cursor is a separate Dot that moves over box cells. It starts on the top
                    // side of box 0 at the first dot's position.
                    cursor = new Dot(cells[0][0].row, cells[0][0].column);
                    cursor.topLine = 1;
                    opponentScore = playerScore = 0;
                }
                phaseTicks = 0;
                pendingAction = 0;
                // Even for Integer.MIN_VALUE, whose absolute value stays negative, the remainder
                // is 0, so the index is always 0 or 1.
                currentPlayer = (byte)(Math.abs(random.nextInt()) % 2);
                (new TransitionThread(this)).start();
                break;
        }
        // The screen id changes only here, after the per-screen setup above. Paint guards against
        // the gap this leaves by checking topBar and playAgainButton.
        this.screenId = screenId;
    }

    /** The main processing loop. */
    public final void run() {
        // The loop condition is compared against the thread stored in gameThread, so clearing or
        // replacing that field stops this loop after its current frame.
        Thread processor = Thread.currentThread();
        while(processor == gameThread) {
            // Remember current machine time, that is used later to determine
            // how many ms the processing per frame took.
            frameStartTime = System.currentTimeMillis();
            try {
                // In any width other than 240, nothing advances and no input is applied, but
                // repaint below still runs so paint can show the orientation message.
                if(this.getWidth() == this.logicalWidth) {
                    // Update game objects.
                    phaseTicks++;
        
                // Try processing some actions.
                applyAction();
                
                // Screens 3, 4 and 5 have no per-frame logic here. Their timing comes only from
                // the phaseTicks increment above.
                switch(screenId) {
                    case 0: {
                        MenuScreen menu = this.screenManager;
                        switch (menu.state) {
                            case 0:
                                // Leave the splash screen after a while.
                                if (menu.canvas.phaseTicks > 60) {
                                    menu.logo = null;
                                    menu.gameNameImage = null;
                                    menu.setState(1);
                                }
                                break;
                        }
                        break;
                    }
                        
                    case 1:
                        // Update the animation tick.
                        animTick++;
                        // animTick cycles through 0 to 4. Paint draws the blinking last line only
                        // while it is below 2, which is two frames out of every five.
                        if(animTick > 4) {
                            animTick = 0;
                        }
                        
                        switch (turnPhase) {
                            case 0:     // Play is in progress -- player is choosing next move
                                // The computer plays as player 1, and only after more than 20
                                // ticks of its turn, at least about 0.7 s at the 35 ms frame
                                // target. It tries three strategies in order and stops at the
                                // first move found.
                                if(computerOpponent && currentPlayer == 1 && phaseTicks > 20) {
                                    // Move attempt registered flag.
                                    boolean registerMove = false;
                                    // First pass: complete a box that already has three sides.
                                    for(int i = 0; i < rowCount; i++) {
                                        for(int j = 0; j < columnCount; j++) {
                                            // Only boxes not yet captured are examined. Each
                                            // branch below is taken for the first drawn side in
                                            // the order top, right, bottom, left. Inside it, each
                                            // test needs two more drawn sides, so a move is found
                                            // only for a box with exactly three sides, and the
                                            // cursor takes the missing one. For example, top,
                                            // right and bottom drawn gives the left side.
                                            if(cells[i][j].active == 0) {
                                                if(cells[i][j].topLine == 1) {
                                                    if(cells[i][j].rightLine == 1 && cells[i][j].bottomLine == 1) {
                                                        registerMove = true;
                                                        cursor.leftLine = 1;
                                                        cursor.topLine = cursor.rightLine = cursor.bottomLine = 0;
                                                    } else if(cells[i][j].bottomLine == 1 && cells[i][j].leftLine == 1) {
                                                        registerMove = true;
                                                        cursor.rightLine = 1;
                                                        cursor.topLine = cursor.leftLine = cursor.bottomLine = 0;
                                                    } else if(cells[i][j].rightLine == 1 && cells[i][j].leftLine == 1) {
                                                        registerMove = true;
                                                        cursor.bottomLine = 1;
                                                        cursor.topLine = cursor.leftLine = cursor.rightLine = 0;
                                                    }
                                                } else if(cells[i][j].rightLine == 1) {
                                                    if(cells[i][j].bottomLine == 1 && cells[i][j].leftLine == 1) {
                                                        registerMove = true;
                                                        cursor.topLine = 1;
                                                        cursor.rightLine = cursor.leftLine = cursor.bottomLine = 0;
                                                    } else if(cells[i][j].bottomLine == 1 && cells[i][j].topLine == 1) {
                                                        registerMove = true;
                                                        cursor.leftLine = 1;
                                                        cursor.rightLine = cursor.topLine = cursor.bottomLine = 0;
                                                    } else if(cells[i][j].topLine == 1 && cells[i][j].leftLine == 1) {
                                                        registerMove = true;
                                                        cursor.bottomLine = 1;
                                                        cursor.rightLine = cursor.topLine = cursor.leftLine = 0;
                                                    }
                                                } else if(cells[i][j].bottomLine == 1) {
                                                    if(cells[i][j].leftLine == 1 && cells[i][j].topLine == 1) {
                                                        registerMove = true;
                                                        cursor.rightLine = 1;
                                                        cursor.topLine = cursor.leftLine = cursor.bottomLine = 0;
                                                    } else if(cells[i][j].leftLine == 1 && cells[i][j].rightLine == 1) {
                                                        registerMove = true;
                                                        cursor.topLine = 1;
                                                        cursor.rightLine = cursor.leftLine = cursor.bottomLine = 0;
                                                    } else if(cells[i][j].topLine == 1 && cells[i][j].rightLine == 1) {
                                                        registerMove = true;
                                                        cursor.leftLine = 1;
                                                        cursor.rightLine = cursor.topLine = cursor.bottomLine = 0;
                                                    }
                                                } else if(cells[i][j].leftLine == 1) {
                                                    if(cells[i][j].topLine == 1 && cells[i][j].rightLine == 1) {
                                                        registerMove = true;
                                                        cursor.bottomLine = 1;
                                                        cursor.rightLine = cursor.leftLine = cursor.topLine = 0;
                                                    } else if(cells[i][j].rightLine == 1 && cells[i][j].bottomLine == 1) {
                                                        registerMove = true;
                                                        cursor.topLine = 1;
                                                        cursor.rightLine = cursor.leftLine = cursor.bottomLine = 0;
                                                    } else if(cells[i][j].topLine == 1 && cells[i][j].bottomLine == 1) {
                                                        registerMove = true;
                                                        cursor.rightLine = 1;
                                                        cursor.topLine = cursor.leftLine = cursor.bottomLine = 0;
                                                    }
                                                }
                                                // The move is made by pointing the cursor at this
                                                // box and faking the confirm key, so it follows
                                                // exactly the same drawing and scoring path as a
                                                // human move. Setting i to rowCount and breaking
                                                // leaves both loops.
                                                if(registerMove) {
                                                    cursor.size = cells[i][j].size;
                                                    cursor.row = cells[i][j].row;
                                                    cursor.column = cells[i][j].column;
                                                    pendingAction = Canvas.KEY_NUM5;
                                                    applyAction();
                                                    i = rowCount;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    
                                    // Otherwise try a side of a box with one side whose
                                    // neighbour has at most one side.
                                    if(!registerMove) {
                                        // The second pass covers only box cells, rows and columns
                                        // 0 to 3, with exactly one drawn side. It chooses a free
                                        // side whose box on the far side has at most one side too.
                                        // Neither box can then reach three sides, which would let
                                        // the other player complete it.
                                        for(int i = 0; i < rowCount - 1; i++) {
                                            for(int j = 0; j < columnCount - 1; j++) {
                                                if(cells[i][j].active == 0 &&
                                                        cells[i][j].score == 1) {
                                                    if(cells[i][j].topLine == 1) {
                                                        // For a box with its top drawn, the preferred sides
                                                        // are right, then bottom, then left. Each is checked
                                                        // against the box across that side.
                                                        if(j + 1 < columnCount && cells[i][j + 1].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = 0;
                                                            cursor.rightLine = 1;
                                                            cursor.bottomLine = cursor.leftLine = 0;
                                                        } else if(i + 1 < rowCount && cells[i + 1][j].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = cursor.rightLine = cursor.leftLine = 0;
                                                            cursor.bottomLine = 1;
                                                        } else if(j - 1 >= 0 && cells[i][j - 1].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = cursor.rightLine = cursor.bottomLine = 0;
                                                            cursor.leftLine = 1;
                                                        }
                                                    } else if(cells[i][j].rightLine == 1) {
                                                        if(i - 1 >= 0 && cells[i - 1][j].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = 1;
                                                            cursor.rightLine = cursor.bottomLine = cursor.leftLine = 0;
                                                        }
                                                        else if(i + 1 < rowCount && cells[i + 1][j].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = cursor.rightLine = cursor.leftLine = 0;
                                                            cursor.bottomLine = 1;
                                                        }
                                                        else if(j - 1 >= 0 && cells[i][j - 1].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = cursor.rightLine = cursor.bottomLine = 0;
                                                            cursor.leftLine = 1;
                                                        }
                                                    }
                                                    else if(cells[i][j].bottomLine == 1) {
                                                        if(i - 1 >= 0 && cells[i - 1][j].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = 1;
                                                            cursor.bottomLine = cursor.rightLine = cursor.leftLine = 0;
                                                        } else if(j + 1 < columnCount && cells[i][j + 1].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = cursor.bottomLine = cursor.leftLine = 0;
                                                            cursor.rightLine = 1;
                                                        } else if(j - 1 >= 0 && cells[i][j - 1].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = 0;
                                                            cursor.rightLine = cursor.bottomLine = 0;
                                                            cursor.leftLine = 1;
                                                        }
                                                    }
                                                    else if(cells[i][j].leftLine == 1) {
                                                        if(i - 1 >= 0 && cells[i - 1][j].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = 1;
                                                            cursor.bottomLine = cursor.rightLine = cursor.leftLine = 0;
                                                        } else if(j + 1 < columnCount && cells[i][j + 1].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = cursor.bottomLine = cursor.leftLine = 0;
                                                            cursor.rightLine = 1;
                                                        } else if(i + 1 < rowCount && cells[i + 1][j].score <= 1) {
                                                            registerMove = true;
                                                            cursor.topLine = cursor.rightLine = cursor.leftLine = 0;
                                                            cursor.bottomLine = 1;
                                                        }
                                                    }
                                                    // Same hand-off as in the first pass: aim the
                                                    // cursor, fake confirm, run applyAction now, and
                                                    // leave both loops.
                                                    if(registerMove) {
                                                        cursor.size = cells[i][j].size;
                                                        cursor.row = cells[i][j].row;
                                                        cursor.column = cells[i][j].column;
                                                        pendingAction = Canvas.KEY_NUM5;
                                                        applyAction();
                                                        i = rowCount;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        
                                        // Otherwise take the first free side of any open box.
                                        if(!registerMove) {
                                            // The last resort is the first open box in row-major
                                            // order, taking its first free side in the order top,
                                            // right, bottom, left, whatever that gives the other
                                            // player.
                                            for(int i = 0; i < rowCount - 1; i++) {
                                                for(int j = 0; j < columnCount - 1; j++) {
                                                    if(cells[i][j].active == 0) {
                                                        if(cells[i][j].topLine == 0) {
                                                            registerMove = true;
                                                            cursor.topLine = 1;
                                                            cursor.rightLine = cursor.bottomLine = cursor.leftLine = 0;
                                                        }
                                                        else if(cells[i][j].rightLine == 0) {
                                                            registerMove = true;
                                                            cursor.rightLine = 1;
                                                            cursor.topLine = cursor.bottomLine = cursor.leftLine = 0;
                                                        }
                                                        else if(cells[i][j].bottomLine == 0) {
                                                            registerMove = true;
                                                            cursor.bottomLine = 1;
                                                            cursor.rightLine = cursor.topLine = cursor.leftLine = 0;
                                                        }
                                                        else if(cells[i][j].leftLine == 0) {
                                                            registerMove = true;
                                                            cursor.leftLine = 1;
                                                            cursor.topLine = cursor.bottomLine = cursor.rightLine = 0;
                                                        }
                                                        if(registerMove) {
                                                            cursor.size = cells[i][j].size;
                                                            cursor.row = cells[i][j].row;
                                                            cursor.column = cells[i][j].column;
                                                            pendingAction = Canvas.KEY_NUM5;
                                                            applyAction();
                                                            i = rowCount;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    
                                    // Reset the animation clock.
                                    phaseTicks = 0;
                                }
                                break;
                                
                            case 1: // Catching phase
                                // Update the catch phase clock.
                                phaseTicks += 2;
                                
                                // Don't let the phase animation ticker to go further than cell size.
                                if(phaseTicks > cellHeight - 10) {
                                    phaseTicks = cellHeight - 10;
                                    // Every box captured by this move, which can be two when one
                                    // line closes a box on each side, switches from the animated
                                    // fill (active 1) to the solid fill (active 2).
                                    for(int i = 0; i < rowCount; i++) {
                                        for(int j = 0; j < columnCount; j++) {
                                            if(cells[i][j].active == 1) {
                                                cells[i][j].active = 2;
                                            }
                                        }
                                    }
                                    // Determine whether the game was finished.
                                    if(opponentScore + playerScore == (rowCount - 1) * (columnCount - 1)) {
                                        setScreen(4);
                                        pendingAction = 0;
                                    } else {
                                        // Return to normal game mode.
                                        turnPhase = 0;
                                    }
                                    phaseTicks = 0;
                                }
                                break;
                                
                            case 2: // Pause before the next turn.
                                // The check here is for turn pause length.
                                if(phaseTicks > 30) {
                                    phaseTicks = 0;
                                    
                                    // Switch to the appropriate player turn.
                                    currentPlayer = (byte)((currentPlayer + 1) % 2);
                                    
                                    // Return to normal game mode.
                                    turnPhase = 0;
                                }
                                break;
                        }
                        break;
                        
                }
                }
                // Repaint the board.
                repaint();
                /* The frame period time is the time it took to do the actual game logic and rendering/variable setting.
                 * The pause is then equal to 35 ms (goal speed) minus the actual processing time, if it's greater
                 * than 0. Processing time is the current system time minus the frameStartTime that is set at the
                 * beginning of the routine.*/
                frameStartTime = System.currentTimeMillis() - frameStartTime;
                // frameStartTime now holds the time this frame took. For example, 12 ms of work
                // gives a 23 ms sleep, and frames of 35 ms or more do not sleep at all.
                if(frameStartTime < 35) {
                    Thread.sleep(35 - frameStartTime);
                }

            } catch (Exception e) {
                // An exception inside one frame is printed and the loop continues with the next
                // frame.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Releases the score screen resources loaded by setScreen(4). It needs both score buttons to
     * exist; otherwise it throws NullPointerException.
     */
    private void releaseButtons() {
        scoreText = null;
        scoreBox = null;
        player1Label = null;
        player2Label = null;
        drawLabel = null;
        playAgainButton.images[0] = null;
        playAgainButton.images[1] = null;
        playAgainButton.images = null;
        playAgainButton = null;
        menuButton.images[0] = null;
        menuButton.images[1] = null;
        menuButton.images = null;
        menuButton = null;
    }

    /** Executes one of the previously set user action codes. */
    private void applyAction() {
        // Every screen case below clears pendingAction, so each stored action is applied at most
        // once. The loop calls this every frame, while the computer move and pointerReleased call
        // it directly after setting pendingAction themselves.
        switch (screenId) {

            case 0:
                // The menu receives the action on every frame, including the value 0 when nothing
                // was pressed.
                screenManager.onKeyPressed(pendingAction);
                pendingAction = 0;
                break;

            case 1:
                // Do not react to keys during anims.
                if (turnPhase != 2 && turnPhase != 1) {

                    // Pause the game.
                    if (pendingAction == softRightAction) {
                        // Pausing marks a saved game so the menu offers to continue. It drops the
                        // board images but keeps cells and scores for loadContinueScreen.
                        this.screenManager.hasSavedGame = true;

                        releaseImages();
                        setScreen(0);

                    } else if (pendingAction == softLeftAction) {
                        // Rotate the cursor to the next side of the cell.
                        if (cursor.topLine == 1) {
                            cursor.rightLine = 1;
                            cursor.topLine = 0;
                        } else if (cursor.rightLine == 1) {
                            cursor.bottomLine = 1;
                            cursor.rightLine = 0;
                        } else if (cursor.bottomLine == 1) {
                            cursor.leftLine = 1;
                            cursor.bottomLine = 0;
                        } else if (cursor.leftLine == 1) {
                            cursor.topLine = 1;
                            cursor.leftLine = 0;
                        }
                    } // Perform movement.
                    else if (pendingAction == Canvas.KEY_NUM2) {
                        // size / columnCount is the box row. Moving up is allowed from row 1 on.
                        // On row 0, up instead flips the cursor from the bottom side to the top
                        // side of the same box. For example, index 2 with its bottom selected
                        // switches to its top.
                        if (cursor.size / columnCount > 0) {
                            cursor.size -= columnCount;
                            // The cursor's pixel position is copied from the box at the new index,
                            // with row = size / 5 and column = size % 5.
                            cursor.row = cells[cursor.size / columnCount][cursor.size % columnCount].row;
                            cursor.column = cells[cursor.size / columnCount][cursor.size % columnCount].column;
                        } else if (cursor.bottomLine == 1 && cursor.size / columnCount == 0) {
                            cursor.bottomLine = 0;
                            cursor.topLine = 1;
                        }
                    } else if (pendingAction == Canvas.KEY_NUM8) {
                        // Boxes exist only in rows 0 to 3, so moving down stops at row rowCount -
                        // 2. There, down flips the cursor from the top side to the bottom side of
                        // the box.
                        if (cursor.size / columnCount < rowCount - 2) {
                            cursor.size += columnCount;
                            cursor.row = cells[cursor.size / columnCount][cursor.size % columnCount].row;
                            cursor.column = cells[cursor.size / columnCount][cursor.size % columnCount].column;
                        } else if (cursor.topLine == 1 && cursor.size / columnCount == rowCount - 2) {
                            cursor.topLine = 0;
                            cursor.bottomLine = 1;
                        }
                    } else if (pendingAction == Canvas.KEY_NUM4) {
                        // size % columnCount is the box column. At column 0, left flips the cursor
                        // from the right side to the left side instead of moving.
                        if (cursor.size % columnCount > 0) {
                            --cursor.size;
                            cursor.row = cells[cursor.size / columnCount][cursor.size % columnCount].row;
                            cursor.column = cells[cursor.size / columnCount][cursor.size % columnCount].column;
                        } else if (cursor.rightLine == 1 && cursor.size % columnCount == 0) {
                            cursor.rightLine = 0;
                            cursor.leftLine = 1;
                        }
                    } else if (pendingAction == Canvas.KEY_NUM6) {
                        // The right edge is column 3. For example, from index 18 (row 3, column 3)
                        // with its left side selected, right switches to its right side.
                        if (cursor.size % columnCount < columnCount - 2) {
                            ++cursor.size;
                            cursor.row = cells[cursor.size / columnCount][cursor.size % columnCount].row;
                            cursor.column = cells[cursor.size / columnCount][cursor.size % columnCount].column;
                        } else if (cursor.leftLine == 1 && cursor.size % columnCount == columnCount - 2) {
                            cursor.leftLine = 0;
                            cursor.rightLine = 1;
                        }
                    } else if (pendingAction == Canvas.KEY_NUM5) {
                        boolean registerMove = false;
                        // The position is refreshed here because the computer and the drag handler
                        // change size directly without updating the cursor's coordinates.
                        cursor.row = cells[cursor.size / columnCount][cursor.size % columnCount].row;
                        cursor.column = cells[cursor.size / columnCount][cursor.size % columnCount].column;
                        // The cursor selects one side of box size: topLine, rightLine, bottomLine or
                        // leftLine. Every path that
                        // changes the cursor's side sets one of the four to 1 and clears the other
                        // three. On a cell the same fields mark drawn sides. lineState, moveState,
                        // lastMove and hoverState record which player drew the top, right, bottom
                        // and left side, and hold -1 while that side is undrawn.
                        if (cursor.topLine == 1) {
                            // Top side of the cell
                            if (cells[cursor.size / columnCount][cursor.size % columnCount].topLine == 0) {
                                // Nothing happens for a side that is already drawn: registerMove
                                // stays false, and the turn is neither used nor passed. Both this
                                // box and the neighbour sharing the line are updated only inside
                                // this guard.
                                registerMove = true;
                                cells[cursor.size / columnCount][cursor.size % columnCount].topLine = 1;
                                cells[cursor.size / columnCount][cursor.size % columnCount].lineState = currentPlayer;
                                cells[cursor.size / columnCount][cursor.size % columnCount].score += 1;
                                // A score of 4 means all four sides are drawn. The box starts its
                                // capture animation and is credited to the current player. Only
                                // player 1's boxes get the green fill colour; player 0's keep the
                                // colour set at reset.
                                if (cells[cursor.size / columnCount][cursor.size % columnCount].score == 4) {
                                    cells[cursor.size / columnCount][cursor.size % columnCount].active = 1;
                                    turnPhase = 1;
                                    if (currentPlayer == 1) {
                                        ++opponentScore;
                                        cells[cursor.size / columnCount][cursor.size % columnCount].color = 0x4AB200;
                                    } else {
                                        ++playerScore;
                                    }
                                }

                                // Same line is the bottom side of the cell above
                                if (cursor.size / columnCount - 1 >= 0 && cells[cursor.size / columnCount - 1][cursor.size % columnCount].bottomLine == 0) {
                                    cells[cursor.size / columnCount - 1][cursor.size % columnCount].bottomLine = 1;
                                    cells[cursor.size / columnCount - 1][cursor.size % columnCount].lastMove = currentPlayer;
                                    cells[cursor.size / columnCount - 1][cursor.size % columnCount].score += 1;
                                    if (cells[cursor.size / columnCount - 1][cursor.size % columnCount].score == 4) {
                                        cells[cursor.size / columnCount - 1][cursor.size % columnCount].active = 1;
                                        turnPhase = 1;
                                        if (currentPlayer == 1) {
                                            ++opponentScore;
                                            cells[cursor.size / columnCount - 1][cursor.size % columnCount].color = 0x4AB200;
                                        } else {
                                            ++playerScore;
                                        }
                                    }
                                }
                            }
                        } else if (cursor.rightLine == 1) {
                            // Right side of the cell
                            if (cells[cursor.size / columnCount][cursor.size % columnCount].rightLine == 0) {
                                registerMove = true;
                                cells[cursor.size / columnCount][cursor.size % columnCount].rightLine = 0x01;
                                cells[cursor.size / columnCount][cursor.size % columnCount].moveState = currentPlayer;
                                cells[cursor.size / columnCount][cursor.size % columnCount].score += 1;
                                if (cells[cursor.size / columnCount][cursor.size % columnCount].score == 4) {
                                    cells[cursor.size / columnCount][cursor.size % columnCount].active = 1;
                                    turnPhase = 1;
                                    if (currentPlayer == 1) {
                                        ++opponentScore;
                                        cells[cursor.size / columnCount][cursor.size % columnCount].color = 0x4AB200;
                                    } else {
                                        ++playerScore;
                                    }
                                }
                                
                                // Same line is the left side of the next cell
                                if (cursor.size % columnCount + 1 <= columnCount - 1 && cells[cursor.size / columnCount][cursor.size % columnCount + 1].leftLine == 0) {
                                    cells[cursor.size / columnCount][cursor.size % columnCount + 1].leftLine = 0x01;
                                    cells[cursor.size / columnCount][cursor.size % columnCount + 1].hoverState = currentPlayer;
                                    cells[cursor.size / columnCount][cursor.size % columnCount + 1].score += 1;
                                    if (cells[cursor.size / columnCount][cursor.size % columnCount + 1].score == 4) {
                                        cells[cursor.size / columnCount][cursor.size % columnCount + 1].active = 1;
                                        turnPhase = 1;
                                        if (currentPlayer == 1) {
                                            ++opponentScore;
                                            cells[cursor.size / columnCount][cursor.size % columnCount + 1].color = 0x4AB200;
                                        } else {
                                            ++playerScore;
                                        }
                                    }
                                }
                            }
                        } else if (cursor.bottomLine == 1) {
                            // Bottom side of the cell
                            if (cells[cursor.size / columnCount][cursor.size % columnCount].bottomLine == 0) {
                                registerMove = true;
                                cells[cursor.size / columnCount][cursor.size % columnCount].bottomLine = 0x01;
                                cells[cursor.size / columnCount][cursor.size % columnCount].lastMove = currentPlayer;
                                cells[cursor.size / columnCount][cursor.size % columnCount].score += 1;
                                if (cells[cursor.size / columnCount][cursor.size % columnCount].score == 4) {
                                    cells[cursor.size / columnCount][cursor.size % columnCount].active = 1;
                                    turnPhase = 1;
                                    if (currentPlayer == 1) {
                                        ++opponentScore;
                                        cells[cursor.size / columnCount][cursor.size % columnCount].color = 0x4AB200;
                                    } else {
                                        ++playerScore;
                                    }
                                }

                                // Same line is the top side of the cell below
                                if (cursor.size / columnCount + 1 <= rowCount - 1 && cells[cursor.size / columnCount + 1][cursor.size % columnCount].topLine == 0) {
                                    cells[cursor.size / columnCount + 1][cursor.size % columnCount].topLine = 1;
                                    cells[cursor.size / columnCount + 1][cursor.size % columnCount].lineState = currentPlayer;
                                    cells[cursor.size / columnCount + 1][cursor.size % columnCount].score += 1;
                                    if (cells[cursor.size / columnCount + 1][cursor.size % columnCount].score == 4) {
                                        cells[cursor.size / columnCount + 1][cursor.size % columnCount].active = 1;
                                        turnPhase = 1;
                                        if (currentPlayer == 1) {
                                            ++opponentScore;
                                            cells[cursor.size / columnCount + 1][cursor.size % columnCount].color = 0x4AB200;
                                        } else {
                                            ++playerScore;
                                        }
                                    }
                                }
                            }
                        } else if (cursor.leftLine == 1) {
                            // Left side of the cell
                            if (cells[cursor.size / columnCount][cursor.size % columnCount].leftLine == 0) {
                                registerMove = true;
                                cells[cursor.size / columnCount][cursor.size % columnCount].leftLine = 0x01;
                                cells[cursor.size / columnCount][cursor.size % columnCount].hoverState = currentPlayer;
                                cells[cursor.size / columnCount][cursor.size % columnCount].score += 1;
                                if (cells[cursor.size / columnCount][cursor.size % columnCount].score == 4) {
                                    cells[cursor.size / columnCount][cursor.size % columnCount].active = 1;
                                    turnPhase = 1;
                                    if (currentPlayer == 1) {
                                        ++opponentScore;
                                        cells[cursor.size / columnCount][cursor.size % columnCount].color = 0x4AB200;
                                    } else {
                                        ++playerScore;
                                    }
                                }

                                // Same line is the right side of the previous cell
                                if (cursor.size % columnCount - 1 >= 0 && cells[cursor.size / columnCount][cursor.size % columnCount - 1].rightLine == 0) {
                                    cells[cursor.size / columnCount][cursor.size % columnCount - 1].rightLine = 1;
                                    cells[cursor.size / columnCount][cursor.size % columnCount - 1].moveState = currentPlayer;
                                    cells[cursor.size / columnCount][cursor.size % columnCount - 1].score += 1;
                                    if (cells[cursor.size / columnCount][cursor.size % columnCount - 1].score == 4) {
                                        cells[cursor.size / columnCount][cursor.size % columnCount - 1].active = 1;
                                        turnPhase = 1;
                                        if (currentPlayer == 1) {
                                            ++opponentScore;
                                            cells[cursor.size / columnCount][cursor.size % columnCount - 1].color = 0x4AB200;
                                        } else {
                                            ++playerScore;
                                        }
                                    }
                                }
                            }
                        }

                        // A line was added without closing a box: pass the turn.
                        if (turnPhase == 0 && registerMove) {
                            // The turn passes only when a new line was drawn and it closed no box.
                            // A capture keeps the same player on turn through phase 1.
                            turnPhase = 2;
                        }

                        // Both counters restart so the last line starts visible and the capture or
                        // pause timing in run begins at zero.
                        animTick = 0;
                        // Phase tick is used for animation durations (cell catching) and pauses.
                        phaseTicks = 0;

                        // If a box was caught, play the catching sound and vibrate.
                        if (turnPhase == 1) {
                            if (screenManager.soundOn) {
                                try {
                                    // The player is created once on the first capture and reused
                                    // afterwards. It is started again only when it is not already
                                    // playing, so overlapping captures do not restart it.
                                    if (catchSound == null) {
                                        catchSound = Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/iconCatched.wav"), "audio/x-wav");
                                        if (catchSound.getState() != Player.STARTED) {
                                            catchSound.realize();
                                            catchSound.prefetch();
                                            catchSound.start();
                                        }
                                    } else if (catchSound.getState() != Player.STARTED) {
                                        catchSound.start();
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (screenManager.vibrateOn) {
                                try {
                                    // This vibrates for 300 ms through the midlet's Display.
                                    midlet.display.vibrate(300);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    pendingAction = 0;
                } else {
                    // Input is ignored while an animation runs.
                    pendingAction = 0;
                }
                break;

            case 3:
                pendingAction = 0;
                break;

            case 4:
                // Wait a few frames before reacting to the buttons.
                if(phaseTicks > 5) {
                    if(pendingAction == softLeftAction) {
                        releaseButtons();
                        startNewGame();
                    } else if(pendingAction == softRightAction) {
                        releaseButtons();
                        this.screenManager.hasSavedGame = false;
                        setScreen(0);
                    }
                }
                pendingAction = 0;
                break;

            case 5:
                // The start prompt ignores confirm for its first 16 ticks, so a tap that opened
                // the screen cannot also dismiss it.
                if(phaseTicks > 15 && pendingAction == Canvas.KEY_NUM5) {
                    setScreen(1);
                }
                pendingAction = 0;
                break;

        }
    }

    /** Renders the game */
    public final void paint(Graphics g) {
        // In any width other than 240, only a full-screen message is drawn and nothing else is
        // painted.
        if(this.getWidth() != this.logicalWidth) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            g.setFont(TextRenderer.messageFont);
            TextRenderer.drawText("Landscape view is not supported. Please switch back to Portrait view",
                    g, 10, (getHeight() >> 1) - 20, getWidth() - 20, 1);
            return;
        }

        // Clear the board.
        g.setColor(0x080C08);
        // Only the logical 240 by 320 area is cleared, not the full canvas.
        g.fillRect(0, 0, logicalWidth, logicalHeight);
        g.setFont(font);

        switch (screenId) {
            case 0: {
                MenuScreen menu = this.screenManager;
                g.setFont(menu.font);
                switch (menu.state) {
                    case 0:
                        // Splash screen first, then the menu background.
                        if (menu.canvas.phaseTicks < 40) {
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, menu.screenWidth, menu.screenHeight);
                            g.drawImage(menu.logo, menu.screenWidth >> 1, menu.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        g.drawImage(menu.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(menu.boxBackground, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(menu.gameNameImage, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
                        break;

                    case 1:
                        g.drawImage(menu.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(menu.boxBackground, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(menu.gameNameImage, menu.screenWidth >> 1, 28, Graphics.HCENTER | Graphics.VCENTER);
                        if (menu.hasSavedGame) {
                            menu.continueButton.paint(g);
                        }
                        menu.playButton.paint(g);
                        menu.optionButton.paint(g);
                        menu.helpButton.paint(g);
                        menu.aboutButton.paint(g);
                        menu.exitButton.paint(g);
                        // Draw the selected item highlighted.
                        switch (menu.selectedItem) {
                            case 0:
                                // The selected item is drawn a second time in its pressed look by
                                // setting pressState to 1 only for this paint call. A button that
                                // is really being pressed is left as it is.
                                if (menu.hasSavedGame && menu.continueButton.pressState == 0) {
                                    menu.continueButton.pressState = 1;
                                    menu.continueButton.paint(g);
                                    menu.continueButton.pressState = 0;
                                }
                                break;
                            case 1:
                                if (menu.playButton.pressState == 0) {
                                    menu.playButton.pressState = 1;
                                    menu.playButton.paint(g);
                                    menu.playButton.pressState = 0;
                                }
                                break;
                            case 2:
                                if (menu.optionButton.pressState == 0) {
                                    menu.optionButton.pressState = 1;
                                    menu.optionButton.paint(g);
                                    menu.optionButton.pressState = 0;
                                }
                                break;
                            case 3:
                                if (menu.helpButton.pressState == 0) {
                                    menu.helpButton.pressState = 1;
                                    menu.helpButton.paint(g);
                                    menu.helpButton.pressState = 0;
                                }
                                break;
                            case 4:
                                if (menu.aboutButton.pressState == 0) {
                                    menu.aboutButton.pressState = 1;
                                    menu.aboutButton.paint(g);
                                    menu.aboutButton.pressState = 0;
                                }
                                break;
                            case 5:
                                if (menu.exitButton.pressState == 0) {
                                    menu.exitButton.pressState = 1;
                                    menu.exitButton.paint(g);
                                    menu.exitButton.pressState = 0;
                                }
                                break;
                        }
                        break;

                    case 2:
                        g.drawImage(menu.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(menu.boxBackground, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(menu.optionButton.images[0], menu.screenWidth >> 1, 24, Graphics.HCENTER | Graphics.VCENTER);
                        if (menu.soundOn) {
                            menu.soundOnButton.paint(g);
                        } else {
                            menu.soundOffButton.paint(g);
                        }
                        if (menu.vibrateOn) {
                            menu.vibrateOnButton.paint(g);
                        } else {
                            menu.vibrateOffButton.paint(g);
                        }
                        // The option highlight uses the same temporary pressState trick, applied
                        // to whichever of the on or off buttons is currently shown.
                        if (menu.selectedOption == 0) {
                            if (menu.soundOn) {
                                if (menu.soundOnButton.pressState == 0) {
                                    menu.soundOnButton.pressState = 1;
                                    menu.soundOnButton.paint(g);
                                    menu.soundOnButton.pressState = 0;
                                }
                            } else if (menu.soundOffButton.pressState == 0) {
                                menu.soundOffButton.pressState = 1;
                                menu.soundOffButton.paint(g);
                                menu.soundOffButton.pressState = 0;
                            }
                        } else if (menu.selectedOption == 1) {
                            if (menu.vibrateOn) {
                                if (menu.vibrateOnButton.pressState == 0) {
                                    menu.vibrateOnButton.pressState = 1;
                                    menu.vibrateOnButton.paint(g);
                                    menu.vibrateOnButton.pressState = 0;
                                }
                            } else if (menu.vibrateOffButton.pressState == 0) {
                                menu.vibrateOffButton.pressState = 1;
                                menu.vibrateOffButton.paint(g);
                                menu.vibrateOffButton.pressState = 0;
                            }
                        }
                        menu.homeButton.paint(g);
                        break;

                    case 3:
                        g.drawImage(menu.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(menu.boxBackground, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(menu.helpButton.images[0], menu.screenWidth >> 1, 24, Graphics.HCENTER | Graphics.VCENTER);
                        // Draw the help text clipped to its pane.
                        g.setClip(menu.helpText.x, menu.helpText.y, menu.helpText.width, menu.helpText.height);
                        g.setColor(0xFFFFFF);
                        g.setFont(TextRenderer.textFont);
                        TextRenderer.drawText(menu.helpText.label, g, menu.helpText.textX, menu.helpText.textY, menu.helpText.width, 0);
                        g.setClip(0, 0, menu.screenWidth, menu.screenHeight);
                        // The up arrow appears once the text has scrolled up past the pane top.
                        // The down arrow appears while the text still extends below the pane. For
                        // example, with pane y 60, height 200 and 300 px of text, at textY 60 the
                        // test is 60 + 100 > 60 and the arrow shows, while at textY -40 the test
                        // is 60 > 60 and it does not.
                        if (menu.helpText.textY < menu.helpText.y) {
                            g.drawImage(menu.upArrow, menu.screenWidth >> 1, menu.screenHeight - 20, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (menu.helpText.textY + (menu.helpScrollRange * TextRenderer.lineHeight - menu.helpText.height) > menu.helpText.y) {
                            g.drawImage(menu.downArrow, menu.screenWidth >> 1, menu.screenHeight - 9, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        menu.homeButton.paint(g);
                        break;

                    case 4:
                        g.drawImage(menu.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(menu.boxBackground, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(menu.aboutButton.images[0], menu.screenWidth >> 1, 24, Graphics.HCENTER | Graphics.VCENTER);
                        if (menu.aboutLogo != null) {
                            g.drawImage(menu.aboutLogo, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        menu.homeButton.paint(g);
                        break;
                }
                break;
            }

            case 1:
            case 5:
                // The board images are released before the screen id changes.
                if (topBar == null) {
                    break;
                }
                 g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

                // Paint top bar
                g.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);

                // Paint caught boxes and the drawn lines.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if (cells[i][j].active == 2) {
                            g.setColor(cells[i][j].color);
                            g.fillRect(cells[i][j].row + 5, cells[i][j].column + 5, cellWidth - 10, cellHeight - 10);
                        } else if (cells[i][j].active == 1) {
                            g.setColor(cells[i][j].color);
                            g.fillRect(cells[i][j].row + 5, cells[i][j].column + 5, cellWidth - 10, phaseTicks);
                            g.fillRect(cells[i][j].row + 5, cells[i][j].column - 5 + cellHeight - phaseTicks, cellWidth - 10, phaseTicks);
                        }

                        // Outside animations draw all lines; during them the last line blinks.
                        if (turnPhase != 2 && turnPhase != 1) {
                            if (cells[i][j].topLine == 1) {
                                // Each drawn side uses the image of the player who drew it,
                                // centred on the box edge by subtracting half the image's height
                                // or width.
                                g.drawImage(lineImages[cells[i][j].lineState][1], cells[i][j].row, cells[i][j].column - 1 - (lineImages[cells[i][j].lineState][1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                            }
                            if (cells[i][j].bottomLine == 1) {
                                g.drawImage(lineImages[cells[i][j].lastMove][1], cells[i][j].row, cells[i][j].column + cellHeight - 1 - (lineImages[cells[i][j].lastMove][1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                            }
                            if (cells[i][j].leftLine == 1) {
                                g.drawImage(lineImages[cells[i][j].hoverState][0], cells[i][j].row - 1 - (lineImages[cells[i][j].hoverState][0].getWidth() >> 1), cells[i][j].column, Graphics.TOP | Graphics.LEFT);
                            }
                            if (cells[i][j].rightLine == 1) {
                                g.drawImage(lineImages[cells[i][j].moveState][0], cells[i][j].row + cellWidth - 1 - (lineImages[cells[i][j].moveState][0].getWidth() >> 1), cells[i][j].column, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            // The line under the cursor is drawn only on some animation ticks.
                            if (cells[i][j].topLine == 1 && (cursor.size != cells[i][j].size || cursor.topLine != 1 || animTick < 2)) {
                                g.drawImage(lineImages[cells[i][j].lineState][1], cells[i][j].row, cells[i][j].column - 1 - (lineImages[cells[i][j].lineState][1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                            }
                            if (cells[i][j].bottomLine == 1 && (cursor.size != cells[i][j].size || cursor.bottomLine != 1 || animTick < 2)) {
                                g.drawImage(lineImages[cells[i][j].lastMove][1], cells[i][j].row, cells[i][j].column + cellHeight - 1 - (lineImages[cells[i][j].lastMove][1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                            }
                            if (cells[i][j].leftLine == 1 && (cursor.size != cells[i][j].size || cursor.leftLine != 1 || animTick < 2)) {
                                g.drawImage(lineImages[cells[i][j].hoverState][0], cells[i][j].row - 1 - (lineImages[cells[i][j].hoverState][0].getWidth() >> 1), cells[i][j].column, Graphics.TOP | Graphics.LEFT);
                            }
                            if (cells[i][j].rightLine == 1) {
                                if (cursor.size == cells[i][j].size && cursor.rightLine == 1) {
                                    if (animTick < 2) {
                                        g.drawImage(lineImages[cells[i][j].moveState][0], cells[i][j].row + cellWidth - 1 - (lineImages[cells[i][j].moveState][0].getWidth() >> 1), cells[i][j].column, Graphics.TOP | Graphics.LEFT);
                                    }
                                } else {
                                    g.drawImage(lineImages[cells[i][j].moveState][0], cells[i][j].row + cellWidth - 1 - (lineImages[cells[i][j].moveState][0].getWidth() >> 1), cells[i][j].column, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                    }
                }

                // Clip to whole screen.
                g.setClip(0, 0, canvasWidth, canvasHeight);

                // Draw the cursor line.
                if (turnPhase != 2 && turnPhase != 1) {
                    if (cursor.topLine == 1) {
                        g.drawImage(lineImages[2][1], cursor.row, cursor.column - 1 - (lineImages[2][1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                    }
                    if (cursor.bottomLine == 1) {
                        g.drawImage(lineImages[2][1], cursor.row, cursor.column + cellHeight - 1 - (lineImages[2][1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                    }
                    if (cursor.leftLine == 1) {
                        g.drawImage(lineImages[2][0], cursor.row - (lineImages[2][0].getWidth() >> 1), cursor.column, Graphics.TOP | Graphics.LEFT);
                    }
                    if (cursor.rightLine == 1) {
                        g.drawImage(lineImages[2][0], cursor.row + cellWidth - (lineImages[2][0].getWidth() >> 1), cursor.column, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Paint the temporary drag line, if any.
                if(dragFromRow >= 0 && dragFromCol >= 0) {
                    g.setColor(lineColors[currentPlayer]);
                    if(dragToRow >= 0 && dragToCol >= 0) {
                        g.drawLine(cells[dragFromRow][dragFromCol].row,
                                cells[dragFromRow][dragFromCol].column,
                                cells[dragToRow][dragToCol].row,
                                cells[dragToRow][dragToCol].column);
                    } else {
                        g.drawLine(cells[dragFromRow][dragFromCol].row,
                                cells[dragFromRow][dragFromCol].column,
                                lastTouchX,
                                lastTouchY);
                    }
                }

                // Dots are drawn after the lines so they sit on top of the line ends. The bottom
                // row is drawn 1 px higher than its centre.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        if(i == 0) {
                            if(j == 0) {
                                g.drawImage(digitImages[0], cells[i][j].row, cells[i][j].column, Graphics.HCENTER | Graphics.VCENTER);
                            } else if(j == columnCount - 1) {
                                g.drawImage(digitImages[5], cells[i][j].row, cells[i][j].column, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(digitImages[2], cells[i][j].row, cells[i][j].column, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if(i == rowCount - 1) {
                            if(j == 0) {
                                g.drawImage(digitImages[1], cells[i][j].row, cells[i][j].column - 1, Graphics.HCENTER | Graphics.VCENTER);
                            } else if(j == columnCount - 1) {
                                g.drawImage(digitImages[6], cells[i][j].row, cells[i][j].column - 1, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(digitImages[3], cells[i][j].row, cells[i][j].column - 1, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            if(j == 0) {
                                g.drawImage(digitImages[7], cells[i][j].row, cells[i][j].column, Graphics.HCENTER | Graphics.VCENTER);
                            } else if(j == columnCount - 1) {
                                g.drawImage(digitImages[8], cells[i][j].row, cells[i][j].column, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(digitImages[4], cells[i][j].row, cells[i][j].column, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                }

                // Paint the home button.
                this.homeButton.paint(g);

                // Paint the rotate button
                this.rotateButton.paint(g);

                // Draw next move indicator.
                if(computerOpponent) {
                    // The image is centred horizontally with its centre placed half its height
                    // from the top, minus 2 px.
                    g.drawImage(turnImages[currentPlayer], logicalWidth >> 1, (turnImages[currentPlayer].getHeight() >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
                }

                // Draw the instruction if this is the first screen.
                if(screenId == 5) {
                    // The start prompt is drawn over the fully painted board on screen 5.
                    g.drawImage(touchPrompt, logicalWidth >> 1, logicalHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;

            case 4:
                // The score buttons are released before the screen id changes.
                if (playAgainButton == null) {
                    break;
                }
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.drawImage(scoreBox, canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(scoreText, logicalWidth >> 1, 21, Graphics.HCENTER | Graphics.VCENTER);
                // The result is drawn only in games against the computer. It shows the winner's
                // label, with the winner's score written first. For example, 7 against 9 shows the
                // player 2 label and "9-7".
                if(computerOpponent) {
                    if(playerScore == opponentScore) {
                        g.drawImage(drawLabel, logicalWidth >> 1, 140, Graphics.HCENTER | Graphics.VCENTER);
                        bitmapFont.drawText("" + playerScore + "-" + opponentScore, g, logicalWidth >> 1, 166, 0, 1);
                    }
                    else if(playerScore > opponentScore) {
                        g.drawImage(player1Label, logicalWidth >> 1, 140, Graphics.HCENTER | Graphics.VCENTER);
                        bitmapFont.drawText("" + playerScore + "-" + opponentScore, g, logicalWidth >> 1, 166, 0, 1);
                    }
                    else {
                        g.drawImage(player2Label, logicalWidth >> 1, 140, Graphics.HCENTER | Graphics.VCENTER);
                        bitmapFont.drawText("" + opponentScore + "-" + playerScore, g, logicalWidth >> 1, 166, 0, 1);
                    }
                }
                playAgainButton.paint(g);
                menuButton.paint(g);
                break;
        }
    }

    /** Handle key press. */
    protected final void keyPressed(int kc) {
        // Keys are ignored in landscape, and also while the computer is on turn, so a human cannot
        // move for player 1.
        if(getWidth() != this.logicalWidth) {
            pendingAction = 0;
            return;
        }
        if(screenId == 1 && computerOpponent && currentPlayer == 1) {
            return;
        }

        // Track action trigger keys.
        if(Math.abs(kc) == 6) {
            pendingAction = softLeftAction;
        } else if(Math.abs(kc) == 7) {
            pendingAction = softRightAction;
        } else if(kc == Canvas.KEY_NUM2) {
            pendingAction = Canvas.KEY_NUM2;
        } else if(kc == Canvas.KEY_NUM4) {
            pendingAction = Canvas.KEY_NUM4;
        } else if(kc == Canvas.KEY_NUM5) {
            pendingAction = Canvas.KEY_NUM5;
        } else if(kc == Canvas.KEY_NUM6) {
            pendingAction = Canvas.KEY_NUM6;
        } else if(kc == Canvas.KEY_NUM8) {
            pendingAction = Canvas.KEY_NUM8;
        } else if(kc == Canvas.KEY_STAR) {
            pendingAction = softLeftAction;
        } else if(kc == Canvas.KEY_POUND) {
            pendingAction = softRightAction;
        } else if(kc == 103 || kc == 71) {
            pendingAction = Canvas.KEY_NUM5;
        } else if(kc == 112 || kc == 80) {
            pendingAction = softRightAction;
        } else if(kc == 113 || kc == 81) {
            pendingAction = softLeftAction;
        } else {
            // For compatibility reasons, directional keys must also be checked.
            switch(this.getGameAction(kc)) {
                case Canvas.FIRE:
                    keyPressed(Canvas.KEY_NUM5);
                    break;

                case Canvas.UP:
                    keyPressed(Canvas.KEY_NUM2);
                    break;

                case Canvas.DOWN:
                    keyPressed(Canvas.KEY_NUM8);
                    break;

                case Canvas.LEFT:
                    keyPressed(Canvas.KEY_NUM4);
                    break;

                case Canvas.RIGHT:
                    keyPressed(Canvas.KEY_NUM6);
                    break;
            }
        }
    }

    /** Handle hide notify. */
    protected final void hideNotify() {
    }

    /** Handle key release. */
    protected final void keyReleased(int keyCode) {
        // Releasing any key clears an action that the loop has not consumed yet.
        pendingAction = 0;
    }

    /** Handle key repeat. */
    protected final void keyRepeated(int i) {
    }

    /**
     * Records which control or dot was touched. Most actions complete in pointerReleased.
     */
    protected final void pointerPressed(int x, int y) {
        if(getWidth() != this.logicalWidth) {
            pendingAction = 0;
            return;
        }
        if(screenId == 1 && computerOpponent && currentPlayer == 1) {
            return;
        }
        switch (screenId) {

            case 0: {
                MenuScreen menu = this.screenManager;
                switch (menu.state) {
                    case 1: {
                        boolean hit = false;
                        // Continue counts only when a saved game exists. The first button whose
                        // press returns true sets the selection.
                        if (menu.hasSavedGame && (hit = menu.continueButton.press(x, y))) {
                            menu.selectedItem = 0;
                        }
                        if (!hit) {
                            if (menu.playButton.press(x, y)) {
                                menu.selectedItem = 1;
                            } else if (menu.optionButton.press(x, y)) {
                                menu.selectedItem = 2;
                            } else if (menu.helpButton.press(x, y)) {
                                menu.selectedItem = 3;
                            } else if (menu.aboutButton.press(x, y)) {
                                menu.selectedItem = 4;
                            } else if (menu.exitButton.press(x, y)) {
                                menu.selectedItem = 5;
                            }
                        }
                        break;
                    }

                    case 2: {
                        if (menu.soundOn) {
                            if (menu.soundOnButton.press(x, y)) {
                                menu.selectedOption = 0;
                            }
                        } else if (menu.soundOffButton.press(x, y)) {
                            menu.selectedOption = 0;
                        }
                        boolean vibrateHit;
                        if (menu.vibrateOn) {
                            vibrateHit = menu.vibrateOnButton.press(x, y);
                        } else {
                            vibrateHit = menu.vibrateOffButton.press(x, y);
                        }
                        if (vibrateHit) {
                            menu.selectedOption = 1;
                        } else {
                            menu.homeButton.press(x, y);
                        }
                        break;
                    }

                    case 3: {
                        // Touches that miss the help pane but fall within 30 px of the right
                        // screen edge and inside the pane's height record a start y for the scroll
                        // handling in pointerDragged.
                        boolean hit = menu.helpText.press(x, y);
                        // A touch on the right edge of the help pane starts scrolling.
                        if (!hit && x > menu.screenWidth - 30 && y > menu.helpText.y && y < menu.helpText.y + menu.helpText.height) {
                            menu.helpText.pressY = y;
                        }
                        if (!hit) {
                            menu.homeButton.press(x, y);
                        }
                        break;
                    }

                    case 4:
                        menu.homeButton.press(x, y);
                        break;
                }
                break;
            }

            case 1:
                // Touches on the board count only between moves. The home and rotate buttons are
                // tested before any dot.
                if (turnPhase == 0) {
                    // Buttons take precedence over the board.
                    boolean homeTriggered;
                    homeTriggered = this.homeButton.press(x, y);
                    if(!homeTriggered) {
                        // Test whether the "rotate" is pressed.
                        boolean rotateTriggered;
                        rotateTriggered = this.rotateButton.press(x, y);

                        // Set the initial touch points.
                        if(!rotateTriggered) {
                            dragFromRow = -1;
                            dragFromCol = -1;
                            dragToRow = -1;
                            dragToCol = -1;

                            // Find the dot within 24 pixels of the touch.
                            for(byte i = 0; i < rowCount; i++) {
                                for(byte j = 0; j < columnCount; j++) {
                                    if(Math.abs(cells[i][j].row - x) < 24 && Math.abs(cells[i][j].column - y) < 24) {
                                        dragFromRow = i;
                                        dragFromCol = j;
                                        lastTouchX = x;
                                        lastTouchY = y;
                                        i = rowCount;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case 4:
                // Score buttons respond only after 26 ticks, to avoid picking up the tap that
                // ended the game.
                if(phaseTicks > 25) {
                    boolean playAgainClicked = this.playAgainButton.press(x, y);
                    if(!playAgainClicked) {
                        menuButton.press(x, y);
                    }
                }
                break;

            case 5:
                break;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if(getWidth() != this.logicalWidth) {
            pendingAction = 0;
            return;
        }
        if(screenId == 1 && computerOpponent && currentPlayer == 1) {
            return;
        }

        switch (screenId) {

            case 0:
                // The menu handles its release through onPointerPressed.
                this.screenManager.onPointerPressed(x, y);
                break;

            case 1:
                if(turnPhase == 0) {
                    // Test whether the "home" is clicked.
                    boolean homeClicked = this.homeButton.release(x, y);
                    if(homeClicked) {
                        this.pendingAction = this.softRightAction;
                    } else {
                        // Test for the rotate button.
                        boolean rotateClicked = this.rotateButton.release(x, y);
                        if(rotateClicked) {
                            this.pendingAction = this.softLeftAction;
                        } else if(dragFromRow >= 0 && dragFromCol >= 0) {
                            for(byte i = 0; i < rowCount; i++) {
                                for(byte j = 0; j < columnCount; j++) {
                                    // A line is played only when the release lands on a dot next
                                    // to the start dot horizontally or vertically. Releasing on
                                    // the start dot cancels the drag, and a diagonal or farther
                                    // dot does nothing.
                                    if(Math.abs(cells[i][j].row - x) < 24 && Math.abs(cells[i][j].column - y) < 24) {
                                        if(dragFromRow == i && dragFromCol == j) {
                                            // Same cell clicked, no move trigger here.
                                            dragFromRow = -1;
                                            dragFromCol = -1;
                                        } else if(Math.abs(dragFromRow - i) == 1 && Math.abs(dragFromCol - j) == 0) {
                                            // Vertical move.
                                            if(dragFromRow < i) {
                                                // The vertical line between two stacked dots is the
                                                // left side of the cell whose dot is the upper one.
                                                // Example: (2, 1) to (3, 1) selects index 2 * 5 + 1
                                                // = 11, left side. In the last column that cell has
                                                // no box, so the cursor takes the right side of the
                                                // box beside it.
                                                cursor.size = cells[dragFromRow][dragFromCol].size;
                                            } else if(dragFromRow > i) {
                                                // When dragging upward, the released dot is the
                                                // upper one, so its index is used instead.
                                                cursor.size = cells[i][j].size;
                                            }
                                            cursor.leftLine = 1;
                                            cursor.topLine = cursor.rightLine = cursor.bottomLine = 0;
                                            // For example, the vertical line from (1, 4) to (2, 4)
                                            // starts as index 9. 9 % 5 is 4, so the cursor becomes
                                            // the right side of index 8.
                                            if(cursor.size % columnCount == columnCount - 1) {
                                                --cursor.size;
                                                cursor.leftLine = 0;
                                                cursor.rightLine = 1;
                                            }
                                            // The move is applied immediately from this handler
                                            // instead of waiting for the next frame.
                                            pendingAction = Canvas.KEY_NUM5;
                                            applyAction();
                                            System.out.println("vertical");
                                        } else if (Math.abs(dragFromCol - j) == 1 && Math.abs(dragFromRow - i) == 0) {
                                            // Horizontal move.
                                            if(dragFromCol < j) {
                                                // The horizontal line between neighbouring dots is
                                                // the top side of the cell whose dot is the left
                                                // one. On the bottom row that cell has no box, so
                                                // the cursor takes the bottom side of the box above.
                                                cursor.size = cells[dragFromRow][dragFromCol].size;
                                            } else if(dragFromCol > j) {
                                                // When dragging leftward, the released dot is the
                                                // left one, so its index is used.
                                                cursor.size = cells[i][j].size;
                                            }
                                            cursor.topLine = 1;
                                            cursor.leftLine = cursor.rightLine = cursor.bottomLine = 0;
                                            // For example, the line from (4, 1) to (4, 2) starts
                                            // as index 21. 21 / 5 is 4, so the cursor becomes the
                                            // bottom side of index 16.
                                            if(cursor.size / columnCount == rowCount - 1) {
                                                cursor.size -= columnCount;
                                                cursor.topLine = 0;
                                                cursor.bottomLine = 1;
                                            }
                                            pendingAction = Canvas.KEY_NUM5;
                                            applyAction();
                                            System.out.println("horizontal");
                                        }
                                        i = rowCount;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The drag start is cleared on every release on the board, even one that played no
                // line, which also hides the drag line in paint.
                dragFromRow = dragFromCol = -1;
                break;

            case 4:
                if(phaseTicks > 25) {
                    boolean playAgainClicked = this.playAgainButton.release(x, y);
                    if(playAgainClicked) {
                        this.pendingAction = this.softLeftAction;
                    } else {
                        boolean menuClicked = this.menuButton.release(x, y);
                        if(menuClicked) {
                            this.pendingAction = this.softRightAction;
                        }
                    }
                }
                break;

            case 5:
                // Any release on the start prompt queues confirm. applyAction accepts it only
                // after the prompt has been shown for 16 ticks, and otherwise discards it.
                this.pendingAction = Canvas.KEY_NUM5;
                break;
        }
    }

    /** Tracks the pointer while dragging. */
    protected final void pointerDragged(int x, int y) {
        if(getWidth() != this.logicalWidth) {
            pendingAction = 0;
            return;
        }
        switch (screenId) {

            case 0:
                MenuScreen sm = this.screenManager;
                // Scroll the help text.
                if(sm.state == 3 && sm.helpText.pressed &&
                        sm.helpText.pressState == 1) {

                    // The text follows the finger by the change in y since the last event. It is
                    // then clamped between the pane top and the pane top minus the overflow. For
                    // example, with y 60, 300 px of text and a 200 px pane, textY stays within -40
                    // to 60.
                    sm.helpText.textY += y - sm.helpText.pressY;
                    sm.helpText.pressY = y;
                    if(sm.helpText.textY > sm.helpText.y) {
                        sm.helpText.textY = sm.helpText.y;
                    } else if(sm.helpText.textY < sm.helpText.y -
                            (sm.helpScrollRange * TextRenderer.lineHeight -
                            sm.helpText.height)) {

                        sm.helpText.textY = sm.helpText.y - (sm.helpScrollRange *
                                TextRenderer.lineHeight - sm.helpText.height);
                    }
                }
                break;

            case 1:
                // Between moves, the drag keeps the latest touch point and snaps the target to a
                // dot within the same 24 px window used when the drag started.
                if(turnPhase == 0) {
                    lastTouchX = x;
                    lastTouchY = y;
                    dragToRow = -1;
                    dragToCol = -1;
                    for(byte i = 0; i < rowCount; i++) {
                        for(byte j = 0; j < columnCount; j++) {
                            if(Math.abs(cells[i][j].row - x) < 24 && Math.abs(cells[i][j].column - y) < 24) {
                                this.dragToRow = i;
                                this.dragToCol = j;
                                i = rowCount;
                                break;
                            }
                        }
                    }
                    // The starting dot is not a drag target.
                    if(dragToCol == dragFromCol && dragToRow == dragFromRow) {
                        dragToCol = dragToRow = -1;
                    }
                }
                break;
        }
    }
}
