/*
 * Geocodes a fixed address when its view is clicked, then fills a Bundle with the coordinates,
 * title and snippet in split-screen mode or opens the Google Maps app at the coordinates. onClick
 * clears the last match and starts FetchAddressCoordinatesTask, which tries the device Geocoder
 * and then GeocodeHelper in the background. onPostExecute stores the result on the UI thread and
 * calls showBestMatch. If the maps app is missing, the Play Store app and then its web page are
 * opened; if nothing matched outside split screen, a toast is shown.
 */
package com.quamevel.envoywymap;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quamevel.envoywymap.util.GeocodeHelper;

import java.io.IOException;
import java.util.List;

public class ShowOnMapClickListener implements View.OnClickListener
{
	private final Context _context;
	private final String _address;
	private final String _title;
	private final String _snippet;
	private final boolean _showSplitScreen;

	/**
	 * Written only by onPostExecute and cleared on each click, so showBestMatch always sees the
	 * latest lookup.
	 */
	private Address _bestMatchAddress;


	public ShowOnMapClickListener(boolean showSplitScreen, String address, String title, String snippet, Context context)
	{
		_showSplitScreen = showSplitScreen;
		_address = address;
		_snippet = snippet;
		_title = title;
		_context = context;
	}


	/**
	 * The device geocoder runs on a background thread and is asked for one result.
	 */
	@Override
	public void onClick(View view)
	{
		_bestMatchAddress = null;
		new FetchAddressCoordinatesTask().execute(_address);
	}


	private void showBestMatch()
	{
		Bundle mapParameters = new Bundle();
		if (_bestMatchAddress != null)
		{
			mapParameters.putDouble("Latitude", _bestMatchAddress.getLatitude());
			mapParameters.putDouble("Longitude", _bestMatchAddress.getLongitude());
		}
		if (_showSplitScreen)
		{
			mapParameters.putString("Title", _title);
			mapParameters.putString("Snippet", _snippet);
		}
		else if (_bestMatchAddress != null)
		{
			try
			{
				// Uses the first address line, or the given address, as the label in the geo URI.
				String label = _bestMatchAddress.getAddressLine(0);
				// Example: for 52.1, 4.3 and the label "Main St 1" the URI is
				// geo:52.1,4.3?q=52.1,4.3(Main%20St%201).
				Uri uri = Uri.parse("geo:" + _bestMatchAddress.getLatitude() + "," + _bestMatchAddress.getLongitude() + "?q=" + _bestMatchAddress.getLatitude() + "," + _bestMatchAddress.getLongitude() + "(" + Uri.encode(label != null ? label : _address) + ")");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
				_context.startActivity(intent);
			}
			catch (ActivityNotFoundException ex)
			{
				try
				{
					// Falls back to the store app page, and then to the web page when no store app
					// handles the market scheme.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
					_context.startActivity(intent);
				}
				catch (ActivityNotFoundException innerEx)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
					_context.startActivity(intent);
				}
			}
		}
		else
		{
			// Reached only outside split screen when no lookup found a match.
			Toast.makeText(_context, "Google could not determine GPS coordinates for this address.", Toast.LENGTH_SHORT).show();
		}
	}


	private class FetchAddressCoordinatesTask extends AsyncTask<String, Void, Address>
	{
		@Override
		protected Address doInBackground(String... params)
		{
			if (Geocoder.isPresent())
			{
				Geocoder geocoder = new Geocoder(_context);

				List<Address> locations;
				try
				{
					// Asks for at most one match; an IOException is treated like no result and
					// falls through to GeocodeHelper.
					locations = geocoder.getFromLocationName(params[0], 1);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					locations = null;
				}

				if ((locations != null) && !locations.isEmpty())
				{
					return locations.get(0);
				}
			}

			// Also reached when no device geocoder is present or it returned an empty list.
			List<Address> locations = GeocodeHelper.getLocationInfo(params[0]);
			if ((locations != null) && (locations.size() > 0))
			{
				return locations.get(0);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Address address)
		{
			_bestMatchAddress = address;
			showBestMatch();
		}
	}
}
