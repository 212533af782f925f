/*
 * Base fragment with empty hooks that subclasses override for post-inflate work and shown ads.
 */
package com.lanveto.square.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

public class FragmentBase extends Fragment {
    protected void postInflateViewActions(View rootView) {

    }

    protected void onAdShowed() {

    }
}
