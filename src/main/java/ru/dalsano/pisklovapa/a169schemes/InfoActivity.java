/*
 * Screen that loads a banner ad and hosts an InfoFragment in R.id.container, passing it arguments
 * that InfoLauncher builds from the launching intent.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InfoActivity extends AppCompatActivity {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        adView = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Bundle arguments;
        // InfoFragment reads these in onCreateView and shows no items unless they contain a
        // "vkSize" key.
        arguments = InfoLauncher.buildArguments(this.getIntent());
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .commit();
    }
}
