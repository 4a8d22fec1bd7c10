/*
 * Lets callers walk resources by index, from 0 up to getCount() minus one.
 */
package mobi.alriro.lib.resource;

/**
 * A list of resources read by position.
 */
public interface ResManager {
    int getCount();

    BaseRes getRes(int index);
}
