/*
 * Top of the parsed snap reply: resource sets hold resources, and resources hold snapped points.
 * fetchSnappedPoints flattens the two levels into one list.
 */
package com.quamevel.speed.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.ArrayList;
import java.util.List;

public class MicrosoftSnappedPointsResponse extends JsonMessage {

    public List<ResourceSet> resourceSets;
    public int statusCode;
    public String traceId;
    public String statusDescription;

    public MicrosoftSnappedPointsResponse() {
        super(JsonMessageType.MicrosoftSnappedPointsResponse);
    }

    /**
     * Returns null when there are no resource sets, otherwise a list that may be empty. For
     * example, one set holding a resource with 2 points plus one set with no resources gives a
     * list of 2. Nested lists that come back null, whether null or empty, are skipped, and order
     * follows the nesting.
     */
    public List<SnappedPoint> fetchSnappedPoints() {
        if (resourceSets == null || resourceSets.size() == 0) {
            return null;
        }

        // Flatten the resources of all resource sets into a single list
        List<Resource> resources = new ArrayList<>();
        for (ResourceSet resourceSet : resourceSets) {
            if (resourceSet.fetchResources() != null) {
                resources.addAll(resourceSet.fetchResources());
            }
        }

        List<SnappedPoint> snappedPoints = new ArrayList<>();
        for (Resource resource : resources) {
            if (resource.fetchSnappedPoints() != null) {
                snappedPoints.addAll(resource.fetchSnappedPoints());
            }
        }

        return snappedPoints;
    }
}
