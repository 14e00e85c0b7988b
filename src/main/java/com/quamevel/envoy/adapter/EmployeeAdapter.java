/*
 * Supplies the rows of an employee selection dialog on top of DatabaseAdapter. fetchItems keeps
 * each synchronised employee whose name or code contains the filter, ignoring case. A new filter,
 * or an employee insert or delete, invalidates the list so it is refetched on the next read.
 * Tapping a row hands the employee's id to FullscreenActivity.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Employee;
import com.quamevel.envoywymap.FullscreenActivity;
import com.quamevel.envoywymap.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Adapter for Employee dialog adapters, filters the dialog items by employees.
 */
public class EmployeeAdapter extends DatabaseAdapter<Employee> implements DatabaseObserver {

	private static final String _logTag = "EMPLOYEE_ADAPTER";
	/**
	 * Null keeps all employees; "ann" keeps an employee whose name or code contains "Ann" in any
	 * case.
	 */
	private String _filter = null;
	private final Context _context;

	public EmployeeAdapter(final Context context) {
		super(context);

		_context = context;
	}

	@Override
	protected void updateView(View view, Employee item, int position) {
		TextView typeviewer = (TextView) view.findViewById(R.id.item_description);
		typeviewer.setText(item.getName());
		typeviewer.setTag(item.getId());

		// The row's click listener and the TextView tag both carry the employee id, which getId
		// also uses as the row id.
		view.setOnClickListener(new OnItemClickListener(item.getId()));
	}

	@Override
	protected long getId(Employee item) {
		return item.getId();
	}

	@Override
	protected void fetchItems(ArrayList<Employee> items) {
		for(Employee item : SynchronisedManager.fetchAllEmployees()) {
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
		// Updates to "Employees" rows do not refresh the list; only inserts and deletes do.
		if(table.equals("Employees") && (actions.contains("insert") || actions.contains("delete")))
			invalidate();
	}

	@Override
	protected int getViewLayoutId() {
		return R.layout.simple_list_row;
	}

	private class OnItemClickListener implements View.OnClickListener {
		private final int mEmployeeId;

		/**
		 * Receives the employee id passed in from updateView.
		 */
		private OnItemClickListener(int postion) {
			mEmployeeId = postion;
		}

		/**
		 * The context must be a FullscreenActivity, because the click casts it.
		 */
		@Override
		public void onClick(View v) {
			((FullscreenActivity) _context).onItemClick(mEmployeeId);
		}
	}
}
