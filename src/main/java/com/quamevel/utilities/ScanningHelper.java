package com.quamevel.utilities;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;

import java.util.ArrayList;
import java.util.List;

public class ScanningHelper
{
	private AvanceAllocationMessage _allocationMessage = null;
	
	/**
	 * Retrieves a list of possible consignment notes against which a scanning item can be recorded
	 * @param clientIds client ids of the items that need to be recorded
	 * @param groupId group id of the items that need to be recorded
	 * @return list of tracking identifiers that can be tracked upon
	 */
	public List<String> fetchPossibleConsignmentIdentifiers(List<Integer> clientIds, int groupId)
	{
		// Only the movements of the first work message are examined
		
		if (WymapConstants.CurrentlySelectedAllocationType != CommonConstants.AllocationType.WORK_AS_DIRECTED)
			return null;
		
		// Other allocation types have already returned null above, not an empty list.
		List<String> trackingIdentifiers = new ArrayList<String>();
		// A groupId of 0 means no group filter.
		boolean groupIdAllItems = groupId == 0;
		// Every movement is taken only when no client ids and no group are given.
		boolean clientIdAllItems = clientIds.isEmpty() && groupId == 0;

		for(AvanceMovementMessage movementMessage : _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages)
		{
			// A movement qualifies by matching the group or, failing that, the client id list.
			// Each movement is added at most once.
			if(!groupIdAllItems && movementMessage.DestinationGroupId == groupId)
				trackingIdentifiers.add(movementMessage.TrackingIdentifier);			
			else if (clientIdAllItems || clientIds.contains(movementMessage.get_clientId()))
				trackingIdentifiers.add(movementMessage.TrackingIdentifier);
		}
		
		return trackingIdentifiers;
	}
	
	public static String removeLeadingCommas(String s)
	{
		int i;

		// For example, ",,a," gives "a,", and a string of only commas gives "".
		for(i = 0; i < s.length(); i++)
			if(s.charAt(i) != ',')
				break;

		return s.substring(i);
	}
	
	public static String removeTrailingCommas(String s)
	{
		int i;

		// For example, ",a,," gives ",a". A string of only commas leaves i at -1 and gives "".
		for(i = s.length() - 1; i >= 0; i--)
			if(s.charAt(i) != ',')
				break;
			
		return s.substring(0, i + 1);
	}
	
	/**
	 * Checks whether every picked-up movement matching the supplied group or
	 * server ids, together with its consignment items, has been scanned for delivery.
	 * 
	 * @param clientIds
	 * @param groupId
	 * @return bool
	 */
	
	public boolean AllItemsAreConfirmedForDelivery(List<Integer> clientIds, int groupId)
	{
		boolean groupIdAllItems = groupId == 0;
		// Here a null list, or the single id 0, means every client. An empty list matches nothing
		// unless the group matches.
		boolean clientIdAllItems = clientIds == null || (clientIds.size() == 1 && clientIds.get(0) == 0);

		// Other allocation types, or no work messages, count as confirmed. The || stops before
		// _allocationMessage is read.
		if (WymapConstants.CurrentlySelectedAllocationType != CommonConstants.AllocationType.WORK_AS_DIRECTED ||
			_allocationMessage.AvanceWorkMessages.size() <= 0)
		{
			return true;
		}

		for(AvanceMovementMessage movementMessage : _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages)
		{
			// Only picked-up movements are checked; movements in any other state are ignored.
			if(movementMessage.State != CommonConstants.MovementState.PICKED_UP)
				continue;
			
			// A movement in the group is checked first; otherwise its ServerId is matched against
			// clientIds.
			if(!groupIdAllItems && movementMessage.DestinationGroupId == groupId)
			{
				if(NotScannedForDelivery(movementMessage))
					return false;
			}
			else if (clientIdAllItems || clientIds.contains(movementMessage.ServerId))
			{				
				if(NotScannedForDelivery(movementMessage))
					return false;
			}
		}	
		
		return true;
	}

	/**
	 * Works like AllItemsAreConfirmedForDelivery but matches ClientId. An empty clientIds with a
	 * groupId of 0 means every movement.
	 */
	public boolean AllItemsAreConfirmedForDeliveryByClientId(List<Integer> clientIds, int groupId)
	{
		boolean groupIdAllItems = groupId == 0;
		boolean clientIdAllItems = clientIds.isEmpty() && groupId == 0;
		
		if (WymapConstants.CurrentlySelectedAllocationType != CommonConstants.AllocationType.WORK_AS_DIRECTED ||
			_allocationMessage.AvanceWorkMessages.size() <= 0)
		{
			return true;
		}

		for(AvanceMovementMessage movementMessage : _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages)
		{
			if(movementMessage.State != CommonConstants.MovementState.PICKED_UP)
				continue;
			
			if(!groupIdAllItems && movementMessage.DestinationGroupId == groupId)
			{
				if(NotScannedForDelivery(movementMessage))
					return false;
			}
			else if (clientIdAllItems || clientIds.contains(movementMessage.ClientId))
			{				
				if(NotScannedForDelivery(movementMessage))
					return false;
			}
		}	
		
		return true;
	}
	
	/**
	 * True when the movement, or any of its items that has a tracking identifier, is not scanned.
	 * Items without a tracking identifier are never checked.
	 */
	private boolean NotScannedForDelivery(AvanceMovementMessage movementMessage)
	{
		if(!movementMessage.ScannedForDelivery)
			return true;
		
		for(AvanceConsignmentItemMessage childMessage : movementMessage.get_consignmentItems())
		{
			if(!DotNetToJavaStringHelper.isNullOrEmpty(childMessage.TrackingIdentifier) && !childMessage.ScannedForDelivery)
				return true;
		}
		
		return false;
	}

	public AvanceAllocationMessage get_allocationMessage() {
		return _allocationMessage;
	}
}
