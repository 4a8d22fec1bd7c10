/*
 * Chains filters by feeding each one the previous one's output, with the running result kept in
 * the group's out array.
 */
package mobi.alriro.lib.filter.gpu.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another, in the order they were added.
 */
public class ImageFilterGroup extends ImageFilter {
    private final List<ImageFilter> filters = new ArrayList<>();

    public void addFilter(ImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public void setTime(long ms) {
        // Each member reads its own time field, so the group hands the time on to all of them.
        super.setTime(ms);
        for (ImageFilter filter : filters) {
            filter.setTime(ms);
        }
    }

    @Override
    protected void filter(int[] in, int[] out, int w, int h) {
        // An empty group leaves out as a plain copy of in.
        System.arraycopy(in, 0, out, 0, in.length);
        int[] tmp = new int[in.length];
        for (ImageFilter filter : filters) {
            // Each filter reads out and writes tmp, and tmp is then copied back, so the next
            // filter starts from this one's result.
            filter.filter(out, tmp, w, h);
            System.arraycopy(tmp, 0, out, 0, tmp.length);
        }
    }
}
