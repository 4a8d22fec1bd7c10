/*
 * Reads PlayerContext.context instead of taking a context, so that field must be set before
 * construction because the base class reads its resources.
 */
package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.player.PlayerContext;

/**
 * The animated frame at path, read through the player's context.
 */
public class RabbitFramePart extends GifFramePart {

    public RabbitFramePart(int phoneWidth, long startTime, long endTime, int width, int height, String path) {
        super(phoneWidth, PlayerContext.context, path, startTime, endTime, width, height);
    }
}
