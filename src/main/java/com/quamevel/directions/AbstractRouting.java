/*
 * Runs a Directions API request as an AsyncTask and reports its progress to registered listeners.
 * Subclasses supply the request URL and the waypoint list, and doInBackground hands both to a
 * GoogleParser off the main thread. onPreExecute, onPostExecute and onCancelled then run on the UI
 * thread and call every listener in registration order. On success, each route gets polyline
 * options built from its points, and the listeners receive the route list with the index of the
 * shortest route.
 */
package com.quamevel.directions;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

	protected static final String DIRECTIONS_API_URL = "https://maps.googleapis.com/maps/api/directions/json?";

	/**
	 * Listeners are called in insertion order, and a listener registered twice is called twice.
	 */
	protected ArrayList<RoutingListener> _aListeners = new ArrayList<RoutingListener>();

	public void registerListener(RoutingListener listener) {
		if(listener != null)
			_aListeners.add(listener);
	}
	
	protected void dispatchOnStart() {
		for(RoutingListener listener : _aListeners) {
			listener.onRoutingStart();
		}
	}
	
	protected void dispatchOnFailure() {
		for(RoutingListener listener : _aListeners) {
			listener.onRoutingFailure();
		}
	}
	
	protected void dispatchOnSuccess(ArrayList<Route> route, 
			int indexOfShortestRoute) {
		for(RoutingListener listener : _aListeners) {
			listener.onRoutingSuccess(route, indexOfShortestRoute);
		}
	}
	
	private void dispatchOnCancelled() {
		for(RoutingListener listener : _aListeners) {
			listener.onRoutingCancelled();
		}
	}

	protected abstract List<Waypoint> getUnOrderedWaypoints();
	protected abstract String constructURL();
	
	/**
	 * registerListener drops a null listener, so a task built without one gives no callbacks
	 * unless registerListener is called later.
	 */
	protected AbstractRouting(RoutingListener listener) {
		registerListener(listener);
	}
	
	@Override
	protected ArrayList<Route> doInBackground(Void... params) {
		// Both abstract hooks run here on the background thread, not the UI thread.
		final Parser parser = new GoogleParser(constructURL(), getUnOrderedWaypoints());
		List<Route> routes = parser.parse();
		// A null parse result stays null so onPostExecute reports failure; otherwise the routes
		// are copied into an ArrayList to match the task's result type.
		return routes == null ? null : new ArrayList<Route>(routes);
	}
	
	@Override
    protected void onPreExecute() {
		dispatchOnStart();
    }
    
    @Override
    protected void onPostExecute(ArrayList<Route> result) {

    	if(result == null) {
    		dispatchOnFailure();
		} else {
			
    		// The strict less-than keeps the first of equal-length routes, so lengths 900, 700,
    		// 700 give index 1. An empty list still reports success, with index 0.
    		int indexOfShortestRoute = 0, 
                    distanceOfShortestRoute = Integer.MAX_VALUE;
    		
    		for(int i = 0; i < result.size(); i++) {
    			PolylineOptions polyLineopts = new PolylineOptions();
    			
                //Keep track of the route with the smallest length
                Route r = result.get(i);
                if(r.getLength() < distanceOfShortestRoute) {

                    distanceOfShortestRoute = r.getLength();
                    indexOfShortestRoute = i;
                }
    			
    			for(LatLng latlng : result.get(i).getPoints()) { 
    				
    				polyLineopts.add(latlng);
    			}
    			
    			result.get(i).setPolyOptions(polyLineopts);
    		}
    		
    		dispatchOnSuccess(result, indexOfShortestRoute);
    	}
    	
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel(), so listeners see either
     * cancellation or success/failure for a run.
     */
    @Override
    protected void onCancelled() {
    	dispatchOnCancelled();
    }
	
	public enum TravelMode {
		BIKING ("biking"),
		DRIVING ("driving"),
		WALKING ("walking"),
		TRANSIT ("transit");
		
		protected String _sValue;
		
		TravelMode(String sValue) {
			_sValue = sValue;
		}
		
		protected String getValue() {
			return _sValue;
		}
	}

    public enum AvoidKind {
        TOLLS(1, "tolls"),
        HIGHWAYS(2, "highways"),
        FERRIES(4, "ferries");
        
        private final int _sBitValue;
        private final String _sRequestParam;
        
        AvoidKind(int sBitValue, String sRequestParam) {
            _sBitValue = sBitValue;
            _sRequestParam = sRequestParam;
        }
        
        protected int getBitValue() {
            return _sBitValue;
        }
        
        /**
         * Builds a pipe-terminated list in declaration order. Bits 5 (TOLLS and FERRIES) give
         * "tolls|ferries|", and 0 gives an empty string.
         */
        protected static String getRequestParam(int bits) {
            String param = "";
            AvoidKind[] aValues = AvoidKind.values();
            for(AvoidKind k : aValues) {
                int bitValue = k.getBitValue();
                if((bits & bitValue) == bitValue) {
                    param += k._sRequestParam;
                    param += "|";
                }
            }
            return param;
        }
        
    }

}
