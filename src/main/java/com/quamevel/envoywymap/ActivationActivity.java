package com.quamevel.envoywymap;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.quamevel.envoy.services.ReactorServiceBinder;

/**
 * Activates the terminal: the settings screen opened on its Activation tab. It answers RESULT_OK with the extra
 * "result" true once the activation has been handed to ReactorService.
 */
public class ActivationActivity extends TabsViewPagerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(0);
    }

    @Override
    public void onServiceBound(ReactorServiceBinder binder) {
        setResult(RESULT_OK, new Intent().putExtra("result", true));
        super.onServiceBound(binder);
    }
}
