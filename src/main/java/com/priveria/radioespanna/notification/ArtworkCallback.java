package com.priveria.radioespanna.notification;

import android.graphics.Bitmap;
import android.util.Log;

import o6.a0_2;

import v.o_2;

/**
 * Receives the station artwork requested while a notification is being built.
 */
public final class ArtworkCallback implements a0_2 {

    public final o_2 builder;

    public ArtworkCallback(o_2 builder) {
        this.builder = builder;
    }



    /**
     * Only sets the bitmap on the builder it was given; it posts no notification itself.
     */
    @Override
    public final void b(Bitmap bitmap) {
        Log.d("NotificationManager", "onBitmapLoaded.Imagen cargada");
        builder.e(bitmap);
        Log.d("NotificationManager", "onBitmapLoaded. Notified");
    }

    @Override
    public final void a() {
        Log.d("NotificationManager", "onBitmapFailed." );
    }
}
