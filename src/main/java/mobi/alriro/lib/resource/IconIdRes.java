/*
 * Extends BaseRes with a protected icon id that subclasses read directly.
 */
package mobi.alriro.lib.resource;

/**
 * A resource whose icon may also be a drawable id (-1 when unset).
 */
public class IconIdRes extends BaseRes {
    protected int iconID = -1;
}
