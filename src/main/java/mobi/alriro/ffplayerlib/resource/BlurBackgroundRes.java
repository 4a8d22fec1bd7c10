package mobi.alriro.ffplayerlib.resource;

/**
 * A background made by blurring the picture itself.
 */
public class BlurBackgroundRes extends BackgroundRes {
}
