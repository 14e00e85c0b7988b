/*
 * Holds one MessageInbox row as processInbox reads it: Id, type code, subtype code and Data. The
 * accessors get and set package-private fields without checks, and setData keeps the array passed
 * in.
 */
package com.quamevel.envoy.storage;

public class EnvoyMessage
{
    int _id;
    int _typeCode;
    int _subtypeCode;
    byte[] _data;

    public int getId()
    {
        return _id;
    }

    public void setId(int value)
    {
        _id = value;
    }

    public int getTypeCode()
    {
        return _typeCode;
    }

    public void setTypeCode(int value)
    {
        _typeCode = value;
    }

    public int getSubtypeCode()
    {
        return _subtypeCode;
    }

    public void setSubtypeCode(int value)
    {
        _subtypeCode = value;
    }

    public byte[] getData()
    {
        return _data;
    }

    public void setData(byte[] value)
    {
        _data = value;
    }
}
