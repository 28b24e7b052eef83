/*
 * Shows the future wall page, which only inflates its static layout and has no logic of its own.
 */
package com.project.pod.WallFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.pod.R;

public class FutureFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The false argument leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_future,container,false);
    }
}
