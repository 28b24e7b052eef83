/*
 * Holds the string tag for the member posting security option.
 */
package com.project.pod.DataModels.Values;

public class SecurityOptionValue {
    public static String memberPosting = "memberPost";
}
