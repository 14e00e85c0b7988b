/*
 * Handles submitted searches for a tracking identifier. It looks the trimmed text up among
 * allocation manifests first and falls back to allocations. On a match it opens WymapRunActivity;
 * either way it shows a toast. The matched identifier is stored in the static
 * WymapConstants.SearchResultTrackingIdentifier, which is cleared when nothing matches.
 */
package com.quamevel.envoywymap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.avance.AllocationManifestManager;
import com.quamevel.envoy.model.AllocationManifest;
import com.quamevel.envoy.model.WymapAllocation;

class ExternalSearchViewListener implements SearchView.OnQueryTextListener
{
    private final Activity _activity;

    public ExternalSearchViewListener(final Activity activity)
    {
        _activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // The result is discarded, so typing triggers no search and every change is reported as
        // handled.
        TextUtils.isEmpty(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String trackingId)
    {
        WymapAllocation allocation;

        AllocationManifest manifest = AllocationManifestManager.searchAllocationManifestSearchable(trackingId.trim());
        if (manifest != null)
        {
            WymapConstants.SearchResultTrackingIdentifier = trackingId.trim();
            DisplayToast("FOUND AWB: " + manifest.getScannableIdentifier());
            Intent intent = new Intent(_activity, WymapRunActivity.class);
            // A manifest match passes its server id, while an allocation match below passes its
            // network id. Both go under the same "AllocationId" extra.
            intent.putExtra("AllocationId", manifest.getAllocationServerId());
            _activity.startActivity(intent);
        }
        else
        {
            allocation = AllocationManifestManager.searchAllocationSearchable(trackingId);
            if (allocation != null) {
                WymapConstants.SearchResultTrackingIdentifier = trackingId.trim();
                DisplayToast("FOUND AWB: " + allocation.getScannableIdentifier());
                Intent intent = new Intent(_activity, WymapRunActivity.class);
                intent.putExtra("AllocationId", allocation.getNetworkId());
                _activity.startActivity(intent);
            } else {
                // Clearing it keeps an earlier search's identifier from outliving a failed search.
                WymapConstants.SearchResultTrackingIdentifier = null;
                DisplayToast("No results for AWB ending: " + trackingId.trim());
            }

        }
        // Returning true tells SearchView the submit was handled, so its default action does not
        // run.
        return true;
    }

    private void DisplayToast(String message)
    {
        Toast.makeText(_activity.getBaseContext(), message, Toast.LENGTH_SHORT).show() ;
    }
}
