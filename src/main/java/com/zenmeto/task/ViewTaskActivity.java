package com.zenmeto.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.progressbar.CircularProgressBarMain;
import com.zenmeto.utils.TouchImageView;
import com.zenmeto.wallpaper.WallpaperFragment;
import com.zenmeto.wallpaper.WallpaperItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one task fetched from the server. It closes with a result whose "task" extra holds
 * the task kind. The result is RESULT_OK only when that kind's condition was met.
 */
public class ViewTaskActivity extends AppCompatActivity {

    private ImageView imageView1, imageView2, imageView3;
    private LinearLayout layoutTimer;
    CircularProgressBarMain progressBar;
    private TextView txtMessage, txtBalance, txtName, txtFullScreen, txtTimer;
    private ViewPager viewPager;

    private long totalTimeInMil = 0;
    private int progress = 0;
    /**
     * Becomes true only in the timer's onFinish, and each tick resets it to false. A back press
     * during the countdown therefore returns RESULT_CANCELED.
     */
    private boolean isCompleteTask = false;

    /**
     * Static, so it is shared by every instance and keeps the last launch's value. A launch
     * without a "type" extra reuses the previous name.
     */
    public static String name = "";
    private String task = "";
    /**
     * Set when any interstitial or banner ad opens. For an "install" task it decides between
     * RESULT_OK and RESULT_CANCELED.
     */
    private boolean isClicked = false;
    private String type = "";
    /**
     * Static flags shared across instances; the banner and interstitial listeners set them.
     */
    public static boolean isClickedOnInterstitial = false, isClickedOnBanner = false;
    private boolean isVideoWatched = false, isClickedOnVideo = false;
    private String video_status = "";

