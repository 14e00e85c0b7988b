/*
 * Supplies client connection and message-store settings from an activation node by implementing
 * TigrisClientDetails. The constructor reads five values once through required lookups. The
 * getters return those values, and getMessageStoreFactory combines host number, default
 * destination and password into a store factory of the Gofer type.
 */
package com.quamevel.activation;

import com.quamevel.tigris.client.TigrisClientDetails;
import com.quamevel.tigris.messagestores.database.DatabaseMessageStoreFactory;

public class TerminalActivationDetails implements TigrisClientDetails {

    int _hostNumber;
    int _defaultDestination;
    String _password;
    String _serverAddress;
    int _serverPort;

    /**
     * All five keys use required lookups, unlike the optional lookups used by most other detail
     * classes here.
     */
    public TerminalActivationDetails(ActivationNode terminalActivation){
        _hostNumber = terminalActivation.evaluateRequiredInteger("host-number");
        _defaultDestination = terminalActivation.evaluateRequiredInteger("default-destination");
        _password = terminalActivation.evaluateRequiredString("password");
        _serverAddress = terminalActivation.evaluateRequiredString("server-address");
        _serverPort = terminalActivation.evaluateRequiredInteger("server-port");
    }

    public int getHostNumber(){
        return _hostNumber;
    }

    public int getDefaultDestination(){
        return _defaultDestination;
    }

    public String getPassword(){
        return _password;
    }

    @Override
    public DatabaseMessageStoreFactory getMessageStoreFactory() {
        // Builds a new factory on every call, so callers of this method do not share one instance.
        return new DatabaseMessageStoreFactory(_hostNumber,_defaultDestination,_password, DatabaseMessageStoreFactory.MessageStoreType.Gofer);
    }

    @Override
    public String getServerAddress() {
        return _serverAddress;
    }

    @Override
    public int getServerPort() {
        return _serverPort;
    }
}
