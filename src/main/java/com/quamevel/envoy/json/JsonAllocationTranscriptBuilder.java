/*
 * Builds AllocationTranscriptMessage objects that report driver activity on an allocation and
 * passes each one to the EnvoyJsonMessageProcessor singleton for sending. The activity covers
 * consignments created, scanned on or abandoned, work started or finished, transfers, manifest
 * previews, dispositions, cancellations, asset updates, booking notes, job events and master jobs.
 * Most static methods build and send one transcript in a single call. The transfer path keeps
 * state: PrepareAllocationTranscript stores the allocation, pickup flag, movement list, attachment
 * tag and encoded signature in instance fields. The movement, abandonment and send methods then
 * read those fields, so preparing must come first on the same builder instance, as the static
 * SendAllocationTranscript does.
 */
package com.quamevel.envoy.json;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.CommonConstants.AllocationState;
import com.quamevel.constants.CommonConstants.AllocationType;
import com.quamevel.constants.CommonConstants.ConsignmentAbandonmentReason;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoy.model.WymapAllocationTranscript;
import com.quamevel.envoy.signature.Signature;
import com.quamevel.envoy.tracking.RealtimeTrackingManager;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.json.messages.AllocationCreationMessage;
import com.quamevel.json.messages.AllocationDispositionMessage;
import com.quamevel.json.messages.AllocationTranscriptMessage;
import com.quamevel.json.messages.AssetTrackingUpdate;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.BookingFormNoteMessage;
import com.quamevel.json.messages.ConsignmentAbandonedMessage;
import com.quamevel.json.messages.ConsignmentCreated;
import com.quamevel.json.messages.ConsignmentScannedOn;
import com.quamevel.json.messages.JobCancellationMessage;
import com.quamevel.json.messages.JobEventMessage;
import com.quamevel.json.messages.ManifestPreviewItem;
import com.quamevel.json.messages.ManifestPreviewMessage;
import com.quamevel.json.messages.MasterJobCreationMessage;
import com.quamevel.json.messages.TransferCreated;
import com.quamevel.json.messages.TransferNotes;
import com.quamevel.json.messages.WaitTimeNotification;
import com.quamevel.json.messages.WorkCreated;
import com.quamevel.json.messages.WorkModified;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.DotNetToJavaStringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Instance methods share per-transfer fields, so one builder should serve one transfer; the static
 * SendAllocationTranscript creates a new builder for each call.
 */
public class JsonAllocationTranscriptBuilder
{
	private static final String _logTag = "Allocation Transcript Builder";
	
	/**
	 * Used to show toasts, read the default shared preferences and encode the signature image.
	 */
	private final Context _context;
	
	// value fetched from an allocation message
	private ArrayList<AvanceMovementMessage> _movements=null;
	/**
	 * True when the prepared transfer loads movements (pickup) and false when it unloads them
	 * (delivery).
	 */
	private boolean _pickupRequested;
	/**
	 * The allocation whose type chooses both where movements are read from and how UpdateTransfer
	 * derives arrival and departure times.
	 */
	private AvanceAllocationMessage _allocationMessage;
	/**
	 * Server id of the single movement to record; only read when _completeConsignmentOnly is true.
	 */
	private int _movementId;
	/**
	 * When true, AddMovementToTransfer touches only the movement matching _movementId instead of
	 * every movement in an eligible state.
	 */
	private boolean _completeConsignmentOnly;
	
	// messages prepared by the builder
	private ArrayList<ConsignmentAbandonedMessage> _consignmentAbandonedMessages=null;
	
	/**
	 * Encoded signature bytes; it stays null until a non-empty signature is prepared, and its
	 * presence makes SendAllocationTranscript send with an attachment.
	 */
	private byte[] _attachment=null;
	/**
	 * Tag shared by the transfer and the attachment so the two can be matched up; built as
	 * "attachment-" plus the allocation's RemoteId, e.g. "attachment-812".
	 */
	private String _attachmentTag=null;
	
	public JsonAllocationTranscriptBuilder(final Context context)
	{
		_context=context;
	}
	
	/**
	 * Sends one created consignment for a single movement, using clientAllocationId as both the
	 * transcript's client id and the consignment's ClientId, with the movement's own consignment
	 * items attached.
	 */
	public void SendConsignmentCreatedTranscript(final int serverAllocationId, final AvanceMovementMessage avanceMovement, final int adjacentExistingWorkServerId, 
			final int adjacentConsignmentServerId, final int clientAllocationId)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.ClientAllocationId=clientAllocationId;
		transcript.ConsignmentsCreated=new ArrayList<ConsignmentCreated>();
		final ConsignmentCreated consignmentCreated=new ConsignmentCreated();
		consignmentCreated.ClientId=clientAllocationId;
		consignmentCreated.TrackingIdentifier=avanceMovement.TrackingIdentifier;
		consignmentCreated.Ordinal=avanceMovement.Ordinal;
		// A zero adjacency id means "not adjacent", so the field is left unset rather than sent as
		// zero; the same rule holds for the consignment id below.
		if (adjacentExistingWorkServerId != 0)
			consignmentCreated.AdjacentToExistingWorkId=adjacentExistingWorkServerId;
		
		if (adjacentConsignmentServerId != 0)
			consignmentCreated.AdjacentToExistingConsignmentId=adjacentConsignmentServerId;
		
