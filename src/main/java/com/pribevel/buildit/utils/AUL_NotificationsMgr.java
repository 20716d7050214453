/*
 * Manages in-app notifications kept as a property-list array on the app's server, and sends push
 * messages through a JSON API. Each notification is a dictionary with its text under nt, creation
 * time under nsd and expiry time under ne. addNotification appends an entry,
 * removeOldNotifications drops expired ones and getLastCreatedValidNotification picks the newest
 * unexpired text. The list is fetched and uploaded over HTTPS with basic-auth credentials from
 * AUL_ConfigMgr; uploading first writes it to a local XML file, and both transfers report through
 * the handlers passed in.
 */
package com.pribevel.buildit.utils;

import android.content.Context;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AUL_NotificationsMgr {

    // --------------------------------- INSTANCE CONSTANTS ------------------------------
    public static final String NOTIFICATION_FILE = "/app/config/live/notifications.plist";
    public static final String UPLOAD_FILE = "/app/config/live/ul.php";

    /**
     * Posts a single message to be sent immediately and returns true only when the reply carries
     * status_code 200; URL or JSON errors give false.
     */
    public static boolean createPushWooshMessage(String message) {
        boolean success = false;
        final String apiAccessToken = "YOUR_PUSHWOOSH_API_TOKEN";

        URL url = null;
        try {
            url = new URL("https://cp.pushwoosh.com/json/1.3/createMessage");
            if (url != null) {
                try {

                    JSONObject response;
                    JSONArray notifications = new JSONArray();
                    notifications.put(
                            new JSONObject().
                                    put("send_date", "now").
                                    put("content", message));
                    JSONObject request = new JSONObject().
                            put("application", AUL_ConfigMgr.getInstance().getPushWooshApplicationCode()).
                            put("auth", apiAccessToken).
                            put("notifications", notifications);
                    JSONObject data = new JSONObject().
                            put("request", request);

                    String postData = data.toString();
                    response = AUL_JsonRequest.sendJSONRequest(url, postData);
                    AUL_Log.d("Notification Manager", "Response of JSON request: " + response);
                    // optInt gives 0 when status_code is missing, which counts as failure.
                    success = response.optInt("status_code") == 200;
                } catch (JSONException e) {
                    AUL_Log.e("Notification Manager", "Could not create message", e);
                }
            }
        } catch (MalformedURLException e) {
            AUL_Log.e("Notification Manager", "Could not create service URL", e);
        }
        return success;
    }

    /**
     * The handler receives the raw file bytes, and parsing them into an NSArray is left to the
     * caller.
     */
    public static void downloadInAppNotificationsFile(BinaryHttpResponseHandler callback) {
        String url = "https://" + AUL_ConfigMgr.getInstance().getDomainName() + NOTIFICATION_FILE;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(AUL_ConfigMgr.getInstance().getUDM().getUsername(), AUL_ConfigMgr.getInstance().getUDM().getPassword());
        client.get(url, callback);
    }

    /**
     * Collects the indices of expired entries first, then removes them from the highest down so
     * that each removal can't shift an index still pending; e.g. expired entries at 1 and 3 are
     * removed as 3, then 1. Every item must be a dictionary with an NSDate under ne.
     */
    public static NSArray removeOldNotifications(NSArray plist) throws ParseException {
        ArrayList<Integer> removeableItems = new ArrayList<Integer>();

        for (int i = 0; i < plist.count(); i++) {
            NSDictionary dico = (NSDictionary) plist.objectAtIndex(i);
            NSDate date = (NSDate) dico.get("ne");

            // get the current date and time
            Date currentDate = new Date();
            if (date.getDate().before(currentDate))
                removeableItems.add(i);
        }

        for (int j = removeableItems.size() - 1; j >= 0; j--) {
            int index = removeableItems.get(j);
            plist.remove(index);
        }

        return plist;
    }

    public static NSArray addNotification(NSArray plist, String notification, String expiryDelay) throws ParseException {
        NSDictionary dico = new NSDictionary();

        dico.put("nt", new NSString(notification));
        dico.put("nsd", new NSDate(new Date()));

        Calendar expiry = Calendar.getInstance();
        // expiryDelay is a whole number of hours read by Integer.decode, so "24" adds a day and
        // "0x18" is read as hex 24; non-numeric text throws NumberFormatException.
        expiry.add(Calendar.HOUR, Integer.decode(expiryDelay));
        dico.put("ne", new NSDate(expiry.getTime()));

        // Copies the entries into a new array one slot longer and puts the new entry last, leaving
        // the argument unchanged.
        NSArray plist2 = new NSArray(plist.count() + 1);

        for (int i = 0; i < plist.count(); i++) {
            plist2.setValue(i, plist.objectAtIndex(i));
        }

        plist2.setValue(plist.count(), dico);

        return plist2;
    }

    public static void uploadInAppNotificationsFile(Context context, NSArray plist, TextHttpResponseHandler callback) {
        // The list is saved as XML in the app's private files directory, and that file is then
        // posted as the form field named file.
        File f = new File(context.getFilesDir() + "/notifications.plist");
        try {
            PropertyListParser.saveAsXML(plist, f);
        } catch (IOException e1) {
            AUL_Log.e("Notifications MGR", "Could not write notifications file", e1);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(AUL_ConfigMgr.getInstance().getUDM().getUsername(), AUL_ConfigMgr.getInstance().getUDM().getPassword());
        RequestParams params = new RequestParams();
        // A repeatable entity allows the request body to be sent more than once.
        params.setHttpEntityIsRepeatable(true);
        try {
            params.put("file", f);
        } catch (FileNotFoundException e) {
            AUL_Log.e("Notifications MGR", "Could not read notifications file", e);
            return;
        }

        String url = "https://" + AUL_ConfigMgr.getInstance().getDomainName() + UPLOAD_FILE;
        client.post(url, params, callback);
    }

    /**
     * Returns the text of the unexpired entry with the latest creation time, or null when the list
     * is empty or every entry has expired. When creation times are equal the earlier entry wins,
     * since only a strictly later date replaces it.
     */
    public static String getLastCreatedValidNotification(NSArray plist) {
        String notification = null;

        if (plist.count() == 0)
            return notification;
        Date latestDate = null;
        for (int i = 0; i < plist.count(); i++) {
            NSDictionary dico = (NSDictionary) plist.objectAtIndex(i);
            NSDate expDate = (NSDate) dico.get("ne");

            // get the current date and time
            Date currentDate = new Date();

            if (expDate.getDate().before(currentDate))
                continue;

            NSDate nsDate = (NSDate) dico.get("nsd");
            NSString nsString = (NSString) dico.get("nt");

            Date date = nsDate.getDate();

            if (latestDate == null || date.after(latestDate)) {
                latestDate = date;
                notification = nsString.getContent();
            }
        }

        return notification;
    }

}
