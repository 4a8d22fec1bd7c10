package mobi.alriro.ffplayerlib.resource;

/**
 * The media a project plays from, shared by the trim screen and the editor.
 */
public interface MediaSource {
}
