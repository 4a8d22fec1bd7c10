/*
 * Declares starting a recording with a listener, and stopping it.
 */
package mobi.alriro.ffplayerlib.core;

public interface RecorderCallback {

    void start(CodingListener listener);
    void stop();
}
