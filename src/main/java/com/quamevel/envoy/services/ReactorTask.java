/*
 * A unit of work that receives the reactor it runs on.
 */
package com.quamevel.envoy.services;

import com.garvozo.reactorcore.Reactor;

public interface ReactorTask
{
    void apply(Reactor reactor);
}
