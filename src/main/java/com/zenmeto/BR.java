/*
 * Receives package broadcasts and, when the user has just clicked a banner or interstitial in
 * ViewTaskActivity, reports the installed package to the click endpoint so the server can credit
 * the account. Each onReceive first reloads user and display values into Constant. It clears both
 * click flags before posting. The reply updates Constant.balance and sets isSuccessfulInstall.
 */
package com.zenmeto;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeto.task.ViewTaskActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BR extends BroadcastReceiver {
    private String packageName;
    /**
     * Static so other screens can read it; it is set true only after a reply parses as JSON and is
     * never reset here.
     */
    public static boolean isSuccessfulInstall;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.mContext = context;
            // The intent data is a URI such as "package:com.example.app", which becomes
            // "com.example.app"; an intent without data throws here, and the outer catch swallows
            // it.
            packageName = intent.getData().toString().replace("package:", "");
            Init(context);
            // Both flags are cleared before the request is queued, so a second broadcast for the
            // same click sends no second report.
            if (ViewTaskActivity.isClickedOnBanner || ViewTaskActivity.isClickedOnInterstitial) {
                ViewTaskActivity.isClickedOnBanner = false;
                ViewTaskActivity.isClickedOnInterstitial = false;
                sendImpressionRequest(APIC.API_ADs_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the static Constant fields from preferences, the font assets and the default
     * display; imeiNo is replaced only when READ_PHONE_STATE is granted.
     */
    private void Init(Context context) {
        Constant.getUserDetail(context);
        Constant.font = Typeface.createFromAsset(context.getAssets(), Constant.fontName);
        Constant.fontDigital = Typeface.createFromAsset(context.getAssets(), Constant.fontNameDigital);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        Constant.screenWidth = displaymetrics.widthPixels;
        Constant.screenHeight = displaymetrics.heightPixels;
        // One twelfth of the screen height, e.g. 1920 pixels gives 160.
        Constant.textBoxSize = displaymetrics.heightPixels / 12;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission the method ends here, leaving imeiNo as getUserDetail
                // loaded it from preferences.
                return;
            }
            Constant.imeiNo = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a form-encoded click report; the reply and any error are shown as toasts through the
     * receiver's context.
     */
    private void sendImpressionRequest(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without "balance" keeps the current value.
                            Constant.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Constant.balance;
                            if (jsonObject.has("message")) {
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            isSuccessfulInstall = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON gets the same failure toast as a network
                            // error, and isSuccessfulInstall stays unchanged.
                            Toast.makeText(mContext, "Something went wrong can not credit " + Constant.incomeType + " in your account at the moment.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext, "Something went wrong can not credit " + Constant.incomeType + " in your account at the moment.", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                // Sent as "1" for every report; wifi_status is the string "1" or "0" from
                // getWiFiStatus.
                params.put("click_status", "1");
                params.put("package_name", packageName);
                params.put("name", ViewTaskActivity.name);
                params.put("wifi_status", Constant.getWiFiStatus(mContext));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue lives on the application context, so it outlasts this receiver's
        // short-lived context.
        RequestQueue requestQueue = Constant.getRequestQueue(mContext);
        requestQueue.add(stringRequest);
    }
}
