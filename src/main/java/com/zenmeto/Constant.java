/*
 * Shared static state and helpers for the whole app. setUserDetail writes the signed-in user's
 * profile to the UserPref preference file, and getUserDetail then copies it into the static
 * fields, so both must run in that order after login. The login flag lives in UserLoginPref, while
 * the ad IDs and the timer live in AuthPref. setData copies the server's initial settings into
 * static fields, and ShowAds and ShowFullScreenAds read the ad IDs from them by index. The class
 * also builds error dialogs, checks connectivity, keeps one Volley queue, and encrypts or decrypts
 * strings with AES under a fixed key.
 */
package com.zenmeto;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.zenmeto.menu.MenuItems;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constant {
    /**
     * Key of the login flag inside the UserLoginPref file; the keys below name the profile values
     * inside UserPref.
     */
    public static String loggedInPref = "loggedIn";
    public static String userIdKey = "userIdKey";
    public static String userNameKey = "userNameKey";
    public static String mobileNoKey = "mobileNoKey";
    public static String imeiNoKey = "imeiNoKey";
    public static String emailNoKey = "emailNoKey";
    public static String referralCodeKey = "referralCodeKey";
    public static String mypinNoKey = "mypinNoKey";
    /**
     * Empty until getUserDetail copies the stored profile in; BR sends userId as a form parameter.
     */
    public static String userId = "";
    public static String userName = "";
    public static String mobileNo = "";
    public static String imeiNo = "";
    public static String email = "";
    public static String version_code = "";
    public static String referralCode = "", myPin = "";
    /**
     * Kept as the server's string, not a number; setData resets it to "0" when the key is absent,
     * while BR keeps the current value.
     */
    public static String balance = "0";
    public static String status = "active";
    public static String block_reason = "";
    /**
     * Unit name shown in BR's failure toasts; setData replaces it only when the server sends
     * income_type.
     */
    public static String incomeType = "Coin";
    public static String UserLoginPref = "userLoginPref";
    public static String UserPref = "userPref";
    /**
     * Null until loaded from the assets named below; TextView.setTypeface treats a null font as
     * the default family, so the dialogs still render.
     */
    public static Typeface font, fontDigital;
    public static String fontName = "font/jsr.ttf";
    public static String fontNameDigital = "font/Digital.ttf";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Screen height divided by twelve, set by BR.Init.
     */
    public static int textBoxSize = 0;
    public static String mainMessage = "Welcome";
    /**
     * These start as empty arrays, but setData sets each one to null when its key is missing, so
     * readers must handle null as well as an empty array.
     */
    public static JSONArray bannerIds = new JSONArray();
    public static JSONArray fullScreenIds = new JSONArray();
    public static JSONArray nativeIds = new JSONArray();
    public static JSONArray videoIds = new JSONArray();
    public static boolean isDialogCancelable = false;
    /**
     * True between an interstitial opening and closing; a load failure also resets it to false.
     */
    public static boolean isClickedOnFullScreen = false;
    /**
     * True only when the server sent click_status "1".
     */
    public static boolean isAdsClickable = false;
    public static boolean customAdsStatus = false;
    public static String ads_image = "", ads_link = "";
    public static String internetErrorTitle = "Internet Connection Error";
    public static String internetErrorMessage = "Internet Connection Is Not Working";
    public static String exceptionErrorTitle = "Response from Server";
    public static String exceptionErrorMessage = "Failed to get Response from the Server.";
    /**
     * Replaced by each ShowFullScreenAds call, so only the latest instance is kept.
     */
    public static InterstitialAd interstitial;
    public static MenuItems menuItems = new MenuItems();
    /**
     * Preference file that holds the timer and the saved banner and full-screen ID lists.
     */
    private static String AUTHENTICATION_PREF = "AuthPref";
    private static RequestQueue requestQueue;


    /**
     * Reads the "content" object of a server reply and stores its profile values, saving missing
     * keys as empty strings. The staged clear drops any earlier profile. If "content" is absent,
     * getJSONObject throws before apply, so nothing is written and the old profile stays. The
     * static fields change only on the next getUserDetail call.
     */
    public static void setUserDetail(JSONObject json, Context mContext) throws JSONException {
        SharedPreferences.Editor sh = mContext.getSharedPreferences(UserPref, Context.MODE_PRIVATE).edit();
        sh.clear();
        JSONObject jsonObjectUser = json.getJSONObject("content");
        String id = jsonObjectUser.has("id") ? jsonObjectUser.getString("id") : "";
        String name = jsonObjectUser.has("name") ? jsonObjectUser.getString("name") : "";
        String referral_code = jsonObjectUser.has("referral_code") ? jsonObjectUser.getString("referral_code") : "";
        String mobile = jsonObjectUser.has("mobile_no") ? jsonObjectUser.getString("mobile_no") : "";
        String email = jsonObjectUser.has("email") ? jsonObjectUser.getString("email") : "";
        String imei_no = jsonObjectUser.has("imei_no") ? jsonObjectUser.getString("imei_no") : "";
        String zipcode = jsonObjectUser.has("zipcode") ? jsonObjectUser.getString("zipcode") : "";
        String city = jsonObjectUser.has("city") ? jsonObjectUser.getString("city") : "";
        String my_state = jsonObjectUser.has("state") ? jsonObjectUser.getString("state") : "";
        String address = jsonObjectUser.has("address") ? jsonObjectUser.getString("address") : "";
        String my_pin = jsonObjectUser.has("my_pin") ? jsonObjectUser.getString("my_pin") : "";

        sh.putString(userIdKey, id);
        sh.putString(userNameKey, name);
        sh.putString(referralCodeKey, referral_code);
        sh.putString(mobileNoKey, mobile);
        sh.putString(emailNoKey, email);
        sh.putString(imeiNoKey, imei_no);
        sh.putString(mypinNoKey, my_pin);
        sh.apply();
    }

    /**
     * Copies the initial settings reply into static fields, with three kinds of fallback: ad ID
     * arrays become null; balance, status and the error messages take fixed defaults; mainMessage
     * and incomeType keep their previous values. For example, a reply without click_status reads
     * "0", so isAdsClickable becomes false.
     */
    public static void setData(JSONObject json, Context mContext) throws JSONException {
        bannerIds = json.has("banner") ? json.getJSONArray("banner") : null;
        fullScreenIds = json.has("full") ? json.getJSONArray("full") : null;
        nativeIds = json.has("native") ? json.getJSONArray("native") : null;
        videoIds = json.has("video") ? json.getJSONArray("video") : null;
        mainMessage = json.has("notification") ? json.getString("notification") : mainMessage;
        isAdsClickable = (json.has("click_status") ? json.getString("click_status") : "0").equals("1");
        internetErrorMessage = json.has("internetMessage") ? json.getString("internetMessage") : "Connection is too slow or May be off. \nTry Again Later";
        exceptionErrorMessage = json.has("exceptionMessage") ? json.getString("exceptionMessage") : "Failed to get Response from the Server.\nMay be server is busy or your Internet is slow.";
        // Null arrays are skipped, so IDs saved by an earlier call survive a reply that omits
        // them.
        saveAdsId(mContext, bannerIds, fullScreenIds);
        balance = json.has("balance") ? json.getString("balance") : "0";
        status = json.has("current_status") ? json.getString("current_status") : "active";
        block_reason = json.has("block_reason") ? json.getString("block_reason") : "";
        // Any value other than the string "1", including "true", leaves custom ads off.
        customAdsStatus = (json.has("custom_ads_status") ? json.getString("custom_ads_status") : "0").equals("1");
        incomeType = json.has("income_type") ? json.getString("income_type") : Constant.incomeType;
        ads_image = json.has("ads_image") ? json.getString("ads_image") : "";
        ads_link = json.has("ads_link") ? json.getString("ads_link") : "";
    }

    /**
     * Replaces menuItems with the Gson result; a malformed string makes Gson throw its own
     * unchecked exception rather than the declared JSONException.
     */
    public static void setMenu(String json, Context mContext) throws JSONException {
        Gson gson = new Gson();
        menuItems = gson.fromJson(json, MenuItems.class);
    }

    /**
     * Copies the UserPref values into the static fields, with "" for any key never stored, e.g.
     * after removeUserDetail.
     */
    public static void getUserDetail(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(UserPref, Context.MODE_PRIVATE);
        userId = pref.getString(userIdKey, "");
        userName = pref.getString(userNameKey, "");
        mobileNo = pref.getString(mobileNoKey, "");
        referralCode = pref.getString(referralCodeKey, "");
        imeiNo = pref.getString(imeiNoKey, "");
        email = pref.getString(emailNoKey, "");
        myPin = pref.getString(mypinNoKey, "");
    }

    /**
     * True whenever the package manager reports any installer at all; a null or empty installer,
     * or any thrown error, gives false.
     */
    public static boolean isDownloadFromStore(Context context) {
        String installerPackageName = "";
        boolean isPlayStoreVerified = false;
        try {
            installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            isPlayStoreVerified = !TextUtils.isEmpty(installerPackageName);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isPlayStoreVerified;
    }

    /**
     * The app's one request queue, on the application context, so that its dispatcher threads are
     * started once and hold no activity.
     */
    public static RequestQueue getRequestQueue(Context mContext) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return isConnected;
    }

    /**
     * Returns the string "1" or "0" rather than a boolean because the result goes straight into
     * form parameters such as BR's wifi_status.
     */
    public static String getWiFiStatus(Context mContext) {
        String state = "0";
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rmNetworkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (rmNetworkinfo != null && rmNetworkinfo.isConnected()) {
            state = "1";
        }
        return state;
    }

    /**
     * Wipes the login flag and the profile files; the timer and the saved ad IDs in AuthPref stay.
     */
    public static void removeUserDetail(Context mContext) {
        SharedPreferences.Editor sh = mContext.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE).edit();
        sh.clear().apply();
        sh = mContext.getSharedPreferences(UserPref, Context.MODE_PRIVATE).edit();
        sh.clear().apply();
    }

    /**
     * A device that never logged in reads false.
     */
    public static boolean getLoginDetail(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        boolean loggedIn = pref.getBoolean(loggedInPref, false);
        return loggedIn;
    }

    public static void setLoginDetail(Context mContext, boolean isLoggedIn) {
        SharedPreferences.Editor sh = mContext.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE).edit();
        // Clearing first leaves the login flag as the only entry in UserLoginPref.
        sh.clear();
        sh.putBoolean(loggedInPref, isLoggedIn);
        sh.apply();
    }

    /**
     * Shows a modal message with one okay button, which is the only way to close it because
     * setCancelable(false) disables back and outside taps. Any exception while building or showing
     * it, for example from a finished activity's context, is printed, and no dialog appears.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        try {
            final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
            TextView mText = dialog.findViewById(R.id.txtMessage);
            mText.setTypeface(font, Typeface.BOLD);
            mText.setText(message);
            mText.setGravity(Gravity.CENTER);
            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(font, Typeface.BOLD);
            txtTitle.setText(title);
            TextView btnYes = dialog.findViewById(R.id.txtOkay);
            btnYes.setTypeface(font, Typeface.BOLD);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog, but when isAnotherActivity is true the message is parsed as HTML, so
     * "<b>Done</b>" shows as a bold "Done"; when it is false the tags show literally.
     */
    public static void showErrorDialog(Context context, String title, String message, final boolean isAnotherActivity) {
        try {
            final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
            TextView mText = dialog.findViewById(R.id.txtMessage);
            mText.setTypeface(font, Typeface.BOLD);
            if (isAnotherActivity) {
                mText.setText(fromHtml(message));
            } else {
                mText.setText(message);
            }
            mText.setGravity(Gravity.CENTER);
            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(font, Typeface.BOLD);
            txtTitle.setText(title);
            TextView btnYes = dialog.findViewById(R.id.txtOkay);
            btnYes.setTypeface(font, Typeface.BOLD);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a smart banner, built from bannerIds at the given index, to the layout and loads it. If
     * bannerIds is null or the index is outside it, getString throws, the catch drops the
     * exception, and nothing is added.
     */
    public static void ShowAds(final LinearLayout adViewLayout, Context context, final int index) {
        try {
            // Create an ad request to load an ad.
            AdRequest adRequest = new AdRequest.Builder().build();

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The layout stays as the caller left it until an ad loads; a failure or close
                    // hides it with INVISIBLE, so it still holds its space.
                    adViewLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            };
            AdView view = new AdView(context);
            view.setAdSize(AdSize.SMART_BANNER);
            view.setAdUnitId(bannerIds.getString(index));
            adViewLayout.addView(view);
            // An empty ID still adds the view to the layout but requests no ad, so the layout
            // keeps its current visibility.
            if (!view.getAdUnitId().equals("")) {
                view.loadAd(adRequest);
            }
            view.setAdListener(adListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a new interstitial for fullScreenIds at the given index and shows it as soon as it
     * loads, with no separate show call. Errors from a null array or a bad index are swallowed as
     * in ShowAds.
     */
    public static void ShowFullScreenAds(Context context, final int index) {
        try {
            // Create an ad request to load an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial = new InterstitialAd(context);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdOpened() {
                    isClickedOnFullScreen = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    isClickedOnFullScreen = false;
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    isClickedOnFullScreen = false;
                    super.onAdFailedToLoad(i);
                }
            });
            interstitial.setAdUnitId(fullScreenIds.getString(index));
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Stored as a long under "timer" in AuthPref; removeUserDetail does not clear it.
     */
    public static void setTimer(Context mContext, long timer) {
        SharedPreferences.Editor sh = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit();
        sh.putLong("timer", timer).apply();
    }

    public static long getTimer(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE);
        // Zero when no timer was ever saved.
        return pref.getLong("timer", 0);
    }

    /**
     * Persists the lists as JSON text, e.g. ["id1","id2"]; only the banner and full-screen IDs are
     * kept, not the native or video IDs. Each array is saved through its own editor, and a null
     * array leaves its stored value untouched.
     */
    public static void saveAdsId(Context mContext, JSONArray bannerArray, JSONArray fullscreenArray) {
        if (bannerArray != null) {
            SharedPreferences.Editor sh = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit();
            sh.putString("bannerIds", bannerArray.toString()).apply();
        }
        if (fullscreenArray != null) {
            SharedPreferences.Editor sh = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit();
            sh.putString("fullscreenIds", fullscreenArray.toString()).apply();
        }
    }

    /**
     * Compares the package of the top activity in the first entry returned by getRunningTasks(1)
     * with packageName; an empty list would make get(0) throw.
     */
    public static boolean isForeground(Context mContext, String packageName) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(packageName);
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // Android N added the flags parameter, and FROM_HTML_MODE_LEGACY keeps the older parsing,
        // so both branches render alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            // noinspection deprecation
            result = Html.fromHtml(html);
        }
        return result;
    }

    //Used Cipher Mode
    private static final String AES_MODE = "AES/ECB/PKCS5Padding";
    //Used This text for creating secret key
    private static final String KEY = "REPLACE_WITH_KEY";

    //generate key from KEY string
    public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The string's bytes, in the platform default charset, are used directly as the key with
        // no derivation step, so non-ASCII characters could change the key length.
        SecretKey secret = new SecretKeySpec(KEY.getBytes(), "AES");
        return secret;
    }

    //Encrypting text
    public static byte[] encryptMsg(String message) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeySpecException {
        /*Encrypt the message*/
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, generateKey());
        // Encrypts the UTF-8 bytes; decryptMsg also decodes with UTF-8, so text round-trips.
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        return cipherText;
    }

    //decrypting text
    public static String decryptMsg(byte[] cipherText) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidParameterSpecException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeySpecException {
        /*Decrypt the message*/
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, generateKey());
        // Ciphertext from another key, or with a damaged final block, usually fails the padding
        // check and throws BadPaddingException; a length that is not a multiple of 16 throws
        // IllegalBlockSizeException.
        String decryptString = new String(cipher.doFinal(cipherText), "UTF-8");
        return decryptString;
    }
}
