package com.quamevel.envoy.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Base for list adapters whose rows come from a fetch into an in-memory list that is reloaded only
 * when needed. Subclasses fill the list in fetchItems and draw each row in updateView. invalidate
 * marks the list stale and tells the registered observers; the next call to getCount, getItem,
 * getItemId or getView then clears and refetches it. Every row reports itself as disabled, so
 * subclasses attach their own click listeners to the row views.
 */
public abstract class DatabaseAdapter<T> implements ListAdapter {

	private final Context _context;
	private final ArrayList<T> _items;
	private final ArrayList<DataSetObserver> _observers;
	/**
	 * True while the cached items are stale; it starts true so that the first read triggers a
	 * fetch.
	 */
	private boolean _invalidated;

	DatabaseAdapter(final Context context) {
		_context = context;
		_items = new ArrayList<T>();
		_observers = new ArrayList<DataSetObserver>();
		_invalidated = true;
	}

	protected abstract void fetchItems(ArrayList<T> items);

	protected abstract void updateView(View v, T item, int position);

	protected abstract long getId(T item);

	protected abstract int getViewLayoutId();

	private void validate() {
		// Clears first so that fetchItems always fills an empty list, and any indexes it inserts
		// at start from zero.
		_items.clear();
		fetchItems(_items);
		_invalidated = false;
	}

	/**
	 * Marks the data as stale so it is fetched again on next access, and notifies the observers.
	 */
	void invalidate() {
		// Observers are told only on the change from valid to stale, so several invalidations
		// before the next read produce a single onChanged.
		if(!_invalidated) {
			_invalidated = true;
			for (DataSetObserver observer : _observers) {
				observer.onChanged();
			}
		}
	}

	@Override
	public int getCount() {
		if (_invalidated) {
			validate();
		}
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		if (_invalidated) {
			validate();
		}
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (_invalidated) {
			validate();
		}
		// Positions past the end give 0 instead of throwing.
		return _items.size() > 0 && position < _items.size() ? getId(_items.get(position)) : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (_invalidated) {
			validate();
		}
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so any layout parameters on the layout's root element are
			// not applied.
			view = inflater.inflate(getViewLayoutId(), null);
		}

		updateView(view, _items.get(position), position);

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Does not refetch, so before the first read, or while stale, it reports on the last
		// fetched contents.
		return _items.size() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		_observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		_observers.remove(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
