/*
 * Reads the mandatory terminal section, with host number, default destination, password, server
 * address and port all required, and exposes it as TigrisClientDetails for the client connection
 * and its message store.
 */
package com.quamevel.envoy.activation;

import com.quamevel.tigris.client.TigrisClientDetails;
import com.quamevel.tigris.messagestores.database.DatabaseMessageStoreFactory;

public class TerminalActivationDetails implements TigrisClientDetails
{
   public TerminalActivationDetails(ActivationNode activation)
   {
      // A missing field or non-numeric integer throws here, and because ActivationDetails has no
      // fallback for the terminal, the whole activation fails.
      _hostNumber = activation.evaluateRequiredInteger("host-number");
      _defaultDestination = activation.evaluateRequiredInteger("default-destination");
      _password = activation.evaluateRequiredString("password");
      _serverAddress = activation.evaluateRequiredString("server-address");
      _serverPort = activation.evaluateRequiredInteger("server-port");
   }

   public int getHostNumber()
   {
      return _hostNumber;
   }

   public int getDefaultDestination()
   {
      return _defaultDestination;
   }

   public String getPassword()
   {
      return _password;
   }


   @Override
   public DatabaseMessageStoreFactory getMessageStoreFactory()
   {
      // Each call builds a new factory from the host number, default destination and password,
      // using the EnvoyWymap store type.
      return new DatabaseMessageStoreFactory(_hostNumber, _defaultDestination, _password, DatabaseMessageStoreFactory.MessageStoreType.EnvoyWymap);
   }

   @Override
   public String getServerAddress()
   {
      return _serverAddress;
   }

   @Override
   public int getServerPort()
   {
      return _serverPort;
   }

   private final int _hostNumber;
   private final int _defaultDestination;
   private final String _password;
   private final String _serverAddress;
   private final int _serverPort;
}
