package com.quamevel.envoywymap.util;

/**
 * Type of the system UI hider field FullscreenSignoutActivity keeps; nothing assigns it.
 */
public class SystemUiHider {
}
