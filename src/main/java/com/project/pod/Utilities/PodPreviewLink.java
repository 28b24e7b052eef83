/*
 * Drives a link-preview card under a message. It binds the card's views from a root view and
 * builds one LinkPreviewCallback, which the caller fetches with getCallback and hands to the
 * preview library. onPre hides every card view and shows the spinner. onPos hides the spinner and
 * either fills the card from the fetched SourceContent or shows the plain message text.
 */
package com.project.pod.Utilities;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.project.pod.R;

/**
 * Methods used to display preview of link detected from user message
 */
public class PodPreviewLink {

    private TextView titleTV, urlTV, contentTV, descriptionTV;
    private LinkPreviewCallback callback;
    private ImageView imageView, lineImageView;
    private ProgressBar progressBar;

    /**
     * rootView must contain all the preview_link views; messageTV is the plain message, whose text
     * is copied into the card when a preview succeeds.
     */
    public PodPreviewLink(final Context context, View rootView, final TextView messageTV) {

        progressBar = rootView.findViewById(R.id.preview_link_pb);
        lineImageView = rootView.findViewById(R.id.preview_link_line);
        imageView = rootView.findViewById(R.id.preview_link_image_iv);
        titleTV = rootView.findViewById(R.id.preview_link_title_tv);
        urlTV = rootView.findViewById(R.id.preview_link_url_tv);
        contentTV = rootView.findViewById(R.id.preview_link_content_tv);
        descriptionTV = rootView.findViewById(R.id.preview_link_description_tv);

        callback = new LinkPreviewCallback() {
            @Override
            public void onPre() {
                // messageTV keeps its current visibility while loading; only the card views are
                // hidden.
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                titleTV.setVisibility(View.GONE);
                urlTV.setVisibility(View.GONE);
                contentTV.setVisibility(View.GONE);
                descriptionTV.setVisibility(View.GONE);
                lineImageView.setVisibility(View.GONE);
            }

            @Override
            public void onPos(SourceContent sourceContent, boolean isNull) {

                progressBar.setVisibility(View.GONE);

                // A preview is shown only when isNull is false and the final URL is non-empty.
                // Otherwise the plain message text is shown instead.
                if (!isNull && !sourceContent.getFinalUrl().isEmpty()) {
                    // The message is hidden because its text moves into contentTV below.
                    messageTV.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    titleTV.setVisibility(View.VISIBLE);
                    urlTV.setVisibility(View.VISIBLE);
                    contentTV.setVisibility(View.VISIBLE);
                    descriptionTV.setVisibility(View.VISIBLE);
                    lineImageView.setVisibility(View.VISIBLE);

                    contentTV.setText(messageTV.getText().toString());
                    titleTV.setText(sourceContent.getTitle());
                    // The URL line shows the canonical URL, not the final URL checked above.
                    urlTV.setText(sourceContent.getCannonicalUrl());
                    descriptionTV.setText(sourceContent.getDescription());

                    // Only the first fetched image is loaded; with no images the image view is
                    // hidden again.
                    if (sourceContent.getImages().size() > 0) {
                        Glide.with(context)
                                .load(sourceContent.getImages().get(0))
                                .into(imageView);
                    } else imageView.setVisibility(View.GONE);
                } else {
                    // The card views keep whatever visibility they had, which is hidden if onPre
                    // ran first.
                    messageTV.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    public LinkPreviewCallback getCallback() {
        return callback;
    }
}
