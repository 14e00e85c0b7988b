/*
 * Supplies the rows of a customer selection dialog on top of DatabaseAdapter's lazy reload.
 * fetchItems pulls every synchronised customer and keeps those whose name or code contains the
 * current filter, ignoring case. A new filter, or a matching database event, invalidates the
 * cached list so that the next read fetches it again. Tapping a row passes the customer's remote
 * server id to MainActivity.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Adapter for Customer selection dialogs. Filters the items for the customer in the dialog.
 */
public class CustomerDialogAdapter extends DatabaseAdapter<Customer> implements DatabaseObserver {

	private static final String _logTag = "CUSTOMER_ADAPTER";
	/**
	 * Null keeps every customer; otherwise a case-insensitive substring match on name or code
	 * decides, so "ab" keeps a customer named "Cabot".
	 */
	private String _filter = null;
	private final Context _context;

	public CustomerDialogAdapter(final Context context) {
		super(context);

		_context = context;
	}

	@Override
	protected void updateView(View view, Customer item, int position) {
		TextView typeviewer = (TextView) view.findViewById(R.id.item_description);
		typeviewer.setText(item.getName());
		typeviewer.setTag(item.getRemoteServerId());
		// The listener captures the remote server id, which is also the row id that getId returns.
		view.setOnClickListener(new OnItemClickListener(item.getRemoteServerId()));
	}

	@Override
	protected long getId(Customer customer) {
		return customer.getRemoteServerId();
	}

	@Override
	protected void fetchItems(ArrayList<Customer> items) {
		for(Customer item : SynchronisedManager.fetchAllCustomers()) {
			if(_filter == null || item.getName().toLowerCase().contains(_filter.toLowerCase()) || item.getCode().toLowerCase().contains(_filter.toLowerCase())) {
				items.add(item);
			}
		}
	}

	/**
	 * Filters the items in the dialog.
	 * @param searchString
	 */
	public void updateAdapterFilter(String searchString) {
		Log.d(_logTag, "Search String " + searchString);
		_filter = searchString;
		invalidate();
	}

	@Override
	public void onDatabaseEvent(String table, Set<String> actions) {
		// Only inserts and updates on the "Customers" table refresh the list; other tables and
		// actions are ignored.
		if(table.equals("Customers") && (actions.contains("insert") || actions.contains("update"))) {
			invalidate();
		}
	}

	@Override
	protected int getViewLayoutId() {
		return R.layout.simple_list_row;
	}

	private class OnItemClickListener implements View.OnClickListener {
		private final int mCustomerId;

		private OnItemClickListener(int customerId) {
			mCustomerId = customerId;
		}

		/**
		 * The context given to the constructor must be a MainActivity, because the click casts it.
		 */
		@Override
		public void onClick(View v) {
			((MainActivity) _context).onItemClick(mCustomerId);
		}
	}
}
