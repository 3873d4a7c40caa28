/*
 * Builds every server endpoint URL the app calls from one switchable base URL, and holds shared
 * string constants for HTTP verbs, environment names and the date-time pattern. Services reads the
 * chosen environment from LocalCacheManager into a static field when the class first loads, so
 * LocalCacheManager.setContext has to run before any Services member is touched. baseURL starts at
 * the production value and follows the stored environment only after initFromSettings or
 * setApiEnvironment runs setBaseUrl. Each URL method appends a fixed path, and often an id or
 * query values, to baseApiUrl, so changing baseURL redirects every later request.
 */
package com.veltedor.MyAppAPI;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ApiConstants {
    /**
     * LocalCacheManager uses this pattern both to write and to parse the notification-viewed
     * timestamp, so changing it can make values written under the old pattern unreadable.
     */
    public static String DATE_AND_TIME_STRING = "yyyy-MM-dd'T'HH:mm:ss";

    public static final class HTTPMethods {
        public final static String PUT = "PUT";
        public final static String POST = "POST";
        public final static String DELETE = "DELETE";
        public final static String GET = "GET";

    }

    /**
     * These names are compile-time constants used as switch labels in setBaseUrl and as the stored
     * environment value, so renaming one means settings saved under the old text no longer match.
     */
    public static final class ApiEnvironment {

        public final static String Production = "Production";
        public final static String Staging = "Staging";
        public final static String Test = "Test";
        public final static String MacDebug = "MacDebug";             // Local development server
    }

    public static final class Services {
        private final static String baseURLProduction = "https://apiv2.appvendor.example/";
        private final static String baseURLDev = "https://apidev.appvendor.example/";
        private final static String baseURLTest = "https://apiv2test.appvendor.example/";
        private final static String baseURLStaging = "https://apiv2staging.appvendor.example/";
        private final static String baseURLMacDebug = "http://192.168.1.246:5002/";


        /**
         * Public and mutable, this holds production until setBaseUrl runs, and every URL builder
         * reads it at call time, so a URL built before an environment switch keeps the old host.
         */
        public static String baseURL = baseURLProduction;

        // Api Environment Management
        private static String _apiEnvironment = LocalCacheManager.getApiEnvironment();
        /**
         * A stored value that matches no case leaves baseURL unchanged, so an unknown environment
         * name keeps whatever host was last set (production at first), and a null environment
         * makes the switch throw NullPointerException.
         */
        private static void setBaseUrl()
        {
            switch (_apiEnvironment) {
                case ApiConstants.ApiEnvironment.MacDebug:
                    baseURL = baseURLMacDebug;
                    break;
                case ApiConstants.ApiEnvironment.Test:
                    baseURL = baseURLTest;
                    break;
                case ApiConstants.ApiEnvironment.Staging:
                    baseURL = baseURLStaging;
                    break;
                case ApiConstants.ApiEnvironment.Production:
                    baseURL = baseURLProduction;
                    break;
            }
        }
        /**
         * Applies the stored environment; until this runs, requests go to production even if
         * another environment was saved.
         */
        public static void initFromSettings()
        {
            setBaseUrl();
        }
        public static String getApiEnvironment() { return _apiEnvironment; }
        /**
         * Updates the field, recomputes baseURL, then persists the value, so the new host applies
         * at once and initFromSettings restores it on the next start.
         */
        public static void setApiEnvironment(String value) {
            _apiEnvironment = value;
            setBaseUrl();
            LocalCacheManager.setApiEnvironment(_apiEnvironment);
        }

        public static String baseApiUrl()
        {
            // Every endpoint path hangs off this; for example, under production albumURL(12)
            // yields baseURL followed by api/albums/12.
            return baseURL + "api/";
        }

        private static String albumsUrl()
        {
            return baseApiUrl() + "albums";
        }
        public static String albumURL(int albumId)
        {
            return albumsUrl() + "/" + Integer.toString(albumId);
        }
        public static String albumAddMediaUrl(int albumId)
        {
            return albumsUrl() + "/" + Integer.toString(albumId) + "/addmedia";
        }

        public static String canUploadToAlbumUrl(int albumId)
        {
            return albumsUrl() + "/" + Integer.toString(albumId) + "/canUpload";
        }


        public static String baseAuthUrl()
        {
            return baseApiUrl() + "auth";
        }
        public static String loginUserUrl()
        {
            return baseAuthUrl() + "/token";
        }
        public static String registerUserUrl()
        {
            return baseAuthUrl() + "/register";
        }

        public static String registerAndAddUserUrl()
        {
            return baseApiUrl() + "members/registerAndAdd";
        }

        public static String forgotPasswordUrl()
        {
            return baseAuthUrl() + "/forgotpassword";
        }
        public static String checkVersionUrl()
        {
            // The platform and the version are literal text here, not read from the build
            // configuration.
            return baseApiUrl() + "admin/checkversion?platform=android&version=2.3.74";
        }

        public static String authorizationCodeTenant() { return baseApiUrl() + "tenants/allowsAuthorizationCode"; }

        public static String departmentsUrl()
        {
            return baseApiUrl() + "departments?includeContacts=true";
        }

        public static String eventsFeedUrl(Date startDate, Date endDate)
        {
            // Each date is formatted as a day only, in the device's default time zone since no
            // zone is set on the formatter, giving two path segments,
            // events/daterange/<start>/<end>.
            return baseApiUrl() + "events/daterange/" + new SimpleDateFormat("yyyy-MM-dd").format(startDate) + "/" + new SimpleDateFormat("yyyy-MM-dd").format(endDate);
        }

        public static String updateUserEventsUrl(int eventId) {
            return baseApiUrl() + "events/myevents/" + Integer.toString(eventId);
        }

        public static String imagesUrl() {
            return baseApiUrl() + "images";
        }

        public static String getSasTokenUrl(String id) {
            return imagesUrl() + "/sas/" + id;
        }

        public static String industriesUrl()
        {
            return baseApiUrl() + "industries";
        }

        public static String linksUrl() { return baseApiUrl() + "links"; }

        private static String membersUrl()
        {
            return baseApiUrl() + "members";
        }
        public static String memberUrl()
        {
            return membersUrl() + "/member";
        }

        public static String getChildrenUrl() { return membersUrl() + "/children"; }
        public static String getChildUrl(int id) {
            // Builds the same path as deleteChildUrl.
            return membersUrl() + "/child/" + id;
        }
        public static String addOrUpdateChildUrl() {
            return membersUrl() + "/child";
        }
        public static String deleteChildUrl(int id) {
            return membersUrl() + "/child/" + id;
        }
        public static String addChildImageUrl(int id) {
            return membersUrl() + "/child/" + id + "/image";
        }
        public static String deleteChildImageUrl(int childId, int imageId) {
            return membersUrl() + "/child/" + childId + "/image/" + imageId;
        }

        public static String memberBasicUpdateUrl()
        {
            return membersUrl() + "/basic";
        }
        public static String memberUpdateProfessionalInfo()
        {
            return membersUrl() + "/professionalinfo";
        }
        public static String memberUpdatePhotoUrl()
        {
            return membersUrl() + "/image";
        }
        public static String memberUpdateSettingsUrl()
        {
            return membersUrl() + "/settings";
        }
        public static String registerAPNSTokenUrl()
        {
            return membersUrl() + "/member/registerdevice";
        }

        public static String deleteCurrentMemberUrl()
        {
            return membersUrl() + "/current";
        }

        public static String membersAddOrDeleteFavoriteImageUrl(int favoriteImageId)
        {
            return membersUrl() + "/favoriteImage/" + Integer.toString(favoriteImageId);
        }

        public static String newsEventsFeedUrl(int pageIndex, int pageSize)
        {
            // For example, pageIndex 2 and pageSize 20 produce news/feed?pageIndex=2&pageSize=20.
            return baseApiUrl() + "news/feed?pageIndex=" + Integer.toString(pageIndex) + "&pageSize=" + Integer.toString(pageSize);
        }

        public static String recentNotificationsUrl(int numRequests, boolean includeEmail)
        {
            // Boolean.toString writes the flag as true or false, so numRequests 5 with email
            // included gives notifications/recent?numRequests=5&includeEmail=true.
            return baseApiUrl() + "notifications/recent?numRequests=" + Integer.toString(numRequests) + "&includeEmail=" + Boolean.toString(includeEmail);
        }

        public static String organizationsUrl()
        {
            return baseApiUrl() + "organizations";
        }

        public static String organizationUrl() {
            return organizationsUrl() + "/current";
        }

        public static String organizationImagesUrl() {
            return organizationUrl() + "/images";
        }

        public static String organizationMembersUrl()
        {
            // Goes under the members path, not under organizationsUrl.
            return baseApiUrl() + "members/directory";
        }

        public static String productUrl()
        {
            return baseApiUrl() + "tenants/product";
        }

        public static String sponsorCategoriesUrl() { return baseApiUrl() + "sponsorCategories"; }

        public static String getTenantThemeUrl() { return baseApiUrl() + "tenants/getTheme"; }

        public static String userActionsUrl()
        {
            return baseApiUrl() + "userActions";
        }

        /**
         * Does not use baseURL; the address is URL-encoded as UTF-8, so spaces become plus signs
         * and commas become %2C, and if the encoding exception is thrown the query carries an
         * empty address.
         */
        public static String geocodeURL(String address) {

            try {
                return "http://maps.google.com/maps/api/geocode/json?address="
                        + URLEncoder.encode(address, "utf-8") + "&sensor=false";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "http://maps.google.com/maps/api/geocode/json?address=&sensor=false";
            }
        }


    }
}
