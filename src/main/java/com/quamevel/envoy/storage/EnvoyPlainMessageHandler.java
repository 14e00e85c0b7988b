/*
 * Callback for one child element of a plain XML transfer message.
 */
package com.quamevel.envoy.storage;

import android.database.sqlite.SQLiteDatabase;

import org.w3c.dom.Node;

public interface EnvoyPlainMessageHandler
{
    public void handleMessage(Node messageNode, SQLiteDatabase connection);
}
