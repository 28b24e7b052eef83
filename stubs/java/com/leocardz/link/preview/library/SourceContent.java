// Stand-in for the Android Link Preview library (com.leocardz), which is not served here: what
// TextCrawler read from a page.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    String finalUrl = "";
    String cannonicalUrl = "";
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<>();

    /**
     * The address the page was read from, after redirects.
     */
    public String getFinalUrl() {
        return finalUrl;
    }

    /**
     * The site's host, e.g. "example.com".
     */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Absolute image addresses, the page's own preview image first.
     */
    public List<String> getImages() {
        return images;
    }
}
