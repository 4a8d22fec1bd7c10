/*
 * Callbacks for one encode run, received on the thread that created the recorder; a codingProgress
 * of 250 means a quarter done.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * Told on the recorder's creating thread: start, progress in thousandths, stop at a normal end,
 * onError when the encoder could not be prepared.
 */
public interface CodingListener {

    void start();

    void stop();

    void onError();

    void codingProgress(int progress);
}
