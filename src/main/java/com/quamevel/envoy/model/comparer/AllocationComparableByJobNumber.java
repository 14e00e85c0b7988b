/*
 * Orders allocations by remote job number using String's lexicographic order, so "10" sorts before
 * "9"; a null job number on either side throws.
 */
package com.quamevel.envoy.model.comparer;

import com.quamevel.envoy.model.Allocation;

import java.util.Comparator;

public class AllocationComparableByJobNumber  implements Comparator<Allocation>
{
    public int compare(Allocation a, Allocation b)
    {
        String jobNumA = a.getRemoteJobNumber();
        String jobNumB = b.getRemoteJobNumber();

        return jobNumA.compareTo(jobNumB);
    }
}
