/*
 * Lists the customers the driver has selected on the MainActivity screen. DatabaseAdapter reloads
 * them after any insert, update or delete on the "Customer" table. Each row's button uses
 * MainActivity as its click listener, with the customer's remote server id as the tag so that one
 * listener can tell the rows apart.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Adapter for customers in the MainActivity list view.
 */
public class MainCustomerAdapter extends DatabaseAdapter<Customer> implements DatabaseObserver {

	private final Context _context;

	public MainCustomerAdapter(final Context context) {
		super(context);

		_context = context;
	}

	@Override
	protected void updateView(View view, Customer item, int position) {
		((TextView) view.findViewById(R.id.customer_name)).setText(item.getName());

		Button viewListButton = (Button) view.findViewById(R.id.switch_to_customer_btn);
		// Requires the context to be a MainActivity; the cast only compiles because MainActivity
		// is a View.OnClickListener.
		viewListButton.setOnClickListener((MainActivity) _context);
		viewListButton.setTag(item.getRemoteServerId());
	}

	@Override
	protected long getId(Customer customer) {
		// A null entry gets row id 0.
		return customer != null ? customer.getRemoteServerId() : 0;
	}

	@Override
	protected void fetchItems(ArrayList<Customer> items) {
		int i = 0;
		// Each customer is placed at the next index, which keeps the order returned by
		// fetchDriverSelectedCustomers.
		for(Customer customer : Customer.fetchDriverSelectedCustomers()) {
			items.add(i, customer);
			i++;
		}
	}

	@Override
	public void onDatabaseEvent(String table, Set<String> actions) {
		if(table.equals("Customer") && (actions.contains("insert") || actions.contains("update") || actions.contains("delete"))) {
			invalidate();
		}
	}

	@Override
	protected int getViewLayoutId() {
		return R.layout.customer_list_row;
	}
}
