/*
 * Anything that holds decoded media implements release to free it once it is done.
 */
package mobi.alriro.ffplayerlib.resource;

/**
 * A decoded media resource of a project (grabber, bitmaps) that must be freed after use.
 */
public interface VideoResource {
    void release();
}
