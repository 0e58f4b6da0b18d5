/*
 * Shows one support ticket read-only. onCreate inflates the layout, adds a banner ad and shows the
 * stored balance. It then fills the ticket views from the intent extras that
 * SupportFragment.parseJSONResponse puts there (ticket_no, question, status, question_date,
 * answer, answer_date). The raw status becomes a solved or pending banner, each with its own color
 * and message. Tapping the toolbar or its up arrow closes the screen, and ad opening and closing
 * are reported through the shared Constant.isClickedOnFullScreen flag.
 */
package com.zenmeto.support;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenmeto.Constant;
import com.zenmeto.R;

/**
 * Covers the Resources.getColor(int) calls that color the status layout in onCreate.
 */
@SuppressWarnings("deprecation")
public class SupportAnswerActivity extends AppCompatActivity {

    /**
     * Balance label in the action bar; it is assigned in onCreate and must be set before
     * setActionbarBalance runs.
     */
    private TextView txtBalance;

    /**
     * Writes the rupee symbol, a space and Constant.balance into txtBalance, so a balance of 250
     * shows the symbol followed by " 250". The context only supplies the string resource.
     */
    private void setActionbarBalance(Context mContext) {
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        txtBalance.setText(mContext.getString(R.string.rupee_symbol) + " " + Constant.balance);
    }

    /**
     * Builds a standard banner at runtime and appends it to the adView container. When
     * Constant.bannerIds is null no ad is made. Reading entry 0 can throw; any exception in this
     * block is printed and leaves the screen without a banner, so the rest of onCreate still runs.
     */
    private void initAds() {
        final ImageView imageView = findViewById(R.id.imageView);

        // INVISIBLE keeps the image's layout space, so the layout does not shift between the two
        // settings.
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
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Constant.bannerIds.getString(0));

                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }

                ((LinearLayout) findViewById(R.id.adView)).addView(mAdView);
                // The flag is true from the moment the ad opens its content until that content is
                // closed, and other code can read it through Constant.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_answer);

        // Runs before the other views are looked up; it uses only its own image view and the
        // adView container.
        initAds();

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        setActionbarBalance(this);

        final TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Both the whole toolbar and its navigation icon close the screen, returning to whatever
        // is below it in the task.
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

        // Shows the up arrow whose click the navigation listener above handles.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final ImageView imageView1 = findViewById(R.id.imageView1);
        // Icons are square at one eighth of the screen width, using integer division: 1080 px
        // gives 135 px and 1000 gives 125.
        imageView1.getLayoutParams().width = Constant.screenWidth / 8;
        imageView1.getLayoutParams().height = Constant.screenWidth / 8;

        final ImageView imageView2 = findViewById(R.id.imageView2);
        imageView2.getLayoutParams().width = Constant.screenWidth / 8;
        imageView2.getLayoutParams().height = Constant.screenWidth / 8;

        final TextView txtQuestion = findViewById(R.id.txtQuestion);
        final TextView txtAnswer = findViewById(R.id.txtAnswer);
        final TextView txtMessage = findViewById(R.id.txtMessage);
        final TextView txtQuestionDate = findViewById(R.id.txtQuestionDate);
        final TextView txtAnswerDate = findViewById(R.id.txtAnswerDate);
        txtQuestion.setTypeface(Constant.font);
        txtAnswer.setTypeface(Constant.font);
        txtQuestionDate.setTypeface(Constant.font);
        txtAnswerDate.setTypeface(Constant.font);
        txtMessage.setTypeface(Constant.font);

        final ImageView imgMessage = findViewById(R.id.imgMessage);
        imgMessage.setVisibility(View.GONE);

        final LinearLayout layout = findViewById(R.id.layout);

        // Without extras, every text keeps the layout's defaults and the status layout keeps its
        // layout-defined background.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            txtName.setText(bundle.getString("ticket_no"));
            txtQuestion.setText(bundle.getString("question"));
            txtMessage.setText(bundle.getString("status"));
            txtQuestionDate.setText(bundle.getString("question_date"));

            String strAnswer = bundle.getString("answer");
            // A missing or empty answer means the ticket is still unanswered, so a fixed waiting
            // message is shown instead.
            txtAnswer.setText(((strAnswer == null) || strAnswer.equals("")) ? "We are working hard to solve your issue. Please be patient we will be right there soon" : strAnswer);
            txtAnswerDate.setText(bundle.getString("answer_date"));

            // Matches solved in any case, such as Solved or SOLVED. Every other status, including
            // an empty one, takes the pending branch. Either way the raw status text is then
            // replaced by the matching message.
            if (txtMessage.getText().toString().toLowerCase().equals("solved")) {
                imgMessage.setImageResource(R.drawable.ic_solve);
                layout.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                txtMessage.setText("Your Query is Solved...!!!");
            } else {
                imgMessage.setImageResource(R.drawable.ic_pending);
                layout.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                txtMessage.setText("Your Query is Pending...!!!");
            }
        }
    }
}
