/*
 * Holds the app's process-wide state as static fields: feature switches, display settings, fixed
 * string and int codes, and the currently selected allocation, customer, vendors and run, which
 * other classes read and write directly. Nested enums pair each constant with a fixed int code.
 * Their static helpers turn a constant into its code, and some also turn a code back into a
 * constant by a linear search over values(). fetchTigrisClientStateValue turns the
 * GoferMessageProcessor client state into a number, and the two reset methods put subsets of the
 * selection fields back to defaults. The singleton instance is needed only for the toast helper;
 * every other method is static.
 */
package com.quamevel.constants;

import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevel.gofer.model.VendorSpecificRunPickupManager;
import com.quamevel.gofer.storage.GoferMessageProcessor;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoferConstants
{
    /**
     * Creates the instance lazily on the first call and returns that same object on later calls.
     */
    public static GoferConstants getInstance() {
        if (_instance==null)
        {
            _instance = new GoferConstants();
        }
        return _instance;
    }
    /**
     * Protected rather than private, so subclasses and other classes in this package can create
     * instances besides the one getInstance holds.
     */
    protected GoferConstants() {}
    private static GoferConstants _instance ;
    public static final String DATABASE_EVENT_UPDATE = "update";
    public static final String DATABASE_EVENT_UPDATE_DETAILS = "update-details";
    public static final String DATABASE_EVENT_FOCUS_ON_CONNOTE = "focus-picked-up-connote";

    public static final String PRODUCT_CONTAINER_EMPTY = "empty";
    public static final String PRODUCT_CONTAINER_FILLED = "filled";
    public static final String PRODUCT_CONTAINER_PARTIALLY_FILLED = "partially_filled";
    public static final String PRODUCT_CONTAINER_OVER_FILLED = "over_filled";
    public static final String PRODUCT_CONTAINER_DELIVERED_FROM = "delivered_from";

    public static String SELECTED_RUN = "";

    public static Integer CONNOTES_IN_ROUTE_AFTER_24 = 6;

    public static boolean SIMPLIFY_PROCESS_ENABLED = true;

    /**
     * Initialised once when the class loads, so until something reassigns it this holds the load
     * time, not the current time. Any caller that mutates this Calendar changes it for every other
     * reader.
     */
    public static Calendar SELECTED_DATE = Calendar.getInstance();

    public static final String DELIVERY_CONNOTE = "delivery-connote";
    public static final String DELIVERY_PICKED_UP_CONNOTE = "picked-up-connote";
    public static final String DELIVERY_COMPLETED = "delivery-completed";
    public static final String PICKUP_CONNOTE = "pickup-connote";

    /**
     * Both start at their Java defaults, 0 and null, until assigned; ActionBarBackgroundColor is a
     * hex colour string.
     */
    public static int BackgroundDrawable;
    public static ColorDrawable ACTION_BAR_COLOUR_DRAWABLE;
    public static String ActionBarBackgroundColor = "#0a719d";

    /**
     * The work-as-directed and consignment-movement texts are repeated with the same values in
     * WymapConstants, so changing one side alone makes the two classes disagree.
     */
    public static final String ALLOCATION_TYPE_EXPORT_RUN = "driver-created-export-run";
    public static final String ALLOCATION_TYPE_IMPORT_RUN = "driver-created-import-run";
    public static final String ALLOCATION_TYPE_WORK_AS_DIRECTED = "avance-work-as-directed";
    public static final String ALLOCATION_TYPE_P2P_JOB = "driver-created-p2p-job";
    public static final String ALLOCATION_TYPE_CONSIGNMENT_MOVEMENT = "avance-consignment-movement";

    /**
     * Selection state for the allocation being worked on, read and written by any class. The ids
     * start at -1 and the enum fields at null, but the reset methods set the ids they touch to 0,
     * so after a reset the empty selection is 0 rather than -1.
     */
    public static CommonConstants.AllocationType CurrentlySelectedAllocationType = null;
    public static CommonConstants.ManifestState CurrentlySelectedManifestState = null;
    public static CommonConstants.AllocationState CurrentlySelectedAllocationState = null;
    public static int CurrentlySelectedAllocationId = -1;
    public static long CurrentlySelectedAllocationDeviceId = -1;
    public static int CurrentlySelectedCustomerId = -1;
    public static int CurrentlySelectedMovementClientId = -1;
    public static String CurrentlySelectedAllocationIdsString = "";
    /**
     * These collections are created once at class load and the reset methods never replace or
     * clear them, so entries stay until a caller removes them. Nothing keeps
     * CurrentlySelectedAllocationIdsString in step with the list.
     */
    public static List<Integer> CurrentlySelectedAllocationIds = new ArrayList<Integer>();
    public static Map<String,Integer> CurrentlySelectedVendors = new HashMap<String, Integer>();
    public static Map<Integer,List<Integer>> CurrentlySelectedVendorIdToAllocationIdsMap = new HashMap<Integer, List<Integer>>();
    public static Map<Integer,AvanceWaypointTransferMessage> VendorIdToWaypointMap = new HashMap<Integer, AvanceWaypointTransferMessage>();
    /**
     * Plain mutable statics holding their built-in defaults; nothing in this class loads or stores
     * them, so their values at run time depend on whoever assigns them.
     */
    public static boolean SUPPORT_FREIGHT_ITEMS = false;
    public static boolean ASSET_TRACKING_ENABLED = false;
    public static boolean COLLECT_TRANSFER_DETAILS = true;
    public static boolean DISPLAY_MAPS_WITH_TRAFFIC = true;
    public static boolean DISPLAY_NAME_NOTES_FRAGMENT = true;
    public static boolean USE_DEFAULT_COLOUR_SETTINGS = true;
    public static boolean IS_SUPPORTING_AVANCE_HAULAGE = false;
    public static boolean IS_SUPPORTING_AIR_WAYBILLS = false;
    public static boolean POOL_CONSIGNMENT_SCAN_SUPPORTED = false;
    public static boolean DRIVER_LOGIN_DECLARATION_SUPPORTED = false;
    public static boolean IS_MONITORING_DRIVER_FATIGUE = false;
    public static boolean WORK_WITH_ITEM_IDENTIFIERS = false;
    public static boolean SCAN_ITEMS_AT_DELIVERY = false;
    public static boolean REMOVE_DELIVER_JOB_ON_WAD = false;
    public static boolean CAPTURE_PHOTOS_AS_DELIVERY_POD = false;
    public static boolean BULK_CHEMICAL_SUPPORTED = false;
    public static boolean ROUTE_OPTIMISATION_SUPPORTED = false;
    public static boolean ONTIME_WEB_SERVICE_ENABLED = false;
    public static boolean DEPART_NOTIFICATION_ENABLED = false;
    public static boolean POD_NOTIFICATION_ENABLED = false;
    public static boolean PROXIMITY_NOTIFICATION_ENABLED = false;
    public static boolean JOB_TRANSFER_ENABLED = false;
    public static boolean DIRECT_FREIGHT_ENABLED = false;
    public static boolean CONSIGNMENT_PHOTOS_ON_DELIVERY = false;
    public static boolean DRIVER_LOGIN_SUPPORTED = false;
    public static String COMPANY_BRAND_NAME = "";
    public static String DASHBOARD_BACKGROUND_COLOUR = "Blue";
    public static boolean UPDATE_SEEN_NOTIFICATION = false;
    public static int FILL_OR_DELIVERY_DIFFERENTIAL_THRESHOLD = 100;
    public static boolean SMALL_SCREEN_LAYOUT = false;
    public static boolean LARGE_SCREEN_LAYOUT = false;
    public static boolean SupportingNotDeliveredConNotes = false;
    public static boolean HAS_HERACLES_SETTINGS = true;
    public static boolean SHOW_PORTRAIT_COMPLETION_ACTIVITY = true;
    public static boolean AUTO_COMPLETE_MOVEMENT_ON_PICKUP = false;
    public static boolean DELIVERY_JOB_REQUIRES_ORDERING = false;
    /**
     * Starts as null until assigned, as do ConnoteRequiresFocus and BestMatchAddress below;
     * GoferIsActivated starts false.
     */
    public static VendorSpecificRunPickupManager CurrentlySelectedRunPickupManager;
    public static String CurrentlySelectedAllocationLabelTrackingIdentifier = "";
    public static long CurrentlySelectedAllocationLabelDeviceId = 0;
    public static int CurrentlySelectedAllocationGroupId = 0;
    public static String ConnoteRequiresFocus;
    public static Address BestMatchAddress;
    public static boolean GoferIsActivated;
    public static boolean NewZebraScanningActivityEnabled = false;
    public static boolean UseEarliestStartTimeAsJobStartEnabled = false;
    public static boolean UseLastDeliveryAsFinishTime = false;
    public static boolean DeliveryExceptionEnabled = false;
    public static int DeliveryExceptionThresholdInMetres = 500;
    public static boolean StartedAtExceptionEnabled = false;
    public static int StartedAtExceptionThresholdInMetres = 200;
    public static boolean ShowConfirmationDialog = false;
    public static boolean CompleteJobByQRCodeEnabled = false;
    public static boolean UPDATE_CONSIGNMENT_NUMBER = false;
    public static boolean Debugging_Enabled = false;
    public static boolean FETCH_ROUTE_MOVEMENTS_ETD = false;


    public static boolean CONNOTE_NOT_DELIVERED_OPTIONS_ENABLED = false;
    public static final String NOT_DELIVERED = "NOT_DELIVERED";

    /**
     * Not final and given no value here, so it stays null until assigned.
     */
    public static String GOOGLE_API_KEY;
    /**
     * Plain int codes 0 to 4. Inside a nested enum that declares its own NONE or UNKNOWN constant,
     * that name resolves to the enum constant, not to these ints, because the enum member shadows
     * the outer field.
     */
    public static final int NONE = 0;
    public static final int YARD = 1;
    public static final int IN_TRANSIT = 2;
    public static final int CUSTOMER = 3;
    public static final int UNKNOWN = 4;

    /**
     * Codes 1 to 7 follow declaration order, and UNKNOWN jumps to 100. This enum offers no
     * conversion from a code back to a constant.
     */
    public enum ProductContainerType
    {
        EMPTY(1),
        CUSTOMERCAPACITY(2),
        ALLOCATE(3),
        DEALLOCATE(4),
        FILL(5),
        DELIVER(6),
        STILLREQUIRED(7),
        UNKNOWN(100);

        private int _value;
        private ProductContainerType(int value){
            this._value = value;
        }
        /**
         * Every constant has a case, so the trailing 0 is reached only in theory. A null argument
         * makes the switch throw NullPointerException.
         */
        public static int getProductContainerTypeEnumValue(ProductContainerType pct){
            switch(pct) {
                case EMPTY:
                    return EMPTY._value;
                case CUSTOMERCAPACITY:
                    return CUSTOMERCAPACITY._value;
                case ALLOCATE:
                    return ALLOCATE._value;
                case DEALLOCATE:
                    return DEALLOCATE._value;
                case FILL:
                    return FILL._value;
                case DELIVER:
                    return DELIVER._value;
                case STILLREQUIRED:
                    return STILLREQUIRED._value;
                case UNKNOWN:
                    return UNKNOWN._value;
            }
            return 0;
        }
    }

    /**
     * Codes 0 to 4 follow declaration order, with a two-way mapping through the static helpers.
     */
    public enum JobEventTypeEnum
    {
        NONE(0),
        JOB_STARTED(1),
        UNDELIVERED_CONSIGNMENTS_EXISTS(2),
        RUN_DURATION_EXCEEDS_ALLOWABLE_TIME(3),
        FINALISED_RUN_DURATION_EXCEPTION(4);

        private int _value;
        private JobEventTypeEnum(int value){
            this._value = value;
        }

        /**
         * Returns the constant's stored code. The 0 after the switch equals NONE's code, so it
         * cannot be told apart from NONE. A null argument throws NullPointerException at the
         * switch.
         */
        public static int getJobEventTypeEnumValue(JobEventTypeEnum jetype) {
            switch(jetype) {
                case NONE:
                    return NONE._value;
                case JOB_STARTED:
                    return JOB_STARTED._value;
                case UNDELIVERED_CONSIGNMENTS_EXISTS:
                    return UNDELIVERED_CONSIGNMENTS_EXISTS._value;
                case RUN_DURATION_EXCEEDS_ALLOWABLE_TIME:
                    return RUN_DURATION_EXCEEDS_ALLOWABLE_TIME._value;
                case FINALISED_RUN_DURATION_EXCEPTION:
                    return FINALISED_RUN_DURATION_EXCEPTION._value;
            }
            return 0;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code equals
         * val, so 3 gives RUN_DURATION_EXCEEDS_ALLOWABLE_TIME. Any code outside 0 to 4, such as 9
         * or -1, falls back to NONE, which is also what 0 gives.
         */
        public static JobEventTypeEnum getJobEventTypeEnum(int val){
            for( JobEventTypeEnum jete : values() )
            {
                if(val == getJobEventTypeEnumValue(jete))
                    return jete;
            }
            return NONE;
        }
    }

    public enum ConsignmentAbandonmentReason
    {
        NONE(0),
        CANCELLED(1),
        FUTILE(2),
        PERMANENTCANCELLED(3);

        private int _value;
        private ConsignmentAbandonmentReason(int value)
        {
            this._value = value;
        }

        /**
         * A null argument throws NullPointerException at the switch. The trailing 0 equals NONE's
         * code.
         */
        public static int getAbandonmentReasonEnumValue(ConsignmentAbandonmentReason reason)
        {
            switch(reason)
            {
                case NONE:
                    return NONE._value;
                case CANCELLED:
                    return CANCELLED._value;
                case FUTILE:
                    return FUTILE._value;
                case PERMANENTCANCELLED:
                    return PERMANENTCANCELLED._value;
            }
            return 0;
        }

        /**
         * Converts an abandonment code back to its constant by linear search. 2 gives FUTILE, 3
         * gives PERMANENTCANCELLED, and any code outside 0 to 3 gives NONE.
         */
        public static ConsignmentAbandonmentReason getAllocationStateEnum(int val){
            for( ConsignmentAbandonmentReason reason : values() )
            {
                if(val == getAbandonmentReasonEnumValue(reason))
                    return reason;
            }
            return NONE;
        }
    }

    public enum PrintStatus
    {
        NORMAL(0),
        READY_TO_PRINT(1),
        PRINTED(2);

        private int _value;
        private PrintStatus(int value) {
            this._value = value;
        }

        /**
         * Only this constant-to-code direction exists for PrintStatus. The fallback after the
         * switch is NORMAL's code, 0, and a null argument throws NullPointerException.
         */
        public static int getPrintStatusEnumValue(PrintStatus status) {
            switch (status) {
                case NORMAL:
                    return NORMAL._value;
                case READY_TO_PRINT:
                    return READY_TO_PRINT._value;
                case PRINTED:
                    return PRINTED._value;
            }
            return NORMAL._value;
        }
    }

    public enum RunEvent
    {
        UNKNOWN(0),
        ALLOCATED(1),
        PICKED_UP(2),
        RUN_COMPLETED(3);

        private int _value;
        private RunEvent(int value){
            this._value = value;
        }

        /**
         * Each constant returns its own code, 0 to 3. The fallback names UNKNOWN, which here is
         * this enum's constant (0), not GoferConstants.UNKNOWN (4).
         */
        public static int getRunEventEnumValue(RunEvent event){
            switch(event) {
                case UNKNOWN:
                    return UNKNOWN._value;
                case ALLOCATED:
                    return ALLOCATED._value;
                case PICKED_UP:
                    return PICKED_UP._value;
                case RUN_COMPLETED:
                    return RUN_COMPLETED._value;
            }
            return UNKNOWN._value;
        }
    }

    public enum MovementType
    {
        NORMAL(0),
        SCANNED_ON(1),
        QR_COMPLETION_SCANNED_ON(2);

        private int _value;
        private MovementType(int value){
            this._value = value;
        }

        /**
         * Gives 0 to 2 in declaration order. The fallback is NORMAL's code, 0, and a null argument
         * throws NullPointerException.
         */
        public static int getMovementTypeEnumValue(MovementType mt){
            switch(mt) {
                case NORMAL:
                    return NORMAL._value;
                case SCANNED_ON:
                    return SCANNED_ON._value;
                case QR_COMPLETION_SCANNED_ON:
                    return QR_COMPLETION_SCANNED_ON._value;
            }
            return NORMAL._value;
        }
    }

    public enum ScannedOnMessageType
    {
        NORMAL(0),
        ONTIME_QR_AUTO_COMPLETE(1),
        AMCAP_POD_REQUIRED(2);

        private int _value;
        private ScannedOnMessageType(int value){
            this._value = value;
        }

        /**
         * Same pattern as MovementType: codes 0 to 2, with NORMAL's 0 as the fallback.
         */
        public static int getScannedOnTypeEnumValue(ScannedOnMessageType type){
            switch(type) {
                case NORMAL:
                    return NORMAL._value;
                case ONTIME_QR_AUTO_COMPLETE:
                    return ONTIME_QR_AUTO_COMPLETE._value;
                case AMCAP_POD_REQUIRED:
                    return AMCAP_POD_REQUIRED._value;
            }
            return NORMAL._value;
        }
    }

    public enum RealTimeTrackingState
    {
        OutOfService(0),
        TemporarilyUnavailable(1),
        Available(2),
        NotReceived(3),
        Open(4),
        Close(5),
        Stopped(6),
        Activated(7),
        Started(8),
        Tracking(9);

        private int _value;
        private RealTimeTrackingState(int value)
        {
            this._value = value;
        }

        /**
         * Every constant has a case, so the trailing 0 is reached only in theory.
         */
        public static int getRealTimeTrackingStateEnumValue(RealTimeTrackingState state)
        {
            // The case labels list the constants in a different order from their declarations.
            // This does not matter, because each case returns its own constant's code.
            switch(state)
            {
                case OutOfService:
                    return OutOfService._value;
                case TemporarilyUnavailable:
                    return TemporarilyUnavailable._value;
                case Available:
                    return Available._value;
                case NotReceived:
                    return NotReceived._value;
                case Stopped:
                    return Stopped._value;
                case Activated:
                    return Activated._value;
                case Open:
                    return Open._value;
                case Close:
                    return Close._value;
                case Started:
                    return Started._value;
                case Tracking:
                    return Tracking._value;
            }
            return 0;
        }

        /**
         * Returns the first constant whose converted value matches. 0 gives OutOfService and 7
         * gives Activated. 2 gives Available and 3 gives NotReceived. Any unmatched code gives
         * Stopped.
         */
        public static RealTimeTrackingState getRealTimeTrackingStateEnum(int val){
            for( RealTimeTrackingState state : values() )
            {
                if(val == getRealTimeTrackingStateEnumValue(state))
                    return state;
            }
            return Stopped;
        }
    }

    /**
     * Reads the client state fresh on every call and maps it to an int. Running gives 0, and the
     * other five listed states give values from 45 to 80; for example, Retrying gives 65. Any
     * unlisted state reaches default, breaks out, and gives 100, so a newly added state also reads
     * as 100 until it gets its own case.
     */
    public static int fetchTigrisClientStateValue()
    {
        switch(GoferMessageProcessor.getInstance().getTigrisClientState())
        {
            case Retrying:
                return 65;
            case PendingActivation:
                return 80;
            case Connecting:
                return 45;
            case ConnectingWithRestartRequest:
                return 50;
            case ConnectingWithShutdownRequest:
                return 70;
            case Running:
                return 0;
            default:
                break;
        }
        return 100;
    }
    /**
     * An instance method, so callers go through getInstance(). On large-screen layouts it expects
     * the toast's view to be a LinearLayout whose first child is a TextView, and sets that text to
     * size 24 (setTextSize takes scaled pixels). A view of another shape makes the casts throw
     * ClassCastException. On other layouts the toast is shown unchanged.
     */
    public void diplayProportionalToastMessage(Toast toast)
    {
        if(GoferConstants.LARGE_SCREEN_LAYOUT)
        {
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(24);
        }
        toast.show();
    }
    /**
     * Clears only the allocation id, type and state. Manifest state, customer id, vendor maps and
     * the fields handled by resetDFEGlobalVariables keep their values, and the id becomes 0, not
     * its initial -1.
     */
    public static void resetGlobalVariables(){
        CurrentlySelectedAllocationId = 0;
        CurrentlySelectedAllocationType = null;
        CurrentlySelectedAllocationState = null;
    }

    private static List<Pair<Integer,String>> _navigationElements;
    public static List<Pair<Integer,String>> fetchNavigationElements()
    {
        return _navigationElements;
    }

    /**
     * Resets the device id, label tracking identifier, label device id and group id, but leaves
     * the allocation id to resetGlobalVariables, so a full clear needs both calls.
     * CurrentlySelectedAllocationDeviceId ends at 0 rather than its initial -1.
     */
    public static void resetDFEGlobalVariables(){
        CurrentlySelectedAllocationDeviceId = 0;
        CurrentlySelectedAllocationLabelTrackingIdentifier = "";
        CurrentlySelectedAllocationLabelDeviceId = 0;
        CurrentlySelectedAllocationGroupId = 0;
    }

    /**
     * Holds 2, the same value as WymapConstants.RESULT_ATTACH_PHOTOGRAPH and as
     * ALLOCATION_MESSAGE_NOTIFICATION below. Notification codes 1 to 3 match WymapConstants', and
     * 4 exists only here.
     */
    public static final int RESULT_ATTACH_PHOTOGRAPH = 2;
    public static final int CHAT_MESSAGE_NOTIFICATION = 1;
    public static final int ALLOCATION_MESSAGE_NOTIFICATION = 2;
    public static final int DEALLOCATION_MESSAGE_NOTIFICATION = 3;
    public static final int DRIVER_WARNING_NOTIFICATION = 4;
    /**
     * Each key's text differs from its constant name; for example, PREF_SHOW_MAP_SPLIT_SCREEN
     * holds show_map_with_street_view. WymapConstants repeats that key and PREF_COLLECT_WAIT_TIMES
     * with the same text.
     */
    public static final String PREF_SHOW_PICKUP_AND_DELIVERY_TIMES = "display_pickup_delivery_times";
    public static final String PREF_DISPLAY_COMPLETED_JOBS = "wad_display_completed_movement";
    public static final String PREF_DISPLAY_ITEM_CONFIRMATION = "display_item_confirmation";
    public static final String PREF_SHOW_MAP_SPLIT_SCREEN = "show_map_with_street_view";
    public static final String PREF_COLLECT_WAIT_TIMES = "collect_wait_times";
    public static final String PREF_USE_NUMBER_KEYBOARD = "number_based_identifiers";
    public static final String PREF_SHOW_PICKUP_ADDRESS_ON_WAD_MOVEMENTS = "wad_display_pickup_address_on_movement";

}
