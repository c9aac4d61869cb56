/*
 * Stand-in for com.klinker.android.sliding.SlidingActivity (klinker's sliding-activity library,
 * not served): a plain AppCompatActivity whose onCreate hands over to init; the content is the
 * given layout, without the library's sliding panel or header.
 */
package com.klinker.android.sliding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class SlidingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    public abstract void init(Bundle savedInstanceState);

    /**
     * This stand-in draws no header, so there is nothing to hide.
     */
    public void disableHeader() {
    }

    public void setContent(int layoutResId) {
        setContentView(layoutResId);
    }
}
