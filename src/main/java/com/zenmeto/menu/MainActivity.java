/*
 * Hosts the signed-in app shell: a toolbar, a navigation drawer layout and a container that swaps
 * fragments. onCreate first runs Init, which loads shared typefaces, screen sizes and the device
 * id into Constant, then fills the header views and shows menu entry 0. Each drawer selection goes
 * through displayView, which looks up the entry's "menu" key in Constant.menuItems. Depending on
 * that key, it replaces the container with a fragment, starts another activity, requests share
 * text from the server, opens the store page or logs out. Task screens are started for a result,
 * so onActivityResult can refresh the header and switch to the wallet when a task or download
 * finished.
 */
package com.zenmeto.menu;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.FD;
import com.zenmeto.R;
import com.zenmeto.faq.FAQFragment;
import com.zenmeto.login.LoginActivity;
import com.zenmeto.network.NetworkFragment;
import com.zenmeto.notification.NotificationFragment;
import com.zenmeto.permissionhelper.ActivityManagePermission;
import com.zenmeto.redeem.TransferPointDetailActivity;
import com.zenmeto.support.SupportActivity;
import com.zenmeto.task.TaskActivity;
import com.zenmeto.wallet.WalletFragment;
import com.zenmeto.wallpaper.WallpaperFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends ActivityManagePermission implements FD.FragmentDrawerListener {
    /**
     * Public static views assigned in onCreate. The static setters dereference them, so calling
     * either setter before onCreate has run throws NullPointerException.
     */
    public static TextView txtTotalUser;
    /**
     * Set by the first back press and cleared by a Runnable posted in appExit; while it is true,
     * the next back press finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private TextView txtName, txtPin;
    public static TextView txtTitle;
    /**
     * Read and cleared by onActivityResult; when either is true on return, the wallet screen
     * replaces the container.
     */
    public static boolean isTaskCompleted, isDownloadCompleted;

    public static void setActionbarTitle(String name) {
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
        txtTitle.setText(name);
    }

    /**
     * Prefixes Constant.balance with the R.string.rupee_symbol text and a space; the text is only
     * as fresh as Constant.balance at the moment of the call.
     */
    public static void setActionBarBalance(Context context) {
        txtTotalUser.setTypeface(Constant.font, Typeface.NORMAL);
        txtTotalUser.setText(context.getString(R.string.rupee_symbol) + " " + Constant.balance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            txtName.setText(Constant.userName + " (" + Constant.myPin + ")");
            setActionBarBalance(MainActivity.this);

            setStatus();

            // A task or download flagged complete switches the container to WalletFragment. Both
            // flags are cleared afterwards so the next return doesn't switch again.
            if (isTaskCompleted || isDownloadCompleted) {
                WalletFragment fragment = new WalletFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();

                // The title is the "wallet" entry's name, or the first entry's when there is none.
                // An empty menu makes get(0) throw, and the catch above swallows it.
                String title = Constant.menuItems.menu.get(0).name;
                for (MenuItems.Menu item : Constant.menuItems.menu) {
                    if (item.menu.equals("wallet")) {
                        title = item.name;
                    }
                }
                setActionbarTitle(title);
                setActionBarBalance(MainActivity.this);
                isTaskCompleted = false;
                isDownloadCompleted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStatus() {
        // Colours the pin label by Constant.status, compared after lower-casing: "block" or
        // "Block" gives red, and any other status gives green.
        if (Constant.status.toLowerCase().equals("block")) {
            if (TextUtils.isEmpty(Constant.block_reason)) {
                txtPin.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));
            } else {
                txtPin.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed));
            }
        } else {
            txtPin.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init runs before the lookups below because they read Constant.font and
        // Constant.screenWidth, which it sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Init();

        txtPin = findViewById(R.id.txtPin);
        txtPin.setTypeface(Constant.font, Typeface.BOLD);
        txtPin.setText(Constant.email + "( " + Constant.myPin + " )");
        // The pin label's height is a twelfth of the screen width, so a 1080 px wide screen gives
        // 90 px.
        txtPin.getLayoutParams().height = (Constant.screenWidth / 12);

        // setStatus colours txtPin, so it must follow the lookup above.
        setStatus();


        txtTotalUser = findViewById(R.id.txtTotalUser);
        txtTotalUser.setTypeface(Constant.font, Typeface.BOLD);
        // The balance starts blank and is filled when displayView places a fragment or when
        // onActivityResult runs.
        txtTotalUser.setText("");

        Toolbar toolbar = findViewById(R.id.toolbar);

        txtTitle = findViewById(R.id.txtTitle);
        txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.BOLD);
        txtName.setSingleLine(true);
        txtName.setSelected(true);
        txtName.bringToFront();
        txtName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtName.setText(Constant.email + " (" + Constant.myPin + ")");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The fragment at fragment_navigation_drawer is set up with the drawer layout and toolbar,
        // and this activity becomes its selection listener. Entry 0 is shown at once, so
        // Constant.menuItems must hold at least one item when onCreate runs.
        FD drawerFragment = (FD) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);
        displayView(0);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * position indexes Constant.menuItems.menu directly and must be within that list. The entry's
     * "menu" key picks the action, and its "name" becomes the toolbar title or the started
     * screen's "name" extra.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        // Every selection other than "rate" first calls Constant.ShowFullScreenAds with 0, before
        // the chosen action runs.
        if (!Constant.menuItems.menu.get(position).menu.equals("rate")) {
            Constant.ShowFullScreenAds(MainActivity.this, 0);
        }

        if (Constant.menuItems.menu.get(position).menu.equals("home")) {
            fragment = new WallpaperFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("international")) {
            // International and domestic open the same screen and are told apart only by the
            // "type" extra.
            Intent intent = new Intent(this, TransferPointDetailActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("type", "international");
            startActivity(intent);
        } else if (Constant.menuItems.menu.get(position).menu.equals("domestic")) {
            Intent intent = new Intent(this, TransferPointDetailActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("type", "domestic");
            startActivity(intent);
        } else if (Constant.menuItems.menu.get(position).menu.equals("wallet")) {
            fragment = new WalletFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("my_team")) {
            fragment = new NetworkFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("support")) {
            Intent intent = new Intent(this, SupportActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            startActivity(intent);
        } else if (Constant.menuItems.menu.get(position).menu.equals("faq")) {
            fragment = new FAQFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("notification")) {
            fragment = new NotificationFragment();
            title = Constant.menuItems.menu.get(position).name;
        } else if (Constant.menuItems.menu.get(position).menu.equals("share")) {
            // Share doesn't act at once: it posts to the server, and parseJSONResponse opens the
            // chooser when the reply arrives.
            getShareMessage(APIC.API_SHARE_MESSAGE);
        } else if (Constant.menuItems.menu.get(position).menu.equals("rate")) {
            try {
                // Opens the store page for this app's own package id; if no activity can handle
                // the view intent, the exception is caught and only printed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Constant.menuItems.menu.get(position).menu.equals("task")) {
            // The four task entries all open TaskActivity with request code 101 and differ only in
            // the "task" extra: both, impression, install or video.
            Intent intent = new Intent(this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "both");
            startActivityForResult(intent, 101);
        } else if (Constant.menuItems.menu.get(position).menu.equals("impression")) {
            Intent intent = new Intent(this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "impression");
            startActivityForResult(intent, 101);
        } else if (Constant.menuItems.menu.get(position).menu.equals("install")) {
            Intent intent = new Intent(this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "install");
            startActivityForResult(intent, 101);
        } else if (Constant.menuItems.menu.get(position).menu.equals("reward_video")) {
            Intent intent = new Intent(this, TaskActivity.class);
            intent.putExtra("name", Constant.menuItems.menu.get(position).name);
            intent.putExtra("task", "video");
            startActivityForResult(intent, 101);
        } else if (Constant.menuItems.menu.get(position).menu.equals("logout")) {
            // Logout clears the saved user data before starting the login screen, and finishing
            // takes this activity off the task so back can't return to it.
            Constant.removeUserDetail(this);
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }


        // Queues one pop for each entry on the fragment back stack before any new fragment is
        // placed in the container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }
        }

        // Only entries that produced a fragment replace the container and update the title and
        // balance. Entries that start activities, share, rate or log out leave the current screen
        // and title as they are, and an unknown key does nothing here.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
            setActionbarTitle(title);
            setActionBarBalance(MainActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does a press count toward
        // the two-press exit.
        if (FD.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            FD.mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            appExit();
        }
    }

    protected void appExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT).show();

            // Gives a 2000 ms window: a second press within 2 seconds of the first exits, and
            // after that the flag resets so the next press shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void Init() {
        // Loads shared values into Constant that other screens read: typefaces from assets, the
        // screen size in pixels, and a text-box height of one fourteenth of the screen height.
        Constant.getUserDetail(this);
        Constant.font = Typeface.createFromAsset(getAssets(), Constant.fontName);
        Constant.fontDigital = Typeface.createFromAsset(getAssets(), Constant.fontNameDigital);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;
        Constant.textBoxSize = (metrics.heightPixels / 14);

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE granted, the method returns here and Constant.imeiNo isn't
            // touched. This is the last step, so the fonts and sizes above are already stored.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Any exception from the telephony lookup is caught and printed, and leaves
            // Constant.imeiNo unchanged.
            Constant.imeiNo = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJSONResponse(String response) {
        // Opens a share chooser with the server's "message" text only when status is "success" and
        // a message is present, and other statuses do nothing visible. Bad JSON or a missing
        // status shows the generic error dialog.
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("success")) {
                if (object.has("message")) {
                    String message = object.getString("message");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getShareMessage(String url) {
        // Posts the current Constant.userId as the only form field. The progress dialog is
        // dismissed in both callbacks before the reply or error is handled.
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
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Constant.getRequestQueue(MainActivity.this).add(stringRequest);
    }
}
