// Stand-in for the Android Link Preview library (com.leocardz), which is not served here: told, on
// the main thread, when a preview starts loading and what it found.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    /**
     * isNull is true when the page could not be read; sourceContent then has an empty final URL.
     */
    void onPos(SourceContent sourceContent, boolean isNull);
}
