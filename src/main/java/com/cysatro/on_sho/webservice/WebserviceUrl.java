package com.cysatro.on_sho.webservice;

public class WebserviceUrl {


    /**
     * Public and not final, but reassigning it later leaves the composed fields below unchanged,
     * because their values were computed once when the class loaded.
     */
    public static String baseUrl = "https://api.example";

    public static String mobiles = "/mobiles";

    /**
     * Static initializers run in declaration order, so baseUrl and mobiles must stay declared
     * above these; a simple-name forward reference would not compile.
     */
    public static String WebserviceProfile = baseUrl + mobiles + "/profile";
    public static String WebServiceUpdateWeight = baseUrl + mobiles + "/weight_update";
    public static String WebServiceUpdateSuger = baseUrl + mobiles + "/blood_sugar_update";
    public static String WebServiceUpdateBloodPressure = baseUrl + mobiles + "/blood_pressure_update";
    public static String WebServiceGetDocument = baseUrl + mobiles + "/documents";
    public static String WebServiceUploudDocument = baseUrl + mobiles + "/document_add";

    public static String WebServiceAddress = baseUrl + mobiles + "/";
    public static String WebServiceImageAddress = baseUrl+"";
    /**
     * Holds the same text as baseUrl.
     */
    public static String WebServiceImageAddressAbresalamat = baseUrl;

    /**
     * These are compile-time constants, so referencing classes inline their values, and editing
     * one needs those classes recompiled too.
     */
    public static final String SIGNUP_FIRST = "signup_first_step";
    public static final String SIGNUP_SECOND = "signup_second_step";
    public static final String EDIT_PROFILE = "edit_profile";
    public static final String UPDATE_IMAGE = "update_profile_photo";
    public static final String SEND_MESSAGE = "consultation_answer";
    public static final String GET_FEEDS_NEW = "feeds_new";
    public static final String GET_FEEDS_COUNT = "feeds_new_count";
    /**
     * The NO_SIGN_UP and FOR_GUEST names use the matching action text with a trailing "2".
     */
    public static final String GET_FEEDS_NEW_NO_SIGN_UP = "feeds_new2";
    public static final String GET_FEEDS_COUNT_NO_SIGN_UP = "feeds_new_count2";
    public static final String GET_ALL_FEEDS = "feeds_old";
    public static final String GET_ALL_FEEDS_NO_SIGN_UP = "feeds_old2";
    public static final String GET_ALL_ARTICLES = "news";
    public static final String GET_NEWS_NEW = "news_new";
    public static final String GET_NEWS_COUNT = "news_new_count";
    public static final String GET_NEWS_COUNT2 = "news_new_count2";
    public static final String SET_FAV = "favorite";
    public static final String SET_LIKE = "like";
    public static final String UPDATE_BLOOD_TYPE = "update_blood_type";
    public static final String UPDATE_GENDER = "update_gender";
    public static final String UPDATE_AGE = "update_birthdate";
    public static final String UPDATE_HEIGHT = "update_height";
    public static final String UPDATE_NAME = "update_name";
    public static final String SEND_SEX_AGE_PARAMS = "update_important_factors";
    public static final String GCM = "add_gsm";
    public static final String GET_AUTHOR_DESCRIPTION = "get_author";
    public static final String GET_CATEGORIES = "categories";
    public static final String GET_SEARCH_CONTENT = "search_content";
    public static final String GET_COUNT_TAG = "count_tag";
    public static final String GET_COUNT_LIKE_COM = "get_count_like";
    public static final String GET_FULL_DESCRIPTION_FOR_GUEST = "getFullDescription2";
    public static final String GET_FULL_DESCRIPTION = "getFullDescription";
    public static final String SEND_COMMENT = "sendComment";
    public static final String COMMENTS_LIST = "commentsList";
    public static final String COMMENTS_LIST_NEW = "commentsListNew";
    public static final String SEND_CONSULTATIONS = "consultation_request";
    public static final String GET_CONSULTATIONS = "consultation_list";
    public static final String REPORT_COMMENT = "send_report_comment";
    public static final String DELETE_COMMENT = "delete_comment";
    public static final String GET_AUTHOR_POSTS = "feeds_author_old";
    public static final String GET_NOTIFICATIONS = "notifications";
    public static final String DELETE_NOTIFICATIONS = "read_notification";
    public static final String DELETE_CONSULTIONNOTIFICATION = "read_consultation_notifications";
    public static final String ADD_DEVICE = "add_device";
    /**
     * Unlike its neighbours, this is a full absolute URL on a different host and ends with a
     * slash.
     */
    public static final String GET_POPUP_ITEM = "https://panel.example/panel/mobile/getApp/";

    //===========download update from panel==============
    public static final String UpDateVersion_URL = "https://panel.example/panel/mobile/getApp";
    /**
     * Ends with a slash, while UpDateVersion_URL above does not.
     */
    public static final String BaseUpDateVersion_URL = "https://panel.example/panel/apps/";
    public static final String fake_download = "https://staging.example/mobile/getApp/";

    public static final String RESET_PASS = "reset_password";
    public static final String CHANGE_PASSWORD = "change_password";
    public static final String CHANGE_PROFILE = "change_profile";
}
