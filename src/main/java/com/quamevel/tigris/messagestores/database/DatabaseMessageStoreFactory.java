/*
 * Builds a database-backed message store of the kind chosen at construction, passing it the host
 * number and default destination. It also supplies plaintext credentials made from the host number
 * and password, and reports that the store can authenticate but does not require it.
 */
package com.quamevel.tigris.messagestores.database;

import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageStoreFactory;
import com.quamevel.tigris.messagestores.base.MessageStorePlaintextCredentials;

public class DatabaseMessageStoreFactory implements MessageStoreFactory {
    public enum MessageStoreType {
        Envoy, EnvoyWymap, Gofer
    }

    int _hostNumber;
    int _defaultDestination;
    MessageStoreType _type;
    String _password;

    public DatabaseMessageStoreFactory(int hostNumber, int defaultDestination, String password, MessageStoreType type) {
        _hostNumber = hostNumber;
        _defaultDestination = defaultDestination;
        _password = password;
        _type = type;
    }

    public Object getCredentials() {
        return new MessageStorePlaintextCredentials(_hostNumber, _password);
    }

    /**
     * Reports every external credential as not matching, whatever object is passed in.
     */
    public boolean checkCredentials(Object externalCredentials) {
        return false;
    }

    /**
     * Each call constructs a new store; a null type matches none of the branches and yields null.
     */
    public MessageStore getStore() {
        if (_type == MessageStoreType.Envoy) { return new EnvoyDatabaseMessageStore(_hostNumber, _defaultDestination); }
        else if (_type == MessageStoreType.EnvoyWymap) { return new EnvoyWymapDatabaseMessageStore(_hostNumber, _defaultDestination); }
        else if (_type == MessageStoreType.Gofer) { return new GoferDatabaseMessageStore(_hostNumber, _defaultDestination); }
        else { return null; }
    }

    public boolean getCanAuthenticate() { return true; }

    public boolean getRequiresAuthentication() { return false; }
}
