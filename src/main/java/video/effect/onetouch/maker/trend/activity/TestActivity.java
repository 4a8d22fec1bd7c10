/*
 * Shows the activity_test layout and does nothing else after the template's own setup.
 */
package video.effect.onetouch.maker.trend.activity;

import android.os.Bundle;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

import video.effect.onetouch.maker.trend.R;

public class TestActivity extends FragmentActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

}
