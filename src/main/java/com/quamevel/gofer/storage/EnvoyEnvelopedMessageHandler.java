package com.quamevel.gofer.storage;

import android.database.sqlite.SQLiteDatabase;

import com.quamevel.envoy.formats.EnvoyEnvelope;

import org.w3c.dom.Node;

/**
 * The interface for messages coming from envoy extracted from the xml body of an envoy envelope.
 */
public interface EnvoyEnvelopedMessageHandler {
    /**
     * Receives the extracted XML node together with its source envelope, so both are available.
     */
    void handleMessage(Node node, EnvoyEnvelope envelope, SQLiteDatabase db);
}
