/*
 * Callback through which RateUtil.check hands the feedback button's tap to the caller.
 */
package mobi.alriro.lib.rate;

public interface RateListener {
    void startFeedback();
}
