/*
 * Feeds a grid of photographs. Position 0 is always a placeholder drawable, and each later
 * position decodes the image file at the path one index lower. Photos are decoded at a quarter of
 * their width and height, which cuts memory use. UpdatePhotographs swaps in a new path list and
 * redraws.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quamevel.envoywymap.R;

import java.util.ArrayList;

/**
 * Adapter for viewing photographs of damage. Accepts a
 * list of image paths.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Number of extra slots ahead of the photos; with 2 paths, getCount returns 3.
	 */
	private static final int IMAGE_PLACEHOLDER = 1;
	private final int _imageWidth = 320;
	private final int _imageHeight = 320;
	private ArrayList<String> _imagePaths;
	private final Context mContext;

	/**
	 * Only index 0 is read, for the placeholder at position 0.
	 */
	private final Integer[] mThumbIds = {
			R.drawable.photograph_placeholder, R.drawable.photograph_placeholder,
	};

	public ImageAdapter(Context c, ArrayList<String> imagePaths) {
		mContext = c;
		_imagePaths = imagePaths;
	}

	public int getCount() {
		return _imagePaths.size() + IMAGE_PLACEHOLDER;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// New views get a fixed 320 by 320 pixel cell, center crop and 5 pixel padding; recycled
		// views already carry these settings.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(_imageWidth, _imageHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(5, 5, 5, 5);
		} else {
			imageView = (ImageView) convertView;
		}

		if(position == 0) {
			imageView.setImageResource(mThumbIds[position]);
		}
		else {
			Bitmap bitmap;
			BitmapFactory.Options options;
			options = new BitmapFactory.Options();
			// The first pass fills in only the bounds in options and returns no bitmap.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(_imagePaths.get(position - 1), options);
			// A sample size of 4 keeps one pixel in four along each side, so a 4000 by 3000 photo
			// decodes to 1000 by 750.
			options.inSampleSize = 4;
			options.inJustDecodeBounds = false;
			// Position 1 maps to path 0 because of the placeholder slot.
			bitmap = BitmapFactory.decodeFile(_imagePaths.get(position - 1), options);

			imageView.setImageBitmap(bitmap);
		}

		return imageView;
	}

	/**
	 * Redraws the images for the image paths provided.
	 * @param imagePaths
	 */
	public void UpdatePhotographs(ArrayList<String> imagePaths) {
		_imagePaths = imagePaths;
		notifyDataSetChanged();
	}
}
