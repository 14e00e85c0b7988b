/*
 * Lets a component receive the ReactorServiceBinder once its service is bound.
 */
package com.quamevel.envoywymap;

import com.quamevel.envoy.services.ReactorServiceBinder;

interface ServiceBound {
	void onServiceBound(ReactorServiceBinder binder);
}
