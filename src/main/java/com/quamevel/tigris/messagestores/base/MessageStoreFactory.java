package com.quamevel.tigris.messagestores.base;

/**
 * Provides an interface that allows a Tigris instance to obtain message store instances. Tigris requests a MessageStore instance prior to opening the store.
 */
public interface MessageStoreFactory {

  /**
   * @return true if the database factory requires authentication information.
   */
  boolean getRequiresAuthentication();

  /**
   * @return true if this database factory can perform authentication functions.
   */
  boolean getCanAuthenticate();

  /**
   * @return credentials for the broker.
   */
  Object getCredentials();

  /**
   * @return true if the supplied credentials are accepted.
   */
  boolean checkCredentials(Object credentials);

  /**
   * @return a message store instance.
   */
  MessageStore getStore();
}
