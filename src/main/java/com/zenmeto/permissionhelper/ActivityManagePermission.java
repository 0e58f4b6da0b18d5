package com.zenmeto.permissionhelper;

import android.support.v7.app.AppCompatActivity;

/**
 * Written for this project (not in the first commit): MainActivity's superclass. The app calls
 * nothing of it beyond what AppCompatActivity gives.
 */
public class ActivityManagePermission extends AppCompatActivity {
}
