package myapps.com.livetranistatus;

import android.os.Bundle;

import digitalapp.livetranistatus.whereismytrain.R;

import myapps.com.livetranistatus.home.HomeFragment;

/**
 * Host of the home screen grid, started by Lang_Theme.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, HomeFragment.newInstance()).commit();
        }
    }
}
