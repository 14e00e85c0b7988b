/*
 * Pairs an add-in's tag with its activation element, which callers can read for further settings
 * through getDocument.
 */
package com.quamevel.activation;

public class AddinActivationDetails
{
    public String getTag()
    {
        return _tag;
    }

    public ActivationNode getDocument()
    {
        return _node;
    }

    String _tag;

    public AddinActivationDetails(String tag, ActivationNode node)
    {
        _tag = tag;
        _node = node;
    }
    ActivationNode _node;
}
