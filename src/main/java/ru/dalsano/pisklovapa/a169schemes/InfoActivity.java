package ru.dalsano.pisklovapa.a169schemes;

import android.os.Bundle;

import com.google.android.gms.ads.AdView;

public class InfoActivity extends f.b_2 {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        adView = (AdView) findViewById(R.id.adView2);
        h1.e_2 adRequest = new h1.e_2.a_2().c();
        adView.b(adRequest);
        Bundle arguments;
        // The intent's extras are turned into fragment arguments; InfoFragment only builds its
        // list when these hold "vkSize".
        arguments = InfoLauncher.buildArguments(this.getIntent());
        InfoFragment fragment = new InfoFragment();
        fragment.w1(arguments);
        // The fragment replaces whatever is in R.id.container, and the transaction is committed.
        z().l()
                            .m(R.id.container, fragment)
                            .g();
    }
}
