/*
 * Shows the user's wallet. On creation and on each swipe-to-refresh it checks the network, posts
 * the user id to the wallet endpoint through the shared Volley queue, and fills seven figure
 * labels and seven square badge images from the JSON reply. getWallet shows a blocking progress
 * dialog, sends the request and passes the body to parseJSONResponse. That method writes to the
 * view fields bound in onCreateView, so those fields must be set before any reply arrives. The
 * total credit is also written to the static Constant.balance and pushed to the action bar, and a
 * banner's open and close callbacks toggle a shared full-screen flag in Constant.
 */
package com.zenmeto.wallet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;
import com.zenmeto.utils.TextDrawable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A figure keeps its layout text until a successful reply carries the matching key. It keeps the
 * last value shown when a later reply leaves that key out.
 */
public class WalletFragment extends Fragment {

    /**
     * Badge images, one per figure, each sized to a fifth of the screen width in onCreateView.
     * parseJSONResponse gives each one a text drawable showing the same value as its label.
     */
    private ImageView imageViewWelcome,imageViewYour,imageViewRef,imageViewFriend,imageViewApp,imageViewPending,imageViewBank;
    /**
     * Figure labels paired with the badges above. parseJSONResponse sets both from the same JSON
     * key, e.g. txtAppPoints and imageViewApp from install_credit.
     */
    private TextView txtWelcomePoints,txtYourPoints,txtRefPoints,txtFriendsPoints,txtAppPoints,txtPendingPoints,txtBankPoints;

