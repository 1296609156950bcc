/*
 * Static lookup of server addresses. The static block fills urlsByKey with one map per feature
 * key, each mapping a user-group name to an address. getUrl picks the address for the current user
 * group and falls back to DEFAULT. currentUrls is only a scratch reference while building, and
 * afterwards it points at the last map added. The maps are public and mutable, so any change to
 * them shows up in every later getUrl call.
 */
package app.webview;

import java.util.HashMap;
import java.util.Map;

import my.gov.norlenix.idecs.SYSTEM_Global;

public class UrlConfig {

    /**
     * The last group read by getUrl, trimmed and upper-cased, and rewritten on every call.
     */
    public static String userGroup;
    /**
     * Keys are upper-case feature names. Each inner map has a DEFAULT entry, and some also have a
     * TRANING entry for that user group.
     */
    public static final HashMap<String, Map<String, String>> urlsByKey = new HashMap<> ();
    public static Map<String, String> currentUrls;

    static {
        // GET_LOGIN
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/modules/event/login.php");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/event/login.php");
        urlsByKey.put("GET_LOGIN", currentUrls);

        // GET_REGISTER
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/registration.html");
        currentUrls.put("TRANING", "http://training.example/idecs18/registration.html");
        urlsByKey.put("GET_REGISTER", currentUrls);

        // GET_DIGITAL_ECONOMY_BOOKLET
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/plugins/mz_viewer/web/viewer.html?https://events.example/upload/IDECS%202020%20BROCHURE%20NEW.pdf");
        currentUrls.put("TRANING", "http://training.example/mz_viewer/web/viewer.html?http://training.example/idecs18/upload/file_folder/digitaleconomybooklet.pdf");
        urlsByKey.put("GET_DIGITAL_ECONOMY_BOOKLET", currentUrls);

        // GET_PROGRAMME
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/modules/web/pages.php?mod=webpage&sub=page&id=103");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/web/pages.php?mod=programme&sub=programme");
        urlsByKey.put("GET_PROGRAMME", currentUrls);

        // GET_SPEAKERS
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/modules/web/pages.php?mod=webpage&sub=page&id=129");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/web/pages.php?mod=webpage&sub=page&id=101&menu_id=0&sub_id=85");
        urlsByKey.put("GET_SPEAKERS", currentUrls);

        // GET_VENUE
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/pages.php?mod=webpage&sub=page&id=107");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/web/pages.php?mod=webpage&sub=page&id=107&menu_id=0&sub_id=90");
        urlsByKey.put("GET_VENUE", currentUrls);

        // GET_EXHIBITION
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/webpage-page-106-exhibition.html?eg=1");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/web/pages.php?mod=webpage&sub=page&id=106&menu_id=0&sub_id=88");
        urlsByKey.put("GET_EXHIBITION", currentUrls);

        // GET MY DETAIL
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/modules/web/pages.php?mod=delegate");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/web/pages.php?mod=delegate");
        urlsByKey.put("GET_MY_DETAIL", currentUrls);

        // GET MY FOOD
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/modules/web/pages.php?mod=delegate&sub=meal_coupon");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/web/pages.php?mod=delegate&sub=meal_coupon");
        urlsByKey.put("GET_MY_FOOD", currentUrls);

        // GET CONTACT ORGANISER
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://events.example/page-0-0-121-Contact-Organiser.html");
        currentUrls.put("TRANING", "http://training.example/idecs18/modules/web/pages.php?mod=webpage&sub=page&id=114");
        urlsByKey.put("GET_CONTACT_ORGANISER", currentUrls);

        // GET QA
        currentUrls = new HashMap<> ();
        // GET_QA and NOTIFICATION_TOKEN_REGISTER have only DEFAULT, so every user group gets the
        // same address for them.
        currentUrls.put("DEFAULT", "https://www.menti.com/");
        urlsByKey.put("GET_QA", currentUrls);


        // NOTIFICATION TOKEN REGISTER
        currentUrls = new HashMap<> ();
        currentUrls.put("DEFAULT", "https://mobile.example/apps/scity/desktop/branches/dev/scity/api/add_device");
        urlsByKey.put("NOTIFICATION_TOKEN_REGISTER", currentUrls);
    }

    /**
     * Both the key and the stored user_group_name preference are trimmed and upper-cased before
     * lookup. For example, getUrl(" get_login ") with group traning finds GET_LOGIN and returns
     * its TRANING address, while an empty group gets the DEFAULT one. An unknown key returns null.
     */
    public static String getUrl(String urlKey) {
        userGroup = SYSTEM_Global.prefs.getString("user_group_name", "").trim().toUpperCase();

        String result = null;
        urlKey = urlKey.trim().toUpperCase();
        if (urlsByKey.containsKey(urlKey)) {
            // Every inner map built above has DEFAULT, so for these keys the appended empty string
            // never turns a null into the text null.
            result = ((urlsByKey.get(urlKey).containsKey(userGroup)) ? urlsByKey.get(urlKey).get(userGroup) : urlsByKey.get(urlKey).get("DEFAULT")) + "";
        }
        return result;
    }
}
