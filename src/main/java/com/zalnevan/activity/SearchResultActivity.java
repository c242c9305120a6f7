package com.zalnevan.activity;

import android.app.Activity;

public class SearchResultActivity extends Activity {
}
