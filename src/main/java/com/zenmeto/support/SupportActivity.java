/*
 * Sets up the support screen's toolbar with the balance and the name passed in, and hosts
 * SupportFragment in the container. A tap on the toolbar or on its up arrow closes the screen.
 */
package com.zenmeto.support;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenmeto.Constant;
import com.zenmeto.R;

/**
 * Support screen opened from the drawer with the extra "name": the toolbar shows that name and the
 * balance, and the body is SupportFragment, which finishes this activity once a ticket is raised.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * A field, so that setActionbarBalance can refresh it.
     */
    private TextView txtBalance;

    /**
     * Shows the rupee_symbol string, a space, then Constant.balance. The value is read once per
     * call, so the view does not follow later balance changes unless this runs again.
     */
    private void setActionbarBalance(Context mContext) {
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        txtBalance.setText(mContext.getString(R.string.rupee_symbol) + " " + Constant.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        setActionbarBalance(this);

        final TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);

        Bundle bundle = getIntent().getExtras();
        // Without extras, the name view keeps its layout text. A bundle without "name" passes
        // null, and the view then shows empty.
        if (bundle != null) {
            txtName.setText(bundle.getString("name"));
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The empty title stops the toolbar from showing its own title beside txtName.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A tap anywhere on the toolbar finishes the screen, not only a tap on the arrow.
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

        if (getSupportActionBar() != null) {
            // This makes the navigation icon appear, and the navigation listener set above handles
            // its tap.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SupportFragment())
                    .commit();
        }
    }
}
