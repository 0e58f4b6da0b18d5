package com.zenmeto.permissionhelper;

import android.support.v7.app.AppCompatActivity;

/**
 * MainActivity's superclass. The app calls
 * nothing of it beyond what AppCompatActivity gives.
 */
public class ActivityManagePermission extends AppCompatActivity {
}
