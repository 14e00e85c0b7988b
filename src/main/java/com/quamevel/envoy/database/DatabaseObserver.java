/*
 * Callback contract receiving a record type and a set of identifiers.
 */
package com.quamevel.envoy.database;

import java.util.Set;

public interface DatabaseObserver {
    @SuppressWarnings("UnusedDeclaration")
    void onDatabaseEvent(String recordType, Set<String> identifiers);
}
