/*
 * Shows one earning-task screen where the user starts a task and sees its total, success and fail
 * counters next to the balance. onCreate reads the task kind and name from the launching intent,
 * styles the counter cells, builds two banner ads and posts a config request whose JSON reply
 * fills the counters through setData. Pressing Start opens ViewTaskActivity for impression and
 * install tasks, whose result returns through onActivityResult, or loads a rewarded video
 * directly. Outcomes go to the server through four near-identical Volley helpers, and each reply
 * runs through a parser that updates the shared Constant.balance, refreshes counters on success
 * and shows any server message in a dialog. The flags isClickedOnVideo and isVideoWatched link the
 * rewarded-video callbacks to the status sent afterwards.
 */
package com.zenmeto.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zenmeto.APIC;
import com.zenmeto.BR;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.utils.TextDrawable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity {

    /**
     * Task kind from the launching intent. The Start switch compares it against "impression",
     * "install" and "video", and a value outside these three matches no case, so Start does
     * nothing.
     */
    private String task;
    private TextView txtTotalImpression, txtSuccessImpression, txtFailImpression;
    private TextView txtTotalInstall, txtSuccessInstall, txtFailInstall;
    private TextView txtTotalVideo, txtSuccessVideo, txtFailVideo;
    private TextView txtBalance;
    /**
     * Posted as impression_status and video_status. Both start empty and are set to "1" for a
     * completed or rewarded task, or "0" for a cancelled or unrewarded one, just before the
     * matching send call.
     */
    private String impression_status = "", video_status = "";
    /**
     * Set by onRewarded, then read and cleared in onRewardedVideoAdClosed. A close after a reward
     * therefore reports "1", and any other close reports "0".
     */
    private boolean isVideoWatched = false;
    private boolean isClickedOnVideo = false;
    /**
     * Default label shown in the header and posted as "name". It is replaced only when a "task"
     * extra is present, and then takes whatever the "name" extra holds, which is null if that
     * extra is absent.
     */
    String name = "Task";

    /**
     * Builds the screen in order: intent extras first so task and name are known, then the Start
     * button, the counter cells with placeholder text, the header and toolbar, the two banners,
     * and finally the config request whose reply replaces the placeholders.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        Bundle data = getIntent().getExtras();
        // Both extras are read only when "task" exists. Without it, task stays null and name keeps
        // "Task".
        if (data != null && data.containsKey("task")) {
            task = data.getString("task");
            name = data.getString("name");
        }

        findViewById(R.id.layoutImpression).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutInstall).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutVideo).setVisibility(View.VISIBLE);

        // Round drawable labelled "Start" in the primary colour, used as the button image.
        TextDrawable textDrawableStart = TextDrawable.builder().buildRound("Start", ContextCompat.getColor(this, R.color.colorPrimary));
        ImageView imgViewStart = findViewById(R.id.imageViewStart);
        imgViewStart.setImageDrawable(textDrawableStart);
        imgViewStart.setVisibility(View.VISIBLE);
        // Makes the button a square one third of the screen width. For example, a width of 1080
        // gives 360 by 360 pixels after integer division. The params are changed in place before
        // the first layout pass.
        LayoutParams layoutParams = imgViewStart.getLayoutParams();
        layoutParams.width = Constant.screenWidth / 3;
        layoutParams.height = Constant.screenWidth / 3;

        imgViewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (task) {
                    // Impression and install both open ViewTaskActivity with the kind as "type"
                    // and request code 100. onActivityResult reads the kind back from the returned
                    // intent, not from this field.
                    case "impression":
                        Intent it_impression = new Intent(TaskActivity.this, ViewTaskActivity.class);
                        it_impression.putExtra("type", "impression");
                        it_impression.putExtra("name", name);
                        startActivityForResult(it_impression, 100);
                        break;
                    case "install":
                        Intent it_install = new Intent(TaskActivity.this, ViewTaskActivity.class);
                        it_install.putExtra("type", "install");
                        it_install.putExtra("name", name);
                        startActivityForResult(it_install, 100);
                        break;
                    case "video":
                        // Guards against a second load while one ad is pending. The flag is
                        // cleared when the ad rewards, closes or fails to load.
                        if (!isClickedOnVideo) {
                            isClickedOnVideo = true;
                            showVideoAds();
                        } else {
                            Toast.makeText(TaskActivity.this, "Please wait, video will load soon", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }


            }
        });

        ((TextView) findViewById(R.id.txtImpression)).setTypeface(Constant.font, Typeface.BOLD);
        ((TextView) findViewById(R.id.txtInstall)).setTypeface(Constant.font, Typeface.BOLD);
        ((TextView) findViewById(R.id.txtVideo)).setTypeface(Constant.font, Typeface.BOLD);

        // Each counter cell gets the bold shared font and one thirteenth of the screen height. For
        // example, 1920 gives 147 pixels after integer division. Each cell shows dashes until
        // setData overwrites it.
        txtTotalImpression = findViewById(R.id.txtTotalImpression);
        txtTotalImpression.setTypeface(Constant.font, Typeface.BOLD);
        LayoutParams descParams = txtTotalImpression.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtTotalImpression.setText("----");

        txtSuccessImpression = findViewById(R.id.txtSuccessImpression);
        txtSuccessImpression.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtSuccessImpression.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtSuccessImpression.setText("----");

        txtFailImpression = findViewById(R.id.txtFailImpression);
        txtFailImpression.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtFailImpression.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtFailImpression.setText("----");

        txtTotalInstall = findViewById(R.id.txtTotalInstall);
        txtTotalInstall.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtTotalInstall.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        // Install and video cells use a longer dash placeholder than the impression cells. Both
        // kinds are plain text that setData overwrites.
        txtTotalInstall.setText("-----------");

        txtSuccessInstall = findViewById(R.id.txtSuccessInstall);
        txtSuccessInstall.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtSuccessInstall.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtSuccessInstall.setText("-----------");

        txtFailInstall = findViewById(R.id.txtFailInstall);
        txtFailInstall.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtFailInstall.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtFailInstall.setText("-----------");

        txtTotalVideo = findViewById(R.id.txtTotalVideo);
        txtTotalVideo.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtTotalVideo.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtTotalVideo.setText("-----------");

        txtSuccessVideo = findViewById(R.id.txtSuccessVideo);
        txtSuccessVideo.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtSuccessVideo.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtSuccessVideo.setText("-----------");

        txtFailVideo = findViewById(R.id.txtFailVideo);
        txtFailVideo.setTypeface(Constant.font, Typeface.BOLD);
        descParams = txtFailVideo.getLayoutParams();
        descParams.height = Constant.screenHeight / 13;
        txtFailVideo.setText("-----------");

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // Shows the balance cached in Constant so the header is filled before any reply. Every
        // parser later overwrites both the cache and this view.
        txtBalance.setText(Constant.balance);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText(name);

        // The toolbar title is emptied so only txtName shows the task name.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Tapping anywhere on the toolbar, or on its navigation icon below, finishes the activity.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the up arrow, whose click goes to the navigation listener above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The banners come first, then the config request, which posts user_id and name. Its reply
        // sets the balance and counters.
        initAds1();
        initAds2();
        getData(APIC.API_CLICK_CONFIG);
    }

    /**
     * Sets up the first banner. An overlay image is hidden when Constant.isAdsClickable is true
     * and shown otherwise. An AdMob banner using the entry at index 1 of Constant.bannerIds is
     * added to adView1.
     */
    private void initAds1() {
        ImageView img_ads1 = findViewById(R.id.imageView1);
        if (Constant.isAdsClickable) {
            img_ads1.setVisibility(View.INVISIBLE);
        } else {
            img_ads1.setVisibility(View.VISIBLE);
        }
        // Swallows clicks so the banner underneath can't be tapped
        img_ads1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // No banner is built when the id list is absent. An exception from the id lookup is
        // printed, and adView1 is left without a banner.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The AdView is created in code with the standard banner size. It is loaded before
                // it is added to the container.
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Constant.bannerIds.getString(1));
                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }
                LinearLayout adView1 = findViewById(R.id.adView1);
                adView1.addView(mAdView);
                // Keeps the static Constant.isClickedOnFullScreen true from when the banner opens
                // an ad until that ad closes.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as initAds1 for the second banner, using index 2 of Constant.bannerIds, overlay
     * imageView2 and container adView2.
     */
    private void initAds2() {
        ImageView img_ads2 = findViewById(R.id.imageView2);
        if (Constant.isAdsClickable) {
            img_ads2.setVisibility(View.INVISIBLE);
        } else {
            img_ads2.setVisibility(View.VISIBLE);
        }
        // Swallows clicks so the banner underneath can't be tapped
        img_ads2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Constant.bannerIds.getString(2));
                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }
                LinearLayout adView2 = findViewById(R.id.adView2);
                adView2.addView(mAdView);
                // Same open and close handling of Constant.isClickedOnFullScreen as the first
                // banner.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the config reply. setData runs only when status is "success", while a "message" key
     * opens the response dialog whatever the status. Bad JSON, a missing status or any other
     * exception shows the internet error dialog instead.
     */
    private void parseDataResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Balance is applied before status is checked, so even a failed status refreshes it.
            // For example, {"status":"fail","balance":"12","message":"Limit reached"} shows 12,
            // leaves the counters alone and opens a dialog reading "Limit reached".
            Constant.balance = (jsonObject.has("balance")) ? jsonObject.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);
            // getString throws when "status" is missing. The counters and message are then
            // skipped, but the balance above has already been applied.
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                setData(jsonObject);
            }
            if (jsonObject.has("message"))
                showDialog(TaskActivity.this, jsonObject.getString("message"));

        } catch (Exception e) {
            e.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    /**
     * Same steps as parseDataResponse for the impression reply. Only JSONException is caught, and
     * it shows the generic exception dialog rather than the internet one.
     */
    private void parseImpressionResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Constant.balance = (jsonObject.has("balance")) ? jsonObject.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                setData(jsonObject);
            }
            if (jsonObject.has("message"))
                showDialog(TaskActivity.this, jsonObject.getString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Same steps for the video reply, with the same JSONException handling as the impression
     * parser.
     */
    private void parseVideoResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Constant.balance = (jsonObject.has("balance")) ? jsonObject.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                setData(jsonObject);
            }
            if (jsonObject.has("message"))
                showDialog(TaskActivity.this, jsonObject.getString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Same steps for the click reply. A JSON failure shows a fixed "Error" and "Internal Server
     * Error" dialog.
     */
    private void parseClickResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Constant.balance = (jsonObject.has("balance")) ? jsonObject.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                setData(jsonObject);
            }
            if (jsonObject.has("message"))
                showDialog(TaskActivity.this, jsonObject.getString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(TaskActivity.this, "Error", "Internal Server Error");
        }
    }

    /**
     * Posts user_id and name to url behind a translucent progress dialog and passes the reply to
     * parseDataResponse. A network or HTTP error dismisses the dialog and shows the exception
     * error dialog. The other three send helpers follow this same pattern with extra fields.
     */
    private void getData(String url) {
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // If the user cancels the dialog, the request still runs. The later dismiss on a closed
        // dialog has no effect.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseDataResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Initial timeout of zero milliseconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(stringRequest);
    }

    /**
     * Reports an impression outcome by posting user_id, name, impression_status and the Wi-Fi
     * status from Constant. The reply goes to parseImpressionResponse.
     */
    private void sendImpression(String url) {
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseImpressionResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                // Read when the body is built, so the caller must set "1" or "0" first, as
                // onActivityResult does just before calling.
                params.put("impression_status", impression_status);
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Same zero initial timeout and default retries as getData.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(stringRequest);
    }

    /**
     * Reports a video outcome with video_status and passes the reply to parseVideoResponse. It is
     * called both from onActivityResult and from the rewarded ad's close callback.
     */
    private void sendVideo(String url) {
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseVideoResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                // Holds the value set just before the call: "1" after a reward or OK result, "0"
                // otherwise.
                params.put("video_status", video_status);
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(stringRequest);
    }

    /**
     * Reports an install click with fixed click_status and package_name, plus user_id, name and
     * Wi-Fi status. The reply goes to parseClickResponse. A network error shows the fixed
     * "Internal Server Error" dialog rather than the shared error text.
     */
    private void sendClickInfo(String url) {
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseClickResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                Constant.showErrorDialog(TaskActivity.this, "Error", "Internal Server Error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                params.put("click_status", "0");
                params.put("name", name);
                params.put("package_name", "invalid");
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(stringRequest);

    }

    /**
     * Updates the three counter groups independently. A group is written only when all three of
     * its keys exist, so a reply with only impression keys leaves the install and video cells
     * unchanged.
     */
    private void setData(JSONObject jsonObject) {
        try {
            if (jsonObject.has("totalImpression") && jsonObject.has("successImpression") && jsonObject.has("failImpression")) {
                // getString turns a numeric value into text, so 5 appears as "5". A lookup failure
                // is printed, and any group already written stays.
                txtTotalImpression.setText(jsonObject.getString("totalImpression"));
                txtSuccessImpression.setText(jsonObject.getString("successImpression"));
                txtFailImpression.setText(jsonObject.getString("failImpression"));
            }

            if (jsonObject.has("totalInstall") && jsonObject.has("successInstall") && jsonObject.has("failInstall")) {
                txtTotalInstall.setText(jsonObject.getString("totalInstall"));
                txtSuccessInstall.setText(jsonObject.getString("successInstall"));
                txtFailInstall.setText(jsonObject.getString("failInstall"));
            }

            if (jsonObject.has("totalVideo") && jsonObject.has("successVideo") && jsonObject.has("failVideo")) {
                txtTotalVideo.setText(jsonObject.getString("totalVideo"));
                txtSuccessVideo.setText(jsonObject.getString("successVideo"));
                txtFailVideo.setText(jsonObject.getString("failVideo"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when ViewTaskActivity returns. The kind comes from the returned intent's "task" extra,
     * not from the task field, and requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK, an impression or video is reported with status "1". An install either reports a
        // click or reloads the counters, depending on BR.isSuccessfulInstall.
        if (resultCode == Activity.RESULT_OK) {
            switch (data.getStringExtra("task")) {
                case "impression":
                    impression_status = "1";
                    sendImpression(APIC.API_IMPRESSION);
                    break;
                case "install":
                    // Report a failed click unless the install receiver flagged success
                    if (!BR.isSuccessfulInstall) {
                        // This branch runs whenever the flag is not true. It reports a click with
                        // the fixed values set in sendClickInfo. Otherwise the counters are
                        // reloaded instead, and the flag is cleared for the next install.
                        sendClickInfo(APIC.API_ADs_APP);
                    } else {
                        BR.isSuccessfulInstall = false;
                        getData(APIC.API_CLICK_CONFIG);
                    }

                    break;
                case "video":
                    video_status = "1";
                    sendVideo(APIC.API_VIDEO_TASK);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (data.getStringExtra("task")) {
                case "impression":
                    impression_status = "0";
                    sendImpression(APIC.API_IMPRESSION);
                    break;
                case "video":
                    video_status = "0";
                    sendVideo(APIC.API_VIDEO_TASK);
                    break;
            }
        }
    }

    /**
     * Shows a server message in a non-cancelable dialog titled "Response", so only Okay closes it.
     * Okay first calls Constant.ShowFullScreenAds with this activity and 0, then dismisses. An
     * exception while building the dialog is printed and no dialog appears.
     */
    private void showDialog(final Context context, String message) {
        try {
            final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            TextView text = dialog.findViewById(R.id.txtMessage);
            text.setTypeface(Constant.font, Typeface.BOLD);
            text.setText(message);
            // Centres the message text inside the dialog body.
            text.setGravity(Gravity.CENTER);

            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Constant.font, Typeface.BOLD);
            txtTitle.setText("Response");

            TextView txtOkay = dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Constant.font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.ShowFullScreenAds(TaskActivity.this, 0);
                    dialog.dismiss();
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a rewarded video from the first entry of Constant.videoIds and shows it once loaded.
     * The listener turns the ad's lifecycle into one server report, sent when the ad closes.
     */
    private void showVideoAds() {
        try {
            final RewardedVideoAd mAd = MobileAds.getRewardedVideoAdInstance(this);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAd.loadAd(Constant.videoIds.getString(0), adRequest);
            mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // show is called only when isLoaded confirms the ad is ready.
                    if (mAd.isLoaded())
                        mAd.show();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // A watched video fires onRewarded first, so the close sends "1" and resets
                    // the flag for the next ad. A video closed early never sets it, so "0" is
                    // sent.
                    if (isVideoWatched) {
                        isVideoWatched = false;
                        video_status = "1";
                        sendVideo(APIC.API_VIDEO_TASK);
                    } else {
                        video_status = "0";
                        sendVideo(APIC.API_VIDEO_TASK);
                    }
                    // Cleared after every close, rewarded or not, so Start can load another video.
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    isVideoWatched = true;
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    // No video_status is posted for a failed load. The user can only press Start
                    // again.
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
