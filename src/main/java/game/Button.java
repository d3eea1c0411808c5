package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class manages a Button.
 */
public final class Button {

    /**
     * X-coordinate of the button's position.
     */
    int x;

    /**
     * Y-coordinate of the button's position.
     */
    int y;

    /**
     * Button's width.
     */
    int width;

    /**
     * Button's Height.
     */
    int height;

    /**
     * Button's Press state.
     */
    byte pressState;

    /**
     * Type of the button; type 2 tests pointer hits against the image pixels.
     */
    private byte buttonType;

    /**
     * Images of the button.
     */
    Image images[];

    /**
     * {@link Sprite} used for pointer collision tests.
     */
    private Sprite sprite;

    /**
     * Colors of the button.
     */
    private int colors[];

    /**
     * The Button's {@code Label}.
     */
    String label;

    /**
     * Button's Text's Height.
     */
    private int textHeight;

    /**
     * Button's Text-based 'x' coordinate.
     */
    int textX;

    /**
     * Button's Text-based 'y' coordinate.
     */
    int textY;

    /**
     * Button counter.
     */
    private static byte buttonCounter;

    /**
     * Flag checked by the menu before scrolling this button's text.
     */
    boolean pressed;

    /**
     * Y-coordinate of the pointer at the time of button's press.
     */
    int pressY;

    /**
     * Position of the button.
     * @param x Button's x coordinate.
     * @param y Button's y coordinate.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Creates an object of button without specifing buttonType.
     */
    public Button() {
        // No position, size or images are set, so this button never reports a rectangular hit.
        pressState = 0;
        buttonType = 1;
        colors = (new int[]{
            0, 0xff0000
        });
        label = "button";
        textHeight = 0;
        images = new Image[2];
    }

    /**
     * Creates a colour button with a fixed position and height and no fill colours.
     * @param x not used; the x coordinate is 33.
     * @param y not used; the y coordinate is 70.
     * @param width Button's width.
     * @param height not used; the height is 202.
     * @param color not used.
     * @param color1 not used.
     */
    public Button(int x, int y, int width, int height, int color, int color1) {
        pressState = 0;
        buttonType = 1;
        colors = (new int[]{
            0, 0xff0000
        });
        label = "button";
        textHeight = 0;
        this.x = 33;
        this.y = 70;
        this.width = width;
        this.height = 202;
        // In paint, the colour 0xffffffff means "no fill", so this button draws only its label.
        colors[0] = 0xffffffff;
        colors[1] = 0xffffffff;
        buttonType = 1;
        // The counter gives each button a distinct label "buttonN"; being a byte, it wraps after
        // 127.
        buttonCounter++;
        label = (new StringBuffer()).append("button").append(buttonCounter).toString();
        // The text origin is 5 pixels inside the fixed corner (33, 70).
        textX = 38;
        textY = 75;
    }

    /**
     * Creates an image button.
     * @param x Button's x coordinate.
     * @param y Button's y coordinate.
     * @param imagePath image path for the normal state.
     * @param pressedImagePath image path for the pressed state.
     */
    public Button(int x, int y, String imagePath, String pressedImagePath) {
        pressState = 0;
        buttonType = 1;
        colors = (new int[]{
            0, 0xff0000
        });
        label = "button";
        textHeight = 0;
        this.x = x;
        this.y = y;
        if (images == null) {
            images = new Image[2];
        }
        try {
            images[0] = Image.createImage(imagePath);
        } catch (Exception e) {
        }
        try {
            images[1] = Image.createImage(pressedImagePath);
        } catch (Exception e) {
        }
        // A missing pressed image falls back to the normal one, so paint has an image whenever at
        // least one loaded.
        if (images[1] == null && images[0] != null) {
            images[1] = images[0];
        }

        // The size comes from the first image that loaded; if neither loaded, width and height
        // stay 0 and no rectangular hit can match.
        if (images[0] != null) {
            width = images[0].getWidth();
            height = images[0].getHeight();
        } else if (images[1] != null) {
            width = images[1].getWidth();
            height = images[1].getHeight();
        }
        buttonType = 1;
        buttonCounter++;
        label = (new StringBuffer()).append("button").append(buttonCounter).toString();
    }

    /**
     * Presses the button if the point lies on it.
     * @param x pointer x coordinate.
     * @param y pointer y coordinate.
     * @return true if the button was pressed.
     */
    public final boolean press(int x, int y) {
        boolean flag = false;
        // Only a released button can be pressed; a second press before release returns false.
        if (pressState == 0) {
            if (buttonType == 2 && images != null) {
                if (sprite == null) {
                    // The 2x2 sprite stands for the pointer in a pixel-level test against the
                    // button image.
                    sprite = new Sprite(Image.createImage(2, 2));
                }
                sprite.setPosition(x, y);
                if (images[0] != null) {
                    flag = sprite.collidesWith(images[0], this.x, this.y, true);
                } else {
                    flag = sprite.collidesWith(images[1], this.x, this.y, true);
                }
            } else {
                // The bounds are exclusive: with x 10 and width 50, only 11 to 59 count as a hit.
                flag = x > this.x && x < this.x + width && y > this.y && y < this.y + height;
            }
            if (flag) {
                pressState = 1;
                pressY = y;
            }
        }
        return flag;
    }

    /**
     * Releases a pressed button; succeeds if the point still lies on it.
     * @param x pointer x coordinate.
     * @param y pointer y coordinate.
     * @return true if the button was released over itself.
     */
    public final boolean release(int x, int y) {
        // The state is cleared first so press() tests the point again. The result is true only for
        // a press followed by a release over the button, and the button always ends released.
        if (pressState == 1) {
            pressState = 0;
            press(x, y);
            if (pressState == 1) {
                pressState = 0;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Paints the Button at its position using the image or colour of its press state.
     * @param g Graphics objects.
     */
    public final void paint(Graphics g) {
        // Buttons built by the six-int constructor have no image array and take the colour path.
        if (images != null) {
            if (images[pressState] != null) {
                g.drawImage(images[pressState], x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (colors[pressState] != 0xffffffff) {
                g.setColor(colors[pressState]);
                g.fillRect(x, y, width, height);
            }
            g.setColor(0);
            g.drawString(label, textX, textY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
