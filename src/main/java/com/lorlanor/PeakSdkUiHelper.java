/*
 * Wraps an activity with a resumed flag so pause and resume reach ActivityHelper only on a real
 * state change. Pause calls setActivity with null and resume calls it with the activity field.
 * Because resumed starts false, a pause before the first resume does nothing.
 */
package com.lorlanor;

import android.app.Activity;

public class PeakSdkUiHelper extends ActivityHelper {

    private boolean resumed = false;

    public PeakSdkUiHelper(Activity target) {
        super(target);
    }

    @Override
    public void pause() {
        if (resumed) {
            super.pause();
            setActivity((Activity) null);
            resumed = false;
        }
    }

    @Override
    public void resume() {
        if (!resumed) {
            setActivity(activity);
            super.resume();
            resumed = true;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        release();
    }
}
