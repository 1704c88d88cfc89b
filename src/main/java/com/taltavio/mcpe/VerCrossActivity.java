/*
 * Shows a full-screen cross-promotion image, taken from the "img" extra and loaded with Picasso,
 * and opens the store page for the "paquete" package id on tap. The static close listener is
 * called once when the activity is destroyed and then cleared. A caller must register it before
 * starting the activity.
 */
package com.taltavio.mcpe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltavio.mcpe.babyplayer.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class VerCrossActivity extends AppCompatActivity {

    public interface OnCloseListener{
        void onClose();
    }

    private static OnCloseListener closeListener = null;

    public void close(View v){
        finish();
    }
    /**
     * Tries the market: scheme for an installed store app first. If no activity handles that
     * scheme, it falls back to the web store page.
     */
    private void openStorePage(String id) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static void setCloseListener(OnCloseListener closeListener) {
        VerCrossActivity.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_cross);
        String url = getIntent().getStringExtra("img");
        ImageView iv = findViewById(R.id.image);
        // A missing image URL finishes the screen at once, which still leads to onDestroy and the
        // close listener.
        if (null==url || null==iv) {
            finish();
        } else {
            RequestCreator request = Picasso.with(this).load(url);
            request.fit();
            request.centerInside();
            request.into(iv);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener after one call keeps a later instance from firing the old callback
        // again. It also releases the static reference to the caller.
        if (null!= closeListener){
            closeListener.onClose();
            closeListener = null;
        }
    }

    public void openMarket(View v) {
        String id = getIntent().getStringExtra("paquete");
        if (null!=id) {
            openStorePage(id);
        }
    }
}
