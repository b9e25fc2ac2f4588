/*
 * A binder that a service returns when bound. It lets a client in the same process reach the
 * service object directly through getService.
 */
package com.mivorio.dev184849.app277480;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself; clients cast it to the service they bound.
 */
public final class ServiceBinder extends Binder {

    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return service;
    }
}
