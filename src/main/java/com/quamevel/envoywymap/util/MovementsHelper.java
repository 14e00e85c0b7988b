/*
 * Static helpers over allocation, work, movement, waypoint and consignment-item messages. They
 * pick the next movement ordinal, filter lists, find a movement by a scanned tracking identifier,
 * and build plain-text or HTML display strings for waypoints, time windows, items and state
 * summaries. The filtering methods return new lists and leave their input as it is, but
 * FetchWaypointDescription writes a default locality back into the waypoint it is given. The
 * single instance holds no state and is needed only for fetchEarliestStartTimeFromWorkMovements,
 * the one non-static method.
 */
package com.quamevel.envoywymap.util;

import android.text.Html;
import android.text.Spanned;

import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MovementsHelper {

    private static final MovementsHelper ourInstance = new MovementsHelper();

    public static MovementsHelper getInstance() {
        return ourInstance;
    }

    private MovementsHelper() {
    }

    /**
     * Returns one more than the highest Ordinal in the list, or 0 for a null list. Example:
     * ordinals 2, 5, 3 give 6; an empty list, or one whose ordinals are all 0 or below, gives 1.
     */
    public static int FetchNextOrdinal(List<AvanceMovementMessage> movements) {
        if (movements == null) {
            return 0;
        }

        int nextOrdinal = 0;
        if (movements.size() > 0) {
            for (AvanceMovementMessage movement : movements) {
                if (movement.Ordinal > nextOrdinal) {
                    nextOrdinal = movement.Ordinal;
                }
            }
        }

        return ++nextOrdinal;
    }

    public static List<AvanceMovementMessage> RemoveMovementMatchingClientId(List<AvanceMovementMessage> allMovements, int workLocalDatabaseId) {
        // Keeps every movement except those whose client id equals workLocalDatabaseId and whose
        // State is ALLOCATED. Matching movements in any other state are kept.
        List<AvanceMovementMessage> newMovementList = new ArrayList<>();
        for (AvanceMovementMessage consItem : allMovements) {
            if (consItem.get_clientId() != workLocalDatabaseId) {
                newMovementList.add(consItem);
            } else if (consItem.State != CommonConstants.MovementState.ALLOCATED) {
                newMovementList.add(consItem);
            }
        }
        return newMovementList;
    }

    public static AvanceMovementMessage FetchConsignmentItemByScannedString(AvanceAllocationMessage avanceAllocation, String scannedBarCodeOrTag) {
        if (DotNetToJavaStringHelper.isNullOrEmpty(scannedBarCodeOrTag)) {
            return null;
        }

        List<AvanceMovementMessage> movements = null;
        // When the allocation has any work messages, only the first one's movements are searched;
        // otherwise the allocation's own movement list is used.
        if (avanceAllocation.AvanceWorkMessages.size() > 0) {
            AvanceWorkMessage workMsg = avanceAllocation.AvanceWorkMessages.get(0);
            movements = workMsg.AvanceMovementMessages;
        } else {
            movements = avanceAllocation.AvanceMovementMessages;
        }

        if (movements == null) {
            return null;
        }

        for (AvanceMovementMessage movement : movements) {
            // Only ALLOCATED or PICKED_UP movements can match. The first movement holding an item
            // whose tracking identifier equals the scan exactly, including case, is returned.
            if (movement.State == CommonConstants.MovementState.PICKED_UP || movement.State == CommonConstants.MovementState.ALLOCATED) {
                if (movement.get_consignmentItems() != null) {
                    for (AvanceConsignmentItemMessage consignmentItem :  movement.get_consignmentItems()) {
                        if (DotNetToJavaStringHelper.stringsEqual(consignmentItem.get_trackingIdentifier(),scannedBarCodeOrTag)) {
                            return movement; // found match
                        }
                    }
                }
            }
        }

        return null; // not able to match it return null
    }

    /**
     * Builds a multi-line plain-text address. A tag containing "undetermined-address" replaces
     * everything with fixed text. Example: Description "Depot", AddressLines "1 Main St", locality
     * "Town", state "ST", postal "1234" and no note give "Depot\n1 Main St, Town, ST 1234".
     */
    public static String FetchWaypointDescription(AvanceWaypointTransferMessage waypoint, String specialNote) {
        StringBuilder sb = new StringBuilder();
        if (waypoint.SpecialWaypointTag != null && waypoint.SpecialWaypointTag.contains("undetermined-address")) {
            sb.append("Unknown Location\n");
            sb.append("Driver created waypoint");
        } else {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(waypoint.Description)) {
                sb.append(waypoint.Description);
                sb.append("\n");
            }

            // This writes "N/A" into the caller's waypoint, which keeps that value afterwards. It
            // also keeps toUpperCase below from failing on a null name.
            if (waypoint.LocalityName == null) {
                waypoint.LocalityName = "N/A";
            }
            // format difference between address and non-address
            if (DotNetToJavaStringHelper.isNullOrEmpty(waypoint.AddressLines) || waypoint.AddressLines.equalsIgnoreCase("..")) {
                sb.append(waypoint.LocalityName.toUpperCase());
                sb.append(", ");
                sb.append(waypoint.LocalityStateOrProvinceAbbreviation);
            } else {
                sb.append(waypoint.AddressLines);
                sb.append(", ");
                sb.append(waypoint.LocalityName);
                sb.append(", ");
                sb.append(waypoint.LocalityStateOrProvinceAbbreviation);
            }

            // The postal code always ends the address line. A non-empty note then goes on its own
            // line in parentheses.
            if (!DotNetToJavaStringHelper.isNullOrEmpty(specialNote)) {
                sb.append(" ");
                sb.append(waypoint.LocalityPostalCode);
                sb.append("\n");
                sb.append("( ");
                sb.append(specialNote);
                sb.append(" )");
            } else {
                sb.append(" ");
                sb.append(waypoint.LocalityPostalCode);
            }
        }

        return sb.toString();
    }

    // same as above with html formatting
    public static String FetchWaypointDescriptionHTML(AvanceWaypointTransferMessage waypoint, String specialNote) {
        StringBuilder sb = new StringBuilder();
        if (waypoint.SpecialWaypointTag != null && waypoint.SpecialWaypointTag.contains("undetermined-address")) {
            sb.append("Unknown Location<br/>");
            sb.append("Driver created waypoint");
        } else {
            if (!DotNetToJavaStringHelper.isNullOrEmpty(waypoint.Description)) {
                sb.append(waypoint.Description);
                sb.append("<br/>");
            }

            // format difference between address and non-address
            if (DotNetToJavaStringHelper.isNullOrEmpty(waypoint.AddressLines) || waypoint.AddressLines.equalsIgnoreCase("..")) {
                sb.append(waypoint.LocalityName == null ? "N/A" : waypoint.LocalityName.toUpperCase());
                sb.append(", ");
                sb.append(waypoint.LocalityStateOrProvinceAbbreviation);
            } else {
                sb.append(waypoint.AddressLines);
                sb.append("<br/>");
                sb.append(waypoint.LocalityName);
                sb.append(", ");
                sb.append(waypoint.LocalityStateOrProvinceAbbreviation);
            }

            if (!DotNetToJavaStringHelper.isNullOrEmpty(specialNote)) {
                sb.append(" ");
                sb.append(waypoint.LocalityPostalCode);
                sb.append("<br/>( <font color='red'>");
                sb.append(specialNote);
                sb.append("</font> )");
            } else {
                sb.append(" ");
                sb.append(waypoint.LocalityPostalCode);
            }
        }

        return sb.toString();
    }

    /**
     * Counts DELIVERED, PICKED_UP and ALLOCATED movements and reports them as delivered,
     * deliveries and pickups, in that order. Other states and zero counts are left out. Example: 2
     * delivered, 0 picked up and 3 allocated give "delivered 2, pickups 3"; an empty list gives
     * "".
     */
    public static String fetchMovementSummaryString(List<AvanceMovementMessage> movements) {
        String summaryString = "";
        int deliveredCnt = 0;
        int pickupCnt = 0;
        int deliveryCnt = 0;

        for (AvanceMovementMessage movement: movements) {
            if (movement.State == CommonConstants.MovementState.DELIVERED) {
                deliveredCnt++;
            } else if (movement.State == CommonConstants.MovementState.ALLOCATED) {
                // An ALLOCATED movement counts as a pickup still to do, and a PICKED_UP one as a
                // delivery still to do.
                pickupCnt++;
            } else if (movement.State == CommonConstants.MovementState.PICKED_UP) {
                deliveryCnt++;
            }
        }

        if (deliveredCnt != 0) {
            summaryString = "delivered " + deliveredCnt;
        }


        if (deliveryCnt != 0) {
            // The empty check decides whether the next part needs a leading ", ".
            if (DotNetToJavaStringHelper.isNullOrEmpty(summaryString)) {
                summaryString = "deliveries " + deliveryCnt;
            } else {
                summaryString += ", deliveries " + deliveryCnt;
            }
        }

        if (pickupCnt != 0) {
            if (DotNetToJavaStringHelper.isNullOrEmpty(summaryString)) {
                summaryString =  "pickups " + pickupCnt;
            } else {
                summaryString += ", pickups " + pickupCnt;
            }
        }

        return summaryString;
    }

    /**
     * Scans the entries one by one for the key and returns the first match's value, or -1 when no
     * entry matches.
     */
    private static int fetchOrdinalByServerId(int key, Map<Integer, Integer> movementOrdinals) {

        for (Map.Entry<Integer, Integer> entry : movementOrdinals.entrySet()) {
            if (key == entry.getKey()) {
                return entry.getValue();
            }
        }
        return -1; // failure indicator
    }

    /**
     * Same linear scan as the ordinal lookup, but returns null when the key is absent.
     */
    private static Date fetchETDByServerId(int key, Map<Integer, Date> orgEtds) {

        for (Map.Entry<Integer, Date> entry : orgEtds.entrySet()) {
            if (key == entry.getKey()) {
                return entry.getValue();
            }
        }

        return null; // failure indicator
    }

    public static List<AvanceConsignmentItemMessage> RemoveMovementItemMatchingItemIdentifier(List<AvanceConsignmentItemMessage> fullMovementList, String itemTrackingIdentifier) {
        List<AvanceConsignmentItemMessage> newMovementList = new ArrayList<>();
        for (AvanceConsignmentItemMessage consItem : fullMovementList) {
            // Drops every item whose tracking identifier equals itemTrackingIdentifier, ignoring
            // case. Items with a null identifier are always kept, and a null identifier argument
            // keeps every item.
            if (consItem.TrackingIdentifier == null || !consItem.TrackingIdentifier.equalsIgnoreCase(itemTrackingIdentifier)) {
                newMovementList.add(consItem);
            }
        }
        return newMovementList;
    }

    public static String fetchLocalityString(AvanceWaypointTransferMessage waypoint) {
        // A null or empty locality name gives "". Otherwise the name, state and postal code are
        // joined with ", ".
        if (DotNetToJavaStringHelper.isNullOrEmpty(waypoint.get_localityName())) {
            return "";
        }

        return waypoint.get_localityName() + ", " + waypoint.get_localityStateOrProvinceAbbreviation() + ", " + waypoint.get_localityPostalCode();
    }

    public static int FetchNumberOfLoadedItems(List<AvanceConsignmentItemMessage> items) {
        int loadedItems = 0;
        for (AvanceConsignmentItemMessage item : items) {
            // Sums NumberOfItemsLoaded across all items; an empty list gives 0.
            loadedItems += item.NumberOfItemsLoaded;
        }
        return loadedItems;
    }

    /**
     * Formats both ends as "h:mm a" in the device time zone and upper-cases the result. Example in
     * an English locale: a recent 9:00 am start and 5:30 pm end give "9:00 AM - 5:30 PM"; if only
     * the start is stale the result is "5:30 PM", and if both are stale it is "".
     */
    public static String fetchTimeWindowString(Date earliestStartTime, Date latestEndTime) {
        // null check
        if (latestEndTime == null || earliestStartTime == null) {
            return "";
        }


        // A span of 7 * 24 hours sets the seven-day look-back; any end earlier than now minus this
        // span is left out of the window.
        TimeSpan weekTimeScan = new TimeSpan(7 * 24, 0, 0);
        // set window to grab past week items
        DateTime currentTime = DateTime.now();
        DateTime minDate = currentTime.subtract(weekTimeScan);
        DateTime latestEndTimeDate = new DateTime(latestEndTime.getTime());
        DateTime earliestStartTimeDate = new DateTime(earliestStartTime.getTime());

        // if EST less then min date then do not add it to the window
        boolean startUsed = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");

        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        StringBuilder timeWindow = new StringBuilder();

        if (earliestStartTimeDate.greaterThanEqualTo(minDate)) {
            startUsed = true;
            timeWindow.append(simpleDateFormat.format(earliestStartTime));
        }

        if (latestEndTimeDate.greaterThanEqualTo(minDate)) {
            // The " - " joiner is written only when a start time is already in the string.
            if (startUsed) {
                timeWindow.append(" - ");
                timeWindow.append(simpleDateFormat.format(latestEndTime));
            } else {
                // start was not used do not add " - "
                timeWindow.append(simpleDateFormat.format(latestEndTime));
            }
        }

        return timeWindow.toString().toUpperCase();
    }

    public static boolean AllMovementsArePickedUp(ArrayList<AvanceMovementMessage> avanceMovementMessages) {
        boolean pickedUp = true;
        for (AvanceMovementMessage avanceMovementMessage : avanceMovementMessages) {
            // States are compared by the rank getMovementStateEnumValue gives them. The first
            // movement ranked below PICKED_UP makes the result false and ends the scan, and an
            // empty list gives true.
            if (CommonConstants.MovementState.getMovementStateEnumValue(avanceMovementMessage.State) <
                    CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.PICKED_UP)) {
                pickedUp = false;
                break;
            }
        }
        return pickedUp;
    }

    public static boolean AllMovementsAreDelivered(ArrayList<AvanceMovementMessage> avanceMovementMessages) {
        boolean pickedUp = true;
        for (AvanceMovementMessage avanceMovementMessage : avanceMovementMessages) {
            // Same ranked check as AllMovementsArePickedUp, but against DELIVERED, so true needs
            // every movement ranked at DELIVERED or above.
            if (CommonConstants.MovementState.getMovementStateEnumValue(avanceMovementMessage.State) <
                    CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.DELIVERED)) {
                pickedUp = false;
                break;
            }
        }
        return pickedUp;
    }

    /**
     * items must hold at least one element; only the first item is described. &#179; renders as a
     * superscript three for cubic metres.
     */
    public static String FetchItemDescription(List<AvanceConsignmentItemMessage> items) {
        StringBuilder sb = new StringBuilder();

        AvanceConsignmentItemMessage mainItem = items.get(0);
        // The identifier line is added only when the first item has a non-empty tracking
        // identifier. The measurement line is always added, with each value in white.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(mainItem.TrackingIdentifier)) {
            sb.append(String.format("<font color='#ffffff'>Identifier %s</font><br/>", mainItem.TrackingIdentifier));
        }

        sb.append(String.format("<font color='#ffffff'>%s Kg</font> W <font color='#ffffff'>%s m</font> L <font color='#ffffff'>%s m</font> H <font color='#ffffff'>%s m</font> V <font color='#ffffff'>%s m&#179;</font>",
                mainItem.Weight,
                mainItem.Width,
                mainItem.Length,
                mainItem.Height,
                mainItem.Volume));

        return sb.toString();
    }

    public static Spanned FetchItemSummary(List<AvanceConsignmentItemMessage> items) {
        // Like FetchItemDescription, this reads only the first item and needs a non-empty list.
        // Html.fromHtml turns the markup into styled text showing the actual count against the
        // expected count.
        AvanceConsignmentItemMessage msg = items.get(0);
        return Html.fromHtml("Items <font color='#ffffff'>" + msg.ActualNumberOfItems +
                " of " + msg.NumberOfItems + "</font> Description <font color='#ffffff'>" +
                msg.PackagingDescription + "</font>");
    }

    public Date fetchEarliestStartTimeFromWorkMovements(AvanceAllocationMessage allocationMessage) {
        // Takes the EarliestStartTime of the first movement in the first work message. If the
        // allocation, its work list or that work's movements are null or empty, the current time
        // is returned instead.
        if (allocationMessage != null) {
            if (allocationMessage.AvanceWorkMessages != null) {
                if (allocationMessage.AvanceWorkMessages.size() > 0) {
                    AvanceWorkMessage avanceWorkMessage = allocationMessage.AvanceWorkMessages.get(0);
                    if (avanceWorkMessage.AvanceMovementMessages != null && avanceWorkMessage.AvanceMovementMessages.size() > 0) {
                        return avanceWorkMessage.AvanceMovementMessages.get(0).EarliestStartTime;
                    }
                }
            }
        }
        return new Date();
    }
}
