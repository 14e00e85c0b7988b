/*
 * Identifies a message by its source, destination and identifier bytes, with value equality so it
 * can serve as a hash-map key.
 */
package com.quamevel.tigris.messagestores.base;

public class MessageKey {
  
  int _source;
  
  /**
   * @return the source
   */
  public int getSource() {
    return _source;
  }

  int _destination;

  /**
   * @return the destination
   */
  public int getDestination() {
    return _destination;
  }

  /**
   * Must be non-null, because equals and hashCode read its length; it is stored without copying,
   * so changing the array changes the key's hash.
   */
  byte[] _identifier;

  /**
   * @return the identifier
   */
  public byte[] getIdentifier() {
    return _identifier;
  }

  public MessageKey(int source, int destination, byte[] identifier) {
    _source = source;
    _destination = destination;
    _identifier = identifier;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    MessageKey otherKey = (MessageKey) other;
    if(otherKey == null) {
      return false;
    }
    // The identifier bytes are compared first, one by one, then source and destination; all three
    // must match.
    if(_identifier.length != otherKey._identifier.length) {
      return false;
    }
    for(int i = 0; i < _identifier.length; i++) {
      if(_identifier[i] != otherKey._identifier[i]) {
        return false;
      }
    }
    if(_source != otherKey._source || _destination != otherKey._destination) {
      return false;
    }
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hash = _source ^ _destination;
    for(int i = 0; i < _identifier.length; i++) {
      // Each byte is shifted into one of four byte lanes by its position, so index 5 shifts by 8;
      // negative bytes sign-extend into the higher bits.
      hash = hash ^ ((int) _identifier[i] << ((i % 4) * 8));
    }
    return hash;
  }
}
