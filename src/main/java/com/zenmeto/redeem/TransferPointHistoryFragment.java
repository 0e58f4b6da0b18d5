/*
 * Shows the user's point transfer history in a list, with a banner ad above it. When the view is
 * created, and on each swipe-to-refresh, the fragment checks the network and posts the user id and
 * name to one of two history endpoints. TransferPointActivity.isInternational decides which
 * endpoint is used. The response is read twice: first as raw JSON to update the shared balance and
 * both action bars, then by Gson into TransferPointHistoryItem, whose content list feeds
 * HistoryAdapter. parseJSONResponse sets the isWhatsApp field, and every row reads it when drawn
 * to decide whether to show a share area that sends the entry's details to a messaging app.
 */
package com.zenmeto.redeem;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zenmeto.menu.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransferPointHistoryFragment extends Fragment
{

    private ListView listView;
    /**
     * Copied from the response's isWhatsApp flag, where "1" means true. It stays false until a
     * successful response is parsed.
     */
    private boolean isWhatsApp = false;
    private TextView txtNoItemFound;

    /**
     * Starts as an empty instance and is replaced by the Gson result on each parsed response.
     */
    private TransferPointHistoryItem transferPointHistoryItem = new TransferPointHistoryItem();

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {

        View view = inflate.inflate(R.layout.fragment_transfer_point_history, container, false);


//        ads
        ImageView imageView = view.findViewById(R.id.imageView);
        // The image is shown only when Constant.isAdsClickable is false.
        if (Constant.isAdsClickable)
        {
            imageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
        }

        // Setting a listener makes the image clickable, so taps on it are consumed here and do
        // nothing.
        imageView.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View view) {
            }
        });


        // The banner is built only when ad unit ids have been loaded. Any failure, such as a
        // missing entry at that index, is printed and the screen carries on without a banner.
        if (Constant.bannerIds != null)
        {
            try
            {
                AdRequest adRequest = new AdRequest.Builder ()
                        .build ();

                AdView adView = new AdView (getActivity ());
                adView.setAdSize (AdSize.BANNER);
                // This screen uses the entry at index 3 of Constant.bannerIds as its ad unit.
                adView.setAdUnitId (Constant.bannerIds.getString (3));
                if ((adView.getAdSize () != null) || (adView.getAdUnitId () != null))
                {
                    adView.loadAd (adRequest);
                }
                LinearLayout adContainer = view.findViewById (R.id.adView);
                adContainer.addView (adView);
                // Keeps the shared flag Constant.isClickedOnFullScreen true from the moment the ad
                // opens an overlay until that overlay is closed.
                adView.setAdListener (new AdListener () {
                    @Override
                    public void onAdOpened ()
                    {
                        super.onAdOpened ();
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed ()
                    {
                        super.onAdClosed ();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
        }


        // Hidden at first. parseJSONResponse shows it for an empty list, a non-success status or a
        // parse error.
        txtNoItemFound = view.findViewById (R.id.txtNoItemFound);
        txtNoItemFound.setTypeface (Constant.font, Typeface.BOLD);
        txtNoItemFound.setVisibility (View.GONE);
        txtNoItemFound.setText ("No History Found");

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById (R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing (false);
        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {

            @Override
            public void onRefresh ()
            {
                // The swipe spinner is turned off at once because getHistory shows its own
                // progress dialog instead.
                swipeRefreshLayout.setRefreshing (false);

                // Same endpoint choice as the initial load: the international flag selects
                // API_TRANSFER_HISTORY, and anything else uses the domestic endpoint.
                if (TransferPointActivity.isInternational)
                {
                    if (Constant.isNetworkAvailable (getActivity ()))
                    {
                        getHistory (APIC.API_TRANSFER_HISTORY);
                    }
                    else
                    {
                        Constant.showErrorDialog (getActivity (), Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }
                else
                {
                    if (Constant.isNetworkAvailable (getActivity ()))
                    {
                        getHistory (APIC.API_DOMESTIC_TRANSFER_HISTORY);
                    }
                    else
                    {
                        Constant.showErrorDialog (getActivity (), Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }

            }
        });

        listView = view.findViewById (R.id.listView);

        // Initial load. With no network only an error dialog appears, and the list and the
        // empty-text stay hidden until a later refresh succeeds.
        if (TransferPointActivity.isInternational)
        {
            if (Constant.isNetworkAvailable (getActivity ()))
            {
                getHistory (APIC.API_TRANSFER_HISTORY);
            }
            else
            {
                Constant.showErrorDialog (getActivity (), Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        }
        else
        {
            if (Constant.isNetworkAvailable (getActivity ()))
            {
                getHistory (APIC.API_DOMESTIC_TRANSFER_HISTORY);
            }
            else
            {
                Constant.showErrorDialog (getActivity (), Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        }


        return view;
    }

    /**
     * Handles one history response body. A malformed body or a missing status field throws inside
     * the try, which shows the empty text and the generic error dialog.
     */
    private void parseJSONResponse (String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject (response);

            // The balance is updated before the success check, so it applies even when the history
            // part is rejected. When the key is absent the old balance is kept.
            Constant.balance = jsonObject.has ("balance") ? jsonObject.getString ("balance") : Constant.balance;
            MainActivity.setActionBarBalance (getActivity ());
            TransferPointActivity.setActionBarBalance (getActivity ());

            Gson gson = new Gson ();

            // Gson keeps the "" default of isWhatsApp when that key is absent, and "" then reads
            // as false below.
            transferPointHistoryItem = gson.fromJson (response, TransferPointHistoryItem.class);

            // content is checked before status, and a null status throws into the catch below.
            if ((transferPointHistoryItem != null) && (transferPointHistoryItem.content != null) && (transferPointHistoryItem.status.equals ("success")))
            {

                // A new adapter is attached on every response, which replaces the previous list as
                // a whole.
                HistoryAdapter customAdapter = new HistoryAdapter (transferPointHistoryItem.content);
                listView.setAdapter (customAdapter);

                isWhatsApp = transferPointHistoryItem.isWhatsApp.equals ("1");

                // A successful but empty list still shows the "No History Found" text.
                if (transferPointHistoryItem.content.size () > 0)
                {
                    txtNoItemFound.setVisibility (View.GONE);
                }
                else
                {
                    txtNoItemFound.setVisibility (View.VISIBLE);
                }
            }
            else
            {
                txtNoItemFound.setVisibility (View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            txtNoItemFound.setVisibility (View.VISIBLE);
            e.printStackTrace ();
            Constant.showErrorDialog (getActivity (), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }

    }

    /**
     * Shows a full-screen translucent progress dialog, then queues a form-encoded POST to apiUrl.
     * Both callbacks dismiss the dialog first. On success the body goes to parseJSONResponse; on a
     * network or HTTP error the generic exception dialog is shown.
     */
    private void getHistory (String apiUrl)
    {

        final Dialog progressDialog = new Dialog (getActivity (), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        progressDialog.setContentView (R.layout.custom_progress_dialog);
        // Whether the user can dismiss the dialog early follows the shared
        // Constant.isDialogCancelable setting.
        progressDialog.setCancelable (Constant.isDialogCancelable);
        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if (progressDialog.getWindow () != null)
        {
            progressDialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
        }
        progressDialog.show ();

        // This lookup works because setContentView above has already inflated the dialog layout.
        TextView txtPleaseWait = progressDialog.findViewById (R.id.txtPleaseWait);
        txtPleaseWait.setTypeface (Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest (Request.Method.POST, apiUrl, new Response.Listener<String> () {
            @Override
            public void onResponse (String response)
            {
                progressDialog.dismiss ();
                parseJSONResponse (response);
            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error)
            {
                progressDialog.dismiss ();
                Constant.showErrorDialog (getActivity (), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            // Volley calls this when it builds the body, so the values are those of
            // Constant.userId and TransferPointActivity.name at send time.
            @Override
            protected Map<String, String> getParams ()
            {
                Map<String, String> params = new HashMap<> ();
                params.put ("user_id", Constant.userId);
                params.put ("name", TransferPointActivity.name);
                return params;
            }

            // Declares the body as URL-encoded form data, matching the map built by getParams.
            @Override
            public String getBodyContentType ()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Sets an initial timeout of 0 ms and keeps Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy (new DefaultRetryPolicy (0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the shared queue returned by Constant, not a queue owned by this
        // screen.
        RequestQueue mRequestQueue = Constant.getRequestQueue (getActivity ());
        // Add the request to the RequestQueue.
        mRequestQueue.add (stringRequest);
    }

    /**
     * Binds each history entry to a row, reusing row views through a ViewHolder kept in the view's
     * tag. Each row's text is built as an HTML string and rendered by Constant.fromHtml.
     */
    private class HistoryAdapter extends BaseAdapter
    {

        /**
         * The same list object that transferPointHistoryItem holds; the adapter keeps the
         * reference and does not copy it.
         */
        private ArrayList<TransferPointHistoryItem.Content> dataArrayList;

        HistoryAdapter (ArrayList<TransferPointHistoryItem.Content> dataArrayList)
        {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount ()
        {
            return dataArrayList.size ();
        }

        @Override
        public Object getItem (int position)
        {
            return dataArrayList.get (position);
        }

        @Override
        public long getItemId (int position)
        {
            // The position doubles as the id, so an id points to a different entry after a reload.
            return position;
        }

        @Override
        public View getView (final int position, View v, ViewGroup parent)
        {
            ViewHolder viewHolder = null;

            // Only a fresh row inflates the layout, looks up its views and sets fonts. A recycled
            // row reuses the holder from its tag, so every value set below must be set again for
            // each position.
            if (v == null)
            {
                v = getActivity ().getLayoutInflater ().inflate (R.layout.list_item_transfer_point_history, parent, false);

                viewHolder = new ViewHolder ();
                viewHolder.layoutWhatsApp = v.findViewById (R.id.layoutWhatsApp);
                viewHolder.txtNumberMessage = v.findViewById (R.id.txtNumberMessage);
                viewHolder.txtNumberMessage.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtHeader = v.findViewById (R.id.txtHeader);
                viewHolder.txtHeader.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtChargeAmount = v.findViewById (R.id.txtChargeAmount);
                viewHolder.txtChargeAmount.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtAmount = v.findViewById (R.id.txtAmount);
                viewHolder.txtAmount.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtStatus = v.findViewById (R.id.txtStatus);
                viewHolder.txtStatus.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtCharge = v.findViewById (R.id.txtCharge);
                viewHolder.txtCharge.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtDate = v.findViewById (R.id.txtDate);
                viewHolder.txtDate.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtFinalAmount = v.findViewById (R.id.txtFinalAmount);
                viewHolder.txtFinalAmount.setTypeface (Constant.font, Typeface.BOLD);
                viewHolder.txtTransactionID = v.findViewById (R.id.txtTransactionID);
                viewHolder.txtTransactionID.setTypeface (Constant.font, Typeface.BOLD);

                viewHolder.imageViewWhatsApp = v.findViewById (R.id.imageViewWhatsApp);
                // The share icon is sized to one eighth of the screen width on both sides; for
                // example, a width of 1080 px gives a 135 px square.
                viewHolder.imageViewWhatsApp.getLayoutParams ().width = Constant.screenWidth / 8;
                viewHolder.imageViewWhatsApp.getLayoutParams ().height = Constant.screenWidth / 8;

                v.setTag (viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) v.getTag ();
            }

            // Every row shows or hides the share area from the single response-wide flag, not from
            // data in the entry.
            if (isWhatsApp)
            {
                viewHolder.layoutWhatsApp.setVisibility (View.VISIBLE);
            }
            else
            {
                viewHolder.layoutWhatsApp.setVisibility (View.GONE);
            }

            // By default the label is the entry's name in black. A case-insensitive substring
            // match on certain wallet names swaps in a fixed coloured label instead. The checks
            // run in order and the first match wins.
            String formattedName = "<font color='#000000'>" + dataArrayList.get (position).name + "</font>";
            if (dataArrayList.get (position).name.toLowerCase ().contains ("paytm"))
            {
                formattedName = "<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font>";
            }
            else if (dataArrayList.get (position).name.toLowerCase ().contains ("bitcoin"))
            {
                formattedName = "<font color='#F8A84E'>฿</font><font color='#374345'>bitcoin</font>";
            }
            else if (dataArrayList.get (position).name.toLowerCase ().contains ("netteller"))
            {
                formattedName = "<font color='#83BA3B'>Neteller</font>";
            }
            else if (dataArrayList.get (position).name.toLowerCase ().contains ("paypal"))
            {
                formattedName = "<font color='#003087'>Pay</font><font color='#32B5ED'>Pal</font>";
            }
            else if (dataArrayList.get (position).name.toLowerCase ().contains ("skrill"))
            {
                formattedName = "<font color='#862165'>Skrill</font>";
            }
            else if (dataArrayList.get (position).name.toLowerCase ().contains ("perfectmoney"))
            {
                formattedName = "<font color='#D13040'>Perfect </font><font color='#D13040'>Money</font>";
            }

            // The final amount line starts hidden and is shown only for the success and approved
            // branches. A status that matches no branch leaves both status and header empty.
            String status = "";
            String header = "";
            viewHolder.txtFinalAmount.setVisibility (View.GONE);
            // Matching is case-insensitive and by substring, so for example "SUCCESS" and
            // "success_done" both take this branch. The branches are tried in this order.
            if (dataArrayList.get (position).status.toLowerCase ().contains ("success"))
            {
                // The colour is inserted as the decimal int returned by ContextCompat.getColor.
                status = "Your Transaction is <font color='" + ContextCompat.getColor (getActivity (), R.color.colorGreen) + "'>Successful</font>";
                // The header joins points, Constant.incomeType, the wallet label and account_id.
                // It is built the same way in every branch.
                header = "Your Request for transfer <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).point + "</font> " + Constant.incomeType + " to<br>" + formattedName + " with account number <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).account_id + "</font>";
                viewHolder.txtFinalAmount.setVisibility (View.VISIBLE);
            }
            else if (dataArrayList.get (position).status.toLowerCase ().contains ("pending"))
            {
                status = "Your Transaction is <font color='" + ContextCompat.getColor (getActivity (), R.color.colorYellow) + "'>Pending</font>";
                header = "Your Request for transfer <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).point + "</font> " + Constant.incomeType + " to<br>" + formattedName + " with account number <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).account_id + "</font>";
            }
            else if (dataArrayList.get (position).status.toLowerCase ().contains ("approved"))
            {
                status = "Your Transaction is <font color='" + ContextCompat.getColor (getActivity (), R.color.colorGreen) + "'>Approved</font>";
                header = "Your Request for transfer <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).point + "</font> " + Constant.incomeType + " to<br>" + formattedName + " with account number <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).account_id + "</font>";
                viewHolder.txtFinalAmount.setVisibility (View.VISIBLE);
            }
            else if (dataArrayList.get (position).status.toLowerCase ().contains ("inprogress"))
            {
                status = "Your Transaction is <font color='" + ContextCompat.getColor (getActivity (), R.color.colorYellow) + "'>inProgress</font>";
                header = "Your Request for transfer <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).point + "</font> " + Constant.incomeType + " to<br>" + formattedName + " with account number <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).account_id + "</font>";
            }
            else if (dataArrayList.get (position).status.toLowerCase ().contains ("reject"))
            {
                // Only rejected entries add the reason, after a line break.
                status = "Your Transaction is <font color='" + ContextCompat.getColor (getActivity (), R.color.colorRed) + "'>Rejected</font><br> Reject Reason: " + dataArrayList.get (position).reason;
                header = "Your Request for transfer <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).point + "</font> " + Constant.incomeType + " to<br>" + formattedName + " with account number <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).account_id + "</font>";
            }
            else if (dataArrayList.get (position).status.toLowerCase ().contains ("fail"))
            {
                status = "Your Transaction is <font color='" + ContextCompat.getColor (getActivity (), R.color.colorRed) + "'>Failed</font>";
                header = "Your Request for transfer <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).point + "</font> " + Constant.incomeType + " to<br>" + formattedName + " with account number <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'> " + dataArrayList.get (position).account_id + "</font>";
            }

            // Set on every bind, so a recycled row never keeps text from its previous entry; an
            // unmatched status sets empty text.
            viewHolder.txtStatus.setText (Constant.fromHtml (status));
            viewHolder.txtHeader.setText (Constant.fromHtml (header));

            // charge_type is compared with equals, so it must be non-null. For example, charge "2"
            // shows as "2%" when the type is "percentage", and as "2 Rupees" for any other type.
            if (dataArrayList.get (position).charge_type.equals ("percentage"))
            {
                String transactionCharge = "Transaction Charges are <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).charge + "%</font>";
                viewHolder.txtCharge.setText (Constant.fromHtml (transactionCharge));
            }
            else
            {
                String transactionCharge = "Transaction Charges are <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).charge + "</font> Rupees";
                viewHolder.txtCharge.setText (Constant.fromHtml (transactionCharge));
            }

            String amount = "Amount <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).amount + "</font>";
            viewHolder.txtAmount.setText (Constant.fromHtml (amount));

            String chargeAmount = "Charge Amount <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).charge_amount + "</font>";
            viewHolder.txtChargeAmount.setText (Constant.fromHtml (chargeAmount));

            String transactionID = "Transaction ID <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).transaction_id + "</font>";
            viewHolder.txtTransactionID.setText (Constant.fromHtml (transactionID));

            String transactionDate = "Transaction Date <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).request_date + "</font>";
            viewHolder.txtDate.setText (Constant.fromHtml (transactionDate));

            // Joins final_amount and active_percentage; for example, 95 and 10 render as "Final
            // Amount is 95 (Active Member 10%)".
            String finalAmount = "Final Amount is <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).final_amount + "</font> (Active Member <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + dataArrayList.get (position).active_percentage + "%</font>)";
            viewHolder.txtFinalAmount.setText (Constant.fromHtml (finalAmount));

            viewHolder.txtNumberMessage.setText ("Send Message to WhatsApp-->>");

            // The listener is set again on every bind, so a recycled row always shares the entry
            // at its current position.
            viewHolder.layoutWhatsApp.setOnClickListener (new View.OnClickListener () {
                @Override public void onClick (View view)
                {
                    openWhatsApp (dataArrayList.get (position));
                }
            });
            return v;
        }
    }

    /**
     * Holds a row's views so that recycled rows skip findViewById. It is stored as the row's tag.
     */
    private class ViewHolder
    {
        private LinearLayout layoutWhatsApp;
        private ImageView imageViewWhatsApp;
        private TextView txtNumberMessage, txtHeader, txtAmount, txtStatus, txtCharge, txtDate, txtFinalAmount, txtTransactionID, txtChargeAmount;
    }

    /**
     * Builds a plain-text summary of the entry, with the account id labelled MobileNo, and sends
     * it through a share chooser limited to one package. If the package is not installed, a
     * not-found dialog is shown instead. Any exception while launching the share is caught and
     * reported in an error dialog.
     */
    private void openWhatsApp (TransferPointHistoryItem.Content  data)
    {
        if (whatsAppInstalledOrNot ("com.whatsapp"))
        {
            try
            {
                Intent shareIntent = new Intent (Intent.ACTION_SEND);
                shareIntent.setType ("text/plain");

                String text = "Application: " + getString (R.string.app_name) +
                        "\nTransactionId: " + data.transaction_id +
                        "\nAmount: " + data.amount +
                        "\nMobileNo: " + data.account_id +
                        "\nWallet: " + data.name;
                // setPackage limits the share intent to that one app.
                shareIntent.setPackage ("com.whatsapp");
                shareIntent.putExtra (Intent.EXTRA_TEXT, text);
                startActivity (Intent.createChooser (shareIntent, "Share with"));
            }
            catch (Exception e)
            {
                e.printStackTrace ();
                Constant.showErrorDialog (getActivity (), "Error","You might not save the number. Please save the PayTm number");
            }
        }
        else
        {
            Constant.showErrorDialog (getActivity (), "Not Found", "WhatsApp Not Found In your Phone");
        }
    }

    /**
     * Returns true when PackageManager can resolve the package. Only NameNotFoundException counts
     * as not installed; any other exception is passed up to the caller.
     */
    private boolean whatsAppInstalledOrNot (String packageName)
    {
        PackageManager pm = getActivity ().getPackageManager ();
        boolean app_installed;
        try
        {
            pm.getPackageInfo (packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

}
