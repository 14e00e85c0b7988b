package com.quamevel.heracles.message.handlers;

import android.content.Context;

import com.quamevel.heracles.IHeraclesAvailabilityResponseListener;
import com.quamevel.heracles.IMediaScanRequestListener;
import com.quamevel.heracles.IPendingPhotoCountRequestListener;
import com.quamevel.heracles.IVersionRequestListener;
import com.quamevel.heracles.SocketIoEvent;
import com.quamevel.heracles.messages.TargetedHeraclesMessage;
import com.quamevel.heracles.targetedmessages.json.AvailabilityResponseMessage;
import com.quamevel.heracles.targetedmessages.json.FileTransferCompleteMessage;
import com.quamevel.heracles.targetedmessages.json.TaggedMessage;
import com.quamevel.utilities.MediaTransferDirectoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles "message" events whose Payload is a tagged JSON string, dispatching by MessageTag to the
 * listener lists below. Each list keeps duplicates and calls listeners in registration order. A
 * payload without MessageTag throws at the first comparison; an unrecognised tag is ignored.
 */
public class TargetedMessageHandler extends HeraclesMessageHandler {
    private List<IMediaScanRequestListener> _mediaScanRequestListeners = new ArrayList<IMediaScanRequestListener>();
    private List<IHeraclesAvailabilityResponseListener> _availabilityListeners = new ArrayList<IHeraclesAvailabilityResponseListener>();
    private List<IVersionRequestListener> _versionRequestListeners = new ArrayList<IVersionRequestListener>();
    private List<IPendingPhotoCountRequestListener> _pendingPhotoCountRequestListeners =
            new ArrayList<IPendingPhotoCountRequestListener>();

    private Context _context;

    public TargetedMessageHandler(Context context) {
        super("message");

        this._context = context;
    }

    @Override
    public void handleEvent(SocketIoEvent socketIoEvent) {
        // First, get our message.
        TargetedHeraclesMessage targetedMessage =
                TargetedHeraclesMessage.from(socketIoEvent.get_data()[0].toString(), TargetedHeraclesMessage.class);

        // Resolved for every message, though only "file-received" uses it.
        File mediaDirectory = MediaTransferDirectoryProvider.getDirectory(this._context);

        // Unpack the payload, get the tag.
        TaggedMessage taggedMessage = TaggedMessage.from(targetedMessage.Payload, TaggedMessage.class);

        // Determine what kind of message it is.
        if(taggedMessage.MessageTag.equals("file-received")) {
            // The payload is parsed a second time, now as its concrete type; the first pass only
            // read the tag.
            FileTransferCompleteMessage fileTransferCompleteMessage =
                    FileTransferCompleteMessage.from(targetedMessage.Payload, FileTransferCompleteMessage.class);

            // Delete file; identities holding path separators are ignored so deletion stays inside the media directory.
            String identity = fileTransferCompleteMessage.Identity;
            // Example: identity "abc" deletes abc.jpg and abc.xml; "sub/abc" deletes nothing.
            // Missing files are not an error, as the result of delete is ignored.
            if (identity != null && identity.indexOf('/') < 0 && identity.indexOf('\\') < 0) {
                new File(mediaDirectory, String.format("%s.jpg", identity)).delete();
                new File(mediaDirectory, String.format("%s.xml", identity)).delete();
            }

            // Now raise the event.
            for (IMediaScanRequestListener mediaScanRequestListener : _mediaScanRequestListeners) {
                // Notified after the deletions, and also when the identity was skipped.
                mediaScanRequestListener.handleMediaScanRequest();
            }
        } else if(taggedMessage.MessageTag.equals("availability-response")) {
            // Listeners receive the fully parsed response; NextExpectedChunk is null if the
            // payload omits it.
            AvailabilityResponseMessage availabilityResponseMessage
                    = AvailabilityResponseMessage.from(targetedMessage.Payload, AvailabilityResponseMessage.class);

            for (IHeraclesAvailabilityResponseListener availabilityResponseListener : _availabilityListeners) {
                availabilityResponseListener.handleAvailabilityResponse(availabilityResponseMessage);
            }
        } else if(taggedMessage.MessageTag.equals("scan-media")) {
            // Same listeners as "file-received", but nothing is deleted.
            for (IMediaScanRequestListener mediaScanRequestListener : _mediaScanRequestListeners) {
                mediaScanRequestListener.handleMediaScanRequest();
            }
        } else if(taggedMessage.MessageTag.equals("version-request")) {
            for(IVersionRequestListener listener : _versionRequestListeners) {
                // Listeners get only the sender's Source destination, not the whole message.
                listener.handleVersionRequest(targetedMessage.Source);
            }
        } else if(taggedMessage.MessageTag.equals("pending-photo-count-request")) {
            for(IPendingPhotoCountRequestListener listener : _pendingPhotoCountRequestListeners) {
                // As above, only Source is passed on.
                listener.handlePendingPhotoCountRequest(targetedMessage.Source);
            }
        }
    }

    /**
     * Adds a listener that will be notified when a media scan request is received.
     * @param listener A listener that will be notified when a media scan request is received.
     */
    public void addMediaScanRequestListener(IMediaScanRequestListener listener) {
        _mediaScanRequestListeners.add(listener);
    }

    /**
     * Adds a listener that will be notified when a availability response is received.
     * @param listener A listener that will be notified when a availability response is received.
     */
    public void addAvailabilityReponseListener(IHeraclesAvailabilityResponseListener listener) {
        _availabilityListeners.add(listener);
    }

    /**
     * Adds a listener that will be notified when a version request is received.
     * @param listener A listener that will be notified when a version request is received.
     */
    public void addVersionRequestListener(IVersionRequestListener listener) {
        _versionRequestListeners.add(listener);
    }

    /**
     * Adds a listener that will be notified when a pending photo count request is received.
     * @param listener A listener that will be notified when a pending photo count request is received.
     */
    public void addPendingPhotoCountRequestListener(IPendingPhotoCountRequestListener listener) {
        _pendingPhotoCountRequestListeners.add(listener);
    }
}
