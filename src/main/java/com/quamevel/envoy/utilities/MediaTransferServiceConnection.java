/*
 * Relays bind and unbind callbacks for the reactor service to a PhotographAttacher.
 */
package com.quamevel.envoy.utilities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quamevel.envoy.services.ReactorServiceBinder;

class MediaTransferServiceConnection implements ServiceConnection 
{
	private final PhotographAttacher _attacher;
	
	MediaTransferServiceConnection(PhotographAttacher attacher)
	{
		_attacher = attacher;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes the bound service returns a ReactorServiceBinder and throws
		// ClassCastException otherwise.
		_attacher.onServiceConnected((ReactorServiceBinder)service);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		_attacher.onServiceDisconnected();
	}
}
