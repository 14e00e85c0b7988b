/*
 * Callback for an enveloped inbox message, given its root element, envelope and connection.
 */
package com.quamevel.envoy.storage;

import android.database.sqlite.SQLiteDatabase;

import com.quamevel.envoy.formats.EnvoyEnvelope;

import org.w3c.dom.Node;

public interface EnvoyEnvelopedMessageHandler
{
    public void handleMessage(Node messageNode, EnvoyEnvelope envelope, SQLiteDatabase connection);
}
