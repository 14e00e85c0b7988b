package com.quamevel.utilities;

import java.io.File;

// A pair of file handles: a data file and its corresponding metadata file
public class MediaPair 
{
	
	private File _data;
	private File _metaData;
	
	public MediaPair(File data, File metaData)
	{
		_data = data;
		_metaData = metaData;
	}
	
	public File getData() 
	{
		return _data;
	}

	public File getMetaData() 
	{
		return _metaData;
	}

	/**
	 * Equal only when both files are equal. Both fields must be non-null, or equals and hashCode
	 * throw.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MediaPair))
			return false;
		
		MediaPair that = (MediaPair) obj;
		return this._data.equals(that._data) && this._metaData.equals(that._metaData);
	}
	
	public int hashCode()
	{
		// XOR is symmetric, so swapping data and metadata gives the same hash even though the
		// pairs are not equal.
		return _data.hashCode() ^ _metaData.hashCode();
	}
}
