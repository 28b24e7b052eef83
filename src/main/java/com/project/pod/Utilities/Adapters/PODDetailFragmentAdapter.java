package com.project.pod.Utilities.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.project.pod.WallFragments.TimelineFragment;

/**
 * The two pages of a pod's detail screen: page 0 the timeline view, page 1 the gallery view.
 */
public class PODDetailFragmentAdapter extends FragmentPagerAdapter {

    public PODDetailFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns a new fragment on every call; the pager keeps the one it added first.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new TimelineFragment();
        }
        // The gallery has no content of its own yet, so its page is an empty fragment.
        return new Fragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
