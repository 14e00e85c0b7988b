/*
 * The binder returned by ReactorService.onBind, through which bound components call into the
 * service. Each method forwards to the matching package-private service method, most of which
 * queue work on the reactor thread.
 */
package com.quamevel.envoy.services;

import android.os.Binder;

import com.quamevel.envoy.tracking.TrackingPosition;

public class ReactorServiceBinder extends Binder {
    private final ReactorService _service;

    public ReactorServiceBinder(ReactorService service) {
        _service = service;
    }

    public void onActivation() {
        _service.onActivation();
    }

    public void onSynchronisationResponse(int interval) {
        _service.onSynchroniationResponse(interval);
    }

    public Boolean retrySynchronistionNow() {
        return _service.retrySynchronisationNow();
    }

    public void enqueuePosition(TrackingPosition position) {
        _service.enqueuePosition(position);
    }

    public void scanMediaTransferDirectory() {
        _service.scanMediaTransferDirectory();
    }

}
