/*
 * Lets the user raise a support ticket. When the view is created it posts the user id to fetch the
 * list of ticket titles, which Gson stores in supportTitleItem. Tapping the title label opens a
 * dialog listing them, and picking one fills strTitle and the label. The request button checks for
 * a title, then a description, then network, before posting the title and question. A success
 * reply opens SupportAnswerActivity with the ticket fields, clears the form and finishes the host
 * activity, while Volley callbacks update the same fields the click handlers read.
 */
package com.zenmeto.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends Fragment {

    /**
     * Shows the chosen title or its prompt. Its text, not strTitle, is what sendDetail posts as
     * the title.
     */
    private TextView txtTitle;
    private EditText etDescription;
    /**
     * Replaced by parseSupportTitleResponse, which may set it to null; showSupportTitle checks for
     * null before use.
     */
    private SupportTitleItem supportTitleItem = new SupportTitleItem();
    /**
     * The picker last opened by showSupportTitle; the row click listener dismisses this one.
     */
    private Dialog titleDialog;
    /**
     * Empty means no title has been chosen. The request button rejects that state, and a
     * successful submit resets it to empty.
     */
    private String strTitle = "";

    /**
     * Same banner setup as the answer screen, but its views are looked up in the fragment's
     * inflated view and the ad gets the host activity as its context.
     */
    private void initAds(View view) {
        final ImageView imageView = view.findViewById(R.id.imageView);

        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                AdView mAdView = new AdView(getActivity());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Constant.bannerIds.getString(0));

                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }

                ((LinearLayout) view.findViewById(R.id.adView)).addView(mAdView);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        initAds(view);

        txtTitle = view.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font);
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupportTitle(getActivity(), "Select the Title");
            }
        });

        etDescription = view.findViewById(R.id.etDescription);
        etDescription.setTypeface(Constant.font);
        // Twice the shared text box height, so 60 px becomes 120 px, leaving room for several
        // lines.
        etDescription.getLayoutParams().height = Constant.textBoxSize * 2;
        etDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final TextView txtRequest = view.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Constant.font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: title, then
                // description, then network. Only an exactly empty description is rejected, so one
                // made of spaces passes.
                if (TextUtils.isEmpty(strTitle)) {
                    Toast.makeText(getActivity(), "Please select the Title", Toast.LENGTH_SHORT).show();
                } else {
                    if (etDescription.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Please Enter the Description", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Constant.isNetworkAvailable(getActivity())) {
                            sendDetail(APIC.API_SUPPORT_REQUEST);
                        } else {
                            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                        }
                    }
                }
            }
        });

        /*
         * To Hide the Soft Keyboard
         * */
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Titles are fetched on every view creation, without the network check the submit path
        // makes. Failures surface through the request's error listener.
        getSupportTitle(APIC.API_GET_SUPPORT_TITLE);

        return view;
    }

    /**
     * Lists the title entries in the picker dialog. It holds the list it is given, which is
     * supportTitleItem.content, not a copy.
     */
    private class SupportTitleAdapter extends BaseAdapter {

        private class ViewHolder {
            private TextView txtName;
        }

        /**
         * One listener per bind carries the row's position, so a clicked row selects the entry it
         * currently displays.
         */
        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                /*
                 * Take the name of the clicked item as the selected title
                 * */
                strTitle = dataArrayList.get(mPosition).name;
                // The label and strTitle now match. Closing the dialog is the only other effect,
                // and the user can reopen it to choose again.
                txtTitle.setText(strTitle);
                titleDialog.dismiss();
            }
        }

        private ArrayList<SupportTitleItem.Content> dataArrayList;

        SupportTitleAdapter(ArrayList<SupportTitleItem.Content> titleArrayList) {
            this.dataArrayList = titleArrayList;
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
            // Positions double as ids, since the adapter has no other key.
            return position;
        }

        @SuppressLint("inflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its TextView
            // is cached in the tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_support, parent, false);
                holder = new ViewHolder();

                holder.txtName = convertView.findViewById(R.id.txtName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setTypeface(Constant.font, Typeface.NORMAL);
            holder.txtName.setText(dataArrayList.get(position).name);
            // Replaced on every bind, because a recycled row may now show a different position.
            convertView.setOnClickListener(new OnItemClickListener(position));

            return convertView;
        }
    }

    /**
     * Builds a fresh cancelable dialog on each call and stores it in titleDialog. With at least
     * one title, the list is shown. With a null item, null content or an empty list, the header
     * becomes a server-response note and the no-data text appears instead. Cancelling leaves
     * strTitle unchanged.
     */
    private void showSupportTitle(Context mContext, String title) {
        titleDialog = new Dialog(mContext, R.style.DialogSlideAnim);
        titleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleDialog.setContentView(R.layout.dialog_operator);
        titleDialog.setCancelable(true);

        final TextView txtNoItemFound = titleDialog.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("No Data Found..!");

        final TextView txtDialogTitle = titleDialog.findViewById(R.id.txtTitle);
        txtDialogTitle.setTypeface(Constant.font, Typeface.BOLD);
        txtDialogTitle.setText(title);

        final ListView listView = titleDialog.findViewById(R.id.listView);

        if ((supportTitleItem != null) && (supportTitleItem.content != null) && (supportTitleItem.content.size() > 0)) {
            listView.setVisibility(View.VISIBLE);
            txtNoItemFound.setVisibility(View.GONE);
            SupportTitleAdapter titleAdapter = new SupportTitleAdapter(supportTitleItem.content);
            listView.setAdapter(titleAdapter);
        } else {
            txtDialogTitle.setText("Response from the Server");
            // INVISIBLE keeps the list's space, so the dialog does not shrink.
            listView.setVisibility(View.INVISIBLE);
            txtNoItemFound.setVisibility(View.VISIBLE);
        }

        titleDialog.show();
    }

    /**
     * Handles the submit reply. A reply without status, or a success whose content lacks any of
     * the six ticket keys, throws JSONException and shows the generic error dialog.
     */
    private void parseJSONResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");

            // Only the exact lowercase success opens the answer screen. The ticket's created field
            // is passed on as question_date.
            if (status.equals("success")) {
                JSONObject jsonContent = jsonObject.getJSONObject("content");

                Intent intent = new Intent(getActivity(), SupportAnswerActivity.class);
                intent.putExtra("question", jsonContent.getString("question"));
                intent.putExtra("ticket_no", jsonContent.getString("ticket_no"));
                intent.putExtra("answer", jsonContent.getString("answer"));
                intent.putExtra("status", jsonContent.getString("status"));
                intent.putExtra("question_date", jsonContent.getString("created"));
                intent.putExtra("answer_date", jsonContent.getString("answer_date"));

                startActivity(intent);

                // Clears the form back to its unselected state before the host activity is
                // finished.
                etDescription.setText("");
                txtTitle.setText("Select the Title");
                strTitle = "";

                // The server's message is shown as a toast only when present. The host activity is
                // finished afterwards either way, so the answer screen stays on top and back does
                // not return to this form.
                if (jsonObject.has("message")) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }

                /*
                If the Response is Success, then we go back here
                * */
                getActivity().finish();
            } else if (jsonObject.has("message")) {
                // A failure with a message shows it in an error dialog; a failure without one
                // shows nothing.
                Constant.showErrorDialog(getActivity(), "Error in Request", jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Gson maps the whole reply onto SupportTitleItem. A null result, an empty list, a missing
     * content list (its size call throws) or unparsable text all end in the internet error dialog.
     * In those cases supportTitleItem may be null, hold no entries or keep its earlier value, and
     * the picker copes with each.
     */
    private void parseSupportTitleResponse(String response) {
        try {
            Gson gson = new Gson();
            supportTitleItem = gson.fromJson(response, SupportTitleItem.class);
            if ((supportTitleItem == null) || (supportTitleItem.content.size() == 0)) {
                Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    /**
     * Posts user_id as a form body and hands the reply to parseSupportTitleResponse. A translucent
     * progress dialog covers the screen until either callback fires, and both callbacks dismiss it
     * first.
     */
    private void getSupportTitle(String url) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // Whether back can close the progress dialog is set globally in Constant.
        dialog.setCancelable(Constant.isDialogCancelable);

        if(dialog.getWindow() != null){
            // Clears the window background so only the progress layout shows over the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        TextView txtPleaseWait = dialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                parseSupportTitleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", Constant.userId);
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the request starts it asynchronously, so this method returns before any reply
        // arrives.
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Submits the ticket. It uses the same progress dialog and form POST as getSupportTitle, but
     * the reply goes to parseJSONResponse.
     */
    private void sendDetail(String url) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);

        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        TextView txtPleaseWait = dialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // The reply is dropped when the screen has been left meanwhile.
                if (getActivity() == null) {
                    return;
                }
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Called when Volley builds the body, so it posts the label and description as
                // they are at that moment. After a selection, the label equals strTitle.
                Map<String, String> map = new HashMap<>();

                map.put("user_id", Constant.userId);
                map.put("title", txtTitle.getText().toString());
                map.put("question", etDescription.getText().toString());

                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
}
