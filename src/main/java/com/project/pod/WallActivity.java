/*
 * Shows the main screen after sign-in: a three-page pager of wall fragments, plus buttons that
 * each open another screen on top of it. onCreate sets the layout, attaches the page adapter and
 * wires the buttons. The adapter creates each page only when the pager asks for it.
 */
package com.project.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.project.pod.Conversation.ContactActivity;
import com.project.pod.POD.CreateEventActivity;
import com.project.pod.WallFragments.FutureFragment;
import com.project.pod.WallFragments.NowFragment;
import com.project.pod.WallFragments.TimelineFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Where every sign-in lands. The wall's pages are Now, Timeline and Future, and it opens on Now.
 * The buttons above lead to the profile, the contacts and a new event.
 */
public class WallActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy library, so the views inflated later get its
        // fonts. The wrap has to happen here, before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);

        ViewPager viewPager = findViewById(R.id.wall_vp);
        Button profileBtn = findViewById(R.id.wall_profile_btn);
        Button contactBtn = findViewById(R.id.wall_contact_btn);
        Button eventBtn = findViewById(R.id.wall_event_btn);

        viewPager.setAdapter(new WallFragmentAdapter(getSupportFragmentManager()));
        // Page 0, the Now page, shows first.
        viewPager.setCurrentItem(0);

        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button starts its screen without flags, so Back returns to the wall.
                startActivity(new Intent(WallActivity.this, ProfileActivity.class));
            }
        });

        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WallActivity.this, ContactActivity.class));
            }
        });

        eventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WallActivity.this, CreateEventActivity.class));
            }
        });
    }

    /**
     * Page 0 is Now, 1 Timeline, 2 Future.
     */
    private static class WallFragmentAdapter extends FragmentPagerAdapter {

        private WallFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls getItem only for a page whose fragment it does not hold yet. Any
            // position other than 1 or 2 yields a Now page.
            switch (position) {
                case 1:
                    return new TimelineFragment();
                case 2:
                    return new FutureFragment();
                default:
                    return new NowFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem. Raising it without adding a case would show another
            // Now page at the new position.
            return 3;
        }
    }
}
