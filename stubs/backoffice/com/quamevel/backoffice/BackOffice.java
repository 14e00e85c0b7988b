/*
 * Stand-in for the back office the terminal works with: a server that commands other machines, so it is not rebuilt.
 * This plain replacement runs its parts on loopback, on the ports it is given (0 = any free port), with the records in
 * stubs/data: activation (HTTP), the Tigris message server (TCP), tracking (UDP), the Heracles media server and the
 * error-report endpoint (HTTP). The start and the tests run it in-process. It answers synchronisation requests, and
 * a driver's session start with the session's actualisation (the terminal's vehicle and allowed wait time), and a run
 * the terminal creates with the run it makes of it (its server id, job number and work at the chosen depot).
 */
package com.quamevel.backoffice;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.json.messages.AllocationCreationMessage;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;
import com.quamevel.json.messages.SessionActualisationMessage;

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
    public final ActivationServer activation;

    public BackOffice(int activationPort, int tigrisPort) throws IOException {
        data = BackOfficeData.load();
        synchronisation = new Synchronisation(data);
        tigris = new TigrisServer(this, tigrisPort);
        activation = new ActivationServer(this, activationPort);
    }

    /** All parts on free ports. */
    public static BackOffice start() throws IOException {
        return new BackOffice(0, 0);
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
            }
        }
    }

    /** Answers a run the terminal created with the run the back office made of it. */
    private void allocate(int hostNumber, AllocationCreationMessage creation) {
        AvanceAllocationMessage run = new AvanceAllocationMessage();
        run.RemoteId = ++_serverId;
        run.RemoteJobNumber = "J" + run.RemoteId;
        run.CachedReference = "R" + run.RemoteId;
        run.CreatorId = creation.ClientAllocationId;
        run.CustomerId = creation.CustomerId;
        run.CachedCustomerDescription = name(data.customers, creation.CustomerId);
        run.CreatedAt = new Date();
        run.AvanceMovementMessages = new ArrayList<>();
        AvanceWorkMessage work = new AvanceWorkMessage();
        work.ServerId = ++_serverId;
        work.EarliestStartTime = new Date();
        work.InternalReference = "W" + work.ServerId;
        work.Kind = "work-as-directed";
        work.AvanceMovementMessages = new ArrayList<>();
        work.StartAtWaypoint = new AvanceWaypointTransferMessage();
        work.StartAtWaypoint.ServerId = creation.WorkCreatedMessages.get(0).AtWaypointId;
        work.StartAtWaypoint.Description = name(data.depots, work.StartAtWaypoint.ServerId);
        run.AvanceWorkMessages = new ArrayList<>(Collections.singletonList(work));
        send(hostNumber, run);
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

    public void stop() throws IOException {
        activation.stop();
        tigris.stop();
    }
}