		consignmentCreated.ConsignmentItems= avanceMovement.get_consignmentItems();
		transcript.ConsignmentsCreated.add(consignmentCreated);
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Sends a new allocation holding one work entry that starts now; the allocation type travels
	 * as its enum ordinal, so reordering AllocationType constants would change the value the
	 * server receives.
	 */
	public static void SendWADAllocationCreationMessage(final boolean customerAddressAsStartWaypoint, final boolean useCustomerAddressAsEnd, 
			final int waypointId, final int customerId, final AllocationType allocationType, final int clientAllocationId)
	{
		final AllocationCreationMessage allocationCreation = new AllocationCreationMessage();
		allocationCreation.CustomerId= customerId;
		allocationCreation.ClientAllocationId = clientAllocationId;
		allocationCreation.AllocationTypeEnum=allocationType.ordinal();
		allocationCreation.WorkCreatedMessages = new ArrayList<WorkCreated>();
		
		final WorkCreated workCreated=new WorkCreated();
		workCreated.ClientId = clientAllocationId;
		workCreated.EarliestStartTime= new Date();
		// Exactly one start is set: either the given waypoint id, or the flag telling the server
		// to start at the customer's address, in which case waypointId is ignored.
		if (! (customerAddressAsStartWaypoint))
			workCreated.set_atWaypointId( waypointId);
		else
			workCreated.CustomerAddressAsStartWaypoint= true;
		
		// no destination is set on the created work
		
		allocationCreation.WorkCreatedMessages.add(workCreated);
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(allocationCreation);
	}
	
	/**
	 * Sends a new allocation with one consignment at ordinal 0 that has one item available and
	 * none picked up; no allocation type or work entries are set.
	 */
	public static void SendPointToPointAllocationCreationMessage(final int customerId, final int clientAllocationId)
	{
		final AllocationCreationMessage allocationCreation = new AllocationCreationMessage();
		allocationCreation.CustomerId= customerId;
		allocationCreation.ClientAllocationId = clientAllocationId;
	
		final ConsignmentCreated consignmentCreated=new ConsignmentCreated();
		consignmentCreated.ClientId = clientAllocationId;
		consignmentCreated.Ordinal= 0;
		consignmentCreated.NumberOfItemsAvailable=1;
		consignmentCreated.NumberOfItemsPickedUp=0;
		
		allocationCreation.ConsignmentCreatedMessages= new ArrayList<ConsignmentCreated>();
		allocationCreation.ConsignmentCreatedMessages.add(consignmentCreated);
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(allocationCreation);
	}
	