    /**
     * Sets up the ad marker image and the pull-to-refresh handler. When banner ids exist, it also
     * appends a banner to the adView container.
     */
    private void initAds(View view){

        final ImageView imageViewAds = view.findViewById(R.id.imageView);

        // The marker image is hidden when ads are marked clickable and shown otherwise.
        if(Constant.isAdsClickable){
            imageViewAds.setVisibility(View.INVISIBLE);
        }else{
            imageViewAds.setVisibility(View.VISIBLE);
        }

        imageViewAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The spinner stops at once and the progress dialog from getWallet signals
                        // the reload, so the layout is not left spinning if the request fails.
                        swipeRefreshLayout.setRefreshing(false);

                        // Without a connection no request is queued and only the error dialog
                        // appears.
                        if (Constant.isNetworkAvailable(getActivity())) {
                            getWallet(APIC.API_WALLET);
                        } else {
                            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                        }

                    }
                }
        );

        // The banner is built only when a list of ids exists. Any exception while reading the unit
        // id or adding the view is caught below, so the wallet still loads without a banner.
        if(Constant.bannerIds != null){

            try {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // The unit id is the entry at index 4 of the shared banner id list.
                adView.setAdUnitId(Constant.bannerIds.getString(4));

                if(adView.getAdSize() != null || adView.getAdUnitId() != null){
                    adView.loadAd(adRequest);
                }
                LinearLayout linearLayout = view.findViewById(R.id.adView);
                linearLayout.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Together with onAdClosed this keeps Constant.isClickedOnFullScreen true
                        // exactly while the ad's overlay is open.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        initAds(rootView);

        imageViewWelcome = rootView.findViewById(R.id.imageViewWelcome);
        // Each badge is a square a fifth of the screen width, using integer division: a width of
        // 1080 gives 216 by 216, and 1079 gives 215.
        imageViewWelcome.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewWelcome.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewYour = rootView.findViewById(R.id.imageViewYour);
        imageViewYour.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewYour.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewRef = rootView.findViewById(R.id.imageViewRef);
        imageViewRef.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewRef.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewFriend = rootView.findViewById(R.id.imageViewFriend);
        imageViewFriend.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewFriend.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewApp = rootView.findViewById(R.id.imageViewApp);
        imageViewApp.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewApp.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewPending = rootView.findViewById(R.id.imageViewPending);
        imageViewPending.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewPending.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewBank = rootView.findViewById(R.id.imageViewBank);
        imageViewBank.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewBank.getLayoutParams().height = Constant.screenWidth / 5;

        txtRefPoints = rootView.findViewById(R.id.txtRefPoints);
        // All figure labels and captions use the shared font in bold.
        txtRefPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtPendingPoints = rootView.findViewById(R.id.txtPendingPoints);
        txtPendingPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtBankPoints = rootView.findViewById(R.id.txtBankPoints);
        txtBankPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtAppPoints = rootView.findViewById(R.id.txtAppPoints);
        txtAppPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtWelcomePoints = rootView.findViewById(R.id.txtWelcomePoints);
        txtWelcomePoints.setTypeface(Constant.font, Typeface.BOLD);

        txtYourPoints = rootView.findViewById(R.id.txtYourPoints);
        txtYourPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtFriendsPoints = rootView.findViewById(R.id.txtFriendsPoints);
        txtFriendsPoints.setTypeface(Constant.font, Typeface.BOLD);

        TextView textView = rootView.findViewById(R.id.lblWelcomePoints);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        // Captions append the shared income type to a fixed word, e.g. an income type of Points
        // gives Welcome Points.
        textView.setText("Welcome "+Constant.incomeType);

        textView = rootView.findViewById(R.id.lblPendingPoints);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        textView.setText("Pending "+Constant.incomeType);

        textView = rootView.findViewById(R.id.lblYourPoints);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        textView.setText("Self "+Constant.incomeType);

        textView = rootView.findViewById(R.id.lblFriendsPoints);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        textView.setText("Team "+Constant.incomeType);

        textView = rootView.findViewById(R.id.lblBankPoints);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        textView.setText("Total Withdrawal "+Constant.incomeType);

        textView = rootView.findViewById(R.id.lblAppPoints);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        textView.setText("Extra Self Earn "+Constant.incomeType);

        textView = rootView.findViewById(R.id.lblRefPoints);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        textView.setText("Referral "+Constant.incomeType);

        // The root view takes focus so its key listener receives hardware key events. The listener
        // returns false, so back presses still reach the default handling.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){

                }
                return false;
            }
        });

        // The first load happens here, after every view field is bound, because parseJSONResponse
        // writes to them when the reply arrives.
        if (Constant.isNetworkAvailable(getActivity())) {
            getWallet(APIC.API_WALLET);
        } else {
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }

        return rootView;
    }

    /**
     * Applies a wallet reply. With status success, each known key that is present updates its
     * label and badge, so missing keys leave earlier values in place; any other status only shows
     * the server message, if there is one. A body that is not JSON or lacks status throws
     * JSONException and ends in the generic error dialog.
     */
    private void parseJSONResponse(String response) {
        try {

            JSONObject objectRoot = new JSONObject(response);

            if (objectRoot.getString("status").equals("success")) {

                if(objectRoot.has("total_credit")){
                    // The total credit has no figure on this screen. It is stored in the shared
                    // balance, and the action bar is refreshed from it.
                    Constant.balance = objectRoot.getString("total_credit");
                    MainActivity.setActionBarBalance(getActivity());
                }

                if(objectRoot.has("welcome_coin")){

                    txtWelcomePoints.setText(objectRoot.getString("welcome_coin"));

                    // Welcome and team badges are rounded rectangles with corner radius 50; the
                    // other five are circles, all drawn on the same colour resource.
                    TextDrawable textDrawable = TextDrawable
                            .builder()
                            .buildRoundRect(objectRoot.getString("welcome_coin"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA), 50);
                    imageViewWelcome.setImageDrawable(textDrawable);

                }

                if(objectRoot.has("my_credit")){

                    txtYourPoints.setText(objectRoot.getString("my_credit"));

                    TextDrawable textDrawable = TextDrawable
                            .builder()
                            .buildRound(objectRoot.getString("my_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewYour.setImageDrawable(textDrawable);

                }

                if(objectRoot.has("referral_credit")){

                    txtRefPoints.setText(objectRoot.getString("referral_credit"));

                    TextDrawable textDrawable = TextDrawable
                            .builder()
                            .buildRound(objectRoot.getString("referral_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewRef.setImageDrawable(textDrawable);

                }

                if(objectRoot.has("friend_credit")){

                    txtFriendsPoints.setText(objectRoot.getString("friend_credit"));

                    TextDrawable textDrawable = TextDrawable
                            .builder()
                            .buildRoundRect(objectRoot.getString("friend_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA), 50);
                    imageViewFriend.setImageDrawable(textDrawable);

                }

                if(objectRoot.has("install_credit")){

                    txtAppPoints.setText(objectRoot.getString("install_credit"));

                    TextDrawable textDrawable = TextDrawable
                            .builder()
                            .buildRound(objectRoot.getString("install_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewApp.setImageDrawable(textDrawable);

                }

                if(objectRoot.has("total_withdrawal")){

                    txtBankPoints.setText(objectRoot.getString("total_withdrawal"));

                    TextDrawable textDrawable = TextDrawable
                            .builder()
                            .buildRound(objectRoot.getString("total_withdrawal"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewBank.setImageDrawable(textDrawable);

                }

                if(objectRoot.has("pending_withdrawal")){

                    txtPendingPoints.setText(objectRoot.getString("pending_withdrawal"));

                    TextDrawable textDrawable = TextDrawable
                            .builder()
                            .buildRound(objectRoot.getString("pending_withdrawal"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA));
                    imageViewPending.setImageDrawable(textDrawable);

                }

                // On success a message, when present, is only toasted, not shown as a dialog.
                if(objectRoot.has("message")){
                    Toast.makeText(getActivity(),objectRoot.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } else if (objectRoot.getString("status").equals("fail")) {

                // Fail and unknown statuses are handled alike: a dialog with the server message,
                // or nothing if the reply has none.
                if(objectRoot.has("message")){
                    Constant.showErrorDialog(getActivity(), "Response From Server", objectRoot.getString("message"));
                }

            } else {

                if(objectRoot.has("message")){
                    Constant.showErrorDialog(getActivity(), "Response From Server", objectRoot.getString("message"));
                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

            // Views are updated one key at a time, so any updated before the failing read keep
            // their new values.
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Shows a full-screen progress dialog, then posts user_id as a form field to url. The dialog
     * is dismissed on reply or on error, before the result is acted on. Whether the user can
     * cancel the dialog follows the shared isDialogCancelable setting.
     */
    private void getWallet(String url) {

        final Dialog progressDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        // getWindow can return null, hence the check before making the background transparent.
        if(progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        // The dialog's text view can only be found after setContentView, so the font is applied
        // here.
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        // The reply is dropped when the screen has been left meanwhile.
                        if (getActivity() == null) {
                            return;
                        }
                        parseJSONResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                        Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // The first argument is the initial timeout in milliseconds, passed as zero; the retry
        // count and backoff multiplier are Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue comes from Constant. Adding the request starts it, and Volley delivers both
        // callbacks on the main thread.
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
}
