/*
 * Fragment base that tags itself with its runtime class name and lets subclasses set the host's
 * title or finish the host, doing nothing once the host is gone or finishing.
 */
package com.prilaria.pdf.scanner.base;

import android.app.Activity;
import android.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * The simple name of the concrete subclass, not of BaseFragment, because getClass() is
     * resolved at run time.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * The host activity, or null once it is gone or finishing.
     */
    public Activity getHostActivity() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    protected void updateTitle(String title) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    protected void finishHost() {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
