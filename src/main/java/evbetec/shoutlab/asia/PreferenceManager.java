/*
 * Wraps the app's "Save_Life" SharedPreferences file with typed setters and getters. They cover
 * language, login state, user profile, device token, notification settings and the last received
 * blood request. Each instance opens the file and one Editor in its constructor. Every setter puts
 * its values and commits them synchronously, so other instances can read them once the setter
 * returns. Getters read straight from the file and return a fixed default for any key never
 * written.
 */
package evbetec.shoutlab.asia;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * The file name and the key strings below are stored on disk; renaming one leaves values saved
     * under the old name unreachable.
     */
    private static final String PREF_NAME = "Save_Life";
    private static final String ISLOGGEDIN = "isLoggedIn";

    private static final String MOBILE = "mobile";
    private static final String LANG_KEY = "language";
    private static final String LANG_SCREEN = "lang_screen";
    private static final String TEMP_QT = "tempq";
    private static final String DEVICE_TOKEN = "token";
    private static final String FROMPUSH = "fromPush";

    private static final String USERID = "userid";
    private static final String USERNAME = "name";
    private static final String GENDER = "gender";
    private static final String AGE = "age";
    private static final String DIVISION = "division";
    private static final String AREA = "area";
    private static final String BLOODGROUP = "bloodgroup";
    private static final String REQID = "reqid";
    private static final String REQNAME = "reqname";
    private static final String REQMOBILE = "reqmobile";
    private static final String REQHOSPITAL = "reqhospital";
    private static final String REQDISTRICT = "reqdistrict";
    private static final String REQAREA = "reqarea";
    private static final String REQBLOOD = "reqblood";
    private static final String REQQUANTITY = "reqquantity";
    private static final String REQSTATUS = "reqstatus";

    private static final String DONATION_COUNT = "doc";
    private static final String REMD = "remd";
    private static final String BBCOUNT = "bbc";
    private static final String NOTIF_PREFERENCE = "nopref";



    PreferenceManager(Context context) {
        this._context = context;
        // Instances share the process-wide preferences for PREF_NAME, but each holds its own
        // Editor, so one instance's pending puts reach the others only when it commits.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE );
        editor = pref.edit();
    }
    public void setLanguage(String lang){
        editor.putString(LANG_KEY,lang);
        editor.commit();
    }
    public void setLanguageScreen(boolean langScreen){
        editor.putBoolean(LANG_SCREEN,langScreen);
        editor.commit();
    }

    /**
     * The login flag and all profile fields go out in one commit, so they are written together.
     */
    public void setUserDetails(String userId, String username, String gender, String age,String bloodgroup, String division, String area, String mobile) {
        editor.putBoolean(ISLOGGEDIN, true);
        editor.putString(USERID, userId);
        editor.putString(USERNAME, username);
        editor.putString(GENDER, gender);
        editor.putString(AGE, age);
        editor.putString(DIVISION, division);
        editor.putString(AREA, area);
        editor.putString(BLOODGROUP, bloodgroup);
        editor.putString(MOBILE,mobile);
        editor.commit();
    }
    public void setDeviceToken(String token){
        editor.putString(DEVICE_TOKEN,token);
        editor.commit();
    }

    /**
     * Only one request is kept: each call overwrites all nine fields, so readers see the most
     * recent complete payload.
     */
    public void setNotification(String notif_id,String notif_name,String notif_mobile,String notif_hostpital,String notif_district,String notif_area,String notif_blood,String notif_quantity, String notif_status ){
        editor.putString(REQID, notif_id);
        editor.putString(REQNAME, notif_name);
        editor.putString(REQMOBILE, notif_mobile);
        editor.putString(REQHOSPITAL,notif_hostpital);
        editor.putString(REQDISTRICT,notif_district);
        editor.putString(REQAREA,notif_area);
        editor.putString(REQBLOOD,notif_blood);
        editor.putString(REQQUANTITY,notif_quantity);
        editor.putString(REQSTATUS,notif_status);
        editor.commit();

    }

    public void setPush(Boolean push){
        editor.putBoolean(FROMPUSH,push);
        editor.commit();
    }

    /**
     * Only the login flag is cleared; id, name, mobile and the other profile values stay stored
     * and are still returned by the getters.
     */
    public void Logout(){
        editor.putBoolean(ISLOGGEDIN,false);
        editor.commit();
    }
    public void setNotifPref(String notif_pref){
        editor.putString(NOTIF_PREFERENCE,notif_pref);
        editor.commit();
    }
    public void setTempQ(String tempQ){
        editor.putString(TEMP_QT,tempQ);
        editor.commit();
    }

    public void setProfileInfo(String donationCount,String remaining){
        editor.putString(DONATION_COUNT,donationCount);
        editor.putString(REMD,remaining);
        editor.commit();
    }
    /**
     * Unlike setUserDetails, this leaves the login flag, id, gender, age and blood group
     * unchanged.
     */
    public void UpdateUserDetails(String username, String division, String area, String mobile) {
        editor.putString(USERNAME, username);
        editor.putString(DIVISION, division);
        editor.putString(AREA, area);
        editor.putString(MOBILE,mobile);
        editor.commit();
    }
    /* GET USER INFORMATION */
    public String getDonationCount(){return pref.getString(DONATION_COUNT, "0");}
    /**
     * Defaults apply only to keys never written: "90" here, and "1" for the quantity and
     * notification preference below.
     */
    public String getRemaining(){return pref.getString(REMD, "90");}
    public String getGender(){return pref.getString(GENDER, "NULL");}
    public String getTempQt(){return pref.getString(TEMP_QT, "1");}
    public String getNotifPref(){return pref.getString(NOTIF_PREFERENCE, "1");}
    public String getNotif_ID(){return pref.getString(REQID, "Not Found");}
    public String getNotif_NAME(){return pref.getString(REQNAME, "Not Found");}
    public String getNotif_MOBILE(){return pref.getString(REQMOBILE, "Not Found");}
    public String getNotif_HOSPITAL(){return pref.getString(REQHOSPITAL, "Not Found");}
    public String getNotif_DISTRICT(){return pref.getString(REQDISTRICT, "Not Found");}
    public String getNotif_AREA(){return pref.getString(REQAREA, "Not Found");}
    public String getNotif_BLOOD(){return pref.getString(REQBLOOD, "Not Found");}
    public String getNotif_QUANTITY(){return pref.getString(REQQUANTITY, "Not Found");}
    public String getNotif_STATUS(){return pref.getString(REQSTATUS, "Not Found");}
    public boolean getPush(){return pref.getBoolean(FROMPUSH, false);}

    /**
     * Reading the token before one has been saved returns this placeholder text rather than null.
     */
    public String getDeviceToken(){return pref.getString(DEVICE_TOKEN, "DEVICE TOKEN NOT FOUND");}
    public String getLanguage(){
        // With "BN" as the default, screens show Bengali until a different language is saved.
        return pref.getString(LANG_KEY,"BN");
    }
    public boolean showLanguageScreen(){
        // Defaults to true, so the language screen is requested until setLanguageScreen(false) has
        // been stored.
        return pref.getBoolean(LANG_SCREEN,true);
    }
    public boolean getLoginStatus(){
        return pref.getBoolean(ISLOGGEDIN,false);
    }
    public String getUserName(){
        return pref.getString(USERNAME, "Not Found");
    }
    public String getMobileNumber(){
        return pref.getString(MOBILE, "Not Found");
    }
    public String getUserId(){
        return pref.getString(USERID, "ID Not Found");
    }
    public String getUserBloodGroup(){
        return pref.getString(BLOODGROUP, "Not Found");
    }
    public String getUserArea(){return pref.getString(AREA, "Not Found");}
    /**
     * Reads the key that setUserDetails and UpdateUserDetails write the division under; no
     * separate district is stored.
     */
    public String getUserDistrict(){return pref.getString(DIVISION, "Not Found");}

}
