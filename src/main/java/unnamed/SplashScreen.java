package unnamed;

import com.torvibex.GDI.Painter;
import com.torvibex.GDI.Animation;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a darkened snapshot of the screen with a centred wait animation until SPLASH_TIME ms have
 * passed, while the lookup task runs.
 */
public final class SplashScreen extends Widget implements State, Runnable {
    private final static int SPLASH_TIME     = 2000;
    private final        MainScreen owner;
    private              Image snapshot;
    private              boolean snapshotShaded = false;

    public SplashScreen(final MainScreen owner) {
        super(owner.getScreen());
        setVisible(false);
        this.owner = owner;
    }

    public void addCommand(Command2 command) {}

    /**
     * Holds the splash until SPLASH_TIME has passed. With a measured frame rate, elapsed time is
     * estimated from frames drawn: 30 frames at 15 fps gives 2000 ms, which ends the wait. Without
     * one, the wall clock since activate() is used.
     */
    public boolean paintContent() {
        final int    drawn  = getDrawnFrames();
        final double fps    = getFps();
        final long   frames = getFrames();

        if (!snapshotShaded) {
            if (drawn != 0 && frames != 0 && fps != 0.0) {
                final double splashTime = (drawn * 1000.0) / fps;
                if (splashTime < SPLASH_TIME) {
                    canvas.drawImage(snapshot, 0, 0, Graphics.LEFT | Graphics.TOP);
                    return false;
                }
            } else {
                if ((System.currentTimeMillis() - startTime) < SPLASH_TIME) {
                    canvas.drawImage(snapshot, 0, 0, Graphics.LEFT | Graphics.TOP);
                    return false;
                }
            }
        }

        if (snapshot != null) {
            // Shading draws into the snapshot itself, so it must happen only once. snapshotShaded
            // guards that and also skips the timing check on later calls.
            if (!snapshotShaded) {
                // shade the splash image once, then schedule another pass
                final Painter p = new Painter(snapshot);
                p.fillPattern(0, 0, snapshot.getWidth(), snapshot.getHeight(), 0x77000000);
                snapshotShaded = true;
                // Queues run(), which only calls invalidate(), so the shaded image gets another pass.
                postRunnable(this);
            }
            canvas.drawImage(snapshot, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        return true;
    }

    /**
     * Each entry takes a fresh snapshot and restarts the timer. drawnFrames restarts at 0, while
     * fps and frames keep their values from earlier entries.
     */
    public void activate() {
        snapshot = owner.getScreen().createSnapshot();
        snapshotShaded = false;
        startTime = System.currentTimeMillis();
        setDrawnFrames(0);

        final Animation anim = owner.getWaitAnimation();
        anim.setParent(this);
        // Centres the animation: a 240 px wide widget and a 32 px animation give x = 104.
        anim.setBounds((width  - anim.getWidth()) / 2,
                (height - anim.getHeight()) / 2,
                anim.getWidth(),
                anim.getHeight());
        anim.setVisible(true);
        anim.requestRepaint();
        anim.startAnimation();
        requestRepaint();
        setVisible(true);
        invalidate();
        // Started last, so a worker that finishes at once hides a splash that is already set up.
        LookupTask.getInstance().start();
    }

    public boolean handleCommand(Command2 command) {
        final long time = System.currentTimeMillis() - startTime;
        if (time > 0) {
            final double fps = getFps();
            final long   frames = getFrames();
            final int    nFrames = getDrawnFrames();

            // running average of the frame rate over at most 30 samples
            if (time != 0 && nFrames != 0 && frames < 30) {
                // For example, fps 20 over 3 samples plus a new reading of 40 gives (20 * 3 + 40)
                // / 4 = 25.
                setFps((fps * frames + (nFrames * 1000.0) / time) / (frames + 1));
                setFrames(frames + 1);
            }
        }

        final Animation anim = owner.getWaitAnimation();
        anim.setVisible(false);
        anim.stopAnimation();

        // Every command hides the splash and stops the animation. Only code 4 also cancels the
        // lookup task.
        switch (command.getId()) {
            case 4:
                LookupTask.getInstance().stop();
        }

        setVisible(false);
        return true;
    }

    /**
     * These are static, so the measured rate outlives any one instance. The accessors synchronize
     * on the class.
     */
    private static int    drawnFrames = 0;
    private static long   startTime   = 0;
    private static double fps         = 0.0;
    private static long   frames      = 0;

    private synchronized static int getDrawnFrames() {
        return drawnFrames;
    }

    public synchronized static void setDrawnFrames(int drawnFrames) {
        SplashScreen.drawnFrames = drawnFrames;
    }

    public synchronized static double getFps() {
        return fps;
    }

    public synchronized static void setFps(double fps) {
        SplashScreen.fps = fps;
    }

    public synchronized static long getFrames() {
        return frames;
    }

    public synchronized static void setFrames(long frames) {
        SplashScreen.frames = frames;
    }

    public void run() {
        invalidate();
    }
}
