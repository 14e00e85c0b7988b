package com.quamevel.utilities;

import android.content.Context;

import com.quamevel.envoy.utilities.PhotographAttacher;

import java.io.File;

/**
 * The folder the photographs wait in until they are transferred: the one PhotographAttacher writes to.
 */
public class MediaTransferDirectoryProvider {
    public static File getDirectory(Context context) {
        return PhotographAttacher.getDirectory(context);
    }
}
