/*
 * Collects sign-up details, checks them on the device, and posts them to the sign-up endpoint with
 * Volley. The registration button's click handler runs the checks in a fixed order and stops at
 * the first failure with a toast. Only when every check passes and a network is available does
 * sendDetail build a form-encoded POST. The reply goes to parseResponse, which stores user data,
 * menu and login state through Constant. It then routes to LoginActivity, MainActivity or a
 * blocking dialog, depending on the returned user status.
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
import android.widget.CheckBox;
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

public class SignupActivity extends Activity {
    /**
     * Views looked up once in onCreate; the click handler and sendDetail read their text at click
     * time, so these must be assigned before the registration button can be pressed.
     */
    private CheckBox chkTermsAndCondition;
    private EditText etUserName;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private EditText etReferral;
    private EditText etMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // All labels and fields use the shared Constant.font; MainActivity.Init is one place shown
        // that assigns it.
        chkTermsAndCondition = findViewById(R.id.chkTermsAndCondition);
        chkTermsAndCondition.setTypeface(Constant.font, Typeface.NORMAL);
        TextView txtTerms = findViewById(R.id.txtTerms);
        txtTerms.setTypeface(Constant.font, Typeface.NORMAL);

        etReferral = findViewById(R.id.etReferral);
        etReferral.setTypeface(Constant.font, Typeface.NORMAL);
        // Field height comes from Constant.textBoxSize, which First (the start) sets to screen
        // height / 14 (a 1920 px tall screen gives 137 px), as MainActivity.Init does.
        etReferral.getLayoutParams().height = Constant.textBoxSize;

        etUserName = findViewById(R.id.etUserName);
        etUserName.setTypeface(Constant.font, Typeface.NORMAL);
        etUserName.getLayoutParams().height = Constant.textBoxSize;

        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        etConfirmPassword.setTypeface(Constant.font, Typeface.NORMAL);
        etConfirmPassword.getLayoutParams().height = Constant.textBoxSize;

        etPassword = findViewById(R.id.etPassword);
        etPassword.setTypeface(Constant.font, Typeface.NORMAL);
        etPassword.getLayoutParams().height = Constant.textBoxSize;


        etMobile = findViewById(R.id.etMobile);
        etMobile.setTypeface(Constant.font, Typeface.NORMAL);
        etMobile.getLayoutParams().height = Constant.textBoxSize;

        TextView textView = findViewById(R.id.txtRegistration);
        textView.setTypeface(Constant.font, Typeface.NORMAL);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom, and the first one that fails shows its toast and ends
                // the click. For example, a 9-digit mobile number with an empty password reports
                // the mobile error, not the password one.
                if (etUserName.getText().toString().equals("")) {
                    Toast.makeText(SignupActivity.this, "Please Enter the User Name", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().equals("")) {
                    Toast.makeText(SignupActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().length() != 10) {
                    Toast.makeText(SignupActivity.this, "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().equals("")) {
                    Toast.makeText(SignupActivity.this, "Please Enter the Password", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().length() < 6) {
                    Toast.makeText(SignupActivity.this, "Password Should be minimum 6 Character", Toast.LENGTH_SHORT).show();
                } else if (etConfirmPassword.getText().toString().equals("")) {
                    Toast.makeText(SignupActivity.this, "Please Enter the Confirm Password", Toast.LENGTH_SHORT).show();
                } else if (!etConfirmPassword.getText().toString().equals(etPassword.getText().toString())) {
                    Toast.makeText(SignupActivity.this, "Password Do Not Match", Toast.LENGTH_SHORT).show();
                } else if (!chkTermsAndCondition.isChecked()) {
                    Toast.makeText(SignupActivity.this, "Please Read the Terms and Condition and Accept the Term and Condition", Toast.LENGTH_SHORT).show();
                } else {
                    // Connectivity is tested only after every field check passes; without a
                    // network the request is never built and an error dialog shows instead.
                    if (Constant.isNetworkAvailable(SignupActivity.this)) {
                        sendDetail(APIC.API_SIGN_UP);
                    } else {
                        Constant.showErrorDialog(SignupActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always leads to LoginActivity: it is started first, this activity is finished, and
        // the super call follows.
        startActivity(new Intent(SignupActivity.this, LoginActivity.class));
        finish();
        super.onBackPressed();
    }

    /**
     * Routes on the "status" field. "success" stores data and navigates, while "fail" or any other
     * value shows the server's message in an error dialog, and nothing visible happens when no
     * message is sent. A body that isn't valid JSON, or a success body lacking "status" or
     * "user_status", throws JSONException and ends in the generic error dialog.
     */
    private void parseResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);
            if (data.getString("status").equals("success")) {
                // User details are saved and read back only when "content" is present, while
                // setData and setMenu run for every success response.
                if (data.has("content")) {
                    Constant.setUserDetail(data, SignupActivity.this);
                    Constant.getUserDetail(SignupActivity.this);
                }

                Constant.setData(data, SignupActivity.this);
                // The raw response string, not the parsed object, is handed on for the menu.
                Constant.setMenu(response, SignupActivity.this);

                // user_status is lower-cased before comparing, so "BLOCK" and "Block" both match.
                // Any value other than block or pending counts as active and opens MainActivity
                // with the login flag set to true.
                if (data.getString("user_status").toLowerCase().equals("block")) {
                    showBlockedDialog(data.getString("message"));
                } else if (data.getString("user_status").toLowerCase().equals("pending")) {
                    // A pending account is stored as not logged in and sent back to the login
                    // screen.
                    Constant.setLoginDetail(SignupActivity.this, false);
                    startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                    finish();
                } else {
                    Constant.setLoginDetail(SignupActivity.this, true);
                    //go to Main Screen if login
                    startActivity(new Intent(SignupActivity.this, MainActivity.class));
                    finish();
                }
                // The message toast comes after navigation has been started or the dialog shown,
                // on all three success paths.
                if (data.has("message")) {
                    Toast.makeText(SignupActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (data.getString("status").equals("fail")) {
                if (data.has("message")) {
                    Constant.showErrorDialog(SignupActivity.this, "Error in Registration", data.getString("message"));
                }
            } else {
                if (data.has("message")) {
                    Constant.showErrorDialog(SignupActivity.this, "Error in Registration", data.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(SignupActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Shows a dialog with the server's message that can't be cancelled, so back and outside
     * touches don't dismiss it. The only way out is the Exit button, which closes the dialog and
     * finishes this activity.
     */
    private void showBlockedDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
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
        // Field values are copied into final locals before the request is queued, so getParams
        // sends what was on screen at the click even if the fields change while the request is
        // pending. The confirm password isn't sent; it only serves the match check.
        final String referralCode = etReferral.getText().toString();
        final String mobileNo = etMobile.getText().toString();
        final String userName = etUserName.getText().toString();
        final String password = etPassword.getText().toString();
        // Read from Constant.imeiNo as it stands now; MainActivity.Init leaves it untouched when
        // phone-state permission is missing.
        final String imeiNo = Constant.imeiNo;

        // A full-screen translucent dialog covers the form while the request runs. Whether back
        // can cancel it depends on Constant.isDialogCancelable, and both Volley callbacks dismiss
        // it before doing anything else.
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
        // A success hands the raw body to parseResponse. Any Volley error, including a timeout,
        // shows the generic error dialog without reading the error itself.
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
                Constant.showErrorDialog(SignupActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent as the POST body, encoded as getBodyContentType declares;
                // version_code comes from Constant rather than from a field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("referral_code", referralCode);
                params.put("username", userName);
                params.put("password", password);
                params.put("imei_no", imeiNo);
                params.put("mobile_no", mobileNo);
                params.put("version_code", Constant.version_code);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout, at most 1 retry, backoff multiplier 1.0, so a server that never
        // answers ends in the error dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Constant.getRequestQueue(SignupActivity.this).add(stringRequest);
    }
}
