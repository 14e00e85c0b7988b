package com.quamevel.envoy.json;

/**
 * Represents the interface to be used to create all json messages I.E. messages so the same information can be transferred to the clients and the server message processor so that the message processor will be able to read the incoming messages.
 */
public interface IJsonMessage {
	/**
	 * Returns the message type associated with this message.
	 * @return
	 */
	public int getMessageTypeEnum();
}
