/*
 * Activity that sets its exit layout and then calls finish inside onCreate, closing as soon as it
 * starts.
 */
package com.zalvolio.joker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        finish();
    }
}
