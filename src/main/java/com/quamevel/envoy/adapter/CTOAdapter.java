/*
 * Lists waypoints from SynchronisedManager as one-line rows, optionally narrowed by a search
 * filter, and turns a tap on one into a new local allocation for the current customer.
 * updateAdapterFilter stores the filter and reloads. addJobType stores the job type that each
 * row's click listener captures when the row is bound, so it has to be set before rows are shown.
 * The listener creates the allocation, sends the creation message and opens MainActivity, or shows
 * a toast when any id is 0.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.Waypoint;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.R;

import java.util.ArrayList;
import java.util.Set;

public class CTOAdapter extends DatabaseAdapter<Waypoint> implements DatabaseObserver {

    private static final String _logTag = "CTO_ADAPTER";
    private final Context _context;
    /**
     * null means no filtering; any other string is matched as a case-insensitive substring.
     */
    private String _filter = null;
    private CommonConstants.AllocationType _jobType;

    public CTOAdapter(Context context) {
        super(context);
        _context = context;
    }

    @Override
    protected void updateView(View convertView, Waypoint item, int position) {
        TextView description = (TextView) convertView.findViewById(R.id.item_description);

        description.setText(item.getDescription());
        description.setTag(item.getRemoteId());

        convertView.setOnClickListener(new WaypointItemClickListener(item.getRemoteId(), _context, _jobType));
    }

    @Override
    protected long getId(Waypoint item) {
        // A null item gets id 0.
        return item != null ? item.getRemoteId() : 0;
    }

    /**
     * Matching ignores case and checks the description or the code. For example, filter "dock"
     * matches a description "North Dock" or a code "DOCK1". Each waypoint is added at most once.
     */
    @Override
    protected void fetchItems(ArrayList<Waypoint> items) {

        for (Waypoint waypoint : SynchronisedManager.fetchAllWaypoints()) {
            if (_filter != null) {
                if (waypoint.getDescription().toLowerCase().contains(_filter.toLowerCase()) || waypoint.getCode().toLowerCase().contains(_filter.toLowerCase())) {
                    items.add(waypoint);
                }
            } else {
                items.add(waypoint);
            }
        }
    }

    @Override
    public void onDatabaseEvent(String table, Set<String> actions) {
        boolean matchingTable = table.equals("Waypoints");
        // Only inserts and deletes of waypoints reload the list; updates are ignored.
        boolean relevantAction = actions.contains("insert") || actions.contains("delete");

        if (matchingTable && relevantAction) {
            invalidate();
        }
    }

    public void updateAdapterFilter(String searchText) {
        Log.d(_logTag, "Search String " + searchText);
        _filter = searchText;
        invalidate();
    }

    public void addJobType(CommonConstants.AllocationType jobType) {
        _jobType = jobType;
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.simple_list_row;
    }

    private static class WaypointItemClickListener implements View.OnClickListener {

        private final int _ctoId;
        private final Context _context;
        private final CommonConstants.AllocationType _jobType;
        /**
         * Set on the first tap and never cleared, so each listener acts at most once, even when
         * creation fails.
         */
        private boolean _selectionMode;

        private WaypointItemClickListener(int remoteId, Context context, CommonConstants.AllocationType jobType) {

            _ctoId = remoteId;
            _context = context;
            _jobType = jobType;
        }

        @Override
        public void onClick(View v) {

            if (_selectionMode)
                return;

            _selectionMode = true;

            // The allocation is created first; the client id it returns is then checked together
            // with the customer and waypoint ids.
            int clientAllocationId = AllocationControlManager.createNewLocalWADAllocation(_jobType, _ctoId, WymapConstants.CurrentlySelectedCustomerId);

            boolean isExportJob;
            boolean isExportRun;

            // If any of the three ids is 0, a toast lists them and no message is sent or screen
            // opened.
            if (clientAllocationId == 0 || WymapConstants.CurrentlySelectedCustomerId == 0 || _ctoId == 0) {
                Toast.makeText(_context, "Allocation was not created - customer id " + WymapConstants.CurrentlySelectedCustomerId + " Client Id " + clientAllocationId + " CTO id " + _ctoId, Toast.LENGTH_SHORT).show();
            } else {
                // Exactly one flag is true: EXPORTRUN sets isExportRun, and every other job type,
                // a null one included, sets isExportJob.
                if (_jobType == CommonConstants.AllocationType.EXPORTRUN) {
                    isExportRun = true;
                    isExportJob = false;
                } else {
                    isExportRun = false;
                    isExportJob = true;
                }

                JsonAllocationTranscriptBuilder.SendWADAllocationCreationMessage(isExportRun, isExportJob, _ctoId, WymapConstants.CurrentlySelectedCustomerId, _jobType, clientAllocationId);

                Intent intent = new Intent(_context, MainActivity.class);
                _context.startActivity(intent);
            }
        }
    }
}
