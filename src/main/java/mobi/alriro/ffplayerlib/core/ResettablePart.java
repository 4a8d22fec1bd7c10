/*
 * Implementers drop any state built up while playing.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * A part that keeps state while it plays and starts afresh after reset().
 */
public interface ResettablePart {
    void reset();
}
