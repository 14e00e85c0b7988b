/*
 * Builds a Directions API request URL from a Builder's settings and runs it through the
 * AbstractRouting task. The builder collects the travel mode, avoid flags, optimize, alternatives,
 * language, listener and an ordered list of Waypoint objects. build() checks the waypoint count
 * before it creates the task. In the URL, the first waypoint becomes the origin, the last becomes
 * the destination, and any in between fill the waypoints parameter. The same list is also handed
 * to the parser.
 */
package com.quamevel.directions;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quamevel.constants.GoferConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asynchronous thread-based direction finding.  Once the direction finding is complete,
 * the callback's onRoutingSuccess() method is called.  If there is a failure,
 * onRoutingFailure() is called instead.
 * 
 */
public class Routing extends AbstractRouting {
	
	private final List<LatLng> waypoints;
	private final TravelMode travelMode;
    private final int avoidKinds;
    private final boolean optimize;
    private final boolean alternativeRoutes;
    private final String language;
    private List<Waypoint> unOrderedWaypoints;  //This is collection for unordered addresses for Gofer.

    private Context _context;
	
    private Routing(Builder builder, Context context) {
		super(builder.listener);
		
		travelMode = builder.travelMode;
		waypoints = builder.waypoints;
		
		// This shares the builder's list object, so calling unorderedWaypoints on the same builder
		// after build() also changes this task's list.
		unOrderedWaypoints = builder.unOrderedWaypoints;
		
		avoidKinds = builder.avoidKinds;
		optimize = builder.optimize;
		alternativeRoutes = builder.alternativeRoutes;
		language = builder.language;

        _context = context;
    }
    
	/**
	 * Builds the URL used to talk to the Google Directions API. The sensor 
	 * param is set to true by default.
	 * 
	 * @return The URL.
	 */
	@Override
	protected String constructURL() {
		final StringBuilder sb = new StringBuilder();
		sb.append(DIRECTIONS_API_URL);

        String fullLeg = "";
        // An address containing "Current" is sent as raw latitude,longitude taken from its point;
        // any other address is percent-encoded. Both ends need a non-null getAddress().
        Waypoint wp = unOrderedWaypoints.get(0);
        if( wp.getAddress().contains("Current") ) {
            LatLng wyp = wp.getPoint();
            fullLeg = "origin=" + wyp.latitude + ',' + wyp.longitude;
            sb.append(fullLeg);

        } else {
            fullLeg = "origin=" + wp.getWebReadyAddress();
            sb.append(fullLeg);
            Log.i("Start", "address " + wp.getWebReadyAddress() );
        }

        //Append the Destination
        wp = unOrderedWaypoints.get(unOrderedWaypoints.size() - 1);
        if( wp.getAddress().contains("Current") ) {
            LatLng wyp = wp.getPoint();
            fullLeg = "&destination=" + wyp.latitude + ',' + wyp.longitude;
            sb.append(fullLeg);
        } else {
            fullLeg = "&destination=" + wp.getWebReadyAddress();
            sb.append(fullLeg);
            Log.i("End", "address " + wp.getWebReadyAddress() );
        }

		sb.append("&mode=");
		sb.append(travelMode.getValue());

        //Gofer - append unordered waypoints if any
        if(unOrderedWaypoints.size() > 2) {
            sb.append("&waypoints=");
            if(optimize) {
                sb.append("optimize:true|");
            }
            for(int i = 1; i < unOrderedWaypoints.size() - 1; ++ i) {
                sb.append(unOrderedWaypoints.get(i).getWebReadyAddress());
                sb.append("|");
            }
        }
        
        // Zero means no avoid flags were set; any positive mask is expanded by
        // AvoidKind.getRequestParam.
        if(avoidKinds > 0) {
            sb.append("&avoid=");
            sb.append(AvoidKind.getRequestParam(avoidKinds));
        }
        
        //alternatives are always sent as false
        if(alternativeRoutes) {
        	sb.append("&alternatives=false");
        }
        
		sb.append("&sensor=true");

		
		// The language is appended as given, without encoding.
		if(language != null) {
			sb.append("&language=");
			sb.append(language);
		}

        //API key
        sb.append("&key=" + GoferConstants.GOOGLE_API_KEY);

        return sb.toString();
	}



	@Override
    protected List<Waypoint> getUnOrderedWaypoints() {
        return unOrderedWaypoints;
    }

    /**
     * Each fluent setter returns the builder. The defaults are driving, no alternatives, no
     * optimize, no avoid flags, no language and no listener.
     */
    public static class Builder {
		private TravelMode travelMode = TravelMode.DRIVING;
        private boolean alternativeRoutes = false;
		private List<LatLng> waypoints = new ArrayList<LatLng>();

        //Gofer
        private List<Waypoint> unOrderedWaypoints = new ArrayList<Waypoint> ();
        private int avoidKinds = 0;
        private RoutingListener listener = null;
        private boolean optimize = false;
        private String language = null;
        
        public Builder travelMode(TravelMode travelMode) {
        	this.travelMode = travelMode;
        	return this;
        }
        
        public Builder alternativeRoutes(boolean alternativeRoutes) {
        	this.alternativeRoutes = alternativeRoutes;
        	return this;
        }
        
        /**
         * This clears and refills the coordinate list in place, while the List overload below
         * swaps in a fresh copy.
         */
        public Builder waypoints(LatLng... waypoints) {
        	this.waypoints.clear();
        	Collections.addAll(this.waypoints, waypoints);
        	return this;
        }

        /**
         * This copies the elements into the builder's existing list, so a null argument throws,
         * and later changes to the caller's list have no effect here.
         */
        public Builder unorderedWaypoints(List<Waypoint> waypoints) {
            this.unOrderedWaypoints.clear();
            for (Waypoint p : waypoints) {
                this.unOrderedWaypoints.add(p);
            }
            return this;
        }

        public Builder waypoints(List<LatLng> waypoints) {
        	this.waypoints = new ArrayList<LatLng>(waypoints);
        	return this;
        }
        
        public Builder optimize(boolean optimize) {
            this.optimize = optimize;
            return this;
        }
        
        /**
         * Flags accumulate by OR across calls, so repeating a kind is harmless and earlier flags
         * are never cleared.
         */
        public Builder avoid(AvoidKind... avoidKinds) {
            for(AvoidKind k : avoidKinds) {
                this.avoidKinds |= k.getBitValue();
            }
            return this;
        }
        
        public Builder language(String language) {
        	this.language = language;
        	return this;
        }
        
        public Builder withListener(RoutingListener listener) {
        	this.listener = listener;
        	return this;
        }
        
		/**
		 * Only the unordered waypoint list is checked. Fewer than two entries is rejected, and
		 * optimize needs at least three, because with two there is no waypoints parameter to apply
		 * it to.
		 */
		public Routing build(Context context) {
            if(unOrderedWaypoints.size() < 2) {
                throw new IllegalArgumentException("Must supply at least two waypoints to route between.");
            }
			if(unOrderedWaypoints.size() <= 2 && optimize) {
				throw new IllegalArgumentException("You need at least three waypoints to enable optimize");
			}
			return new Routing(this, context);
		}
	}
}
