/*
 * Login screen. When txtLogin is tapped, its handler checks the form in a fixed order. If every
 * check passes and the network is up, sendDetail posts the mobile number, password, IMEI and
 * version code to APIC.API_LOGIN. parseResponse reads the JSON reply. On success it stores user
 * detail, data and menu through Constant first, and only then looks at user_status and sets the
 * kept-login flag that First checks on the next launch. txtSignUp replaces this screen with
 * SignupActivity.
 */
package com.zenmeto.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeto.APIC;
import com.zenmeto.Constant;
import com.zenmeto.R;
import com.zenmeto.menu.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen, built like SignupActivity.
 * It checks the form locally, posts it to the login endpoint and then routes by the returned
 * user_status: blocked users get a dialog, pending users stay here with the message, and everyone
 * else goes to the main screen.
 */
public class LoginActivity extends Activity {
    private EditText etMobile;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etMobile = findViewById(R.id.etMobile);
        etMobile.setTypeface(Constant.font, Typeface.NORMAL);
        // Takes the height that First.Init computed from the screen.
        etMobile.getLayoutParams().height = Constant.textBoxSize;

        etPassword = findViewById(R.id.etPassword);
        etPassword.setTypeface(Constant.font, Typeface.NORMAL);
        etPassword.getLayoutParams().height = Constant.textBoxSize;

        TextView txtSignUp = findViewById(R.id.txtSignUp);
        txtSignUp.setTypeface(Constant.font, Typeface.NORMAL);
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                // finish() replaces this screen with sign-up instead of leaving it on the back
                // stack.
                finish();
            }
        });

        TextView txtLogin = findViewById(R.id.txtLogin);
        txtLogin.setTypeface(Constant.font, Typeface.NORMAL);
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure: an empty number first, then any length
                // other than 10, then an empty password. For example, "98765" gets the
                // valid-number toast.
                if (etMobile.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().length() != 10) {
                    Toast.makeText(LoginActivity.this, "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please Enter the Password", Toast.LENGTH_SHORT).show();
                } else {
                    if (Constant.isNetworkAvailable(LoginActivity.this)) {
                        sendDetail(APIC.API_LOGIN);
                    } else {
                        Constant.showErrorDialog(LoginActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }
            }
        });
    }

    private void parseResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);
            if (data.getString("status").equals("success")) {
                // User detail is stored and read back only when content is present. setData and
                // setMenu run for every successful reply, before user_status is checked.
                if (data.has("content")) {
                    Constant.setUserDetail(data, LoginActivity.this);
                    Constant.getUserDetail(LoginActivity.this);
                }

                Constant.setData(data, LoginActivity.this);
                Constant.setMenu(response, LoginActivity.this);

                // The value is compared in lower case, so "Block" and "BLOCK" both match. A reply
                // without user_status throws into the catch after data and menu have already been
                // stored.
                if (data.getString("user_status").toLowerCase().equals("block")) {
                    // getString throws when message is absent, which sends control to the generic
                    // error dialog instead of the blocked one.
                    showBlockedDialog(data.getString("message"));
                } else if (data.getString("user_status").toLowerCase().equals("pending")) {
                    // The user stays on this screen; the message toast below tells why.
                    Constant.setLoginDetail(LoginActivity.this, false);
                } else {
                    Constant.setLoginDetail(LoginActivity.this, true);
                    //go to Main Screen if login
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
                // Runs after every branch. A blocked user sees this toast as well as the dialog,
                // and a pending user sees the server's explanation.
                if (data.has("message")) {
                    Toast.makeText(LoginActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (data.getString("status").equals("fail")) {
                if (data.has("message")) {
                    Constant.showErrorDialog(LoginActivity.this, "Error in Login", data.getString("message"));
                }
            } else {
                if (data.has("message")) {
                    Constant.showErrorDialog(LoginActivity.this, "Error in Login", data.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(LoginActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void showBlockedDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The dialog cannot be cancelled, so Back does not close it. Only Exit dismisses it, and
        // Exit also finishes this activity.
        dialog.setCancelable(false);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Constant.font, Typeface.NORMAL);
        txtMessage.setText(msg);
        txtMessage.setGravity(Gravity.CENTER);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
        txtTitle.setText("You Are Blocked");

        TextView txtOkay = dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Constant.font, Typeface.NORMAL);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        txtOkay.setText("Exit");
        dialog.show();
    }

    private void sendDetail(String url) {
        // Field values are captured when the request is built, so edits made while it runs are not
        // sent.
        final String mobileNo = etMobile.getText().toString();
        final String password = etPassword.getText().toString();
        // Holds whatever First.Init last stored. That is not updated when phone-state permission
        // was missing.
        final String imeiNo = Constant.imeiNo;

        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView text = progressDialog.findViewById(R.id.txtPleaseWait);
        text.setTypeface(Constant.font, Typeface.BOLD);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showErrorDialog(LoginActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_no", mobileNo);
                params.put("password", password);
                params.put("imei_no", imeiNo);
                params.put("version_code", Constant.version_code);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Unlike the other screens, this request keeps Volley's default timeout, together with the
        // default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(LoginActivity.this).add(stringRequest);
    }
}
