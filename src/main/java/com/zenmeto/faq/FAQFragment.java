/*
 * Fetches the user's FAQ list on creation and again on each pull-to-refresh, in both cases only
 * after a network check. getFAQ shows a full-screen progress dialog while the request runs, and
 * both of its listeners dismiss that dialog before anything else happens. parseJSONResponse
 * decodes the reply with Gson into FAQItem, gives listView a new FAQAdapter and shows or hides
 * txtNoItemFound depending on the result. initAds puts a banner, built from Constant.bannerIds,
 * into the layout's ad container. It also keeps Constant.isClickedOnFullScreen in step with
 * whether that ad is open.
 */
package com.zenmeto.faq;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.gson.Gson;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * FAQ screen: posts APIC.API_FAQ and lists each question with its answer, with a banner ad above
 * the list and pull-to-refresh that fetches it again.
 */
public class FAQFragment extends Fragment {

    /**
     * Set in onCreateView. Each successful reply replaces its adapter rather than adding to the
     * old one.
     */
    private ListView listView;
    /**
     * Stays hidden until a reply arrives. It is shown for an empty list, a reply that is not a
     * success, or a reply that cannot be parsed.
     */
    private TextView txtNoItemFound;

    private void initAds(View view) {

        final ImageView imageViewAds = view.findViewById(R.id.imageView);

        // The image is hidden when ads are clickable and shown when they are not.
        if (Constant.isAdsClickable) {
            imageViewAds.setVisibility(View.INVISIBLE);
        } else {
            imageViewAds.setVisibility(View.VISIBLE);
        }

        imageViewAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // With no banner ids, the ad container stays empty.
        if (Constant.bannerIds != null) {

            try {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // Uses the entry at index 2 of bannerIds. Any exception in this block, such as a
                // missing entry, is printed, and the screen goes on without a banner.
                adView.setAdUnitId(Constant.bannerIds.getString(2));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout linearLayout = view.findViewById(R.id.adView);
                linearLayout.addView(adView);

                // The shared flag is true while the ad's full-screen content is open, and closing
                // that content sets it back to false.
                adView.setAdListener(new AdListener() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        initAds(rootView);

        txtNoItemFound = rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        // Hidden at first, so it does not show while the first request is still running.
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("No FAQ Found");

        listView = rootView.findViewById(R.id.listView);

        // The spinner is stopped at once; the progress dialog in getFAQ shows the loading
        // state instead.
        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(false);

                if (Constant.isNetworkAvailable(getActivity())) {
                    getFAQ(APIC.API_FAQ);
                } else {
                    Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });

        // The first fetch starts as the view is created. With no network, only the error dialog
        // appears and the list stays empty until a refresh succeeds.
        if (Constant.isNetworkAvailable(getActivity())) {
            getFAQ(APIC.API_FAQ);
        } else {
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }

        return rootView;
    }

    /**
     * A "success" answer fills the list. Anything else shows the no-item text, and a message from
     * the server in a dialog.
     */
    private void parseJSONResponse(String response) {
        try {

            Gson gson = new Gson();
            // Fields missing from the JSON keep FAQItem's defaults: an empty status, an empty
            // message and an empty list. A content field that is explicitly null stays null, and
            // the check below catches it. An empty response string gives a null item.
            FAQItem item = gson.fromJson(response, FAQItem.class);

            // For {"status":"success","content":[]} an adapter with no rows is set and the no-item
            // text shows. For {"status":"fail","message":""} the text shows but no dialog opens.
            if ((item != null) && (item.content != null) && ("success".equals(item.status))) {

                FAQAdapter adapter = new FAQAdapter(item.content);
                listView.setAdapter(adapter);

                if (item.content.size() > 0) {
                    txtNoItemFound.setVisibility(View.GONE);
                } else {
                    txtNoItemFound.setVisibility(View.VISIBLE);
                }

            } else {

                txtNoItemFound.setVisibility(View.VISIBLE);

                if ((item != null) && (item.message != null) && !item.message.equals("")) {
                    Constant.showErrorDialog(getActivity(), "Response From Server", item.message);
                }
            }

        } catch (Exception e) {
            // Malformed JSON makes Gson throw, which ends here.
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void getFAQ(String url) {

        // Each call creates a new dialog, so a refresh made while a request is running opens a
        // second dialog. Each listener dismisses only its own.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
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
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Constant.userId is read when Volley builds the body, not when getFAQ is called.
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // The initial timeout is 0 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * One row per entry: the question above its answer.
     */
    private class FAQAdapter extends BaseAdapter {

        private ArrayList<FAQItem.Content> dataArrayList;

        FAQAdapter(ArrayList<FAQItem.Content> arrayList) {
            this.dataArrayList = arrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder viewHolder;

            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.list_item_faq, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtQuestion = v.findViewById(R.id.txtQuestion);
                viewHolder.txtQuestion.setTypeface(Constant.font, Typeface.BOLD);
                viewHolder.txtAnswer = v.findViewById(R.id.txtAnswer);
                viewHolder.txtAnswer.setTypeface(Constant.font, Typeface.NORMAL);

                // The holder is stored as the row's tag, so a recycled row skips findViewById and
                // the typeface set-up. Only the question and answer text change from one position
                // to the next.
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            viewHolder.txtQuestion.setText(dataArrayList.get(position).question);
            viewHolder.txtAnswer.setText(dataArrayList.get(position).answer);

            return v;
        }
    }

    private class ViewHolder {
        private TextView txtQuestion, txtAnswer;
    }
}
