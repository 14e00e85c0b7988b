/*
 * Holds a smaller set of process-wide statics: the selected allocation and customer, activation
 * and pool-job flags, result and notification codes, and a few strings that repeat GoferConstants
 * values. Its RealTimeTrackingState matches the GoferConstants enum code for code. The toast
 * helper and ClearGlobalVariables are static, so neither needs the singleton.
 */
package com.quamevel.constants;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class WymapConstants
{
    /**
     * Lazily creates one instance on the first call. No constructor is declared, so the default
     * public one still lets other code create more instances.
     */
    public static WymapConstants getInstance() {
        if (_instance==null)
        {
            _instance = new WymapConstants();
        }
        return _instance;
    }
    private static WymapConstants _instance ;

    public static final String SHOW_CHAT_NOTIFICATIONS = "SHOW_MESSAGES";

    public static final int RESULT_PICKINGUP = 0;
    public static final int RESULT_DELIVERING = 1;
    public static final int RESULT_ATTACH_PHOTOGRAPH = 2;

    /**
     * With no initialisers these start at Java defaults: 0 for the ints, null for the enums and
     * the list, and false for the flag. ActiveCustomerIdsWithJobs must therefore be assigned
     * before anything is added to it.
     */
    public static int CurrentlySelectedAllocationId;
    public static CommonConstants.ManifestState CurrentlySelectedManifestState;
    public static CommonConstants.AllocationType CurrentlySelectedAllocationType;
    public static CommonConstants.AllocationState CurrentlySelectedAllocationState;
    public static int CurrentlySelectedCustomerId;
    public static boolean EnvoyWymapIsActivated;
    public static ArrayList<Integer> ActiveCustomerIdsWithJobs;


    /**
     * Unlike the GoferConstants version, this runs for every screen size and uses size 18. A null
     * view skips the resize, and the toast is still shown.
     */
    public static void diplayProportionalToastMessage(Toast toast)
    {
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextSize(18);
        }
        toast.show();
    }

    /**
     * Clears only the id, to 0, and the type; manifest state, allocation state and customer id
     * keep their values.
     */
    public static void ClearGlobalVariables(){
        CurrentlySelectedAllocationId = 0;
        CurrentlySelectedAllocationType = null;
    }

    /**
     * The same codes and fallbacks as GoferConstants.RealTimeTrackingState: every constant
     * converts to its own code, and unmatched ints convert to Stopped.
     */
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

        private final int _value;
        private RealTimeTrackingState(int value)
        {
            this._value = value;
        }

        public static int getRealTimeTrackingStateEnumValue(RealTimeTrackingState state)
        {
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

        public static RealTimeTrackingState getRealTimeTrackingStateEnum(int val){
            for( RealTimeTrackingState state : values() )
            {
                if(val == getRealTimeTrackingStateEnumValue(state))
                    return state;
            }
            return Stopped;
        }
    }

    public static final int CHAT_MESSAGE_NOTIFICATION = 1;
    public static final int ALLOCATION_MESSAGE_NOTIFICATION = 2;
    public static final int DEALLOCATION_MESSAGE_NOTIFICATION = 3;

    public static String SearchResultTrackingIdentifier;

    /**
     * Not final, so the codes 1 and 2 can be reassigned at run time.
     */
    public static int CREATE_IMPORT_RUN = 1;
    public static int CREATE_EXPORT_RUN = 2;

    public static final String ALLOCATION_TYPE_WORK_AS_DIRECTED = "avance-work-as-directed";
    public static final String ALLOCATION_TYPE_CONSIGNMENT_MOVEMENT = "avance-consignment-movement";
    public static boolean CurrentlyCanAddPoolJobs = true;

    /**
     * Final here, while the GoferConstants field of the same name is a mutable static.
     */
    public static final boolean HAS_HERACLES_SETTINGS = true;
    public static final String PREF_SHOW_MAP_SPLIT_SCREEN = "show_map_with_street_view";
    public static final String PREF_COLLECT_WAIT_TIMES = "collect_wait_times";

}
