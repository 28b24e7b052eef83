/*
 * Holds the string tags that name where an image comes from.
 */
package com.project.pod.DataModels.Values;

public class ImageSrcValue {
    public static String customImageSrc = "custom";
    public static String localImageSrc = "local";
    public static String unsplashImageSrc = "unsplash";
}
