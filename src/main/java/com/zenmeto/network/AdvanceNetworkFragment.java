/*
 * Displays network rows that a caller hands in through setNetworkList before the fragment's view
 * is created. NetworkListAdapter builds this fragment after a row tap and adds it over the
 * fragment it hides. onAttach stores the host MainActivity. onCreateView sets up ads through
 * initAds, then lists the rows with the adapter in its advance mode, which hides mobile numbers
 * and can open a further level the same way. The back key pops the back stack, which undoes the
 * add and hide that showed this fragment.
 */
package com.zenmeto.network;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;

public class AdvanceNetworkFragment extends Fragment {

    /**
     * Set in onAttach; the cast there fails unless the host is a MainActivity.
     */
    private MainActivity mainActivity;
    /**
     * Must be set through setNetworkList before onCreateView, because the adapter reads its
     * content for the row count and every row.
     */
    private NetworkItem networkList;

    public AdvanceNetworkFragment() {
        // Required empty public constructor
    }

    /**
     * Sets up the ad area of the fragment_my_network layout: an overlay image, a hidden FAB and,
     * when banner ids exist, a banner plus a full-screen ad.
     */
    private void initAds(View mView) {
        ImageView imageView = mView.findViewById(R.id.imageView);
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // Setting a listener makes the overlay clickable, so while it is visible it takes taps
        // itself instead of passing them on to views behind it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        FloatingActionButton fab = mView.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // With no banner ids, neither the banner nor the full-screen ad is requested.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = new AdView(getActivity());
                mAdView.setAdSize(AdSize.BANNER);
                // Uses entry 2 of the banner id list; if reading it throws, the catch skips the
                // banner, but the full-screen call below still runs.
                mAdView.setAdUnitId(Constant.bannerIds.getString(2));
                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }
                LinearLayout linAdView = mView.findViewById(R.id.adView);
                linAdView.addView(mAdView);
                // Keeps Constant.isClickedOnFullScreen true from the moment the banner ad opens
                // until it is closed.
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
            Constant.ShowFullScreenAds(getActivity(), 2);
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_network, container, false);
        initAds(view);

        RecyclerView networkListView = view.findViewById(R.id.networkListView);
        networkListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        networkListView.setLayoutManager(layoutManager);

        // The true flag selects the adapter's advance mode. Passing this fragment lets the adapter
        // hide it when a further level is opened from one of these rows.
        NetworkListAdapter networkListAdapter = new NetworkListAdapter(mainActivity, networkList, true, this);
        networkListView.setAdapter(networkListAdapter);


        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacting to ACTION_UP only keeps one back press from popping twice, once on key
                // down and once on key up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // With an empty back stack the event is not consumed, and the activity
                        // handles back as usual.
                        if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            mainActivity.getSupportFragmentManager().popBackStack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return view;
    }

    public void setNetworkList(NetworkItem networkList) {
        this.networkList = networkList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
