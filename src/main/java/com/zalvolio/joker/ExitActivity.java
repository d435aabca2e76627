package com.zalvolio.joker;

import android.os.Bundle;

import b.b.k.d_2;

public class ExitActivity extends d_2 {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        // Finishes in onCreate, so the activity closes right after setting its layout.
        finish();
    }
}
