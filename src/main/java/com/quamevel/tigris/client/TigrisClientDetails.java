/*
 * Supplies the server address, port and message store factory used for each connect.
 */
package com.quamevel.tigris.client;

import com.quamevel.tigris.messagestores.base.MessageStoreFactory;

public interface TigrisClientDetails
{
    public String getServerAddress();
    public int getServerPort();
    public MessageStoreFactory getMessageStoreFactory();
}
