/*
 * Picasso target that puts a downloaded bitmap on a notification builder as its large icon. It
 * only changes the builder and never posts anything, so the image shows only if it lands before
 * the caller builds the notification. A failure only logs and leaves whatever large icon the
 * builder already had.
 */
package com.priveria.radioespanna.notification;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class ArtworkCallback implements Target {

    public final NotificationCompat.Builder builder;

    public ArtworkCallback(NotificationCompat.Builder builder) {
        this.builder = builder;
    }



    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Log.d("NotificationManager", "onBitmapLoaded.Imagen cargada");
        builder.setLargeIcon(bitmap);
        Log.d("NotificationManager", "onBitmapLoaded. Notified");
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
        Log.d("NotificationManager", "onBitmapFailed." );
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
