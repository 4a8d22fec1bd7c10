/*
 * Callback through which BgAdapter hands over the tapped background.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import mobi.alriro.lib.resource.BaseRes;

/**
 * Receives the resource of the item that was tapped.
 */
public interface OnClickResListener {
    void onClick(BaseRes res);
}
