/*
 * Integer tags that a caller gives each request and gets back unchanged with every result, so one
 * listener can tell its replies apart. The values run in a single sequence from 101 to 144 with
 * none repeated, so a new code can take the next free number without clashing.
 */
package com.project.pod.Utilities.Network;

/**
 * Request codes handed to the controllers and read back in the listeners; a few also serve as
 * startActivityForResult codes. Every value is distinct.
 */
public class HttpRequestCode {
    /**
     * Every value stays well inside 16 bits. That matters for the codes also passed to
     * startActivityForResult, since the support library's FragmentActivity only accepts request
     * codes that fit in the lower 16 bits.
     */
    public static final int REGISTER_USER_HTTP = 101;
    public static final int SEND_VERIFICATION_CODE_REQUEST_CODE = 102;
    public static final int VERIFY_CODE_REQUEST_CODE = 103;
    public static final int FORGET_PASSWORD_REQUEST_CODE = 104;
    public static final int VERIFY_FORGET_PASSWORD_REQUEST_CODE = 105;
    public static final int UPDATE_FORGET_PASSWORD_REQUEST_CODE = 106;
    public static final int UPLOAD_PROFILE_IMAGE_HTTP = 107;
    public static final int UPLOAD_IMAGE_HTTP = 108;
    public static final int GET_USER_PROFILE_REQUEST_CODE = 109;
    public static final int UPDATE_USER_PROFILE_REQUEST_CODE = 110;
    public static final int MOBILE_UPDATE_SEND_VERIFICATION_CODE_REQUEST_CODE = 111;
    public static final int VERIFY_MOBILE_UPDATE_REQUEST_CODE = 112;
    public static final int EMAIL_UPDATE_SEND_VERIFICATION_LINK_REQUEST_CODE = 113;
    public static final int DOWNLOAD_MY_DATA_REQUEST_CODE = 114;
    public static final int ERASE_USER_PROFILE_REQUEST_CODE = 115;
    public static final int USER_ACTIVITY_COUNT_REQUEST_CODE = 116;
    public static final int LOGOUT_USER_PLAYER_ID_REQUEST_CODE = 117;
    public static final int RETRIEVE_LATEST_ACTIVITY_REQUEST_CODE = 118;
    public static final int ACCEPT_CONTACT_REQUEST_CODE = 119;
    public static final int REPORT_CONTENT_REQUEST_CODE = 120;
    public static final int INVITE_CONTACT_REQUEST_CODE = 121;
    public static final int GET_ALL_USERS_REQUEST_CODE = 122;
    public static final int GET_ALL_POD_USERS_REQUEST_CODE = 123;
    public static final int REMOVE_CONTACT_REQUEST_CODE = 124;
    public static final int GET_ALL_PODS_REQUEST_CODE = 125;
    public static final int CREATE_POD_REQUEST_CODE = 126;
    public static final int UPDATE_POD_REQUEST_CODE = 127;
    public static final int DELETE_POD_REQUEST_CODE = 128;
    public static final int EDIT_POD_REQUEST_CODE = 129;
    public static final int UPLOAD_POD_IMAGE_REQUEST_CODE = 130;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 131;
    public static final int CREATE_CONVERSATION_REQUEST_CODE = 132;
    public static final int GET_CONVERSATION_DETAILS_REQUEST_CODE = 133;
    public static final int UPDATE_CONVERSATION_DETAIL_REQUEST_CODE = 134;
    public static final int UPLOAD_CONVERSATION_IMAGE_REQUEST_CODE = 135;
    public static final int LEAVE_CONVERSATION_REQUEST_CODE = 136;
    public static final int DELETE_CONVERSATION_REQUEST_CODE = 137;
    public static final int RETRIEVE_MESSAGE_HISTORY_REQUEST_CODE = 138;
    public static final int UPLOAD_CHAT_IMAGE_REQUEST_CODE = 139;
    public static final int UPLOAD_CHAT_AUDIO_REQUEST_CODE = 140;
    public static final int UPLOAD_CHAT_VIDEO_REQUEST_CODE = 141;
    /**
     * The download codes are separate numbers from the upload codes 139 to 141. A screen that both
     * sends and fetches chat media can therefore tell the two replies apart by code alone.
     */
    public static final int DOWNLOAD_AUDIO_REQUEST_CODE = 142;
    public static final int PREFETCH_AUDIO_REQUEST_CODE = 143;
    public static final int DOWNLOAD_VIDEO_REQUEST_CODE = 144;
}
