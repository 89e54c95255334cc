/*
 * Timer task that, while SplashCanvas.running is set, redraws the splash, pushes it to the screen
 * and steps the sprite to its next frame.
 */
package numbers;

import java.util.TimerTask;

public final class SplashTask extends TimerTask {

    private final SplashCanvas sc;

    public SplashTask(SplashCanvas sc) {
        this.sc = sc;
    }

    public final void run() {
        if (SplashCanvas.running) {
            sc.drawScreen();
            sc.flushGraphics();
            try{
            sc.sprite.nextFrame();
            }catch(Exception ex){}
        }
    }

}
