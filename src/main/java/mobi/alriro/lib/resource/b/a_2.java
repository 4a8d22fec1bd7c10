package mobi.alriro.lib.resource.b;

import mobi.alriro.lib.resource.BaseRes;

/**
 * A list of resources read by position.
 */
public interface a_2 {
    int getCount();

    BaseRes getRes(int index);
}
