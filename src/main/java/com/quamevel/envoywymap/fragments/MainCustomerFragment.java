/*
 * Shows a list of customers from MainCustomerAdapter above a panel for the active customer: the
 * name, a "Started" time, and pause and remove buttons. onCreateView first resets the panel to the
 * no-active-customer state and then fills it from Customer.fetchActiveCustomer(). Later,
 * onDataPass(String) and setActiveCustomer refill it, and updateActiveCustomerView clears it.
 * _startedLabel is the text that the panel and the minute-tick receiver both use, and null means
 * nothing is shown. The adapter is a database observer from onCreateView to onDestroyView, and the
 * tick receiver is registered from onStart to onStop.
 */
package com.quamevel.envoywymap.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.adapter.MainCustomerAdapter;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.fragmentinterface.OnDataPass;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainCustomerFragment extends Fragment implements OnDataPass {

	private View _customerView;
	private Button _removeCustomerButton;
	@SuppressWarnings("unused")
	private OnDataPass _dataPasser;
	private TextView _activeCustomer;
	private ListView _customerList;
	private View _customerListDivider;

	private MainCustomerAdapter _mainCustomerAdapter;
	private TextView _jobTimesSummaryLabel;
	private TextView _customer_status_label;

	private BroadcastReceiver _broadcastReceiver;
	/**
	 * The pattern gives the abbreviated weekday, a 12-hour time and the AM/PM marker, for example
	 * "Tue 9:41 AM", in the default locale.
	 */
	private final SimpleDateFormat _sdf = new SimpleDateFormat("E h:mm a");
	/**
	 * Holds the full "Started ..." text shown for the active customer. It is null when no customer
	 * is shown, and then the tick receiver leaves the summary label alone.
	 */
	private String _startedLabel;
	private Button _pauseTimingButton;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		_customerView = inflater.inflate(R.layout.note3_fragment_main_customer, container, false);
		_activeCustomer = (TextView) _customerView.findViewById(R.id.active_customer_name_label);
		_customerList = (ListView) _customerView.findViewById(R.id.customer_list);
		_customerList.setHeaderDividersEnabled(true);
		_customerListDivider = _customerView.findViewById(R.id.customer_list_divider);

		_mainCustomerAdapter = new MainCustomerAdapter(getActivity());
		// The observer is added each time a view is created and removed in onDestroyView, so each
		// add has a matching remove.
		EnvoyApplication.addDatabaseObserver(_mainCustomerAdapter);
		_customerList
		.setAdapter(_mainCustomerAdapter);

		_removeCustomerButton = (Button) _customerView.findViewById(R.id.remove_customer_button);
		_pauseTimingButton = (Button) _customerView.findViewById(R.id.pause_button);
		_customer_status_label = (TextView) _customerView.findViewById(R.id.customer_status_label);
		_jobTimesSummaryLabel = (TextView) _customerView.findViewById(R.id.job_times_summary_label);
		Customer customer = Customer.fetchActiveCustomer();

		// The panel is always reset first, even when an active customer follows. The divider turns
		// light blue when the adapter has at least one row and takes the background color when the
		// list is empty.
		setInActiveCustomerUIRequirements(_mainCustomerAdapter.getCount() == 0 ? false : true);

		if (customer != null) {
			setActiveCustomer(customer);
		}

		return _customerView;
	}

	/**
	 * The parameter only picks the divider color: true gives light blue and false gives the
	 * background color. Every label and button of the active panel is cleared and hidden.
	 */
	private void setInActiveCustomerUIRequirements(boolean protoJobArray) {
		_customer_status_label.setText("No Active Customer");
		_activeCustomer.setText("");
		// Clearing this stops the tick receiver from writing the old start text back into the
		// summary label.
		_startedLabel = null;
		_jobTimesSummaryLabel.setText("");

		_activeCustomer.setVisibility(View.GONE);
		_jobTimesSummaryLabel.setVisibility(View.GONE);
		_removeCustomerButton.setVisibility(View.GONE);
		_pauseTimingButton.setVisibility(View.GONE);

		if (protoJobArray) {
			_customerListDivider.setBackgroundColor(this.getResources().getColor(R.color.wymap_light_blue));
		} 
		else {
			_customerListDivider.setBackgroundColor(this.getResources().getColor(R.color.wymap_background));
		}
	}

	/*
	 * handler for a passed customer id
	 */
	@Override
	public void onDataPass(final String string) {

		// Integer.parseInt throws NumberFormatException if the string is not a whole number. If no
		// customer matches the id, only the name label changes, and the buttons and summary keep
		// whatever state they had.
		final Customer customer = SynchronisedManager.fetchSynchronisedCustomerById(Integer.parseInt(string));

		_customer_status_label.setText("Active Customer");
		_activeCustomer.setVisibility(View.VISIBLE);

		if (customer != null) {

			_activeCustomer.setText(customer.getName());
			Calendar rightNow = Calendar.getInstance();

			rightNow.getTime();
			_jobTimesSummaryLabel.setVisibility(View.VISIBLE);
			// The start time here is the moment the id arrives, not a stored start, so "Started
			// Tue 9:41 AM" means the call happened at 9:41.
			_startedLabel = String.format("Started %s", _sdf.format(rightNow.getTime()));
			_jobTimesSummaryLabel.setText(_startedLabel);

			// Both buttons get the same remote server id as their tag, so whatever reads a tag
			// gets the customer it belongs to.
			_pauseTimingButton.setTag(customer.getRemoteServerId());
			_pauseTimingButton.setVisibility(View.VISIBLE);

			_removeCustomerButton.setTag(customer.getRemoteServerId());
			_removeCustomerButton.setVisibility(View.VISIBLE);
		}
		else {
			_activeCustomer.setText("Customer is inactive");
		}
	}

	@Override 
	public void onDataPass(int position) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new receiver is made on each start and unregistered in onStop, so only one is
		// registered at a time.
		_broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// ACTION_TIME_TICK arrives once a minute. Each tick rewrites the summary label
				// with the start time of the customer shown.
				if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0 && _startedLabel != null)
				{
					_jobTimesSummaryLabel.setText(_startedLabel);
				}
			}
		};
		getActivity().registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onStop() {
		super.onStop();
		// The null check avoids unregistering when onStart never assigned a receiver.
		if (_broadcastReceiver != null) {
			getActivity().unregisterReceiver(_broadcastReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		EnvoyApplication.removeDatabaseObserver(_mainCustomerAdapter);
		super.onDestroyView();
	}

	public void setListViewHeaderVisible(Context context) {		
		// This uses the caller's context for the same light blue that a non-empty list gives in
		// onCreateView.
		_customerListDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.wymap_light_blue));
	}

	public void setActiveCustomer(Customer customer) {
		// Writes the shared static selection id, which onDataPass(String) does not do.
		WymapConstants.CurrentlySelectedCustomerId = customer.getRemoteServerId();

		_customer_status_label.setText("Active Customer");
		_activeCustomer.setVisibility(View.VISIBLE);
		_activeCustomer.setText(customer.getName());

		Calendar rightNow = Calendar.getInstance();
		rightNow.getTime();

		_jobTimesSummaryLabel.setVisibility(View.VISIBLE);
		// The tick value is passed to DateFormat.format as a Number, which formats it as
		// milliseconds since the epoch. This uses the customer's stored start time rather than the
		// current time.
		_startedLabel = String.format("Started %s", _sdf.format(customer.getStartedAt().getTicks()));
		_jobTimesSummaryLabel.setText(_startedLabel);

		_pauseTimingButton.setTag(customer.getRemoteServerId());
		_pauseTimingButton.setVisibility(View.VISIBLE);

		_removeCustomerButton.setTag(customer.getRemoteServerId());
		_removeCustomerButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Only a null customer changes the view, and it always passes true, so the divider turns light
	 * blue whatever the list holds. A non-null customer leaves the panel as it is.
	 */
	public void updateActiveCustomerView(Customer activeCustomer) {

		if (activeCustomer == null) {
			setInActiveCustomerUIRequirements(true);
		}
	}
}
