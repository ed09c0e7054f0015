/*
 * Base fragment that copies the user-visible hint into the public userVisible flag, which
 * subclasses read in onResume. It also holds the clickLocked flag.
 */
package com.calnolor.jttxl.ui.fragment;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    private ArrayList<Onlyclick> onlyClickListeners = new ArrayList<>();

    public boolean userVisible = false;

    public boolean clickLocked = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
        } else {
            userVisible = false;
        }
    }

    interface Onlyclick {

    }
}
