/*
 * Shows one transfer option as a two-page screen. A header holds the option's icon, its styled
 * name and the balance, and below it a ViewPager has TransferPointFragment as the first tab and
 * TransferPointHistoryFragment as the second. The option's fields come in as intent extras and are
 * copied into public static fields. onCreate must run before setActionBarBalance, because it
 * assigns txtBalance but never fills its text. The tab font is changed only after TabLayout is
 * linked to the pager, since the tab views exist only then.
 */
package com.zenmeto.redeem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeto.Constant;
import com.zenmeto.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TransferPointActivity extends AppCompatActivity {
    private TextView txtBalance;
    private TabLayout tabLayout;

    /**
     * Static, so the values are shared by every instance and outlive the activity. name starts
     * empty so the title checks below can call toLowerCase before any request has been seen.
     */
    public static String name = "", rate, point, charge, charge_type, currency, app_icon, app_link;
    public static int min_point, max_point;
    public static boolean isInternational;

    /**
     * Needs onCreate to have run first, since txtBalance is only assigned there. It sets the label
     * of the TransferPointActivity that context is.
     */
    public static void setActionBarBalance(Context context) {
        ((TransferPointActivity) context).txtBalance.setText(context.getString(R.string.rupee_symbol) + " " + Constant.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabview_icon);
        Constant.ShowFullScreenAds(TransferPointActivity.this, 0);
        Bundle bundle = getIntent().getExtras();
        // The static fields keep their values from the last launch that carried
        // "isTransferRequest". A launch without that key, such as one with only "isPointTransfer",
        // reuses them, or their defaults in a new process. Only the key's presence is checked, not
        // its value.
        if (bundle != null && bundle.containsKey("isTransferRequest")) {
            name = bundle.getString("name");
            rate = bundle.getString("rate");
            point = bundle.getString("point");
            charge = bundle.getString("charge");
            charge_type = bundle.getString("charge_type");
            currency = bundle.getString("currency");
            // getString returns null for a value that is not a String, and Integer.parseInt throws
            // NumberFormatException for a null or non-numeric value, which ends onCreate with that
            // exception.
            min_point = Integer.parseInt(bundle.getString("min_point"));
            max_point = Integer.parseInt(bundle.getString("max_point"));
            app_link = bundle.getString("app_link");
            app_icon = bundle.getString("app_icon");
            // Only the exact string "1" counts as international; any other string gives false.
            isInternational = bundle.getString("isInternational").equals("1");
        }
        // The tests run in order, and the first keyword found in the lower-cased name replaces the
        // whole title with colored font markup. A name matching none keeps the plain form, e.g.
        // "Bank Transfer".
        String titleName = name + " Transfer";
        if (name.toLowerCase().contains("paytm")) {
            titleName = "<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font>";
        } else if (name.toLowerCase().contains("bitcoin")) {
            titleName = "<font color='#F8A84E'>฿</font><font color='#374345'>bitcoin</font>";
        } else if (name.toLowerCase().contains("netteller")) {
            titleName = "<font color='#83BA3B'>Neteller</font>";
        } else if (name.toLowerCase().contains("paypal")) {
            titleName = "<font color='#003087'>Pay</font><font color='#32B5ED'>Pal</font>";
        } else if (name.toLowerCase().contains("skrill")) {
            titleName = "<font color='#862165'>Skrill</font>";
        } else if (name.toLowerCase().contains("perfectmoney")) {
            titleName = "<font color='#D13040'>Perfect </font><font color='#D13040'>Money</font>";
        }

        ImageView imageViewIcon = findViewById(R.id.imageViewIcon);
        ViewGroup.LayoutParams layoutParams = imageViewIcon.getLayoutParams();
        // The icon is a square an eighth of the screen wide, e.g. 135 by 135 for a screenWidth of
        // 1080. The params object is changed in place before the first layout.
        layoutParams.width = Constant.screenWidth / 8;
        layoutParams.height = Constant.screenWidth / 8;

        // The placeholder shows while the image loads, and the same drawable stays if loading
        // fails.
        Picasso.with(this)
                .load(TransferPointActivity.app_icon)
                .error(R.drawable.play_store)
                .placeholder(R.drawable.play_store)
                .into(imageViewIcon);
        imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from parsing the link or starting a viewer, such as no app able to
                // open it, is printed and the tap does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app_link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.BOLD);
        txtName.setText(Constant.fromHtml(titleName));

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar, not only its up arrow, closes the screen.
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


        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter has to be set before setCurrentItem, which otherwise has no pages to select.
        setupViewPager(viewPager);
        if (bundle != null && bundle.containsKey("isPointTransfer")) {
            // Page 1 is the history tab, so a launch carrying "isPointTransfer" opens straight on
            // it.
            viewPager.setCurrentItem(1);
        }
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates the tab views that get restyled.
        changeTabsFont();
    }

    private void changeTabsFont() {
        // Relies on TabLayout's first child being the strip that holds one ViewGroup per tab.
        // Every TextView directly inside a tab gets the bold app font, and other children are left
        // alone.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Constant.font, Typeface.BOLD);
                }
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The spaces are part of the displayed tab text and widen each tab.
        adapter.addFragment(new TransferPointFragment(), "     Transfer " + Constant.incomeType + "       ");
        adapter.addFragment(new TransferPointHistoryFragment(), "History           ");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so back closes this activity directly.
        finish();
    }

    /**
     * Keeps pages and titles in two parallel lists that addFragment appends to together, so index
     * i of each belongs to the same page. getItem returns the instance that was added.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
