/*
 * Stand-in for the back office the terminal works with: a server that commands other machines, so it is not rebuilt.
 * This plain replacement runs its parts on loopback, on free ports, with the records in stubs/data: activation (HTTP),
 * the Tigris message server (TCP), tracking (UDP), the Heracles media server and the error-report endpoint (HTTP).
 * The start and the tests run it in-process. It answers synchronisation requests, and
 * a driver's session start with the session's actualisation (the terminal's vehicle and allowed wait time), a run
 * the terminal creates with the run it makes of it (its server id, job number, work at the chosen depot or the
 * customer's address, and, for an import or transfer run, the air waybills its records hold for that customer at that
 * depot as consignment advices), and a run's cancellation by deallocating it. Tests and the start allocate runs and
 * point-to-point jobs built from its customers and depots, and take them away again.
 */
package com.quamevel.backoffice;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.AllocationCreationMessage;
import com.quamevel.json.messages.AllocationTranscriptMessage;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceDeallocationMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.json.messages.ClearAllAllocations;
import com.quamevel.json.messages.ConsignmentAdviceMessage;
import com.quamevel.json.messages.ConsignmentItemAdviceMessage;
import com.quamevel.json.messages.JobCancellationMessage;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;
import com.quamevel.json.messages.SessionActualisationMessage;
import com.quamevel.json.messages.WorkCreated;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BackOffice {
    public final BackOfficeData data;
    public final Synchronisation synchronisation;
    public final TigrisServer tigris;
    public final TrackingServer tracking;
    public final HeraclesServer heracles;
    public final ErrorReportServer errorReports;
    public final ActivationServer activation;

    public BackOffice() throws IOException {
        data = BackOfficeData.load();
        synchronisation = new Synchronisation(data);
        tigris = new TigrisServer(this);
        tracking = new TrackingServer();
        heracles = new HeraclesServer(this);
        errorReports = new ErrorReportServer();
        activation = new ActivationServer(this);
    }

    /** All parts on free ports. */
    public static BackOffice start() throws IOException {
        return new BackOffice();
    }

    private int _serverId = 5000;

    /** What the back office does with a message a terminal has sent. */
    void received(int hostNumber, TigrisServer.Message message) {
        if (message.type == TigrisServer.SYNCHRONISATION_ENVELOPE) {
            EnvoyEnvelope answer = synchronisation.answer(message.envelope());
            if (answer != null) {
                tigris.queue(hostNumber, TigrisServer.SYNCHRONISATION_ENVELOPE, answer);
            }
        } else if (message.type == TigrisServer.ENVELOPE && message.body().contains("<session-started>") && message.body().contains("session-actualisation")) {
            BackOfficeData.Terminal terminal = data.terminal(hostNumber);
            SessionActualisationMessage actualisation = new SessionActualisationMessage();
            actualisation.AllocatedToTargetCode = terminal.rego;
            actualisation.AllocatedToTargetName = terminal.rego;
            actualisation.AllowedWaitTimeInMinutes = terminal.allowedWaitMinutes;
            send(hostNumber, actualisation);
        } else if (message.type == TigrisServer.ENVELOPE && message.body().contains("<json-message>")) {
            String json = TigrisServer.json(message.body());
            if (TigrisServer.type(json) == JsonMessageType.AllocationCreation.getValue()) {
                allocate(hostNumber, JsonMessage.from(json, AllocationCreationMessage.class));
            } else if (TigrisServer.type(json) == JsonMessageType.AllocationTranscriptMessage.getValue()) {
                List<JobCancellationMessage> cancellations = JsonMessage.from(json, AllocationTranscriptMessage.class).JobCancellationMessages;
                if (cancellations != null) {
                    for (JobCancellationMessage cancellation : cancellations) {
                        deallocate(hostNumber, cancellation.AllocationServerId);
                    }
                }
            }
        }
    }

    /**
     * Answers a run the terminal created with the run it makes of it: starting at the chosen depot, or at the
     * customer's address where the terminal asks for it; an import or transfer run carries the air waybills that the
     * records hold for that customer at that depot.
     */
    private void allocate(int hostNumber, AllocationCreationMessage creation) {
        WorkCreated work = creation.WorkCreatedMessages.get(0);
        AvanceAllocationMessage run = run(creation.CustomerId, work.AtWaypointId);
        if (work.CustomerAddressAsStartWaypoint) {
            run.AvanceWorkMessages.get(0).StartAtWaypoint = waypoint(data.customers, creation.CustomerId);
        }
        run.CreatorId = creation.ClientAllocationId;
        CommonConstants.AllocationType type = CommonConstants.AllocationType.values()[creation.AllocationTypeEnum];
        if (type == CommonConstants.AllocationType.IMPORTRUN || type == CommonConstants.AllocationType.TRANSFERRUN) {
            run.ConsignmentAdviceMessages = new ArrayList<>();
            for (String[] airWaybill : data.airWaybills) {
                if (Integer.parseInt(airWaybill[0]) == creation.CustomerId && Integer.parseInt(airWaybill[1]) == work.AtWaypointId) {
                    run.ConsignmentAdviceMessages.add(advice(airWaybill));
                }
            }
        }
        send(hostNumber, run);
    }

    /** A consignment advice for an air waybill of the records: its pieces, the pieces available and its weight. */
    private ConsignmentAdviceMessage advice(String[] airWaybill) {
        ConsignmentAdviceMessage advice = new ConsignmentAdviceMessage();
        advice.TrackingIdentifier = airWaybill[2];
        advice.ServerCookie = ++_serverId;
        advice.EarliestStartTime = new Date();
        ConsignmentItemAdviceMessage item = new ConsignmentItemAdviceMessage();
        item.TrackingIdentifier = airWaybill[2];
        item.NumberOfItems = Integer.parseInt(airWaybill[3]);
        item.NumberOfItemsAvailable = Integer.parseInt(airWaybill[4]);
        item.Weight = Double.parseDouble(airWaybill[5]);
        item.AvailableAt = advice.EarliestStartTime;
        advice.ConsignmentItemAdviceMessages = new ArrayList<>(Collections.singletonList(item));
        return advice;
    }

    /** Allocates a run of this kind for the customer, at the depot, to the terminal, holding these air waybills. */
    public AvanceAllocationMessage allocateRun(int hostNumber, CommonConstants.AllocationType type, int customerId, int depotId, String... airWaybills) {
        AvanceAllocationMessage run = run(customerId, depotId);
        run.Type = type;
        for (String airWaybill : airWaybills) {
            run.AvanceWorkMessages.get(0).AvanceMovementMessages.add(movement(airWaybill, 1));
        }
        if (type == CommonConstants.AllocationType.EXPORTRUN) {
            run.AvanceWorkMessages.get(0).FinishAtWaypoint = run.AvanceWorkMessages.get(0).StartAtWaypoint;
        }
        send(hostNumber, run);
        return run;
    }

    /**
     * Allocates a point-to-point job to the terminal: a consignment of this many items from the depot to the customer,
     * to be delivered between one and three hours from now.
     */
    public AvanceAllocationMessage allocatePointToPoint(int hostNumber, int customerId, int depotId, String consignment, int items) {
        AvanceAllocationMessage job = allocation(customerId);
        job.Type = CommonConstants.AllocationType.POINT2POINTJOB;
        AvanceMovementMessage movement = movement(consignment, items);
        movement.SourceWaypoint = waypoint(data.depots, depotId);
        movement.DestinationWaypoint = waypoint(data.customers, customerId);
        movement.EarliestFinishTime = new Date(movement.EarliestStartTime.getTime() + 60 * 60 * 1000);
        movement.LatestFinishTime = new Date(movement.EarliestStartTime.getTime() + 3 * 60 * 60 * 1000);
        job.AvanceMovementMessages.add(movement);
        job.AvanceWorkMessages = new ArrayList<>();
        send(hostNumber, job);
        return job;
    }

    /** Takes a job away from the terminal. */
    public void deallocate(int hostNumber, int serverId) {
        AvanceDeallocationMessage deallocation = new AvanceDeallocationMessage();
        deallocation.ServerId = serverId;
        send(hostNumber, deallocation);
    }

    /** Takes every job away from the terminal. */
    public void clearAllocations(int hostNumber) {
        ClearAllAllocations clear = new ClearAllAllocations();
        clear.TargetId = Integer.toString(hostNumber);
        clear.SentAt = new Date();
        send(hostNumber, clear);
    }

    private AvanceAllocationMessage allocation(int customerId) {
        AvanceAllocationMessage allocation = new AvanceAllocationMessage();
        allocation.RemoteId = ++_serverId;
        allocation.RemoteJobNumber = "J" + allocation.RemoteId;
        allocation.CachedReference = "R" + allocation.RemoteId;
        allocation.CustomerId = customerId;
        allocation.CachedCustomerDescription = name(data.customers, customerId);
        allocation.CreatedAt = new Date();
        allocation.AvanceMovementMessages = new ArrayList<>();
        return allocation;
    }

    private AvanceAllocationMessage run(int customerId, int depotId) {
        AvanceAllocationMessage run = allocation(customerId);
        AvanceWorkMessage work = new AvanceWorkMessage();
        work.ServerId = ++_serverId;
        work.EarliestStartTime = new Date();
        work.InternalReference = "W" + work.ServerId;
        work.Kind = "work-as-directed";
        work.AvanceMovementMessages = new ArrayList<>();
        work.StartAtWaypoint = waypoint(data.depots, depotId);
        run.AvanceWorkMessages = new ArrayList<>(Collections.singletonList(work));
        return run;
    }

    private AvanceMovementMessage movement(String trackingIdentifier, int items) {
        AvanceMovementMessage movement = new AvanceMovementMessage();
        movement.ServerId = ++_serverId;
        movement.ConsignmentId = ++_serverId;
        movement.TrackingIdentifier = trackingIdentifier;
        movement.EarliestStartTime = new Date();
        AvanceConsignmentItemMessage item = new AvanceConsignmentItemMessage(++_serverId);
        item.ServerId = item.ClientId;
        item.TrackingIdentifier = trackingIdentifier;
        item.NumberOfItems = items;
        item.Weight = 10 * items;
        movement.ConsignmentItems.add(item);
        return movement;
    }

    private static AvanceWaypointTransferMessage waypoint(List<BackOfficeData.Row> rows, int id) {
        AvanceWaypointTransferMessage waypoint = new AvanceWaypointTransferMessage();
        for (BackOfficeData.Row row : rows) {
            if (row.id == id) {
                waypoint.ServerId = id;
                waypoint.Description = row.name;
                waypoint.AddressLines = row.name;
                waypoint.LocalityName = row.place;
                waypoint.LocalityPostalCode = "";
                waypoint.LocalityStateOrProvinceAbbreviation = "";
            }
        }
        return waypoint;
    }

    private static String name(List<BackOfficeData.Row> rows, int id) {
        for (BackOfficeData.Row row : rows) {
            if (row.id == id) {
                return row.name;
            }
        }
        return null;
    }

    /** Sends a JSON message to the terminal, in a json-message envelope. */
    public void send(int hostNumber, JsonMessage message) {
        String json = message.serialise().replace("&", "&amp;").replace("<", "&lt;");
        EnvoyEnvelope envelope = new EnvoyEnvelope();
        envelope.setBody(("<json-message><time>" + System.currentTimeMillis() + "</time><message>" + json + "</message></json-message>")
                .getBytes(StandardCharsets.UTF_8));
        tigris.queue(hostNumber, TigrisServer.ENVELOPE, envelope);
    }
}