	// sends one created consignment per movement, plus abandonment messages for items marked as not available
	public void SendConsignmentCreatedTranscript(final int serverAllocationId, final ArrayList<AvanceMovementMessage> avanceMovements, final int adjacentExistingWorkServerId,
		final int adjacentConsignmentServerId, final int clientAllocationId, final int sourceWaypointId, final int destinationWaypointId, final AllocationType allocationType)
	{
		// Builds one transcript covering every movement; the abandonment list is created up front
		// and may stay empty. Each movement must hold at least one consignment item, since the
		// first item supplies the tracking id and the abandonment check.
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.ClientAllocationId=clientAllocationId;
		transcript.ConsignmentsCreated=new ArrayList<ConsignmentCreated>();
		transcript.ConsignmentAbandonedMessages=new ArrayList<ConsignmentAbandonedMessage>();
		
		for (AvanceMovementMessage avanceMovement : avanceMovements)
		{
			final ConsignmentCreated consignmentCreated=new ConsignmentCreated();
			// Unlike the single-movement overload, each consignment takes its client id from its
			// own movement, not from the allocation.
			consignmentCreated.ClientId=avanceMovement.ClientId;
			
			// with a transfer run, we're including all AWBs associated with a consignment in the consignment message, so the actual AWB tracking ID is stored against the consignment item
			if (allocationType == AllocationType.TRANSFERRUN)
				consignmentCreated.TrackingIdentifier = avanceMovement.ConsignmentItems.get(0).TrackingIdentifier;
		
			/*
			 * With imports and exports (which also have movements and consignment items that are almost identical to transfer messages) we're treating each AWB as a consignment.
			 * This is for tracking purposes and the fact that we're using Avance movement/consignment item combinations for this, as opposed to consignments.
			 * so the AWB tracking ID of the first consignment item is used
			 */
			else
				consignmentCreated.TrackingIdentifier= avanceMovement.ConsignmentItems.get(0).get_AWBTrackingIdentifier();
			
			consignmentCreated.Ordinal=avanceMovement.Ordinal;
			// Zero waypoint ids are skipped, so the server keeps its own source or destination for
			// that side.
			if (sourceWaypointId != 0)
				consignmentCreated.SourceWaypointId=sourceWaypointId;
			
			if (destinationWaypointId != 0)
				consignmentCreated.DestinationWaypointId=destinationWaypointId;
			
			// Import runs deliver to the customer and export runs collect from the customer; any
			// other type leaves both flags at their defaults.
			if (allocationType==AllocationType.IMPORTRUN)
			{
				consignmentCreated.UseCustomerAddressAsSource=false;
				consignmentCreated.UseCustomerAddressAsDestination=true;
			}
			else if (allocationType==AllocationType.EXPORTRUN)
			{
				consignmentCreated.UseCustomerAddressAsSource=true;
				consignmentCreated.UseCustomerAddressAsDestination=false;
			}
			
			// add up the number of items and weight we expect this consignment holds
			for (AvanceConsignmentItemMessage consignmentItem: avanceMovement.ConsignmentItems)
			{
				// this is how we determine the number of items on a piece by piece basis with multiple AWBs for a single consignment.
				consignmentCreated.NumberOfItemsAvailable+=consignmentItem.NumberOfItemsAvailable;
				// Totals accumulate over every item on the movement; for example, items with 3 and
				// 2 available and 1 and 2 loaded give 5 available and 3 picked up, with weights
				// summed the same way.
				consignmentCreated.NumberOfItemsPickedUp+=consignmentItem.NumberOfItemsLoaded;
				consignmentCreated.Weight+=consignmentItem.Weight;
			}
			
			if (adjacentExistingWorkServerId != 0)
				consignmentCreated.AdjacentToExistingWorkId=adjacentExistingWorkServerId;
			
			if (adjacentConsignmentServerId != 0)
				consignmentCreated.AdjacentToExistingConsignmentId=adjacentConsignmentServerId;
			
			// The movement's items are attached as well, so the server gets both the per-item
			// detail and the totals.
			consignmentCreated.ConsignmentItems= avanceMovement.get_consignmentItems();
			
			transcript.ConsignmentsCreated.add(consignmentCreated);
			
			// items marked as not available are also reported as abandoned
			if (avanceMovement.ConsignmentItems.get(0).is_markedNotAvailble())
			{
				// A movement whose first item is marked not available is also reported as a FUTILE
				// abandonment, keyed by the first item's client id and the movement's server id.
				final ConsignmentAbandonedMessage abandonedMessage=new ConsignmentAbandonedMessage();
				abandonedMessage.ClientId=avanceMovement.ConsignmentItems.get(0).ClientId;
				abandonedMessage.ServerId=avanceMovement.ServerId;
				abandonedMessage.set_abandonmentReasonEnum(ConsignmentAbandonmentReason.getAbandonmentReasonEnumValue(ConsignmentAbandonmentReason.FUTILE));
				
				// the customs state will be broadcasted as the reason here
				if (avanceMovement.ConsignmentItems.get(0).ManifestItemCustomsState== ManifestItemCustomsStateEnum.OTHERISSUE.ordinal())
					abandonedMessage.set_abandonmentReasonDetailTag("not-available");
				else if (avanceMovement.ConsignmentItems.get(0).ManifestItemCustomsState== ManifestItemCustomsStateEnum.CUSTOMSISSUE.ordinal())
					abandonedMessage.set_abandonmentReasonDetailTag( "customs-issue");
				else
					abandonedMessage.set_abandonmentReasonDetailTag("not-checked-in");
				
				transcript.ConsignmentAbandonedMessages.add(abandonedMessage);
			}
		}
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Reports only abandonments, using the same first-item rule and reason mapping as the
	 * created-consignment transcript; if no movement qualifies, the transcript is still sent with
	 * an empty list.
	 */
	public void SendConsignmentAbandonedTranscript(final int serverAllocationId, final ArrayList<AvanceMovementMessage> avanceMovements, final int clientAllocationId)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.ClientAllocationId=clientAllocationId;
		transcript.ConsignmentAbandonedMessages=new ArrayList<ConsignmentAbandonedMessage>();
		
		for (AvanceMovementMessage avanceMovement : avanceMovements)
		{
			// Only the first consignment item's flag decides; later items on the same movement are
			// not checked.
			if (avanceMovement.ConsignmentItems.get(0).is_markedNotAvailble())
			{
				final ConsignmentAbandonedMessage abandonedMessage=new ConsignmentAbandonedMessage();
				abandonedMessage.ClientId=avanceMovement.ConsignmentItems.get(0).ClientId;
				abandonedMessage.ServerId=avanceMovement.ServerId;
				abandonedMessage.set_abandonmentReasonEnum(ConsignmentAbandonmentReason.getAbandonmentReasonEnumValue(ConsignmentAbandonmentReason.FUTILE));
				
				// the customs state will be broadcasted as the reason here
				if (avanceMovement.ConsignmentItems.get(0).ManifestItemCustomsState== ManifestItemCustomsStateEnum.OTHERISSUE.ordinal())
					abandonedMessage.set_abandonmentReasonDetailTag("not-available");
				else if (avanceMovement.ConsignmentItems.get(0).ManifestItemCustomsState== ManifestItemCustomsStateEnum.CUSTOMSISSUE.ordinal())
					abandonedMessage.set_abandonmentReasonDetailTag( "customs-issue");
				else
					abandonedMessage.set_abandonmentReasonDetailTag("not-checked-in");
				
				transcript.ConsignmentAbandonedMessages.add(abandonedMessage);
			}
		}
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Wraps a caller-built scanned-on message, writing the adjacency ids and the movement's items
	 * into that same object before sending; the transcript's client id is taken from the message.
	 */
	public void SendConsignmentScannedOnTranscript(final int serverAllocationId, final AvanceMovementMessage avanceMovement, 
			final int adjacentExistingWorkServerId, final int adjacentConsignmentServerId, final ConsignmentScannedOn scannedOnMessage)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.ClientAllocationId=scannedOnMessage.ClientId;
		transcript.ConsignmentsScannedOn = new ArrayList<ConsignmentScannedOn>();
		
		if (adjacentExistingWorkServerId != 0)
			scannedOnMessage.AdjacentToExistingWorkId=adjacentExistingWorkServerId;
		
		if (adjacentConsignmentServerId != 0)
			scannedOnMessage.AdjacentToExistingConsignmentId=adjacentConsignmentServerId;
			
		scannedOnMessage.ConsignmentItems= avanceMovement.get_consignmentItems();
		transcript.ConsignmentsScannedOn.add(scannedOnMessage);
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);		
	}
	
	/**
	 * Takes the database lock, queries transcripts by allocation server id only, and returns the
	 * first matching row or null when none match; the lock is released in finally so a failed read
	 * cannot leave it held.
	 */
	public WymapAllocationTranscript FetchExistingTranscript(final int allocationServerId, final String transcriptIdentifier)
	{
		WymapAllocationTranscript fetchedTranscript= null;
		final Cursor cursor = EnvoyDatabase.lock().query("WymapAllocationTranscript", 
				WymapAllocationTranscript.getFieldsForFetch(), 
				String.format("AllocationServerId = %d", allocationServerId), null, null, null, null);
		
		try
		{
			// When several rows share the allocation id, only the first one the cursor returns is
			// used.
			if (cursor.moveToNext())
				fetchedTranscript = WymapAllocationTranscript.getFetched(cursor);

			cursor.close();
		}
		finally
		{
			EnvoyDatabase.release();
			cursor.close();
		}
		
		return fetchedTranscript;
	}	
	
	/**
	 * Marks the given work as "in-transit" with an actual start time of now; only the server id
	 * identifies the work entry.
	 */
	public static void SendTranscriptStartingWorkAsDirected(int allocationServerId, int startedWorkServerId, int transcriptClientId)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=allocationServerId;
		transcript.ClientAllocationId=transcriptClientId;
		transcript.WorksModified = new ArrayList<WorkModified>();
		
		final WorkModified startedWork=new WorkModified();
		startedWork.ServerId = startedWorkServerId;
		startedWork.ActualStartTime =new Date();
		startedWork.State="in-transit";
		transcript.WorksModified.add(startedWork);
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Marks the work "completed" with an actual finish time of now; the same client id is used for
	 * both the transcript and the work entry.
	 */
	public static void SendTranscriptFinishingWorkAsDirected(int allocationServerId, int finishedWorkServerId, int finishedWorkClientId)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=allocationServerId;
		transcript.ClientAllocationId=finishedWorkClientId;
		transcript.WorksModified = new ArrayList<WorkModified>();
		
		final WorkModified modifiedWork=new WorkModified();
		modifiedWork.ServerId = finishedWorkServerId;
		modifiedWork.ClientId = finishedWorkClientId;
		modifiedWork.ActualFinishTime = new Date();
		modifiedWork.State="completed";
		transcript.WorksModified.add(modifiedWork);
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Sends the caller's notification unchanged, as the only entry in the transcript's wait-time
	 * list.
	 */
	public static void SendWaitTimeNotificationToTranscript(int allocationServerId, int waitTimeNotificationClientId, WaitTimeNotification notificationMessage)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=allocationServerId;
		transcript.ClientAllocationId=waitTimeNotificationClientId;
		transcript.WaitTimeNotificationMessages = new ArrayList<WaitTimeNotification>();
		transcript.WaitTimeNotificationMessages.add(notificationMessage);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Each call takes a new client id from AllocationCollectionManager and sends one preview
	 * holding a single item for the given tracking id.
	 */
	public static void SendTranscriptWithManifestPreview(int allocationServerId, String kind, String status, Date previewAt, String trackingIdentifier)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=allocationServerId;
		transcript.ClientAllocationId= AllocationCollectionManager.fetchNextAvailableClientId();
		transcript.setManifestPreviewMessages(new ArrayList<ManifestPreviewMessage>());
		final ManifestPreviewMessage manifestPreviewMessage = new ManifestPreviewMessage();
		manifestPreviewMessage.setKind(kind);
		manifestPreviewMessage.setPreviewAt(previewAt);
		manifestPreviewMessage.setManifestPreviewItems(new ArrayList<ManifestPreviewItem>());
		final ManifestPreviewItem item= new ManifestPreviewItem();
		item.Status = status;
		item.TrackingIdentifier = trackingIdentifier;
		manifestPreviewMessage.ManifestPreviewItems.add(item);
		transcript.ManifestPreviewMessages.add(manifestPreviewMessage);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Builds one preview with an item per movement, each with the same status; an empty list still
	 * sends a preview with no items. kind must be non-null because equals is called on it.
	 */
	public static void SendTranscriptWithManifestPreview(final int allocationServerId, final String kind, final String status, final Date previewAt, final ArrayList<AvanceMovementMessage> avanceMovementMessages)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=allocationServerId;
		transcript.ClientAllocationId= AllocationCollectionManager.fetchNextAvailableClientId();
		transcript.setManifestPreviewMessages(new ArrayList<ManifestPreviewMessage>());
		final ManifestPreviewMessage manifestPreviewMessage = new ManifestPreviewMessage();
		manifestPreviewMessage.setKind(kind);
		manifestPreviewMessage.setPreviewAt(previewAt);
		manifestPreviewMessage.setManifestPreviewItems(new ArrayList<ManifestPreviewItem>());
		for (AvanceMovementMessage avanceMovementMessage: avanceMovementMessages)
		{
			final ManifestPreviewItem item= new ManifestPreviewItem();
			item.Status = status;
			// Each movement contributes one preview item, identified by its first consignment
			// item's AWB tracking identifier, or its plain unit number on a transfer run.
			item.TrackingIdentifier = kind.equals("transfer-run") ? avanceMovementMessage.ConsignmentItems.get(0).get_trackingIdentifier()
					: avanceMovementMessage.ConsignmentItems.get(0).get_AWBTrackingIdentifier();
			manifestPreviewMessage.ManifestPreviewItems.add(item);
		}
		
		transcript.ManifestPreviewMessages.add(manifestPreviewMessage);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Reports that the allocation was seen at seenAt, under a newly fetched client id.
	 */
	public void SendAllocationTranscriptWithDispositionSeen(Date seenAt, int serverAllocationId)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.ClientAllocationId= AllocationCollectionManager.fetchNextAvailableClientId();
		transcript.AllocationDispositions = new ArrayList<AllocationDispositionMessage>();
		final AllocationDispositionMessage allocationDisposition=new AllocationDispositionMessage();
		allocationDisposition.MessageAt = seenAt; 
		allocationDisposition.Disposition = "seen";
		transcript.AllocationDispositions.add(allocationDisposition);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * The server allocation id appears both on the transcript and inside the cancellation message;
	 * no client id is set here.
	 */
	public void SendJobCancellationMessage(final int serverAllocationId, final String jobNumber)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.JobCancellationMessages = new ArrayList<JobCancellationMessage>();
		final JobCancellationMessage jobCancellationMessage=new JobCancellationMessage();
		jobCancellationMessage.AllocationServerId = serverAllocationId;
		jobCancellationMessage.JobNumber = jobNumber;
		transcript.JobCancellationMessages.add(jobCancellationMessage);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Returns an unsent transcript with an empty TransfersCreated list, ready for the caller to
	 * fill; each call consumes a client id.
	 */
	public AllocationTranscriptMessage fetchNewAllocationTranscriptForTransfer(final int serverAllocationId)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.ClientAllocationId= AllocationCollectionManager.fetchNextAvailableClientId();
		transcript.TransfersCreated = new ArrayList<TransferCreated>();
		return transcript;
	}
	
	/**
	 * Arrival and departure start as the same instant; UpdateTransfer later replaces the client id
	 * and usually the times, but keeps this arrival on types other than import and export runs.
	 */
	public TransferCreated fetchNewTransferCreated()
	{
		final TransferCreated transferCreated= new TransferCreated();
		Date now= new Date();
		transferCreated.ClientId= AllocationCollectionManager.fetchNextAvailableClientId();
		transferCreated.ArrivalTime= now;
		transferCreated.DepartureTime= now;
		transferCreated.DurationAdjustment=0;
		
		return transferCreated;
	}
	
	// since loading and unloading can occur independently on the complete manifest, we need to know if we're completing the rest of it or if we're simply
	// loading/unloading one particular AWB
	public void PrepareAllocationTranscript(final TransferCreated transferCreated, final boolean pickupRequested, final boolean completeConsignmentOnly, 
			final AvanceAllocationMessage allocationMessage, final int movementId, final int durationTime, final int actualNumberOfItems, final String witnessNamed,
			final Signature signature, final String notes)
	{
		// These fields must be set before UpdateTransfer and AddMovementToTransfer run, because
		// both read them rather than taking parameters.
		_allocationMessage=allocationMessage;
		_pickupRequested=pickupRequested;
		_movementId=movementId;
		_completeConsignmentOnly=completeConsignmentOnly;
		
		// the attachment tag is derived from the allocation, so there is one signature per transfer
		_attachmentTag=String.format("attachment-%d", allocationMessage.RemoteId);
		
		// Point-to-point jobs keep movements on the allocation itself, while other types take them
		// from the first work message; the cast needs the list to be an ArrayList at runtime.
		if (_allocationMessage.Type== CommonConstants.AllocationType.POINT2POINTJOB)
			_movements=(ArrayList<AvanceMovementMessage>) _allocationMessage.AvanceMovementMessages;
		else
			_movements =(ArrayList<AvanceMovementMessage>) _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages;
		
		// With a null transfer only the fields are stored, which is still enough for the
		// abandonment and send methods.
		if (transferCreated != null)
		{
			// UpdateTransfer must run first because it creates the start or finish list that
			// AddMovementToTransfer then adds to.
			UpdateTransfer(transferCreated, witnessNamed, notes, durationTime, pickupRequested);
		
			// This overload calls isEmpty on the signature directly, so callers must pass a
			// non-null one.
			if (!signature.isEmpty())
			{
				transferCreated.set_attachmentTag(_attachmentTag);
				// The signature is encoded now but only sent later by SendAllocationTranscript, as
				// the attachment under _attachmentTag.
				_attachment=signature.encode(_context);
			}
			
			AddMovementToTransfer(transferCreated, actualNumberOfItems);
		}
	}
	
	/**
	 * Moves movements into the transfer and changes their State in place, so the allocation
	 * message that owns them shows the new state afterwards.
	 */
	private void AddMovementToTransfer(TransferCreated transferCreated, int numberOfItems)
	{
		// we're only recording one specific movement on the overall allocation
		if (_completeConsignmentOnly)
		{
			// can use one of these for both pickup and dropoff functionality really
			for (AvanceMovementMessage movementMessage : _movements)
			{
				// For the single matching movement, the first item's actual count is overwritten
				// with the count entered by the driver before the movement is recorded as picked
				// up.
				if (movementMessage.ServerId== _movementId && _pickupRequested)
				{
					movementMessage.get_consignmentItems().get(0).set_actualNumberOfItems(numberOfItems);
					transferCreated.StartAvanceMovementMessages.add(movementMessage);
					movementMessage.State=CommonConstants.MovementState.PICKED_UP;
				}
				else if (movementMessage.ServerId== _movementId)
				{
					// With no pickup requested, the same matching movement is recorded as
					// delivered instead, with the entered count on its first item.
					movementMessage.get_consignmentItems().get(0).set_actualNumberOfItems(numberOfItems);
					transferCreated.FinishAvanceMovementMessages.add(movementMessage);	
					movementMessage.State= CommonConstants.MovementState.DELIVERED;
				}
			}
		}
		else 
		{
			// can use one of these for both pickup and dropoff functionality really
			for (AvanceMovementMessage movementMessage : _movements)
			{
				// A pickup takes movements that are ALLOCATED or ARRIVED_AT_PICK_UP, and a
				// delivery takes those PICKED_UP or ARRIVED_AT_DELIVERY; movements in any other
				// state are skipped, so repeating the call does not add them twice.
				if (_pickupRequested && 
						(movementMessage.State == CommonConstants.MovementState.ALLOCATED || movementMessage.State==CommonConstants.MovementState.ARRIVED_AT_PICK_UP))
				{
					transferCreated.StartAvanceMovementMessages.add(movementMessage);
					movementMessage.State=CommonConstants.MovementState.PICKED_UP;
				}
				else if (!_pickupRequested && 
						(movementMessage.State==CommonConstants.MovementState.PICKED_UP || movementMessage.State == CommonConstants.MovementState.ARRIVED_AT_DELIVERY))
				{
					transferCreated.FinishAvanceMovementMessages.add(movementMessage);
					movementMessage.State= CommonConstants.MovementState.DELIVERED;
				}
			}			
		}		
	}
	
	/**
	 * Variant used by the static SendAllocationTranscript: there is no single-movement mode, the
	 * signature may be null, and every movement is added regardless of state.
	 */
	private TransferCreated PrepareAllocationTranscript(final TransferCreated transferCreated, final boolean pickupRequested,
			final AvanceAllocationMessage allocationMessage, final int durationTime, final String witnessNamed, final Signature signature, final String notes)
	{
		_allocationMessage=allocationMessage;
		_pickupRequested=pickupRequested;
		_attachmentTag=String.format("attachment-%d", allocationMessage.RemoteId);
		
		if (_allocationMessage.Type== CommonConstants.AllocationType.POINT2POINTJOB)
			_movements=(ArrayList<AvanceMovementMessage>) _allocationMessage.AvanceMovementMessages;
		else
			_movements =(ArrayList<AvanceMovementMessage>) _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages;
		
		if (transferCreated != null)
		{
			UpdateTransfer(transferCreated, witnessNamed, notes, durationTime, pickupRequested);
		
			// A null or empty signature leaves _attachment null, so the transcript is later sent
			// without an attachment.
			if (signature != null && !signature.isEmpty())
			{
				transferCreated.set_attachmentTag(_attachmentTag);
				_attachment=signature.encode(_context);
			}
		}
		
		// The transfer passed in is returned after movements are added, so the caller can place it
		// straight into the transcript.
		return AddMovementToTransfer(transferCreated);
	}
	
	/**
	 * Needs _movements, so it can only be called after PrepareAllocationTranscript; each
	 * movement's first item decides.
	 */
	public boolean HasAbandonedMessages()
	{
		// check if there are any messages we need to send back to the server that indicate that these items were not found on the allocation
		for (AvanceMovementMessage movementMessage : _movements)
		{
			if (movementMessage.ConsignmentItems.get(0).is_markedNotAvailble())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Rebuilds the list from scratch on each call, replacing earlier results, using the same
	 * FUTILE reason and customs-state tags as the send methods above.
	 */
	public void CreateAbandonmentMessages()
	{
		_consignmentAbandonedMessages=new ArrayList<ConsignmentAbandonedMessage>();
		
		// check if there are any messages we need to send back to the server that indicate that these items were not found on the allocation
		for (AvanceMovementMessage movementMessage : _movements)
		{
			final AvanceConsignmentItemMessage consignmentItemMessage=movementMessage.ConsignmentItems.get(0);
			if (movementMessage.ConsignmentItems.get(0).is_markedNotAvailble())
			{
				final ConsignmentAbandonedMessage abandonedMessage=new ConsignmentAbandonedMessage();
				abandonedMessage.ClientId=consignmentItemMessage.ClientId;
				abandonedMessage.ServerId=movementMessage.ServerId;
				abandonedMessage.set_abandonmentReasonEnum(ConsignmentAbandonmentReason.getAbandonmentReasonEnumValue(ConsignmentAbandonmentReason.FUTILE));
				if (consignmentItemMessage.ManifestItemCustomsState== ManifestItemCustomsStateEnum.OTHERISSUE.ordinal())
					abandonedMessage.set_abandonmentReasonDetailTag("not-available");
				else if (consignmentItemMessage.ManifestItemCustomsState== ManifestItemCustomsStateEnum.CUSTOMSISSUE.ordinal())
					abandonedMessage.set_abandonmentReasonDetailTag( "customs-issue");
				else
					abandonedMessage.set_abandonmentReasonDetailTag("not-checked-in");
				
				_consignmentAbandonedMessages.add(abandonedMessage);
			}
		}
	}
	
	/**
	 * A null _movements means no transfer was prepared on this builder, so nothing is sent, a
	 * toast is shown and false is returned.
	 */
	public boolean SendAllocationTranscript(final AllocationTranscriptMessage transcript)
	{
		if (_movements != null)
		{
			// The attachment route is used only when a non-empty signature was encoded during
			// preparation.
			if (_attachment != null)
			{
				EnvoyJsonMessageProcessor.getInstance().sendJsonMessageWithAttachment(transcript,_attachmentTag, _attachment);
			}
			else
			{
				EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
			}
			
			return true;
		}
		else
		{
			Toast.makeText(_context, "movements were null", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	/**
	 * Sets a fresh client id, arrival and departure times, witness, notes and duration, then
	 * creates the empty movement list for the transfer's direction; on import and export runs the
	 * times come from allocation timestamps, which must be non-null.
	 */
	private void UpdateTransfer(TransferCreated transfer, String signatory, String notes, int adjustment, boolean pickupRequested)
	{
		Date now = new Date(); 
		transfer.ClientId=AllocationCollectionManager.fetchNextAvailableClientId();
		
		// Minutes to add to arrival times; the default of -1, or any value of zero or less, means
		// no extra wait is added.
		final int maximumWaitTime= PreferenceManager.getDefaultSharedPreferences(_context).getInt("wait_time", -1);
		// Import pickup: arrival is LodgedAt plus wait, departure FinishLoadingAt. Import
		// delivery: arrival is ArrivedAtCustomer plus wait, departure now. For example, wait_time
		// 15 and LodgedAt 10:00 give an arrival of 10:15.
		if (_allocationMessage.Type==AllocationType.IMPORTRUN)
		{
			if (pickupRequested)
			{
				if (maximumWaitTime > 0)
					transfer.ArrivalTime= addMinutesToDate(maximumWaitTime, _allocationMessage.LodgedAt);
				else
					transfer.ArrivalTime= _allocationMessage.LodgedAt;

				transfer.DepartureTime= _allocationMessage.FinishLoadingAt;
			}
			else
			{
				if (maximumWaitTime > 0)
					transfer.ArrivalTime= addMinutesToDate(maximumWaitTime, _allocationMessage.ArrivedAtCustomer);
				else
					transfer.ArrivalTime= _allocationMessage.ArrivedAtCustomer;
				
				transfer.DepartureTime = now;
			}
		}
		else if (_allocationMessage.Type==AllocationType.EXPORTRUN)
		{
			// Export pickup runs from StartLoadingAt plus wait to FinishLoadingAt; export delivery
			// runs from LodgedAt plus wait to FinishUnloading.
			if (pickupRequested)
				{
				if (maximumWaitTime > 0)
					transfer.ArrivalTime= addMinutesToDate(maximumWaitTime,_allocationMessage.StartLoadingAt);
				else
					transfer.ArrivalTime= _allocationMessage.StartLoadingAt;
				
					transfer.DepartureTime= _allocationMessage.FinishLoadingAt;
				}
				else
				{
					if (maximumWaitTime > 0)
						transfer.ArrivalTime= addMinutesToDate(maximumWaitTime, _allocationMessage.LodgedAt);
					else
						transfer.ArrivalTime= _allocationMessage.LodgedAt;
					transfer.DepartureTime= _allocationMessage.FinishUnloading;
				}
			}
		else
		{
			// an arrival time that is already set is kept; the departure time is the current time
			if (transfer.ArrivalTime == null)
				transfer.ArrivalTime = now;
			
			transfer.DepartureTime = now;
		}
		
		
		// Keeps arrival from falling after departure; for example, an arrival of 10:15 with a
		// departure of 10:05 becomes 10:05, giving a zero-length stay.
		if (transfer.ArrivalTime.compareTo(transfer.DepartureTime) >=0)
		{
			transfer.ArrivalTime=transfer.DepartureTime;
		}
				
		transfer.WitnessName=signatory;
		// The adjustment arrives in minutes and is sent in seconds, so 5 becomes 300.
		transfer.DurationAdjustment=adjustment * 60;
		transfer.ClientNotes=notes;
		
		// Reads the field rather than the parameter; both callers set the field to the same value
		// first. Only the list for the current direction is replaced; the other is left as it was.
		if (_pickupRequested)
			transfer.StartAvanceMovementMessages= new ArrayList<AvanceMovementMessage>();
		else
			transfer.FinishAvanceMovementMessages=new ArrayList<AvanceMovementMessage>();
	}
	
	/**
	 * minutes is multiplied by a long constant, so the product is computed in long and cannot
	 * overflow int; 15 minutes adds 900000 ms. beforeTime must be non-null.
	 */
	private static Date addMinutesToDate(int minutes, Date beforeTime)
	{
	    final long ONE_MINUTE_IN_MILLIS=60000;//millisecs

	    long curTimeInMs = beforeTime.getTime();
	    Date afterAddingMins = new Date(curTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));
	    
	    return afterAddingMins;
	}
	
	/**
	 * Adds every prepared movement to the start list on pickup or the finish list on delivery,
	 * without checking or changing movement State.
	 */
	private TransferCreated AddMovementToTransfer(TransferCreated transferCreated)
	{		
		for (AvanceMovementMessage movementMessage : _movements)
		{
			if (_pickupRequested)
			{
				// The notes are rebuilt from the items on each pickup, replacing any earlier list
				// so repeated calls do not pile up duplicates.
				movementMessage.TransferNotes=new ArrayList<TransferNotes>();

				// build the transfer notes from the notes stored on each consignment item
				for (AvanceConsignmentItemMessage consignmentItem : movementMessage.ConsignmentItems)
				{
					// Damage notes, failure notes and ancillary unit numbers each become a
					// separate TransferNotes entry, so one item can add up to three notes.
					if (!DotNetToJavaStringHelper.isNullOrEmpty(consignmentItem.get_damageNotes()))
					{
						final TransferNotes transferNote=new TransferNotes();
						transferNote.DamageReport= consignmentItem.get_damageNotes();
						movementMessage.TransferNotes.add(transferNote);
					}
					
					if (!DotNetToJavaStringHelper.isNullOrEmpty(consignmentItem.get_failureNotes()))
					{
						final TransferNotes transferNote=new TransferNotes();
						transferNote.FailureNote= consignmentItem.get_failureNotes();
						movementMessage.TransferNotes.add(transferNote);
					}
					
					// equals is called on the returned string, so this accessor must return a
					// non-null value, with an empty string meaning none.
					if (!consignmentItem.getAncillaryPMCUnitNumbersString().equals(""))
					{
						final TransferNotes transferNote=new TransferNotes();
						transferNote.Note= consignmentItem.getAncillaryPMCUnitNumbersString();
						movementMessage.TransferNotes.add(transferNote);
					}
				}
				transferCreated.StartAvanceMovementMessages.add(movementMessage);
			}
			else
			{
				// Deliveries send no transfer notes; any notes left from an earlier pickup are
				// dropped.
				movementMessage.TransferNotes=null;
				transferCreated.FinishAvanceMovementMessages.add(movementMessage);				
			}
		}	
		
		return transferCreated;
	}
	
	/**
	 * Builds the transcript through the transfer helper, so it also carries an empty
	 * TransfersCreated list and a fresh client id; the position is included only when the tracking
	 * manager has a last location.
	 */
	public void SendAssetTrackingUpdateWithTranscript(int allocationServerId, String assetTrackingIdentifier, String status)
	{
		final AllocationTranscriptMessage transcript= fetchNewAllocationTranscriptForTransfer(allocationServerId);
		final AssetTrackingUpdate update = new AssetTrackingUpdate();
		update.set_status(status);
		update.set_assetIdentifier(assetTrackingIdentifier);
		update.MessageAt=new Date();
		final Location lastLocation= RealtimeTrackingManager.getInstance().get_lastLocation();
		if (lastLocation != null)
		{
			update.LocalityLatitude= lastLocation.getLatitude();
			update.LocalityLongitude= lastLocation.getLongitude();
		}
		transcript.AssetTrackingUpdates= new ArrayList<AssetTrackingUpdate>();
		transcript.AssetTrackingUpdates.add(update);
		
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Runs the whole transfer flow on a new builder: it checks for movements, prepares and fills a
	 * transfer, attaches any abandonments and sends, returning false when nothing was sent.
	 */
	public static boolean SendAllocationTranscript(final Context _context,
			final boolean isPickingUp,
			final AvanceAllocationMessage allocationMessage, String witnessName, String transferNotes, final Signature signature)
	{
		// point-to-point jobs keep movements on the allocation; otherwise will only ever be the first item in the work list
		final List<?> movements= allocationMessage.Type== CommonConstants.AllocationType.POINT2POINTJOB ? allocationMessage.AvanceMovementMessages
				: allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages;
		// With no movements there is nothing to transfer, so the user is told and nothing is sent.
		if (movements== null || movements.size()== 0)
		{
			Toast.makeText(_context, "NO MOVEMENTS", Toast.LENGTH_LONG).show();
			return false;
		}
		
		final JsonAllocationTranscriptBuilder builder= new JsonAllocationTranscriptBuilder(_context);
		// The client id set here is replaced during preparation, but the arrival time is kept for
		// types other than import and export runs.
		TransferCreated transferCreated = builder.fetchNewTransferCreated();
		// no duration adjustment is passed here
		transferCreated = builder.PrepareAllocationTranscript(transferCreated, isPickingUp, allocationMessage, 0, witnessName, signature, transferNotes);
				
		// The transcript is tied to the allocation's RemoteId, and its fresh transfer list ends up
		// holding only this transfer.
		final AllocationTranscriptMessage transcript= builder.fetchNewAllocationTranscriptForTransfer(allocationMessage.RemoteId);
		transcript.TransfersCreated = new ArrayList<TransferCreated>();
		transcript.TransfersCreated.add(transferCreated);
		
		// The abandonment messages are built from the items marked not available.
		builder.CreateAbandonmentMessages();
		// The abandonment list is attached only when it has entries, so a transcript with none
		// leaves that field unset.
		if (builder.HasAbandonedConsignments())
			transcript.ConsignmentAbandonedMessages= builder.FetchAbandonedTranscriptMessages();
		
		return builder.SendAllocationTranscript(transcript);
	}
	
	/**
	 * Returns the list built by CreateAbandonmentMessages, or null if that was never called.
	 */
	private List<ConsignmentAbandonedMessage> FetchAbandonedTranscriptMessages() {

		return _consignmentAbandonedMessages;
	}

	/**
	 * A list that was never built counts the same as an empty one.
	 */
	private  boolean HasAbandonedConsignments() {

		if (_consignmentAbandonedMessages == null)
			return false;
		else
			return _consignmentAbandonedMessages.size() != 0;
	}

	/**
	 * Updates the local allocation record and the message together; only PICKED_UP and DELIVERED
	 * are handled, any other state leaves both untouched, and nothing is saved or sent here.
	 */
	public static void UpdateAllocationState(WymapAllocation wymapAllocation, AvanceAllocationMessage allocationMessage, 
			final AllocationState state)
	{
		if (state==AllocationState.PICKED_UP)
		{
			wymapAllocation.setState("picked-up");
			allocationMessage.State= AllocationState.PICKED_UP;
		}
		else if (state==AllocationState.DELIVERED)
		{
			wymapAllocation.setState("delivered");
			allocationMessage.State= AllocationState.DELIVERED;
			// Only delivery stamps a finish time, and that time is the moment of this call.
			allocationMessage.FinishedAt = new Date();
		}
	}
	
	/**
	 * Sends the total customer time as an adjustment and as readable text; 45 gives "Total
	 * customer time: 45 minutes". The cast to int truncates values beyond the int range.
	 */
	public static void SendTranscriptWithBookingFormNote(int serverAllocationId, long totalCustomerDurationTimeInMinutes)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.set_bookingFormNoteMessages(new ArrayList<BookingFormNoteMessage>());
		final BookingFormNoteMessage bookingFormNote= new BookingFormNoteMessage();
		bookingFormNote.set_adjustmentTimeInMinutes((int) totalCustomerDurationTimeInMinutes);
		bookingFormNote.set_bookingFormNote("Total customer time: " + totalCustomerDurationTimeInMinutes + " minutes");
		transcript.BookingFormNoteMessages.add(bookingFormNote);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Sends free text flagged to be written as a job note and as related to a removed AWB.
	 */
	public static void SendBookingFormNote(int serverAllocationId, String bookingFormNoteString)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.set_bookingFormNoteMessages(new ArrayList<BookingFormNoteMessage>());
		final BookingFormNoteMessage bookingFormNote= new BookingFormNoteMessage();
		bookingFormNote.setWriteAsJobNote(true);
		bookingFormNote.setRemovedAWBRelated(true);
		bookingFormNote.set_bookingFormNote(bookingFormNoteString);
		transcript.BookingFormNoteMessages.add(bookingFormNote);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * Records when the job started and where the device was at that time.
	 */
	public static void SendTranscriptWithJobEventMessage(final int serverAllocationId, final Date startingJobTime, final double latitude, final double longitude)
	{
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		transcript.ServerAllocationId=serverAllocationId;
		transcript.set_jobEventMessages(new ArrayList<JobEventMessage>());
		final JobEventMessage jobEventMessge = new JobEventMessage();
		jobEventMessge.set_startingJobTime(startingJobTime);
		jobEventMessge.set_localityLatitude(latitude);
		jobEventMessge.set_localityLongitude(longitude);
		transcript.JobEventMessages.add(jobEventMessge);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
	
	/**
	 * 
	 * @param relatedAllocationServerIds the server IDs of all related 'child' allocations
	 * @param customerId the ID of the customer we're running a job for
	 * @param jobDuration the time the job took, in milliseconds
	 * @param customerStartTime the date/time the job was started
	 */
	public static void SendTranscriptMasterJobCreationMessage(ArrayList<Integer> relatedAllocationServerIds, int customerId, long jobDuration, DateTime customerStartTime)
	{
		// An empty list sends nothing. Otherwise the transcript is filed against the first id, and
		// every id is joined with commas, so [12, 34] becomes "12,34".
		if (relatedAllocationServerIds.size() == 0)
			return;
		
		final AllocationTranscriptMessage transcript=new AllocationTranscriptMessage();
		
		// this is the Allocation to upload the transcript for
		transcript.ServerAllocationId=relatedAllocationServerIds.get(0);
		
		final MasterJobCreationMessage masterJobCreationMessage= new MasterJobCreationMessage();
		masterJobCreationMessage.setCustomerId(customerId);
		masterJobCreationMessage.setRelatedAllocationIds(TextUtils.join(",", relatedAllocationServerIds));
		// The Date constructor takes the ticks value as milliseconds since the epoch.
		masterJobCreationMessage.setStartTime(new Date(customerStartTime.getTicks()));
		// Converting to minutes truncates, so 150000 ms becomes 2 minutes, and anything under a
		// minute becomes 0.
		masterJobCreationMessage.set_adjustmentTimeInMinutes((int) TimeUnit.MINUTES.convert(jobDuration, TimeUnit.MILLISECONDS));
		transcript.MasterJobCreationMessages= new ArrayList<MasterJobCreationMessage>();
		transcript.MasterJobCreationMessages.add(masterJobCreationMessage);
		EnvoyJsonMessageProcessor.getInstance().sendJsonMessage(transcript);
	}
}
