package com.project.pod.Utilities;

/**
 * The logo page the splash and login screens show in a WebView: the word POD, as a placeholder.
 */
public class PodLogoHtml {
    public static String podLogo = "<html><body style=\"margin:0;background:transparent;\">"
            + "<div style=\"text-align:center;font-family:sans-serif;font-weight:bold;font-size:96px;"
            + "letter-spacing:8px;color:#3F51B5;\">POD</div></body></html>";
}
