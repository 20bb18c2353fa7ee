/*
 * Viewer that shows an image asset named by the "pic" intent extra, titles the screen with the
 * "name" extra and loads a banner ad. Its context is wrapped in the resolved language before
 * creation.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import utils.LocaleContextWrapper;

public class ImageViewActivity extends AppCompatActivity {

    ImageView photoView;

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so layout and title strings come out in the language stored
        // under "lang", or the one derived from the system locale when none is stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        String language = Application169s.resolveLanguage(prefs);
        super.attachBaseContext(LocaleContextWrapper.wrap(base, language));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        AdView adView = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        photoView = (ImageView)findViewById(R.id.photoView);
        Intent i = getIntent();
        String pic = i.getStringExtra("pic");
        String name = i.getStringExtra("name");
        setTitle(name);
        Bitmap bitmap;
        try {
            // pic is a path inside the app's assets; if opening fails, the stack trace is printed
            // and the view stays empty.
            InputStream inputStream = getAssets().open(pic);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            photoView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
