/*
 * Produces routes; AbstractRouting treats a null list as a failed request.
 */
package com.quamevel.directions;

import java.util.List;

public interface Parser {
	public List<Route> parse();
}
