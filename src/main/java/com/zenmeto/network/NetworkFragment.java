/*
 * Loads the network of the user in Constant.userId from the server and lists it one row per
 * member, with the network total shown in MainActivity's toolbar. onCreateView sets up ads and the
 * list, then calls sendNetworkRequest at once, and again on each swipe-to-refresh. The reply
 * reaches parseNetworkResponse, which builds a fresh NetworkListAdapter in its normal mode.
 * Tapping a row then lets that adapter open an AdvanceNetworkFragment over this one. The
 * mainActivity stored in onAttach is passed on to that adapter.
 */
package com.zenmeto.network;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class NetworkFragment extends Fragment {

    /**
     * Host activity from onAttach; used to build adapters and to reset the toolbar balance.
     */
    private MainActivity mainActivity;
    /**
     * Assigned in onCreateView before the first request is sent, since parseNetworkResponse writes
     * to this and to txtNoResult.
     */
    private RecyclerView networkListView;
    private TextView txtNoResult;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    //  creating a constructor for NetworkFragment Class
    public NetworkFragment() {
        // required empty public constructor
    }

    //    this method stores the hosting MainActivity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails unless the host is a MainActivity.
        this.mainActivity = (MainActivity) context;
    }


    // this method will display ads
    private void initAds(View v) {
        ImageView imageView = v.findViewById(R.id.imageView);
//            hide the image overlay when ads are clickable
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // The listener makes the overlay clickable, so while visible it absorbs taps instead of
        // passing them on.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        FloatingActionButton fab = v.findViewById(R.id.fab);
        // The layout's FAB is not used here and stays hidden.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Unlike AdvanceNetworkFragment, only the banner is set up here; no full-screen ad is
        // requested.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = new AdView(getActivity());
                mAdView.setAdSize(AdSize.BANNER);
                // Entry 2 of the banner id list; if reading it throws, the catch leaves the ad
                // area empty.
                mAdView.setAdUnitId(Constant.bannerIds.getString(2));
                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }
                LinearLayout linAdView = v.findViewById(R.id.adView);
                linAdView.addView(mAdView);
                // Keeps Constant.isClickedOnFullScreen true while the banner ad is open.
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

    /*this method will create this fragment with complete data*/
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Shares fragment_my_network with AdvanceNetworkFragment, so both find the same view ids.
        View view = inflater.inflate(R.layout.fragment_my_network, container, false);
        initAds(view);

        txtNoResult = view.findViewById(R.id.txtNoResult);
        // Starts hidden. parseNetworkResponse shows it on every outcome except a successful,
        // non-empty list.
        txtNoResult.setTypeface(Constant.font, Typeface.BOLD);
        txtNoResult.setVisibility(View.GONE);
        networkListView = view.findViewById(R.id.networkListView);
        networkListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        networkListView.setLayoutManager(layoutManager);

        final SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is never left running; the progress dialog from sendNetworkRequest
        // shows the wait instead.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
                // Each refresh repeats the full request, and a successful reply replaces the
                // adapter with the new rows.
                if (Constant.isNetworkAvailable(getActivity())) {
                    sendNetworkRequest(APIC.API_NETWORK);
                } else {
                    Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });
        // Runs on every view creation, so recreating the view reloads the list from the server.
        if (Constant.isNetworkAvailable(getActivity())) {
            sendNetworkRequest(APIC.API_NETWORK);
        } else {
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }


        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Always returns false, so the back key passes on to the activity, whereas
                // AdvanceNetworkFragment pops the back stack itself.
                return false;
            }
        });
        return view;
    }

    // this method will handle Network Response from Server
    private void parseNetworkResponse(String response) {
        try {
            Gson gson = new Gson();
            NetworkItem networkItem = gson.fromJson(response, NetworkItem.class);
            // status must equal "success" exactly. A null status throws and lands in the catch
            // below. A null parse, for example from an empty body, goes to the else branch, throws
            // there on networkItem.message and also ends in the catch.
            if (networkItem != null && networkItem.content != null && networkItem.status.equals("success")) {
                // An empty content list clears the rows of an earlier response, puts the balance
                // back in place of its total, as on opening, and shows txtNoResult.
                if (networkItem.content.size() > 0) {
                    // A new adapter is built for each reply instead of updating the old one. The
                    // toolbar total is taken from the first row's all_total_user only.
                    NetworkListAdapter networkListAdapter = new NetworkListAdapter(mainActivity, networkItem, this);
                    networkListView.setAdapter(networkListAdapter);

                    /*set total user into toolbar textview*/
                    MainActivity.txtTotalUser.setText("Total\n" + networkItem.content.get(0).all_total_user);

                    txtNoResult.setVisibility(View.GONE);
                } else {
                    networkListView.setAdapter(null);
                    MainActivity.setActionBarBalance(mainActivity);
                    txtNoResult.setVisibility(View.VISIBLE);
                }
                // The server's message is toasted for both the filled and the empty success cases.
                Toast.makeText(getActivity(), networkItem.message, Toast.LENGTH_SHORT).show();
            } else {
                // A status other than "success" shows the server's own message in a dialog titled
                // "Response From Server".
                Constant.showErrorDialog(getActivity(), "Response From Server", networkItem.message);
                txtNoResult.setVisibility(View.VISIBLE);
                MainActivity.txtTotalUser.setText("");
            }
        } catch (Exception e) {
            // A body Gson cannot read as a NetworkItem resets the toolbar total and falls back to
            // the generic exception dialog.
            MainActivity.txtTotalUser.setText("");
            txtNoResult.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }


    /* This method requests the user's network from the server */
    private void sendNetworkRequest(String urlStr) {
        // A full-screen translucent dialog without a title serves as the loader. Both response
        // callbacks dismiss it before doing anything else.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Constant.isDialogCancelable decides whether the user can dismiss the loader with back.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        /* Request the server*/
        StringRequest req = new StringRequest(Request.Method.POST, urlStr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the loader is gone whichever branch
                        // parseNetworkResponse takes.
                        progressDialog.dismiss();
                        parseNetworkResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network and HTTP failures, including a timeout after the retry, show the generic
                // exception dialog and none of the error's detail.
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            // Volley form-encodes this map into the POST body; Constant.userId is the only field.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                return params;
            }

            // Matches the form encoding that Volley applies to getParams.
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Arguments are Volley's default timeout, at most 1 retry, and a backoff multiplier of 1,
        // so a server that never answers ends in the error dialog.
        req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the callbacks on the main thread after this method has returned, so the
        // dialog shown above stays up until then.
        Constant.getRequestQueue(getActivity()).add(req);
    }
}
