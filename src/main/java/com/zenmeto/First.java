/*
 * Launch screen that fills the shared Constant values the rest of the app reads, then decides
 * where the user goes next. onCreate runs Init, stores the package version code, and asks
 * Constant.getLoginDetail whether a login is kept. If one is kept and the network is up,
 * sendDetail posts user_id and version_code to APIC.API_INIT, and parseResponse stores the
 * returned data and menu before it opens MainActivity. With no kept login it opens LoginActivity
 * straight away. Both moves finish this activity, so Back does not come back to it.
 */
package com.zenmeto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeto.login.LoginActivity;
import com.zenmeto.menu.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen. It sets up what the
 * other screens read (user detail, fonts, screen sizes, text box size, IMEI, version code), then
 * sends a logged-in user through the initial endpoint to the main screen and anyone else to login.
 */
public class First extends Activity {
    /**
     * Base URL of the server that every APIC endpoint is built on: the stand-in server
     * (stubs/server) on this machine.
     */
    public static String API_PATH = "http://localhost:8085/api/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // Init has to run before the typeface is applied below, because it is what sets
        // Constant.font.
        Init();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Sent as version_code in the init and login requests. If the lookup fails, the stack
            // trace is printed and Constant keeps whatever value it had.
            Constant.version_code = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.BOLD);

        if (Constant.getLoginDetail(First.this)) {
            if (Constant.isNetworkAvailable(First.this)) {
                sendDetail(APIC.API_INIT);
            } else {
                // With no network only this dialog is shown, and the screen stays open without
                // moving on.
                Constant.showErrorDialog(First.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        } else {
            startActivity(new Intent(First.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Same set-up as MainActivity.Init, so that login and sign-up have the fonts and sizes too.
     */
    private void Init() {
        Constant.getUserDetail(this);
        Constant.font = Typeface.createFromAsset(getAssets(), Constant.fontName);
        Constant.fontDigital = Typeface.createFromAsset(getAssets(), Constant.fontNameDigital);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;
        // One fourteenth of the screen height, which LoginActivity uses as the height of each text
        // box. The division is on integers, so a 1920 px tall screen gives 137 px.
        Constant.textBoxSize = (metrics.heightPixels / 14);

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns here and imeiNo is not updated. The
            // login request then sends whatever imeiNo already holds.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Constant.imeiNo = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);
            // getString throws when status is missing; that lands in the catch and shows the
            // generic error. Data and menu are stored only when status is "success".
            if (data.getString("status").equals("success")) {
                Constant.setData(data, First.this);
                Constant.setMenu(response, First.this);
                startActivity(new Intent(First.this, MainActivity.class));
                finish();
            } else {
                // A failure that carries no message shows nothing, so the user stays on this
                // screen.
                if (data.has("message")) {
                    Constant.showErrorDialog(First.this, Constant.exceptionErrorTitle, data.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(First.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void sendDetail(String url) {
        // userId is captured now, while version_code is read when Volley builds the request body.
        final String userId = Constant.userId;

        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView text = progressDialog.findViewById(R.id.txtPleaseWait);
        text.setTypeface(Constant.font, Typeface.BOLD);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both listeners dismiss the progress dialog first. Volley delivers its callbacks
                // on the main thread, so the dialog and the UI can be touched here.
                progressDialog.dismiss();
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(First.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("version_code", Constant.version_code);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The initial timeout is 0 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(First.this).add(stringRequest);
    }
}
