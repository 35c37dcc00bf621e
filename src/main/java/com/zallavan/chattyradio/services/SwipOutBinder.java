/*
 * Hands the bound SwipOutService instance to the binding client so it can call start directly.
 */
package com.zallavan.chattyradio.services;

import android.os.Binder;

/** Binder handed to LiveActivity when it binds SwipOutService. */
public class SwipOutBinder extends Binder {

    private final SwipOutService service;

    public SwipOutBinder(SwipOutService service) {
        this.service = service;
    }

    public SwipOutService getService() {
        return service;
    }
}
