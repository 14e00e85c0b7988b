/*
 * Shows the job run list through an AllocationMessageAdapter, which stays registered as a database
 * observer while the view exists. The list is anchored to the bottom and keeps scrolling to new
 * rows. A label is shown in its place when the adapter reports no jobs. Other code can fetch the
 * adapter or scroll the list to a customer's row.
 */
package com.quamevel.envoywymap.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevel.envoy.adapter.AllocationMessageAdapter;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.R;

public class MainActivityFragment extends Fragment {

    private static String _logTag = "Main Activity Fragment";

    private View _rootView;
    private TextView _noJobToDisplayLabel;
    private AllocationMessageAdapter _allocationAdapter;
    private ListView _runList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.note3_fragment_main, container, false);

        _allocationAdapter = new AllocationMessageAdapter(getActivity());

        EnvoyApplication.addDatabaseObserver(_allocationAdapter);

        _noJobToDisplayLabel = (TextView) _rootView.findViewById(R.id.main_activity_job_label);

        _runList = (ListView) _rootView.findViewById(R.id.wymap_run_list);
        // Always-scroll transcript mode together with stacking from the bottom keeps the newest
        // rows in view as the adapter adds them.
        _runList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        _runList.setStackFromBottom(true);
        _runList.setAdapter(_allocationAdapter);

        _runList.setSelectionAfterHeaderView();

        // The label's visibility is decided only here, so a later change in the job count does not
        // show or hide it.
        if (_allocationAdapter != null && _allocationAdapter.HasJobsToDisplay()) {
            _noJobToDisplayLabel.setVisibility(View.GONE);
        }

        else {
            _noJobToDisplayLabel.setVisibility(View.VISIBLE);
        }

        return _rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the same adapter instance that onCreateView registered.
        EnvoyApplication.removeDatabaseObserver(_allocationAdapter);
        super.onDestroyView();
    }

    public AllocationMessageAdapter FetchMainAllocationAdapter() { return _allocationAdapter; }

    /**
     * A negative position means the customer has no row, and the list is left where it is.
     */
    public void FocusOnActiveCustomer(int customerId) {
        if (_allocationAdapter.fetchCustomerPosition(customerId) >= 0){
            _runList.smoothScrollToPosition(_allocationAdapter.fetchCustomerPosition(customerId));
        }
    }

}
