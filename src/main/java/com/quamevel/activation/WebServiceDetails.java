/*
 * Reads web-service settings from an activation node. URL, username, warehouse and password are
 * optional lookups, and both timeouts are required integers.
 */
package com.quamevel.activation;

public class WebServiceDetails {

    String _url;
    String _username;
    String _warehouse;
    String _password;
    /**
     * The constructor always overwrites both initial values, so 60 and 30 never reach the getters.
     */
    int _responseTimeOut = 60;
    int _connectTimeOut = 30;

    public WebServiceDetails(ActivationNode node)
    {
        // Optional values are stored as returned, with no fallback.
        _url = node.evaluateOptionalString("url");
        _username = node.evaluateOptionalString("username");
        _warehouse= node.evaluateOptionalString("warehouse");
        _password = node.evaluateOptionalString("password");
        _connectTimeOut = node.evaluateRequiredInteger("connect-timeout");
        _responseTimeOut = node.evaluateRequiredInteger("response-timeout");
    }

    public String URL()
    {
        return _url;
    }
    public String Username()
    {
        return _username;
    }
    public String Warehouse()
    {
        return _warehouse;
    }
    public String Password() { return _password; }
    public int ResponseTimeOut(){return _responseTimeOut;}
    public int ConnectTimeOut(){return _connectTimeOut;}
}
