/*
 * Binds NetworkItem rows to list_row_network views and turns a row tap into a request for that
 * member's own network. The constructor picks one of two modes: with a NetworkFragment for the
 * first level, or with an AdvanceNetworkFragment and a flag that hides mobile numbers for deeper
 * levels. onBindViewHolder draws a round count badge and a coloured status line for each row.
 * RecyclerViewHolder.onClick calls sendNetworkRequest. On success, that adds a new
 * AdvanceNetworkFragment holding the reply, hides the fragment that owns this adapter, and records
 * the step on the back stack under the tapped row's id. Rows whose count is "0" open nothing.
 */
package com.zenmeto.network;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;
import com.zenmeto.utils.TextDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The row count and every row come from networkList.content, which must not be null.
 */
class NetworkListAdapter extends RecyclerView.Adapter<NetworkListAdapter.RecyclerViewHolder> {

    private MainActivity mainActivity;
    private NetworkItem networkList;
    /**
     * Each constructor sets only one of networkFragment and advanceNetworkFragment;
     * sendNetworkRequest hides whichever one is set.
     */
    private NetworkFragment networkFragment;

    /**
     * False unless the second constructor is given true. It only decides whether the mobile number
     * is shown.
     */
    private boolean isAdvanceNetwork;
    private AdvanceNetworkFragment advanceNetworkFragment;


    //    create a constructor of NetworkListAdapter Class
    NetworkListAdapter(MainActivity mainActivity, NetworkItem networkList, NetworkFragment networkFragment) {
        this.mainActivity = mainActivity;
        this.networkList = networkList;
        this.networkFragment = networkFragment;
    }

    /**
     * Used by AdvanceNetworkFragment, which passes true so its rows hide mobile numbers.
     */
    NetworkListAdapter(MainActivity mainActivity, NetworkItem networkList, boolean isAdvanceNetwork, AdvanceNetworkFragment advanceNetworkFragment) {
        this.mainActivity = mainActivity;
        this.networkList = networkList;
        this.isAdvanceNetwork = isAdvanceNetwork;
        this.advanceNetworkFragment = advanceNetworkFragment;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_network, parent, false);

