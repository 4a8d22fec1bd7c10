package mobi.alriro.ffplayerlib.resource;

/**
 * The video's default background: the blurred picture.
 */
public class DefaultBackgroundRes extends BlurBackgroundRes {
}