    private boolean isTimerStart = false;
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_task);

        Bundle bundle = getIntent().getExtras();
        // "type" and "name" are read together and only when "type" is present. Otherwise type
        // stays "" and name keeps its static value.
        if (bundle != null && bundle.containsKey("type")) {
            type = bundle.getString("type");
            name = bundle.getString("name");
        }

        imageView1 = findViewById(R.id.imageView1);
        LinearLayout adView1 = findViewById(R.id.adView1);
        showBanner1(adView1);

        imageView2 = findViewById(R.id.imageView2);
        LinearLayout adView2 = findViewById(R.id.adView2);
        showBanner2(adView2);

        imageView3 = findViewById(R.id.imageView3);
        LinearLayout adView3 = findViewById(R.id.adView3);
        showBanner3(adView3);


        layoutTimer = findViewById(R.id.layoutTimer);
        progressBar = findViewById(R.id.progressBar);
        // Square progress ring a third of the screen width; for example, 1080 px wide gives 360 x
        // 360.
        progressBar.getLayoutParams().width = Constant.screenWidth / 3;
        progressBar.getLayoutParams().height = Constant.screenWidth / 3;
        progressBar.setMax(100);

        txtFullScreen = findViewById(R.id.txtFullScreen);
        txtFullScreen.setTypeface(Constant.font, Typeface.BOLD);
        txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Constant.font, Typeface.BOLD);

        txtTimer = findViewById(R.id.txtTimer);
        txtTimer.setTypeface(Constant.font, Typeface.NORMAL);
        txtTimer.setText("");
        txtTimer.bringToFront();
        // setTextSize(float) uses sp units; for example, a 1080 px wide screen gives 1080 / 30 =
        // 36 sp.
        txtTimer.setTextSize(Constant.screenWidth / 30);

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        txtBalance.setText(Constant.balance);

        txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText(name);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPress();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Volley delivers the response on the main thread after onCreate returns. viewPager is
        // therefore assigned before parseTaskResponse can use it, even though it is looked up
        // below.
        getTask(APIC.API_TASK);

        viewPager = findViewById(R.id.viewPager);
        viewPager.getLayoutParams().width = Constant.screenWidth;
        // Integer math; a 1920 px tall screen gives 1920 * 3 / 5 = 1152 px.
        viewPager.getLayoutParams().height = Constant.screenHeight * 3 / 5;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The countdown starts once the user has moved past the first wallpaper
                if (!isTimerStart) {
                    if (viewPager.getCurrentItem() != 0) {
                        startTimer();
                        // onPageScrolled fires many times during a drag, and this flag keeps it to
                        // a single timer.
                        isTimerStart = true;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setWallpaperAdapter() {
        // Uses the list already loaded into WallpaperFragment.wallpaperItem. The adapter keeps
        // that same list object.
        WallpaperAdapter adapter = new WallpaperAdapter(WallpaperFragment.wallpaperItem.content);
        viewPager.setAdapter(adapter);
    }

    /**
     * Counts totalTimeInMil down in 1 s ticks. Finishing returns RESULT_OK and closes the screen,
     * with no back press needed. onDestroy cancels it.
     */
    private void startTimer() {
        timer = new CountDownTimer(totalTimeInMil, 1000) {
            public void onTick(long millisUntilFinished) {
                // Only the seconds part is displayed, so 75 s remaining shows as "15".
                int seconds = (int) (millisUntilFinished / 1000) % 60;

                txtTimer.setText(String.format("%02d", seconds));
                progress = progress - 1;
                isCompleteTask = false;
                // Elapsed percentage. Multiplying before dividing keeps the precision; with 30000
                // total and 24000 left, 100 - 80 = 20.
                int per = 100 - (int) (millisUntilFinished * 100 / totalTimeInMil);
                progressBar.setProgress(per);
                if (per <= 0) {
                    progressBar.setProgress(0);
                }
            }

            public void onFinish() {
                progressBar.setProgress(0);
                isCompleteTask = true;
                Intent intent = new Intent();
                intent.putExtra("task", task);
                setResult(RESULT_OK, intent);
                finish();
            }
        }.start();
    }

    /**
     * Applies the server's task reply to the screen. "balance" is optional and "message" is
     * required. Any parse or number failure lands in the catch below, and views changed before the
     * failure stay changed.
     */
    private void parseTaskResponse(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            Constant.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);
            txtMessage.setText(jsonObject.getString("message"));

            if (jsonObject.has("task")) {
                // Stored for onBackPress, which picks the result code from this value.
                task = jsonObject.getString("task");
                txtName.setText(name);
                if (jsonObject.getString("task").equals("impression")) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    txtFullScreen.setVisibility(View.GONE);
                    layoutTimer.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    // impression_time is in seconds; for example, "30" gives a 30000 ms countdown.
                    totalTimeInMil = Long.parseLong(jsonObject.getString("impression_time")) * 1000;
                    progress = Integer.parseInt(jsonObject.getString("impression_time"));
                    // The wallpaper pager is filled only for impression tasks; the timer starts
                    // once the user swipes past the first page.
                    setWallpaperAdapter();

                } else if (jsonObject.getString("task").equals("install")) {
                    layoutTimer.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);

                    // "clickOn" must be present for install tasks, or the catch shows the error
                    // dialog. With "banner", only the banner ads can mark the task clicked.
                    if (jsonObject.getString("clickOn").equals("full")) {
                        txtFullScreen.setVisibility(View.VISIBLE);
                        imageView1.setVisibility(View.VISIBLE);
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        imageView3.setVisibility(View.VISIBLE);
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        txtFullScreen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opening the interstitial sets isClicked, and closing it runs the
                                // back handling, which then returns RESULT_OK.
                                showInterstitial();
                            }
                        });

                    } else if (jsonObject.getString("clickOn").equals("banner")) {
                        txtFullScreen.setVisibility(View.GONE);
                    }

                } else if (jsonObject.getString("task").equals("video")) {
                    layoutTimer.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    txtFullScreen.setVisibility(View.VISIBLE);
                    txtFullScreen.setText("Watch Video");

                    txtFullScreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Guards against starting a second video load while one is pending.
                            // The reward and close callbacks clear it.
                            if (isClickedOnVideo) {
                                Toast.makeText(ViewTaskActivity.this, "Please wait, video will load soon", Toast.LENGTH_SHORT).show();
                            } else {
                                isClickedOnVideo = true;
                                showVideoAds();
                                Toast.makeText(ViewTaskActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                } else if (jsonObject.getString("task").equals("complete")) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Reads from the captured reply object when the image is tapped,
                                // not when the listener is set.
                                Constant.showErrorDialog(ViewTaskActivity.this, "Complete", jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Constant.showErrorDialog(ViewTaskActivity.this, "Complete", jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Constant.showErrorDialog(ViewTaskActivity.this, "Complete", jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    txtFullScreen.setVisibility(View.GONE);
                    layoutTimer.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed or missing fields also show the internet error dialog, not only network
            // trouble.
            Constant.showErrorDialog(ViewTaskActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    private void getTask(String url) {

        // Full-screen translucent wait dialog. It is dismissed on both the success and the error
        // path before anything else runs.
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseTaskResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(ViewTaskActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Makes getParams below be sent as a form-encoded UTF-8 body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            // The server selects the task by user, type and name.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("type", type);
                params.put("name", name);
                return params;
            }
        };
        // A 0 ms timeout is passed to HttpURLConnection, which treats 0 as no timeout. The request
        // therefore waits for the server rather than timing out and retrying.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(this).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Closes with a result chosen by task kind, and every branch puts the task kind in the "task"
     * extra. For "complete" the screen stays open; an empty task (no task arrived) or any other
     * value closes it cancelled.
     */
    private void onBackPress() {

        switch (task) {
            case "video":
                if (isVideoWatched) {
                    Intent intent = new Intent();
                    intent.putExtra("task", task);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("task", task);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;

            case "install":
                if (isClicked) {
                    Intent intent = new Intent();
                    intent.putExtra("task", task);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("task", task);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;

            case "impression":
                if (isCompleteTask) {
                    Intent intent = new Intent();
                    intent.putExtra("task", task);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("task", task);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;

            case "complete":
                break;

            default:
                Intent intent = new Intent();
                intent.putExtra("task", task);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
    }

    /**
     * Loads a fresh interstitial on every tap and shows it as soon as it loads. A missing or empty
     * first ad unit id means no ad. Exceptions are only printed.
     */
    private void showInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdOpened() {
                    isClickedOnInterstitial = true;
                    isClicked = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad runs the same path as the back key. For "install" this
                    // returns RESULT_OK because onAdOpened already set isClicked.
                    onBackPressed();
                    isClickedOnInterstitial = false;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    isClickedOnInterstitial = false;
                    super.onAdFailedToLoad(i);
                }
            });
            interstitial.setAdUnitId(Constant.fullScreenIds.getString(0));
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBanner1(LinearLayout linearLayout) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Opening any banner sets isClicked, which for "install" is enough for RESULT_OK.
            // isClickedOnBanner is also set on a plain load, not only on a click.
            final AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdClosed() {
                    // Returning from the banner's opened content runs the back handling and closes
                    // the screen.
                    onBackPressed();
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdLeftApplication() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdOpened() {
                    isClickedOnBanner = true;
                    isClicked = true;
                }
            };

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            // Each slot uses its own entry: index 0 here, 1 and 2 in the other two. If the entry
            // is missing, getString throws before addView and the slot stays empty.
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            linearLayout.addView(adView);
            // With an empty unit id the view is still added to the layout but never loads.
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBanner2(LinearLayout linearLayout) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            final AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdClosed() {
                    onBackPressed();
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdLeftApplication() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdOpened() {
                    isClickedOnBanner = true;
                    isClicked = true;
                }
            };

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(1));
            linearLayout.addView(adView);
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBanner3(LinearLayout linearLayout) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            final AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdClosed() {
                    onBackPressed();
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdLeftApplication() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdOpened() {
                    isClickedOnBanner = true;
                    isClicked = true;
                }
            };

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(2));
            linearLayout.addView(adView);
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests and shows a rewarded video. The reward returns RESULT_OK at once. Closing without a
     * reward, or a failed load, returns RESULT_CANCELED.
     */
    private void showVideoAds() {
        try {
            // getRewardedVideoAdInstance returns a shared instance, so each call replaces the
            // listener below.
            final RewardedVideoAd mAd = MobileAds.getRewardedVideoAdInstance(this);
            mAd.loadAd(Constant.videoIds.getString(0), new AdRequest.Builder().build());
            mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (mAd.isLoaded()) {
                        mAd.show();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (isVideoWatched) {
                        isVideoWatched = false;
                        video_status = "1";
                        onBackPress();
                    } else {
                        video_status = "0";
                        onBackPress();
                    }
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Set before onBackPress so the "video" branch returns RESULT_OK.
                    isVideoWatched = true;
                    isClickedOnVideo = false;
                    onBackPress();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    isVideoWatched = false;
                    onBackPress();
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager over wallpaper entries; each page shows its position as "n of total".
     */
    private class WallpaperAdapter extends PagerAdapter {

        private ArrayList<WallpaperItem.Content> dataArrayList;
        private LayoutInflater mLayoutInflater;

        WallpaperAdapter(ArrayList<WallpaperItem.Content> arrayList) {
            this.dataArrayList = arrayList;
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own inflated view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.wallpaper_pager_item, container, false);
            TouchImageView imageView = itemView.findViewById(R.id.imageView);

            TextView txtName = itemView.findViewById(R.id.txtName);
            txtName.setTypeface(Constant.font, Typeface.BOLD);
            txtName.setText((position + 1) + " of " + dataArrayList.size());

            try {
                // Only spaces are encoded; for example, "my pic.jpg" becomes "my%20pic.jpg".
                // Picasso falls back to ic_no_found on a load error.
                Picasso.with(ViewTaskActivity.this)
                        .load(dataArrayList.get(position).photo.replace(" ", "%20"))
                        .error(R.drawable.ic_no_found)
                        .placeholder(R.drawable.ic_loading)
                        .into(imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of wallpaper_pager_item to be a RelativeLayout, or it
            // throws ClassCastException.
            container.removeView((RelativeLayout) object);
        }
    }
}
