/*
 * Animates a splash screen drawn off-screen on a GameCanvas. The constructor loads a sprite of
 * 140x30 frames from /L.png, centres it, and reads the platform name and screen size; drawScreen
 * paints the background, the texts and the current sprite frame into the canvas's graphics. start
 * schedules a SplashTask that draws and flushes every 67 ms while the static running flag is set,
 * and stop clears the flag and cancels the timer. start must come before stop, since stop uses the
 * timer that start creates.
 */
package numbers;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class SplashCanvas extends GameCanvas {

    public static boolean running = false;
    private Timer timer;
    private Image image;
    /**
     * The size is read once, when the object is built, and later drawing uses these values.
     */
    private int width = this.getWidth();
    private int height = this.getHeight();
    private Graphics g;
    private Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font infoFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Sprite sprite;
    private String platform;
    private String subtitle;
    private String screenSize;

    public SplashCanvas() {
        // true suppresses the usual key events for the game keys.
        super(true);
        g = getGraphics();
        try {
            image = Image.createImage("/L.png");
            // Each frame is 140 by 30 pixels; the sprite is centred with the size read above.
            sprite = new Sprite(image, 140, 30);
            sprite.setPosition((width - 140) / 2, (height - 30) / 2);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        platform = System.getProperty("microedition.platform");
        // A device that doesn't name its platform gets an empty title.
        if (platform == null) {
            platform = "";
        }
        // Keeps only the part before the first slash, so a value such as X/1.0 becomes X.
        int slash = platform.indexOf("/");
        if (slash >= 0) {
            platform = platform.substring(0, slash);
        }
        subtitle = Texts.generatorTitle;
        screenSize = new StringBuffer().append(getWidth()).append("x").append(getHeight()).toString();
    }

   public final void drawScreen() {
        g.setColor(0x00F9DBF6);
        g.fillRect(0, 0, width, height);
        g.setFont(titleFont);
        g.setColor(0x00965F1D);
        // Each text is centred by halving the screen width minus its pixel width; the title sits 5
        // pixels from the top and the subtitle 2 pixels above the bottom edge.
        g.drawString(platform, (width - titleFont.stringWidth(platform)) / 2, 5, Graphics.TOP | Graphics.LEFT);
        g.setFont(infoFont);
        g.drawString(screenSize, (width - infoFont.stringWidth(screenSize)) / 2, 10 + titleFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString(subtitle, (width - infoFont.stringWidth(subtitle)) / 2, height - (infoFont.getHeight()+2), Graphics.TOP | Graphics.LEFT);

        try{
        sprite.paint(g);
        }catch(Exception ex){}
    }


    public final void start() {
        SplashTask task = new SplashTask(this);
        timer = new Timer();
        running = true;
        // The first tick runs at once, then one every 67 ms, about 15 frames a second.
        timer.scheduleAtFixedRate(task, 0, 67);
    }

    public final void stop() {
        running = false;
        timer.cancel();
    }
}
