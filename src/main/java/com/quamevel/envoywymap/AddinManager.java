/*
 * Rebuilds the add-in list from the saved activation details and lets callers take the add-ins of
 * a given type. Until updateSettings has run, or when there is no activation, getAddins returns an
 * empty list.
 */
package com.quamevel.envoywymap;

import android.content.Context;
import android.util.Log;

import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.activation.ActivationNode;
import com.quamevel.envoy.activation.AddinActivationDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the add-ins the activation names: each addin entry's tag is the add-in's class name, and the class is built
 * with the entry's node, which holds its settings.
 */
public class AddinManager
{
    private static final String _logTag = "AddinManager";

    /**
     * Replaced as a whole by updateSettings rather than changed in place, so a getAddins loop
     * keeps going over the list it started with.
     */
    private static List<Object> _addins = new ArrayList<>();

    public static void updateSettings(Context context)
    {
        List<Object> addins = new ArrayList<>();
        ActivationDetails details = ActivationDetails.load(context);
        if (details != null)
        {
            for (AddinActivationDetails addin : details.getAddins())
            {
                try
                {
                    // Each class needs a public constructor taking one ActivationNode; a missing
                    // class or constructor, or a constructor that throws, is logged and skipped so
                    // the other add-ins are still built.
                    addins.add(Class.forName(addin.getTag()).getConstructor(ActivationNode.class).newInstance(addin.getDocument()));
                }
                catch (ReflectiveOperationException e)
                {
                    Log.e(_logTag, "The add-in " + addin.getTag() + " could not be built.", e);
                }
            }
        }
        _addins = addins;
    }

    public static <T> List<T> getAddins(Class<T> type)
    {
        List<T> addins = new ArrayList<>();
        for (Object addin : _addins)
        {
            if (type.isInstance(addin))
                addins.add(type.cast(addin));
        }
        return addins;
    }
}
