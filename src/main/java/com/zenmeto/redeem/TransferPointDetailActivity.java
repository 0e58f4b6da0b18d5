/*
 * Lists the transfer options a user can pick, fetched from an international or a domestic endpoint
 * depending on the "type" extra, under a header with the balance and a banner ad. onCreate and
 * each pull-to-refresh start a getDetail task. That task posts the user id in the background, then
 * hands the body to parseJSONResponse on the UI thread. parseJSONResponse updates Constant.balance
 * and the balance labels, parses the body with Gson into TransferPointItem and binds its content
 * list to the ListView. Tapping a row opens TransferPointActivity with that row's fields, and on
 * return the balance label is redrawn.
 */
package com.zenmeto.redeem;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.https.DataLoader;
import com.zenmeto.menu.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TransferPointDetailActivity extends AppCompatActivity {
    private TextView txtBalance, txtNoItemFound;
    private ListView listView;

    /**
     * Starts as an empty item and is replaced by each parse, even an unsuccessful one; setAdapter
     * reads its content list.
     */
    private TransferPointItem transferPointItem = new TransferPointItem();

    /**
     * Picks the endpoint for every load and is forwarded to TransferPointActivity as "1" or "0".
     */
    private boolean isInternational = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_point_detail);
        initADs();
        String name = "International Transfer";
        Bundle bundle = getIntent().getExtras();
        // Without a "name" extra the screen keeps its defaults: a fixed title and the domestic
        // endpoint. With one, any "type" other than "international" also means domestic, and a
        // missing type throws from equals.
        if (bundle != null && bundle.containsKey("name")) {
            name = bundle.getString("name");
            isInternational = bundle.getString("type").equals("international");
        }

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        txtBalance.setText(getString(R.string.rupee_symbol) + " " + Constant.balance);
        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText(name);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtNoItemFound = findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);

        // The failure text is set once here and stays hidden until a load fails or returns no
        // usable items.
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("Something went wrong. Cant Reached to the server\nPull down to Refresh!!!");

        listView = findViewById(R.id.listView);
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is switched off at once, here and on each pull, because getDetail
        // shows its own progress dialog.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // Same endpoint choice as the first load below; each pull creates a new task
                // without checking for one still in flight.
                if (isInternational) {
                    if (Constant.isNetworkAvailable(TransferPointDetailActivity.this)) {
                        new getDetail().execute(APIC.API_EXCHANGE);
                    } else {
                        Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                } else {
                    if (Constant.isNetworkAvailable(TransferPointDetailActivity.this)) {
                        new getDetail().execute(APIC.API_DOMESTIC_EXCHANGE);
                    } else {
                        Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }
            }
        });

        if (isInternational) {
            if (Constant.isNetworkAvailable(this)) {
                new getDetail().execute(APIC.API_EXCHANGE);
            } else {
                Constant.showErrorDialog(this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        } else {
            if (Constant.isNetworkAvailable(this)) {
                new getDetail().execute(APIC.API_DOMESTIC_EXCHANGE);
            } else {
                Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        }

    }

    private void initADs() {
        ImageView imageView = findViewById(R.id.imageView);
        // When ads are clickable the image is made invisible but keeps its space; otherwise it is
        // shown.
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else imageView.setVisibility(View.VISIBLE);

        // The empty listener makes the image clickable, so taps on it are consumed and do nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The banner uses the first id in Constant.bannerIds. Any exception while building it is
        // printed, and if it comes before addView no banner is added.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.bannerIds.getString(0));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout linearLayout = findViewById(R.id.adView);
                linearLayout.addView(adView);
                // Constant.isClickedOnFullScreen is true while the ad's opened content is showing;
                // closing it sets the flag back to false.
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
    public void onBackPressed() {
        // finish is called before super, which then runs its own back handling on an activity
        // already finishing.
        finish();
        super.onBackPressed();
    }

    private void parseJSONResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response without "balance" keeps the current value, so the labels are redrawn
            // unchanged.
            Constant.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Constant.balance;
            MainActivity.setActionBarBalance(this);
            txtBalance.setText(getString(R.string.rupee_symbol) + " " + Constant.balance);

            Gson gson = new Gson();
            // The same body is parsed a second time, whole, into TransferPointItem.
            transferPointItem = gson.fromJson(response, TransferPointItem.class);

            // The null check comes first; a null content list or status throws instead. An empty
            // list or a non-success status only shows the message and leaves any list already
            // bound in place.
            if (transferPointItem != null && transferPointItem.content.size() > 0 && transferPointItem.status.equals("success")) {
                setAdapter();
                txtNoItemFound.setVisibility(View.GONE);
            } else {
                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showErrorDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void setAdapter() {
        // A new adapter is made for each successful load and holds the parsed list itself.
        TransferPointAdapter appListAdapter = new TransferPointAdapter(transferPointItem.content);
        listView.setAdapter(appListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code and result, so returning from TransferPointActivity (request
        // 100) always redraws the label from Constant.balance.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            txtBalance.setText(getString(R.string.rupee_symbol) + " " + Constant.balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Caches a row's views in its tag so recycled rows skip the lookups.
     */
    private class ViewHolder {
        private LinearLayout linearLayout;
        private TextView txtName, txtRate;
    }

    private class TransferPointAdapter extends BaseAdapter {
        private ArrayList<TransferPointItem.Content> dataArrayList;

        TransferPointAdapter(ArrayList<TransferPointItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its fonts set only once; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_transfer_point, parent, false);
                holder.linearLayout = convertView.findViewById(R.id.linearLayout);
                holder.txtName = convertView.findViewById(R.id.txtName);
                holder.txtName.setTypeface(Constant.font, Typeface.BOLD);
                holder.txtRate = convertView.findViewById(R.id.txtRate);
                holder.txtRate.setTypeface(Constant.font, Typeface.BOLD);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same keyword order as the title in TransferPointActivity: the first keyword found in
            // the lower-cased name swaps in colored markup, otherwise the plain name is shown.
            String titleName = dataArrayList.get(position).name;
            if (dataArrayList.get(position).name.toLowerCase().contains("paytm")) {
                titleName = "<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("bitcoin")) {
                titleName = "<font color='#F8A84E'>฿</font><font color='#374345'>bitcoin</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("netteller")) {
                titleName = "<font color='#83BA3B'>Neteller</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("paypal")) {
                titleName = "<font color='#003087'>Pay</font><font color='#32B5ED'>Pal</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("skrill")) {
                titleName = "<font color='#862165'>Skrill</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("perfectmoney")) {
                titleName = "<font color='#D13040'>Perfect </font><font color='#D13040'>Money</font>";
            }

            holder.txtName.setText(Html.fromHtml(titleName));
            // For example rate "1", currency "USD", point "500" and incomeType "Points" give "1
            // USD = 500 Points".
            holder.txtRate.setText(dataArrayList.get(position).rate + " " +
                    dataArrayList.get(position).currency + " = " + dataArrayList.get(position).point + " " + Constant.incomeType);

            // The listener is set again on every bind so a recycled row opens its current
            // position, not the one it was created for.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TransferPointDetailActivity.this, TransferPointActivity.class);
                    // TransferPointActivity checks only that this key is present before copying
                    // the extras into its static fields.
                    intent.putExtra("isTransferRequest", true);
                    if (isInternational) {
                        // Sent as a String because the target reads it with getString and compares
                        // it with "1".
                        intent.putExtra("isInternational", "1");
                    } else {
                        intent.putExtra("isInternational", "0");
                    }
                    intent.putExtra("name", dataArrayList.get(position).name);
                    intent.putExtra("rate", dataArrayList.get(position).rate);
                    intent.putExtra("point", dataArrayList.get(position).point);
                    intent.putExtra("charge", dataArrayList.get(position).charge);
                    intent.putExtra("charge_type", dataArrayList.get(position).charge_type);
                    intent.putExtra("currency", dataArrayList.get(position).currency);
                    // The target reads min_point and max_point with getString and
                    // Integer.parseInt, so they only get through as numeric Strings.
                    intent.putExtra("min_point", dataArrayList.get(position).min_point);
                    intent.putExtra("max_point", dataArrayList.get(position).max_point);
                    intent.putExtra("app_icon", dataArrayList.get(position).app_icon);
                    intent.putExtra("app_link", dataArrayList.get(position).app_link);
                    startActivityForResult(intent, 100);
                }
            });

            return convertView;
        }
    }


    private class getDetail extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A translucent, title-less dialog with the shared progress layout; whether back can
            // dismiss it comes from Constant.isDialogCancelable.
            progressDialog = new Dialog(TransferPointDetailActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Constant.isDialogCancelable);
            progressDialog.show();
            TextView textView = progressDialog.findViewById(R.id.txtPleaseWait);
            textView.setTypeface(Constant.font, Typeface.BOLD);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                List<NameValuePair> data = new ArrayList<>(1);
                data.add(new BasicNameValuePair("user_id", Constant.userId));
                // Sends user_id as the only form field to the URL given to execute;
                // DataLoader.secureLoadData decides how the request is made.
                HttpResponse httpResponse = new DataLoader().secureLoadData(params[0], data);
                // Success here means only that a body was read, and parseJSONResponse checks its
                // content later. A missing body or any exception returns false.
                if (httpResponse.getEntity() != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the dialog can be dismissed and views updated here. Any
            // failure in doInBackground shows the internet error dialog.
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString);
            } else {
                Constant.showErrorDialog(TransferPointDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        }
    }

}
