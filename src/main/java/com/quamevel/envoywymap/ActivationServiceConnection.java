/*
 * Passes the ReactorService binding to its owner on connection, cast to ReactorServiceBinder;
 * disconnection does nothing.
 */
package com.quamevel.envoywymap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quamevel.envoy.services.ReactorServiceBinder;

/**
 * Hands the ReactorService binder to the screen that finishes an activation.
 */
class ActivationServiceConnection implements ServiceConnection
{
	private final ServiceBound _owner;

	ActivationServiceConnection(ServiceBound owner)
	{
		_owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires the bound service to return a ReactorServiceBinder; any other binder
		// throws ClassCastException.
		_owner.onServiceBound((ReactorServiceBinder)service);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}
}
