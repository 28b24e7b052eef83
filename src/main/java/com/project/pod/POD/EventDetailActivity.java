/*
 * Shows one pod's details, taken from the POD_DATA extra: cover image, name, location, member
 * count and event date. Below them is a two-page pager, and changing pages switches the view
 * title, the icons and a sliding typing area. The edit button opens ManageEventActivity with the
 * pod. An OK result from it either closes this screen or redraws the header from the pod it
 * returns. Both HTTP result callbacks do nothing.
 */
package com.project.pod.POD;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.pod.DataModels.PODDTO;
import com.project.pod.R;
import com.project.pod.Utilities.Adapters.PODDetailFragmentAdapter;
import com.project.pod.Utilities.Converters.ISOConverter;
import com.project.pod.Utilities.GlideUtil;
import com.project.pod.Utilities.Interfaces.HttpResultListener;
import com.project.pod.Utilities.Network.HttpRequestCode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EventDetailActivity extends AppCompatActivity implements HttpResultListener {
    /**
     * Pod on display. It is sent to the editor and replaced by the pod the editor returns.
     */
    private PODDTO poddto;
    private TextView podNameTV, eventDateTV, eventLocationTV, memberTV, viewTitle;
    private ImageView galleryIconIV, thumbnailIV, timelineIconIV;
    /**
     * Loaded once in initTypingSpaceAnimation and reused on every page change.
     */
    private Animation slideUp, slideDown;
    private RelativeLayout typingSpaceRL;
    private LinearLayout titleLL;
    private ViewPager viewPager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library can apply its fonts to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poddetail);
        ImageButton back = findViewById(R.id.pod_detail_back_ib);
        ImageButton edit = findViewById(R.id.pod_detail_edit_ib);
        titleLL = findViewById(R.id.pod_detail_title_ll);
        thumbnailIV = findViewById(R.id.pod_detail_thumbnail_iv);
        podNameTV = findViewById(R.id.pod_detail_title_tv);
        eventDateTV = findViewById(R.id.pod_detail_date_tv);
        eventLocationTV = findViewById(R.id.pod_detail_location_tv);
        memberTV = findViewById(R.id.pod_detail_member_tv);
        viewPager = findViewById(R.id.pod_detail_vp);
        viewTitle = findViewById(R.id.pod_detail_view_tv);
        timelineIconIV = findViewById(R.id.pod_detail_timeline_view_iv);
        galleryIconIV = findViewById(R.id.pod_detail_gallery_view_iv);
        typingSpaceRL = findViewById(R.id.pod_detail_type_rl);
        // Cuts the cover image to the outline shape of its view.
        thumbnailIV.setClipToOutline(true);

        PODDetailFragmentAdapter podDetailFragmentAdapter = new PODDetailFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(podDetailFragmentAdapter);

        poddto = getIntent().getParcelableExtra("POD_DATA");
        initPODDetail(poddto);
        // Must run before any page change, because viewTitleSwitch starts these animations.
        initTypingSpaceAnimation();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailActivity.this, ManageEventActivity.class);
                intent.putExtra("POD_DATA", poddto);
                // The result comes back under EDIT_POD_REQUEST_CODE in onActivityResult.
                startActivityForResult(intent, HttpRequestCode.EDIT_POD_REQUEST_CODE);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                podDetailFragmentAdapter.getItem(position);
            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager does not report the initial page here, so the first page's title and
                // icons come from the layout until a page is selected.
                viewTitleSwitch(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HttpRequestCode.EDIT_POD_REQUEST_CODE) {
            // A result other than OK changes nothing.
            if (resultCode == RESULT_OK) {
                // A DELETE_POD extra, whatever its value, closes this screen. Otherwise the
                // returned POD_DATA replaces poddto and the header is redrawn.
                if (data.hasExtra("DELETE_POD")) {
                    finish();
                }
                else {
                    poddto = data.getParcelableExtra("POD_DATA");
                    initPODDetail(poddto);
                }
            }
        }
    }

    private void initPODDetail(PODDTO poddto) {
        // The cover is loaded through GlideUtil's cached path.
        new GlideUtil(this).setupImageWithCache(poddto.getCoverImg(), thumbnailIV);
        podNameTV.setText(poddto.getName());
        eventLocationTV.setText(poddto.getLocationName());
        // The count shown is the member list size plus one. For example, three member ids show "4
        // " followed by the in_pod_text string.
        String memberIN = (poddto.getMembers().size() + 1) + " " + getString(R.string.in_pod_text);
        memberTV.setText(memberIN);
        // The ISO event date is converted by ISOConverter before it is displayed.
        eventDateTV.setText(ISOConverter.ISOtoSDF(poddto.getEventDate()));
    }

    private void viewTitleSwitch(int position) {
        // Page 0 is the timeline, with its title, its highlighted icon and the typing area sliding
        // up. Page 1 is the gallery, which slides the area down. Any other position changes
        // nothing.
        switch (position) {
            case 0: {
                viewTitle.setText(getString(R.string.timeline_view_text));
                timelineIconIV.setImageDrawable(getDrawable(R.drawable.timeline_view_selected_icon));
                galleryIconIV.setImageDrawable(getDrawable(R.drawable.gallery_view_icon));
                typingSpaceRL.startAnimation(slideUp);
                break;
            }
            case 1: {
                viewTitle.setText(getString(R.string.gallery_view_text));
                timelineIconIV.setImageDrawable(getDrawable(R.drawable.timeline_view_icon));
                galleryIconIV.setImageDrawable(getDrawable(R.drawable.gallery_view_selected_icon));
                typingSpaceRL.startAnimation(slideDown);
                break;
            }
        }
    }

    private void initTypingSpaceAnimation() {
        slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);

        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The area is shown only once the slide-up ends.
                typingSpaceRL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The area is removed from the layout (GONE) once the slide-down ends, so it no
                // longer takes space.
                typingSpaceRL.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onSuccess(String result, int requestCode, String message) {

    }

    @Override
    public void onError(String result, int requestCode, String message) {

    }
}
