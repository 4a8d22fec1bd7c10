/*
 * While playing, a daemon thread sleeps one frame time per tick and posts a step to the main
 * handler. The step advances playTime, reports it through tell(), and at the end either wraps to 0
 * or stops. play() and stop() wake the thread through this object's monitor. pause() only clears a
 * flag, so the thread finishes its current sleep and then waits. Seeks set playTime directly and
 * report it at once, and all observer and listener calls are posted to the main looper.
 */
package mobi.alriro.ffplayerlib.player;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * Plays a photo project: the play time steps by the project's frame time, and every step is told
 * to the listener and the observers on the main thread. At the end the listener hears stop();
 * with looping on, play goes on from 0, else it pauses at the end.
 */
public class SlideshowPlayer implements Runnable {
    private final VideoProject project;
    private final List<? extends PlayObserver> observers;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayListener playListener;
    /**
     * Read only by prepare(), so it must be set before that call.
     */
    private boolean playedStartPause;
    /**
     * Stops prepare() from starting a second thread; stop() clears it.
     */
    private volatile boolean running;
    private volatile boolean playing;
    /**
     * Set by the first play(), so later play() calls report resumePlay() instead of start().
     */
    private volatile boolean started;
    private volatile boolean preview;
    /**
     * Written by the step and by seek(), and read by getNowPartFrameNumber().
     */
    private volatile long playTime;

    public SlideshowPlayer(VideoProject project, List<? extends PlayObserver> observers) {
        this.project = project;
        this.observers = observers;
    }

    public void setPlayedStartPause(boolean playedStartPause) {
        this.playedStartPause = playedStartPause;
    }

    public void setLoopPlay(boolean loop) {
        project.setLooping(loop);
    }

    public void setPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Starts the thread, playing unless setPlayedStartPause(true) came first.
     */
    public void prepare() {
        // A second call does nothing while the thread runs; after stop() a new thread can be
        // started.
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(this, "SlideshowPlayer");
        // As a daemon, the thread never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
        if (!playedStartPause) {
            play();
        }
    }

    /**
     * The thread is only the clock: each step runs on the main thread, where the project is
     * edited.
     */
    @Override
    public void run() {
        while (running) {
            try {
                synchronized (this) {
                    // The loop guards against spurious wake-ups; stop() clears running and
                    // notifies so that the wait ends.
                    while (running && !playing) {
                        wait();
                    }
                }
                // The sleep comes after the wait, so the first step arrives one frame time after
                // play(). The value is rounded: 33.3 ms sleeps 33.
                Thread.sleep(Math.round(project.getFrameDuration()));
            } catch (InterruptedException e) {
                return;
            }
            // Checked again because pause() may have come during the sleep; the step checks once
            // more on the main thread.
            if (playing) {
                handler.post(step);
            }
        }
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // The next time is one rounded frame on: 960 + 40 = 1000.
            long time = playTime + Math.round(project.getFrameDuration());
            // The comparison is strict, so reaching exactly the duration counts as the end.
            if (time < project.getDuration()) {
                playTime = time;
                tell(time);
                return;
            }
            // With looping on, the player reports 0 and keeps playing. Otherwise it reports the
            // duration and stops there without a pause() callback.
            if (project.isLooping()) {
                playTime = 0;
            } else {
                playTime = project.getDuration();
                playing = false;
            }
            tell(playTime);
            // stop() is posted after tell()'s post, so observers see the final time before the
            // listener hears stop().
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.stop();
                    }
                }
            });
        }
    };

    /**
     * Posting even from the main thread keeps observers and listener on the main looper and in
     * call order.
     */
    private void tell(final long time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayObserver observer : observers) {
                    observer.onPlayFrame(time);
                }
                if (playListener != null) {
                    long duration = project.getDuration();
                    int part = project.getImageIndex(time);
                    // In thousandths: 2500 of 10000 ms gives 250, and an empty project gives 0.
                    playListener.playProgress(duration > 0 ? (int) (time * 1000 / duration) : 0);
                    // The text is the total duration as mm:ss, not the current time: 125000 ms
                    // gives 02:05.
                    playListener.playTime(time, String.format(Locale.US, "%02d:%02d", duration / 60000, duration / 1000 % 60));
                    // The time within the current clip; a video project gives index 0 and an
                    // offset equal to time.
                    playListener.playTimeInPart(part, time - partStart(part));
                }
            }
        });
    }

    /**
     * Sums the clip times before part; getClip() keeps this valid for a video project.
     */
    private long partStart(int part) {
        long start = 0;
        for (int i = 0; i < part; i++) {
            start += project.getClip(i).getTime();
        }
        return start;
    }

    /**
     * Synchronized because notifyAll() needs the monitor the thread waits on; it also ends preview
     * mode.
     */
    public synchronized void play() {
        preview = false;
        if (!playing) {
            playing = true;
            // Captured before started is set, so the posted callback knows whether this is the
            // first start.
            final boolean resumed = started;
            started = true;
            notifyAll();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        if (resumed) {
                            playListener.resumePlay();
                        } else {
                            playListener.start();
                        }
                    }
                }
            });
        }
    }

    /**
     * There is no notify: the thread sees the cleared flag after its sleep and goes back to
     * waiting, and a step already posted returns at once.
     */
    public void pause() {
        if (playing) {
            playing = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.pause();
                    }
                }
            });
        }
    }

    /**
     * Ends the thread.
     */
    public synchronized void stop() {
        // Also clears playing, so a step already posted returns at once; no listener callback is
        // sent.
        running = false;
        playing = false;
        notifyAll();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * True from setPreviewFrameNumber until play().
     */
    public boolean isPreview() {
        return preview;
    }

    /**
     * The frame within the current clip, truncated: 1000 ms into a clip at 40 ms gives 25.
     */
    public int getNowPartFrameNumber() {
        long time = playTime;
        return (int) ((time - partStart(project.getImageIndex(time))) / project.getFrameDuration());
    }

    /**
     * The frame is counted from the project start, not from the clip: frame 30 at 40 ms seeks to
     * 1200. Playing is left as it was.
     */
    public void setPreviewFrameNumber(int frame) {
        preview = true;
        seek(Math.round(frame * project.getFrameDuration()));
    }

    /**
     * progress: thousandths of the project.
     */
    public void setPlayProgress(int progress) {
        // Multiplies first so integer division loses nothing: 500 of an 8000 ms project seeks to
        // 4000.
        seekPlayTime(project.getDuration() * progress / 1000);
    }

    public void setPlayFrameNumber(int frame) {
        seekPlayTime(Math.round(frame * project.getFrameDuration()));
    }

    public void seekPlayTime(long time) {
        preview = false;
        seek(time);
    }

    private void seek(long time) {
        // Clamped to 0..duration; a seek does not change playing, so a playing project carries on
        // from here.
        playTime = Math.max(0, Math.min(time, project.getDuration()));
        tell(playTime);
    }
}
