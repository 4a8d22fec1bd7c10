/*
 * Holds a static Context that RabbitFramePart reads, so it has to be set before such a part is
 * built.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * The application context for the library; the application sets it when it starts.
 */
public class PlayerContext {
    public static Context context;
}
