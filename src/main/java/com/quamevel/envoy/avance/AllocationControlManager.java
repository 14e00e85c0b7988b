/*
 * Creates, reads and updates allocation rows stored as WymapAllocation records, each carrying an
 * AvanceAllocationMessage tree as its data payload. The two create methods build a pending
 * message, wrap it in a new row of kind "driver-created-…", save it and post an insert event. The
 * update methods load a row, change the deserialized message in place, write it back with setData
 * and save the row again. Every method that reaches the database wraps that work in
 * EnvoyDatabase.lock() and release(). Consignment items are mostly read from the movements of the
 * first work message, but the P2P creator puts its movement directly on the allocation.
 */
package com.quamevel.envoy.avance;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoy.model.Waypoint;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.utilities.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AllocationControlManager{
	private static String _logTag = "ALLOCATION_CM";

	/**
	 * Builds an allocation with one work message that starts at the given waypoint, stores it in a
	 * new row and returns that row's id narrowed to int.
	 */
	public static int createNewLocalWADAllocation(CommonConstants.AllocationType allocationType, int currentWaypointServerID, int currentCustomerServerID)
	{
		AvanceAllocationMessage tempAllocationMessage = new AvanceAllocationMessage();
		tempAllocationMessage.CustomerId = currentCustomerServerID;
		tempAllocationMessage.RemoteId = 0;
		tempAllocationMessage.RemoteJobNumber = "Pending";
		tempAllocationMessage.Type = allocationType;
		tempAllocationMessage.State = CommonConstants.AllocationState.PENDING;
		tempAllocationMessage.CachedReference = "Pending";
		tempAllocationMessage.CachedServiceDescription = "AIRWAYBILL";
		tempAllocationMessage.CreatedAt = new Date();

		// If no synchronised customer has this id, the cached description falls back to the
		// literal "No Customer" instead of staying null.
		Customer customer = SynchronisedManager.fetchSynchronisedCustomerById(currentCustomerServerID);
		if(customer != null)
		{
			tempAllocationMessage.CachedCustomerDescription = customer.getName();
		}else{
			tempAllocationMessage.CachedCustomerDescription = "No Customer";
		}

		// When the waypoint lookup returns null, the empty transfer message is still attached as
		// the start waypoint, with its fields left at their defaults.
		AvanceWaypointTransferMessage tempWaypointTransferMessage = new AvanceWaypointTransferMessage();
		Waypoint waypoint = SynchronisedManager.fetchSynchronisedWaypointById(currentWaypointServerID);
		if(waypoint != null)
		{
			tempWaypointTransferMessage.ServerId = waypoint.getRemoteId();
			tempWaypointTransferMessage.Description = waypoint.getDescription();
			tempWaypointTransferMessage.AddressLines = waypoint.getAddressLines();
			tempWaypointTransferMessage.ServerLocalityId = waypoint.getLocalityRemoteId();
			tempWaypointTransferMessage.LocalityName = waypoint.getLocalityName();
			tempWaypointTransferMessage.LocalityStateOrProvinceAbbreviation = waypoint.getLocalityStateOrProvinceAbbreviation();
			tempWaypointTransferMessage.LocalityPostalCode = waypoint.getLocalityPostalCode();
		}

		AvanceWorkMessage tempWorkMessage = new AvanceWorkMessage();
		tempWorkMessage.EarliestStartTime = new Date();
		tempWorkMessage.ServicePackageDescription = "AIRWAYBILL";
		tempWorkMessage.CustomerReference = "PENDING";
		tempWorkMessage.Kind = "driver-created-work";
		tempWorkMessage.StartAtWaypoint = tempWaypointTransferMessage;
		// Only export runs get a finish waypoint, and it is the same object as the start waypoint.
		// Other types leave FinishAtWaypoint unset.
		if(allocationType == CommonConstants.AllocationType.EXPORTRUN)
		{
			tempWorkMessage.FinishAtWaypoint = tempWaypointTransferMessage;
			Log.i("ControlManager", "Finish Waypoint " + tempWaypointTransferMessage.Description);
		}
		tempAllocationMessage.AvanceWorkMessages = new ArrayList<AvanceWorkMessage>();
		tempAllocationMessage.AvanceWorkMessages.add(tempWorkMessage);

		Date current = new Date();
		SQLiteDatabase database = EnvoyDatabase.lock();
		long insertedRowID = 0;
		try {
			WymapAllocation tempWymapAllocation = new WymapAllocation();
			
			// The row starts with NetworkId 0. The lookups below that filter on NetworkId find it
			// only under 0 until something else changes that value.
			tempWymapAllocation.setNetworkId(0);
			// Any type other than the three runs, including null, is stored with the p2p-job kind.
			if(allocationType == CommonConstants.AllocationType.IMPORTRUN)
			{
				tempWymapAllocation.setKind("driver-created-import-run");
			}else if(allocationType == CommonConstants.AllocationType.EXPORTRUN){
				tempWymapAllocation.setKind("driver-created-export-run");
			}else if(allocationType == CommonConstants.AllocationType.TRANSFERRUN){
				tempWymapAllocation.setKind("driver-created-transfer-run");
			}else {
				tempWymapAllocation.setKind("driver-created-p2p-job");
			}


			tempWymapAllocation.setActive(true);
			tempWymapAllocation.setActionableAt(new DateTime(current.getTime()));
			tempWymapAllocation.setData(tempAllocationMessage);
			tempWymapAllocation.setState("initial");
			tempWymapAllocation.setScannableIdentifier("");

			// The insert event is posted after the save, while the database lock is still held.
			insertedRowID = tempWymapAllocation.save(database);

			EnvoyApplication.postDatabaseEvent(
					"WymapAllocation",
					"insert",
					"driver-created");
		}
		finally
		{
			EnvoyDatabase.release();
		}
		
		// The long row id is narrowed to int, so an id above Integer.MAX_VALUE would wrap around.
		return (int) insertedRowID;
	}
	
	/**
	 * Reserves one client id and uses it three times: as the message's CreatorId, the movement's
	 * ClientId and the consignment item's ClientId. The movement is added to the allocation's own
	 * AvanceMovementMessages, not to a work message, so fetchAllocationConsignmentItems returns
	 * nothing for this shape, while the second branch of updateConsignmentItemNoteInAllocation
	 * handles it.
	 */
	public static int createNewLocalP2PAllocation(CommonConstants.AllocationType allocationType, int currentCustomerServerID)
	{
		int nextAvailableClientId = AllocationCollectionManager.fetchNextAvailableClientId();
		
		AvanceAllocationMessage tempAllocationMessage = new AvanceAllocationMessage();
		
		//Set the CreatorId to be the ClientId.
		tempAllocationMessage.CreatorId = nextAvailableClientId;
		tempAllocationMessage.CustomerId = currentCustomerServerID;
		tempAllocationMessage.RemoteId = 0;
		tempAllocationMessage.RemoteJobNumber = "Pending";
		tempAllocationMessage.Type = allocationType;
		tempAllocationMessage.State = CommonConstants.AllocationState.PENDING;
		tempAllocationMessage.CachedReference = "Pending";
		tempAllocationMessage.CachedServiceDescription = "AIRWAYBILL";
		tempAllocationMessage.CreatedAt = new Date();

		Customer customer = SynchronisedManager.fetchSynchronisedCustomerById(currentCustomerServerID);
		if(customer != null)
		{
			tempAllocationMessage.CachedCustomerDescription = customer.getName();
		}else{
			tempAllocationMessage.CachedCustomerDescription = "No Customer";
		}

		AvanceMovementMessage tempMovement = new AvanceMovementMessage();
		tempMovement.ClientId = nextAvailableClientId;

		// fetchSpecialWaypoint is called twice, so source and destination get separate objects.
		tempMovement.SourceWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
		tempMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();

		tempMovement.State = CommonConstants.MovementState.ALLOCATED;

		// This guards against the movement constructor leaving the list null, so the add below
		// cannot fail on it.
		if (tempMovement.ConsignmentItems == null)
			tempMovement.ConsignmentItems = new ArrayList<AvanceConsignmentItemMessage>();

		//Make sure the movement has an AvanceConsignmentItemMessage
		AvanceConsignmentItemMessage tempItem = new AvanceConsignmentItemMessage();
		// The single item starts with its expected, actual and available counts all set to 1.
		tempItem.ActualNumberOfItems = 1;
		tempItem.ClientId = nextAvailableClientId;
		tempItem.NumberOfItems = 1;
		tempItem.NumberOfItemsAvailable = 1;

		tempMovement.ConsignmentItems.add(tempItem);

		if (tempAllocationMessage.AvanceMovementMessages == null)
			tempAllocationMessage.AvanceMovementMessages = new ArrayList<AvanceMovementMessage>();
		tempAllocationMessage.AvanceMovementMessages.add(tempMovement);

		Date current = new Date();
		SQLiteDatabase database = EnvoyDatabase.lock();
		long insertedRowID = 0;
		try {
			WymapAllocation tempWymapAllocation = new WymapAllocation();

			tempWymapAllocation.setNetworkId(0);

			if(allocationType == CommonConstants.AllocationType.IMPORTRUN)
			{
				tempWymapAllocation.setKind("driver-created-import-run");
			}else if(allocationType == CommonConstants.AllocationType.EXPORTRUN){
				tempWymapAllocation.setKind("driver-created-export-run");
			}else if(allocationType == CommonConstants.AllocationType.TRANSFERRUN){
				tempWymapAllocation.setKind("driver-created-transfer-run");
			}else {
				tempWymapAllocation.setKind("driver-created-p2p-job");
			}
			
			tempWymapAllocation.setActive(true);
			tempWymapAllocation.setActionableAt(new DateTime(current.getTime()));
			tempWymapAllocation.setData(tempAllocationMessage);
			tempWymapAllocation.setState("initial");
			tempWymapAllocation.setScannableIdentifier("");

			insertedRowID = tempWymapAllocation.save(database);

			EnvoyApplication.postDatabaseEvent(
							"WymapAllocation",
							"insert",
							"driver-created");
		}
		finally
		{
			EnvoyDatabase.release();
		}
		
		return (int) insertedRowID;
	}
	
	/**
	 * The lock covers only the row read. The payload is walked after release, through the message
	 * overload.
	 */
	public static ArrayList<AvanceConsignmentItemMessage> fetchAllocationConsignmentItems(int allocationNetworkID)
	{
		SQLiteDatabase database = EnvoyDatabase.lock();
		WymapAllocation allocation;
		try
		{
			allocation = WymapAllocation.fetchWymapAllocationByNetworkId(allocationNetworkID, database);
		}
		finally
		{
			EnvoyDatabase.release();
		}
		if(allocation != null)
		{
			return fetchAllocationConsignmentItems((AvanceAllocationMessage)allocation.getData());
		}
		// A missing row gives an empty list, not null, so callers can check size() directly.
		return new ArrayList<AvanceConsignmentItemMessage>();
	}
	
	/**
	 * Flattens, in order, the consignment items of every movement under the first work message
	 * only. For example, movements holding 2 and 3 items give a list of 5, first movement first. A
	 * null message, a null or empty work list, or null movements give an empty list. Each
	 * movement's ConsignmentItems must be non-null.
	 */
	public static ArrayList<AvanceConsignmentItemMessage> fetchAllocationConsignmentItems(AvanceAllocationMessage allocationMessage)
	{
		int index = 0;
		ArrayList<AvanceConsignmentItemMessage> consignmentItemsInAllocation = new ArrayList<AvanceConsignmentItemMessage>();
		
		if(allocationMessage != null && allocationMessage.AvanceWorkMessages != null && allocationMessage.AvanceWorkMessages.size() > 0)
		{
			if(allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages != null)
			{
				for( Iterator<AvanceMovementMessage> movementMessageIterator =  allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages.iterator(); movementMessageIterator.hasNext();)
				{
					AvanceMovementMessage currentMovementMessage = movementMessageIterator.next();
					
					for(Iterator<AvanceConsignmentItemMessage> consignmentItemMessageIterator = currentMovementMessage.ConsignmentItems.iterator();consignmentItemMessageIterator.hasNext();)
					{
						AvanceConsignmentItemMessage consignmentItem = consignmentItemMessageIterator.next();
						// index always equals the list size here, so add(index, item) appends.
						consignmentItemsInAllocation.add(index, consignmentItem);
						index++;
					}
				}
			}
		}
		return consignmentItemsInAllocation;
	}
	
	/**
	 * Looks only at the first consignment item of each movement and compares customs states by
	 * enum ordinal. It returns false at the first movement still AVAILABLE, and true for an empty
	 * list.
	 */
	public static boolean CheckAllAirWaybillsHaveBeenWorkedOn(ArrayList<AvanceMovementMessage> movementMessages)
	{
		for(Iterator<AvanceMovementMessage> movementIterator = movementMessages.iterator();movementIterator.hasNext();)
		{
			AvanceMovementMessage movement = movementIterator.next();
			
			//If this is still available then return false because we have not worked on it yet!
			if(movement.ConsignmentItems.get(0).ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Opens every row with this NetworkId, in ActionableAt order. In each row it records the note
	 * on items whose tracking identifier equals _AWB, either as a damage note that also sets the
	 * damaged flag or as a failure note. When numberOfItemsLoaded is positive it also sets the
	 * loaded counts and marks the item LOADED.
	 */
	public static void updateConsignmentItemNoteInAllocation(String _AWB, int networkID, String note, boolean isDamage, int numberOfItemsLoaded)
	{
		SQLiteDatabase database = EnvoyDatabase.lock();
		Cursor cursor = database.query(
				"WymapAllocation",
				WymapAllocation.getFieldsForFetch(),
				String.format("NetworkId = %d", networkID),
				null,
				null,
				null,
				"ActionableAt");
		try
		{
			while(cursor.moveToNext())
			{
				WymapAllocation allocation = WymapAllocation.getFetched(cursor);
				AvanceAllocationMessage currentAllocation = (AvanceAllocationMessage)allocation.getData();
				// Two payload shapes are handled. If work messages with movements exist, every
				// movement under the first work message is searched and top-level movements are
				// ignored. Otherwise the first top-level movement, as made by the P2P creator, is
				// searched.
				if( currentAllocation != null && currentAllocation.AvanceWorkMessages != null && currentAllocation.AvanceWorkMessages.size() > 0
						&& currentAllocation.AvanceWorkMessages.get(0).AvanceMovementMessages != null )
				{
					for( Iterator<AvanceMovementMessage> movementMessageIterator =  currentAllocation.AvanceWorkMessages.get(0).AvanceMovementMessages.iterator(); movementMessageIterator.hasNext();)
					{
						AvanceMovementMessage currentMovementMessage = movementMessageIterator.next();
						
						for(Iterator<AvanceConsignmentItemMessage> consignmentItemMessageIterator = currentMovementMessage.ConsignmentItems.iterator();consignmentItemMessageIterator.hasNext();)
						{
							AvanceConsignmentItemMessage consignmentItem = consignmentItemMessageIterator.next();

							if(consignmentItem.get_AWBTrackingIdentifier().contentEquals(_AWB))
							{
								if(isDamage)
								{
									consignmentItem.set_isDamaged(true);
									consignmentItem.set_damageNotes(note);
								}
								else
								{
									consignmentItem.set_failureNotes(note);
								}

								// A count of zero or less leaves the counts and customs state
								// unchanged and only records the note.
								if (numberOfItemsLoaded > 0){
									consignmentItem.NumberOfItemsLoaded = numberOfItemsLoaded;
									consignmentItem.ActualNumberOfItems = consignmentItem.NumberOfItemsLoaded;
									// LoadedAt is stamped only when the item first becomes LOADED.
									// A later call with a new count updates the counts but keeps
									// the first load time.
									if (!(consignmentItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal())){
										consignmentItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal();
										consignmentItem.LoadedAt= new Date();
									}
								}
							}
						}
					}
				} else if (currentAllocation != null && (currentAllocation.AvanceMovementMessages != null && currentAllocation.AvanceMovementMessages.size() > 0))
				{
					// Only the first top-level movement is searched, so items in later top-level
					// movements are never matched.
					AvanceMovementMessage currentMovementMessage = currentAllocation.AvanceMovementMessages.get(0);

					for(Iterator<AvanceConsignmentItemMessage> consignmentItemMessageIterator = currentMovementMessage.ConsignmentItems.iterator();consignmentItemMessageIterator.hasNext();)
					{
						AvanceConsignmentItemMessage consignmentItem = consignmentItemMessageIterator.next();

						if(consignmentItem.get_AWBTrackingIdentifier().contentEquals(_AWB))
						{
							if(isDamage)
							{
								consignmentItem.set_isDamaged(true);
								consignmentItem.set_damageNotes(note);
							}
							else
							{
								consignmentItem.set_failureNotes(note);
							}

							if (numberOfItemsLoaded > 0){
								consignmentItem.NumberOfItemsLoaded = numberOfItemsLoaded;
								consignmentItem.ActualNumberOfItems = consignmentItem.NumberOfItemsLoaded;
								if (!(consignmentItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal())){
									consignmentItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal();
									consignmentItem.LoadedAt= new Date();
								}
							}
						}
					}
				}

				// Each fetched row with a non-null payload is saved, even when no item matched
				// _AWB.
				if(currentAllocation != null)
				{
					allocation.setData(currentAllocation);
					allocation.save(database);
				}
			}
		}
		finally
		{
			EnvoyDatabase.release();
			cursor.close();
		}
	
		return;
	}
	
	/**
	 * Looks the row up by local id, not network id, sets the manifest state on its payload and
	 * saves. A missing row or a null payload returns without writing anything.
	 */
	public static void UpdateStateOfAllocation(CommonConstants.ManifestState tmpState, int allocationId)
	{
		WymapAllocation tmpAllocation = AllocationCollectionManager.fetchGoferAllocationById(allocationId);
		AvanceAllocationMessage allocation = null;
		
		if (tmpAllocation != null)
			allocation = (AvanceAllocationMessage)tmpAllocation.getData();
		else
			return;

		if (allocation != null) {
			allocation.ManifestState = tmpState;
			
			tmpAllocation.setData(allocation);
			
			SQLiteDatabase database = EnvoyDatabase.lock();
			try
			{
				tmpAllocation.save(database);
			}
			finally
			{
				EnvoyDatabase.release();
			}
		}
	}
	
	/**
	 * The id is passed to the network-id overload of fetchAllocationConsignmentItems. Tracking
	 * identifiers are compared only after their last '-'. For example, stored "123-4567" gives
	 * index 4, and AWBNumber "999-4567".substring(4) is "4567", so it matches. With no '-', index
	 * is 0 and the whole strings are compared. AWBNumber must be at least index characters long,
	 * or substring throws StringIndexOutOfBoundsException.
	 */
	public static boolean AWBExistsInAllocation(int preferredAllocationID, String AWBNumber)
	{
		ArrayList<AvanceConsignmentItemMessage> currentConsignmentItems = fetchAllocationConsignmentItems(preferredAllocationID);

	    if(currentConsignmentItems.size() == 0)
	    	return false;
	       
	    Iterator<AvanceConsignmentItemMessage> consignmentItemIterator = currentConsignmentItems.iterator();

	    while(consignmentItemIterator.hasNext()){
	    	AvanceConsignmentItemMessage tempConsignmentItem = consignmentItemIterator.next();
	    	int index = tempConsignmentItem.get_AWBTrackingIdentifier().lastIndexOf('-') + 1;
	    	if(tempConsignmentItem.get_AWBTrackingIdentifier().substring(index).contentEquals(AWBNumber.substring(index)))
	    	{
	    		return true;
	    	}
	    }
	    
		return false;		
	}
	/**
	 * Compares whole identifiers with TextUtils.equals, which counts two nulls as equal, over the
	 * items of the first work message's movements.
	 */
	public static boolean AWBExistsInAllocation(AvanceAllocationMessage currentAllocation, String AWBNumber)
	{
		ArrayList<AvanceConsignmentItemMessage> currentConsignmentItems = fetchAllocationConsignmentItems(currentAllocation);
		for(AvanceConsignmentItemMessage message : currentConsignmentItems) {
			if (TextUtils.equals(
					message.get_AWBTrackingIdentifier(),
					AWBNumber)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies ancillaries, packaging summary, actual item count and weight from airWaybill onto
	 * each item with the same tracking identifier. Only the first movement of the first work
	 * message is searched, and that path must exist in the payload.
	 */
	public static void updateAirWaybillInAllocation(AvanceConsignmentItemMessage airWaybill , int allocationID)
	{
        WymapAllocation allocation = AllocationCollectionManager.fetchGoferAllocationById(allocationID);

        AvanceAllocationMessage allocationMessage = null;
        if(allocation != null){
            allocationMessage = (AvanceAllocationMessage)allocation.getData();
        }
        else
            return;
        
    	if(allocationMessage != null)
    	{
    		for(Iterator<AvanceConsignmentItemMessage> awbIterator = allocationMessage.get_avanceWorkMessages().get(0).get_avanceMovementMessages().get(0).ConsignmentItems.iterator();awbIterator.hasNext();)
    		{
    			AvanceConsignmentItemMessage currentAWB = awbIterator.next();

                if(currentAWB.get_AWBTrackingIdentifier().contentEquals(airWaybill.get_AWBTrackingIdentifier())){
                	currentAWB.Ancillaries = airWaybill.Ancillaries;
                	// The packaging description is rebuilt from the incoming item's ancillaries,
                	// so it stays consistent with the Ancillaries copied just above.
                	currentAWB.PackagingDescription = airWaybill.getAncillarySummaryString();
                	currentAWB.ActualNumberOfItems = airWaybill.ActualNumberOfItems;
                	currentAWB.Weight = airWaybill.Weight;
                }
    		}
    		// The row is saved even when no identifier matched.
    		allocation.setData(allocationMessage);
    		
    		SQLiteDatabase database = EnvoyDatabase.lock();
    		try
    		{
    			allocation.save(database);
    		}
    		finally
    		{
    			EnvoyDatabase.release();
    		}
    	}
	}
	
	/**
	 * Finds the first movement under the first work message that holds an item with this ClientId
	 * and removes that whole movement, not just the item. It returns whether a match was found.
	 * The allocation argument must be the row that owns allocationMessage, because it is the one
	 * saved.
	 */
	public static boolean removeAWBByTrackingIdentifier( WymapAllocation allocation, AvanceAllocationMessage allocationMessage, Integer AWBClientID)
	{
		boolean isFound = false;
		int index = 0;
		Iterator<AvanceConsignmentItemMessage> awbIterator;

		if(allocationMessage != null && allocationMessage.AvanceWorkMessages != null && allocationMessage.AvanceWorkMessages.size() > 0)
		{
			// index counts movements through the loop's update clause. Because the break below
			// runs before index++, index is left on the matching movement. For example, a match in
			// the third movement leaves index at 2.
			for(Iterator<AvanceMovementMessage> iterator = allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages.iterator();iterator.hasNext();index++)
			{
				AvanceMovementMessage currentMovement = iterator.next();
				for(awbIterator = currentMovement.ConsignmentItems.iterator();awbIterator.hasNext();)
				{
					AvanceConsignmentItemMessage currentAWB = awbIterator.next();

					if(currentAWB.ClientId == AWBClientID.intValue()){
						isFound = true;
						break;
					}
				}

				if(isFound)
				{
					break;
				}
	    	}
	    }

		if(isFound)
		{
			//Remove the AWB from the allocation.
			allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages.remove(index);
			allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages = new ArrayList<AvanceMovementMessage>(allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages);//Create a copy of list with updated contents

			allocation.setData(allocationMessage);

			//Update the database.
			SQLiteDatabase database = EnvoyDatabase.lock();
			// Any exception from save is caught and dropped, so the return value reflects only
			// whether the item was found.
			try {
				allocation.save(database);
			}catch(Exception ex){
		
			}finally{
				EnvoyDatabase.release();
			}
		}
		
		return isFound;	
	}

	/**
	 * Returns active, non-deactivating rows in ActionableAt order. An export run is kept when its
	 * manifest state value is at least exportState's, and an import run when its value is at least
	 * importState's. A null threshold leaves that type out, as do a null ManifestState and any
	 * other allocation type. Each row's payload must be non-null.
	 */
	public static List<WymapAllocation> fetchCurrentJobsInStateOrGreater(CommonConstants.ManifestState importState, CommonConstants.ManifestState exportState) {
		ArrayList<WymapAllocation> internalWymapAllocations = new ArrayList<WymapAllocation>();

		SQLiteDatabase database = EnvoyDatabase.lock();
		Cursor cursor = database.query(
				"WymapAllocation",
				WymapAllocation.getFieldsForFetch(),
				"Active AND NOT (Deactivating)",
				null,
				null,
				null,
				"ActionableAt");
		try {
			int index = 0;
			while (cursor.moveToNext()) {
				WymapAllocation currentWymapAllocation = WymapAllocation.getFetched(cursor);
				AvanceAllocationMessage currentAllocation = (AvanceAllocationMessage) currentWymapAllocation.getData();

				// The continue after each type check means an export run is never tested against
				// the import threshold.
				if (exportState != null && currentAllocation.get_type() == CommonConstants.AllocationType.EXPORTRUN) {
					if (currentAllocation.ManifestState != null) {
						// States are compared through getManifestStateEnumValue. For example, a
						// value of 3 passes a threshold of 2 and fails a threshold of 4.
						if (CommonConstants.ManifestState.getManifestStateEnumValue(currentAllocation.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(exportState)) {
							internalWymapAllocations.add(index, currentWymapAllocation);
							index++;
						}
					}
					continue;
				}
				if (importState != null && currentAllocation.get_type() == CommonConstants.AllocationType.IMPORTRUN) {
					if (currentAllocation.ManifestState != null) {
						if (CommonConstants.ManifestState.getManifestStateEnumValue(currentAllocation.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(importState)) {
							internalWymapAllocations.add(index, currentWymapAllocation);
							index++;
						}
					}
					continue;
				}
			}
		} finally {
			EnvoyDatabase.release();
			cursor.close();
		}
		return internalWymapAllocations;
	}

	/**
	 * Uses the same Active and NOT Deactivating filter and ActionableAt order as above, but
	 * returns every row without reading its payload.
	 */
	public static List<WymapAllocation> fetchActiveAllocations(){
		ArrayList<WymapAllocation> internalWymapAllocations = new ArrayList<WymapAllocation>();
	
		SQLiteDatabase database = EnvoyDatabase.lock();
		Cursor cursor = database.query(
				"WymapAllocation",
				WymapAllocation.getFieldsForFetch(),
				"Active AND NOT (Deactivating)",
				null,
				null,
				null,
				"ActionableAt");
		try
		{
			int index = 0;
			while(cursor.moveToNext())
			{
				WymapAllocation internalIncomingAllocation = WymapAllocation.getFetched(cursor);

				internalWymapAllocations.add(index, internalIncomingAllocation);
				index++;
			}
		}
		finally
		{
			EnvoyDatabase.release();
			cursor.close();
		}
		return internalWymapAllocations;
	}
}
