/*
 * Wraps a service object in an Android Binder so a locally bound client can call it directly. The
 * reference is fixed at construction, and every getService call returns that same object.
 */
package com.zallavan.chattyradio.messaging.utils;

import android.os.Binder;

/**
 * The binder a bound service returns: it hands the service itself to the binding client.
 */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
