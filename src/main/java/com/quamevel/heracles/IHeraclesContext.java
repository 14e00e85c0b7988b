package com.quamevel.heracles;

import java.util.ArrayList;

public interface IHeraclesContext {
    /**
     * Heracles server address IP or DNS
     */
    public String get_serverAddress();

    /**
     * Heracles server port number
     */
    public int get_serverPort();

    /**
     * Path for messages
     */
    public String get_messagePath();

    /**
     * Identity of the instance
     */
    public String get_instanceIdentifier();

    /**
     * Additional subscriptions
     */
    public ArrayList<String> get_subscriptions();

    /**
     * Application version, reported in answer to version requests
     */
    public String get_applicationVersion();

    /**
     * Id of the Avance
     */
    public String get_serverIdentifier();
}
