/*
 * Lifecycle callbacks for a routing task, called on the UI thread; success also receives the
 * shortest route's index.
 */
package com.quamevel.directions;

import java.util.ArrayList;

public interface RoutingListener {
    public void onRoutingFailure();
    
    public void onRoutingStart();
    
    public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex);
    
    public void onRoutingCancelled();
}