        // Inflated without attaching, because RecyclerView attaches row views itself.
        return new RecyclerViewHolder(itemView);
    }

    /**
     * onBindViewHolder and the row-tap branch of onClick each overwrite this before they read it.
     */
    private NetworkItem.Content item;

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int position) {
        item = networkList.content.get(position);

        // The badge is a square one sixth of the screen width; for example, 1080 gives 180.
        // Integer division drops any remainder.
        recyclerViewHolder.imgTotal.getLayoutParams().height = Constant.screenWidth / 6;
        recyclerViewHolder.imgTotal.getLayoutParams().width = Constant.screenWidth / 6;

        if (item != null) {
            TextDrawable drawable;
            try {
                // A count of 0 gets a colorPrimary66 badge and any other whole number gets
                // colorPrimary; for example, "12" gives a colorPrimary badge showing 12.
                if (Integer.valueOf(item.total_user_count) == 0) {
                    drawable = TextDrawable.builder().buildRound(item.total_user_count,
                            ContextCompat.getColor(mainActivity, R.color.colorPrimary66));
                    // The share area is hidden in all three badge branches.
                    recyclerViewHolder.shareLayout.setVisibility(View.GONE);
                } else {
                    drawable = TextDrawable.builder().buildRound(item.total_user_count,
                            ContextCompat.getColor(mainActivity, R.color.colorPrimary));
                    recyclerViewHolder.shareLayout.setVisibility(View.GONE);
                }
                recyclerViewHolder.imgTotal.setImageDrawable(drawable);
            } catch (Exception e) {
                // A count that is not an integer, such as "" or "1.5", makes Integer.valueOf throw
                // and ends here with a colorPrimary66 badge showing the raw text.
                e.printStackTrace();
                drawable = TextDrawable.builder().buildRound(item.total_user_count,
                        ContextCompat.getColor(mainActivity, R.color.colorPrimary66));
                recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                recyclerViewHolder.shareLayout.setVisibility(View.GONE);
            }

            // Matching ignores case and works by substring, in the order active, block, pending,
            // so the first hit wins; for example, "BLOCKED" becomes the red Block line. Any other
            // value is shown as it is.
            String block_status = item.block_status;
            if (block_status.toLowerCase().contains("active")) {
                block_status = "This User is <font color='" + ContextCompat.getColor(mainActivity, R.color.colorGreen) + "'> Active</font>";
            } else if (block_status.toLowerCase().contains("block")) {
                block_status = "This User is <font color='" + ContextCompat.getColor(mainActivity, R.color.colorRed) + "'> Block</font>";
            } else if (block_status.toLowerCase().contains("pending")) {
                block_status = "This User is <font color='" + ContextCompat.getColor(mainActivity, R.color.colorYellow) + "'> Pending</font>";
            }

            // Both branches bind the same fields and differ only in txtMobile's visibility, which
            // is hidden in advance mode.
            if (isAdvanceNetwork) {
                try {
                    recyclerViewHolder.txtName.setText(item.username);
                    recyclerViewHolder.txtStatus.setText(Constant.fromHtml(block_status));
                    recyclerViewHolder.txtMobile.setText(item.mobile_no);
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                } catch (Exception e) {
                    // If setting the text fails, the row is blanked rather than left showing text
                    // from a recycled row.
                    e.printStackTrace();
                    recyclerViewHolder.txtName.setText("");
                    recyclerViewHolder.txtStatus.setText("");
                    recyclerViewHolder.txtMobile.setText("");
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                }
                // Set after the try, so visibility is reset on every bind, recycled rows included.
                recyclerViewHolder.txtMobile.setVisibility(View.GONE);
            } else {
                try {
                    recyclerViewHolder.txtName.setText(item.username);
                    recyclerViewHolder.txtStatus.setText(Constant.fromHtml(block_status));
                    recyclerViewHolder.txtMobile.setText(item.mobile_no);
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    recyclerViewHolder.txtName.setText("");
                    recyclerViewHolder.txtStatus.setText("");
                    recyclerViewHolder.txtMobile.setText("");
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                }
                recyclerViewHolder.txtMobile.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Both callers check that content is non-null before a list reaches an adapter, since this
        // count would throw on null.
        return networkList.content.size();
    }

    /**
     * Holds one row's views and handles taps on the row and on its share area, using the outer
     * adapter's list and item field.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout rowNetworkList, shareLayout;
        private TextView txtStatus, txtName, txtMobile;
        private ImageView imgTotal;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            rowNetworkList = itemView.findViewById(R.id.rowNetworkList);
            shareLayout = itemView.findViewById(R.id.shareLayout);

            txtStatus = itemView.findViewById(R.id.txtStatus);
            // Fonts are applied once per holder, not on every bind.
            txtStatus.setTypeface(Constant.font, Typeface.BOLD);

            txtName = itemView.findViewById(R.id.txtName);
            txtName.setTypeface(Constant.font, Typeface.BOLD);

            imgTotal = itemView.findViewById(R.id.imgTotal);

            txtMobile = itemView.findViewById(R.id.txtMobile);
            txtMobile.setTypeface(Constant.font, Typeface.NORMAL);

            // The holder itself listens to both areas, and onClick tells them apart by view id.
            rowNetworkList.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rowNetworkList) {
                // getLayoutPosition maps the tapped holder back to its row in networkList.content.
                item = networkList.content.get(getLayoutPosition());
                if (item != null) {
                    try {
                        // The check compares strings: a count of exactly "0" does nothing, and any
                        // other text, even a non-number, sends the request.
                        if (!item.total_user_count.equals("0")) {
                            if (Constant.isNetworkAvailable(mainActivity)) {
                                sendNetworkRequest(APIC.API_NETWORK, item.id);
                            } else {
                                Constant.showErrorDialog(mainActivity, Constant.internetErrorTitle, Constant.internetErrorMessage);
                            }
                        }
                    } catch (Exception e) {
                        // A null total_user_count throws above, and the tap is then ignored.
                        e.printStackTrace();
                    }
                }
            } else if (v.getId() == R.id.shareLayout) {
                // Builds a plain-text ACTION_SEND whose body names Constant.incomeType and gives
                // item's mobile_no as the referral code, then opens it through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Please Share more and more to Earn mote " + Constant.incomeType + " with the Referral code: " + item.mobile_no;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                mainActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        }
    }

    /**
     * Fetches the network for the given user id and, on success, pushes an AdvanceNetworkFragment
     * that holds it.
     */
    private void sendNetworkRequest(String urlStr, final String user_id) {
        // The same translucent loader that NetworkFragment uses, built on mainActivity and
        // dismissed first in both callbacks.
        final Dialog progressDialog = new Dialog(mainActivity, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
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
                        progressDialog.dismiss();
                        try {
                            Gson gson = new Gson();
                            // The parsed response goes to the new fragment only; this adapter
                            // keeps its own networkList.
                            NetworkItem networkList = gson.fromJson(response, NetworkItem.class);
                            // Unlike NetworkFragment, an empty content list still opens a new
                            // level, one with no rows.
                            if (networkList != null && networkList.content != null && networkList.status.equals("success")) {
                                AdvanceNetworkFragment advanceNetworkFragment = new AdvanceNetworkFragment();
                                // Set before the transaction, so the list is in place when the new
                                // fragment's onCreateView builds its adapter.
                                advanceNetworkFragment.setNetworkList(networkList);
                                // Add plus hide keeps the current fragment and its state alive
                                // underneath. The back-stack entry, named by user_id, lets one
                                // popBackStack undo both steps. The fragment hidden is
                                // networkFragment in normal mode and otherwise
                                // advanceNetworkFragment.
                                mainActivity.getSupportFragmentManager().beginTransaction().add(R.id.container_body, advanceNetworkFragment)
                                        .addToBackStack(user_id).hide(networkFragment == null ? NetworkListAdapter.this.advanceNetworkFragment : networkFragment).commit();
                                Toast.makeText(mainActivity, networkList.message, Toast.LENGTH_SHORT).show();
                            } else {
                                // A status other than "success" shows the server's message. A null
                                // parse throws here on networkList.message and ends in the catch.
                                Constant.showErrorDialog(mainActivity, "Error in Request", networkList.message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Constant.showErrorDialog(mainActivity, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Transport and HTTP failures show only the generic exception dialog.
                Constant.showErrorDialog(mainActivity, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the tapped row's id rather than Constant.userId, so the same endpoint
                // returns that member's network.
                params.put("user_id", user_id);
                return params;
            }

            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Same policy as NetworkFragment: Volley's default timeout, 1 retry and a multiplier of 1.
        req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Callbacks arrive on the main thread, so the fragment transaction in onResponse runs
        // there.
        Constant.getRequestQueue(mainActivity).add(req);
    }
}
