/*
 * Builds the transfer form from the method details that TransferPointActivity keeps in static
 * fields. It checks the typed account and points locally before posting them. Any reply that
 * carries a balance refreshes the shared Constant.balance, which is then pushed to the action bars
 * of MainActivity and TransferPointActivity, and a successful reply also clears both fields. The
 * optional banner sets Constant.isClickedOnFullScreen while its ad is open. onCreateView assigns
 * etAccount and etPoints, and the click handler and the response parser read them later, so those
 * two run only after the view exists.
 */
package com.zenmeto.redeem;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Transfer" tab of TransferPointActivity. It shows the method that TransferPointActivity
 * holds in its static fields (rate, charge, limits) and posts a transfer request of the typed
 * points to the typed account. The endpoint depends on TransferPointActivity.isInternational.
 */
public class TransferPointFragment extends Fragment
{

    /**
     * These are fields because the click handler reads them and parseJSONResponse clears them
     * after a success.
     */
    private EditText etAccount, etPoints;

    @Override
    public View onCreateView (LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflate.inflate (R.layout.fragment_transfer_point, container, false);


//        ads
        ImageView imageView = view.findViewById (R.id.imageView);
        // Constant.isAdsClickable decides whether the overlay image covers the banner. When true
        // the image is INVISIBLE, which keeps its space in the layout. When false it is shown.
        if (Constant.isAdsClickable)
        {
            imageView.setVisibility (View.INVISIBLE);
        }
        else
        {
            imageView.setVisibility (View.VISIBLE);
        }

        // The empty listener makes the image consume taps meant for the banner behind it.
        imageView.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View view) {
            }
        });


        // Any exception while building the ad is caught below, and the tab loads without a banner.
        if (Constant.bannerIds != null)
        {
            try
            {
                AdRequest adRequest = new AdRequest.Builder ()
                        .build ();

                AdView adView = new AdView (getActivity ());
                adView.setAdSize (AdSize.BANNER);
                // Takes the entry at index 3 of Constant.bannerIds as this tab's ad unit.
                adView.setAdUnitId (Constant.bannerIds.getString (3));
                if ((adView.getAdSize () != null) || (adView.getAdUnitId () != null))
                {
                    adView.loadAd (adRequest);
                }
                LinearLayout adContainer = view.findViewById (R.id.adView);
                adContainer.addView (adView);
                // Sets Constant.isClickedOnFullScreen to true while the ad's full-screen overlay
                // is open and back to false when it closes.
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


        // Reads as the list of methods does, e.g. "1 USD = 100 Coin".
        TextView txtRate = view.findViewById (R.id.txtRate);
        txtRate.setTypeface (Constant.font, Typeface.BOLD);
        txtRate.setText (TransferPointActivity.rate + " " + TransferPointActivity.currency + " = " + TransferPointActivity.point + " " + Constant.incomeType);

        // Only the exact lower-case "percentage" gets a % suffix, as in the history rows.
        TextView txtCharge = view.findViewById (R.id.txtCharge);
        txtCharge.setTypeface (Constant.font, Typeface.BOLD);
        if ("percentage".equals (TransferPointActivity.charge_type))
        {
            // For example, a charge of 5 reads "Transaction Charges are 5%", with the number in
            // colorBlack.
            txtCharge.setText (Constant.fromHtml ("Transaction Charges are <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + TransferPointActivity.charge + "%</font>"));
        }
        else
        {
            // Any other charge_type, including null, lands here and shows a flat amount followed
            // by "Rupees".
            txtCharge.setText (Constant.fromHtml ("Transaction Charges are <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + TransferPointActivity.charge + "</font> Rupees"));
        }

        TextView txtLimit = view.findViewById (R.id.txtLimit);
        txtLimit.setTypeface (Constant.font, Typeface.BOLD);
        // The range check in the click handler uses the same two static fields, so the text and
        // the check agree.
        txtLimit.setText (Constant.fromHtml ("Minimum <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + TransferPointActivity.min_point + "</font> and Maximum <font color='" + ContextCompat.getColor (getActivity (), R.color.colorBlack) + "'>" + TransferPointActivity.max_point + "</font> " + Constant.incomeType));

        etAccount = view.findViewById (R.id.etAccount);
        etAccount.setTypeface (Constant.font);
        // The hint names the selected method. For a method named X it reads "Enter your X Account
        // Number".
        etAccount.setHint ("Enter your " + TransferPointActivity.name + " Account Number");

        etPoints = view.findViewById (R.id.etPoints);
        etPoints.setTypeface (Constant.font);
        etPoints.setHint ("Enter " + Constant.incomeType + " to Transfer");

        TextView txtTransfer = view.findViewById (R.id.txtTransfer);
        txtTransfer.setTypeface (Constant.font, Typeface.BOLD);
        txtTransfer.setText ("Transfer " + Constant.incomeType);
        txtTransfer.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                // Checks run in order and only the first failure is reported.
                String account = etAccount.getText ().toString ().trim ();
                // trim drops surrounding spaces, so a field holding only spaces counts as empty.
                String points = etPoints.getText ().toString ().trim ();
                if (account.equals (""))
                {
                    Toast.makeText (getActivity (), "Please Enter the Account Number", Toast.LENGTH_SHORT).show ();
                }
                else if (points.equals (""))
                {
                    Toast.makeText (getActivity (), "Please Enter the " + Constant.incomeType, Toast.LENGTH_SHORT).show ();
                }
                // The points field takes digits only (at most 9), so it always parses.
                else if ((Integer.parseInt (points) < TransferPointActivity.min_point) || (Integer.parseInt (points) > TransferPointActivity.max_point))
                {
                    // Reached when points fall outside the range. Both bounds are inclusive: with
                    // min 100 and max 5000, 100 and 5000 pass, while 99 and 5001 land here.
                    Toast.makeText (getActivity (), "Please Enter " + Constant.incomeType + " between " + TransferPointActivity.min_point + " and " + TransferPointActivity.max_point, Toast.LENGTH_SHORT).show ();
                }
                else if (Integer.parseInt (points) > Double.parseDouble (Constant.balance))
                {
                    // Reached when points exceed the balance, which is compared as a double. A
                    // balance of "250.5" allows up to 250 points, and an amount equal to the
                    // balance passes.
                    Toast.makeText (getActivity (), "You don't have enough " + Constant.incomeType, Toast.LENGTH_SHORT).show ();
                }
                else if (Constant.isNetworkAvailable (getActivity ()))
                {
                    // The network is checked only after every local check passes, so invalid input
                    // never opens a dialog or sends a request. Both endpoints get the same
                    // parameters, and only the URL differs.
                    if (TransferPointActivity.isInternational)
                    {
                        sendRequest (APIC.API_TRANSFER_REQUEST, account, points);
                    }
                    else
                    {
                        sendRequest (APIC.API_DOMESTIC_TRANSFER_REQUEST, account, points);
                    }
                }
                else
                {
                    // Nothing is sent while offline, and the form keeps its input for another try.
                    Constant.showErrorDialog (getActivity (), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });

        return view;
    }

    /**
     * The balance is taken before the status check, so both action bars follow any answer that
     * carries it. "success" shows the message as a toast and clears the form; any other status
     * shows the message in a dialog.
     */
    private void parseJSONResponse (String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject (response);

            // A reply without "balance" keeps the current value, but both action bars are still
            // redrawn.
            Constant.balance = jsonObject.has ("balance") ? jsonObject.getString ("balance") : Constant.balance;
            // getActivity() is not null here, because the response callback in sendRequest returns
            // early otherwise.
            MainActivity.setActionBarBalance (getActivity ());
            TransferPointActivity.setActionBarBalance (getActivity ());

            // getString throws JSONException when "status" is missing, which leads to the generic
            // error dialog below. The balance update above has already run by then.
            if (jsonObject.getString ("status").equals ("success"))
            {
                if (jsonObject.has ("message"))
                {
                    Toast.makeText (getActivity (), jsonObject.getString ("message"), Toast.LENGTH_SHORT).show ();
                }
                // The form is cleared even when the reply has no message.
                etAccount.setText ("");
                etPoints.setText ("");
            }
            else if (jsonObject.has ("message"))
            {
                // A non-success reply without a message shows nothing at all.
                Constant.showErrorDialog (getActivity (), "Response From Server", jsonObject.getString ("message"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
            // This also covers a reply that is not JSON at all, because the JSONObject constructor
            // throws in that case.
            Constant.showErrorDialog (getActivity (), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Shows a full-screen progress dialog, then POSTs user_id, name, point and account_id as form
     * fields to apiUrl. Both callbacks dismiss the dialog first.
     */
    private void sendRequest (String apiUrl, final String account, final String points)
    {

        // Theme_Translucent together with the transparent window background leaves only the
        // custom_progress_dialog layout visible over the form.
        final Dialog progressDialog = new Dialog (getActivity (), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        progressDialog.setContentView (R.layout.custom_progress_dialog);
        // Constant.isDialogCancelable decides whether back can close the dialog. Closing it does
        // not cancel the request, whose callbacks still run.
        progressDialog.setCancelable (Constant.isDialogCancelable);
        if (progressDialog.getWindow () != null)
        {
            progressDialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
        }
        progressDialog.show ();

        TextView txtPleaseWait = progressDialog.findViewById (R.id.txtPleaseWait);
        txtPleaseWait.setTypeface (Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest (Request.Method.POST, apiUrl, new Response.Listener<String> () {
            @Override
            public void onResponse (String response)
            {
                // The dialog is dismissed before the activity check, so it never stays up once a
                // reply arrives.
                progressDialog.dismiss ();
                // The reply is dropped when the screen has been left meanwhile.
                if (getActivity () == null)
                {
                    return;
                }
                parseJSONResponse (response);
            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error)
            {
                progressDialog.dismiss ();
                // Every Volley failure, such as a timeout, no connection or a non-2xx status, ends
                // here with the same generic message.
                Constant.showErrorDialog (getActivity (), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams ()
            {
                // Volley reads this when it builds the body. point and account are the values
                // captured at click time, while user_id and name are read from the static fields
                // at send time.
                Map<String, String> params = new HashMap<> ();
                params.put ("user_id", Constant.userId);
                params.put ("name", TransferPointActivity.name);
                params.put ("point", points);
                params.put ("account_id", account);
                return params;
            }

            @Override
            public String getBodyContentType ()
            {
                // This matches the form encoding that Volley applies to the getParams map.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Timeout 0 ms (no time limit on the connection), at most one retry.
        stringRequest.setRetryPolicy (new DefaultRetryPolicy (0, 1, 1.0f));
        RequestQueue mRequestQueue = Constant.getRequestQueue (getActivity ());
        mRequestQueue.add (stringRequest);
    }
}
