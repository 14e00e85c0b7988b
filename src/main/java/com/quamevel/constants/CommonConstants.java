/*
 * Holds shared string keys, a few mutable static flags, and seven int-coded enums for manifest,
 * allocation, priority, type, consignment, movement and declaration question values. Each enum
 * stores a number per constant and pairs a switch method that turns a constant into that number
 * with a lookup that scans values() in declaration order and returns the first constant whose
 * switch result matches, or a fallback constant. The lookup goes through the switch rather than
 * the field, so a constant needs both a constructor number and a case label to round-trip. The
 * non-final statics are process-wide state that any caller can read or overwrite.
 */
package com.quamevel.constants;

public class CommonConstants {

    public static final String PREF_ALLOW_WAKE_LOCK = "allow_wake_lock";

    public static final String ARG_RUN_IDENTIFIER = "RunId";
    /**
     * Not final and starts null; every reader in the process shares it, so the last assignment
     * wins.
     */
    public static String SearchResultTrackingIdentifier;
    /**
     * Starts false but is not final, so other code can change it at run time and all readers see
     * the latest value.
     */
    public static boolean DRIVER_LOGIN_QUESTIONS_SUPPORTED = false;

    /**
     * Protected, so the class can be created only from this package or through a subclass.
     */
    protected CommonConstants() {
    }

    /**
     * Numbers run 0 to 16 with no gaps, and UNKNOWN is declared first so that it wins the reverse
     * lookup for 0.
     */
    public enum ManifestState {
        UNKNOWN(0),
        INITIATED(1),
        IMPORT_ARRIVED_AT_TERMINAL(2),
        IMPORT_AIRWAYBILLS_LODGED(3),
        IMPORT_FINISHED_LOADING(4),
        IMPORT_ARRIVED_AT_CUSTOMER(5),
        COMPLETED_RUN(6),
        EXPORT_START_LOADING(7),
        EXPORT_FINISH_LOADING(8),
        EXPORT_ARRIVE_AT_TERMINAL(9),
        EXPORT_AIRWAYBILLS_LODGED(10),
        EXPORT_START_UNLOADING(11),
        EXPORT_FINISH_UNLOADING(12),
        TRANSFER_ARRIVED_AT_TERMINAL(13),
        TRANSFER_AIRWAYBILLS_LODGED(14),
        TRANSFER_FINISHED_LOADING(15),
        TRANSFER_ARRIVED_AT_CUSTOMER(16);


        /**
         * Read only inside the switch below, never returned directly; it is assigned once in the
         * constructor, though not declared final.
         */
        private int _value;

        ManifestState(int value) {
            _value = value;
        }

        /**
         * Every case returns the constant's own number, so the result equals its stored value; for
         * example IMPORT_FINISHED_LOADING gives 4. UNKNOWN has no case and reaches the default,
         * which also gives 0.
         */
        public static int getManifestStateEnumValue(ManifestState state) {
            // A null state is answered with INITIATED's number, 1, instead of reaching the switch,
            // where switching on a null enum would throw NullPointerException.
            if (state == null) {
                return ManifestState.INITIATED._value;
            }
            switch (state) {
                case INITIATED:
                    return ManifestState.INITIATED._value;
                case IMPORT_ARRIVED_AT_TERMINAL:
                    return ManifestState.IMPORT_ARRIVED_AT_TERMINAL._value;
                case IMPORT_AIRWAYBILLS_LODGED:
                    return ManifestState.IMPORT_AIRWAYBILLS_LODGED._value;
                case IMPORT_FINISHED_LOADING:
                    return ManifestState.IMPORT_FINISHED_LOADING._value;
                case IMPORT_ARRIVED_AT_CUSTOMER:
                    return ManifestState.IMPORT_ARRIVED_AT_CUSTOMER._value;
                case COMPLETED_RUN:
                    return ManifestState.COMPLETED_RUN._value;
                case EXPORT_START_LOADING:
                    return ManifestState.EXPORT_START_LOADING._value;
                case EXPORT_FINISH_LOADING:
                    return ManifestState.EXPORT_FINISH_LOADING._value;
                case EXPORT_ARRIVE_AT_TERMINAL:
                    return ManifestState.EXPORT_ARRIVE_AT_TERMINAL._value;
                case EXPORT_AIRWAYBILLS_LODGED:
                    return ManifestState.EXPORT_AIRWAYBILLS_LODGED._value;
                case EXPORT_START_UNLOADING:
                    return ManifestState.EXPORT_START_UNLOADING._value;
                case EXPORT_FINISH_UNLOADING:
                    return ManifestState.EXPORT_FINISH_UNLOADING._value;
                case TRANSFER_ARRIVED_AT_TERMINAL:
                    return ManifestState.TRANSFER_ARRIVED_AT_TERMINAL._value;
                case TRANSFER_AIRWAYBILLS_LODGED:
                    return ManifestState.TRANSFER_AIRWAYBILLS_LODGED._value;
                case TRANSFER_FINISHED_LOADING:
                    return ManifestState.TRANSFER_FINISHED_LOADING._value;
                case TRANSFER_ARRIVED_AT_CUSTOMER:
                    return ManifestState.TRANSFER_ARRIVED_AT_CUSTOMER._value;
                // Reached by UNKNOWN and by any constant added later without a case label; such a
                // constant would report 0, and the reverse lookup would then always return UNKNOWN
                // ahead of it.
                default:
                    return 0;
            }
        }

        /**
         * Linear scan in declaration order: 9 returns EXPORT_ARRIVE_AT_TERMINAL, 0 returns UNKNOWN
         * through the switch default, and an unmatched value such as 42 also ends at UNKNOWN.
         */
        public static ManifestState getMenifestStateEnum(int value) {
            for (ManifestState state : ManifestState.values()) {
                if (value == getManifestStateEnumValue(state)) {
                    return state;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Numbers run 0 to 12; PENDING is first and holds 0, so it is both the match for 0 and the
     * fallback.
     */
    public enum AllocationState {
        PENDING(0),
        INITIATED(1),
        ALLOCATED(2),
        PICKED_UP(3),
        DELIVERED(4),
        COMPLETED(5),
        CLOSED(6),
        EXPORT_START_LOADING(7),
        EXPORT_FINISH_LOADING(8),
        EXPORT_ARRIVE_AT_TERMINAL(9),
        EXPORT_AIRWAYBILLS_LODGED(10),
        EXPORT_START_UNLOADING(11),
        EXPORT_FINISH_UNLOADING(12);

        private int _value;

        AllocationState(int value) {
            _value = value;
        }


        /**
         * There is no null guard here, so a null state throws NullPointerException at the switch.
         * PENDING has no case and gets 0 from the default, which matches its stored value.
         */
        public static int getAllocationStateEnumValue(AllocationState state) {
            switch (state) {
                case INITIATED:
                    return AllocationState.INITIATED._value;
                case ALLOCATED:
                    return AllocationState.ALLOCATED._value;
                case PICKED_UP:
                    return AllocationState.PICKED_UP._value;
                case DELIVERED:
                    return AllocationState.DELIVERED._value;
                case COMPLETED:
                    return AllocationState.COMPLETED._value;
                case CLOSED:
                    return AllocationState.CLOSED._value;
                case EXPORT_START_LOADING:
                    return AllocationState.EXPORT_START_LOADING._value;
                case EXPORT_FINISH_LOADING:
                    return AllocationState.EXPORT_FINISH_LOADING._value;
                case EXPORT_ARRIVE_AT_TERMINAL:
                    return AllocationState.EXPORT_ARRIVE_AT_TERMINAL._value;
                case EXPORT_AIRWAYBILLS_LODGED:
                    return AllocationState.EXPORT_AIRWAYBILLS_LODGED._value;
                case EXPORT_START_UNLOADING:
                    return AllocationState.EXPORT_START_UNLOADING._value;
                case EXPORT_FINISH_UNLOADING:
                    return AllocationState.EXPORT_FINISH_UNLOADING._value;
                default:
                    return 0;
            }
        }

        /**
         * PENDING matches 0 before any other constant because it is declared first; an unmatched
         * value such as -1 also returns PENDING.
         */
        public static AllocationState getAllocationStateEnum(int value) {
            for (AllocationState state : AllocationState.values()) {
                if (value == getAllocationStateEnumValue(state)) {
                    return state;
                }
            }
            return PENDING;
        }
    }

    public enum AllocationPriorityLevel {
        NORMAL(0),
        HIGH(1),
        URGENT(2);

        private int _value;

        AllocationPriorityLevel(int value) {
            _value = value;
        }

        /**
         * Every constant has a case, so the default is never reached for a non-null argument; null
         * throws at the switch.
         */
        public static int getPriorityEnumValue(AllocationPriorityLevel priority) {
            switch (priority) {
                case NORMAL:
                    return AllocationPriorityLevel.NORMAL._value;
                case HIGH:
                    return AllocationPriorityLevel.HIGH._value;
                case URGENT:
                    return AllocationPriorityLevel.URGENT._value;
                default:
                    return 0;
            }
        }

        /**
         * 2 returns URGENT; any value outside 0 to 2, such as 7, falls back to NORMAL.
         */
        public static AllocationPriorityLevel getAllocationPriorityLevel(int value) {
            for (AllocationPriorityLevel priority : AllocationPriorityLevel.values()) {
                if (value == getPriorityEnumValue(priority)) {
                    return priority;
                }
            }
            return NORMAL;
        }
    }

    public enum AllocationType {
        UNKNOWN(0),
        WORK_AS_DIRECTED(1),
        POINT2POINTJOB(2),
        IMPORTRUN(3),
        EXPORTRUN(4),
        HOURLY_HIRE(5),
        TURN_AROUND(6),
        TRANSFERRUN(7);

        private int _value;

        AllocationType(int value) {
            _value = value;
        }

        /**
         * Case order differs from declaration order, which does not affect the result. UNKNOWN has
         * no case and gets 0 from the default; null throws at the switch.
         */
        public static int getAllocationTypeEnumValue(AllocationType type) {
            switch (type) {
                case IMPORTRUN:
                    return AllocationType.IMPORTRUN._value;
                case EXPORTRUN:
                    return AllocationType.EXPORTRUN._value;
                case POINT2POINTJOB:
                    return AllocationType.POINT2POINTJOB._value;
                case WORK_AS_DIRECTED:
                    return AllocationType.WORK_AS_DIRECTED._value;
                case HOURLY_HIRE:
                    return AllocationType.HOURLY_HIRE._value;
                case TURN_AROUND:
                    return AllocationType.TURN_AROUND._value;
                case TRANSFERRUN:
                    return AllocationType.TRANSFERRUN._value;
                default:
                    return 0;
            }
        }

        /**
         * 7 returns TRANSFERRUN, 0 returns UNKNOWN through the switch default, and unmatched
         * values also return UNKNOWN.
         */
        public static AllocationType getAllocationTypeEnum(int value) {
            for (AllocationType type : AllocationType.values()) {
                if (value == getAllocationTypeEnumValue(type)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public enum ConsignmentAbandonmentReason {
        NONE(0),
        CANCELLED(1),
        FUTILE(2),
        PERMANENTCANCELLED(3);

        private int _value;

        ConsignmentAbandonmentReason(int value) {
            _value = value;
        }


        /**
         * All four constants have a case, so the default is unreachable for non-null input.
         */
        public static int getAbandonmentReasonEnumValue(ConsignmentAbandonmentReason reason) {
            switch (reason) {
                case NONE:
                    return ConsignmentAbandonmentReason.NONE._value;
                case CANCELLED:
                    return ConsignmentAbandonmentReason.CANCELLED._value;
                case FUTILE:
                    return ConsignmentAbandonmentReason.FUTILE._value;
                case PERMANENTCANCELLED:
                    return ConsignmentAbandonmentReason.PERMANENTCANCELLED._value;
                default:
                    return 0;
            }
        }

        /**
         * Returns a ConsignmentAbandonmentReason: 3 gives PERMANENTCANCELLED, and any value
         * outside 0 to 3 falls back to NONE.
         */
        public static ConsignmentAbandonmentReason getAllocationStateEnum(int value) {
            for (ConsignmentAbandonmentReason reason : ConsignmentAbandonmentReason.values()) {
                if (value == getAbandonmentReasonEnumValue(reason)) {
                    return reason;
                }
            }
            return NONE;
        }
    }

    //Generic Constants
    public static final String ARG_MOVEMENT_ID = "MovementId";
    public static final String ARG_ALLOWED_WAIT_TIME = "wait_time";
    public static final String ARG_PICKUP_REQUESTED = "PickupRequested";
    public static final String ARG_PICKUP_GROUP_ID = "PickupGroupId";
    public static final String ARG_DESTINATION_GROUP_ID = "DestinationGroupId";
    public static final String ARG_REASON_SELECTED = "SelectedReason";
    public static final String ARG_VEHICLE_NAME = "VehicleName";
    public static final String ARG_DRIVER_NAME = "DriverName";
    public static final String ARG_ALLOCATION_ID = "AllocationId";
    public static final String ARG_SCAN_ITEMS_ON_DELIVERY = "ScanningItemsOnDelivery";
    public static final String ARG_MOVEMENT_CLIENT_ID = "MovementClientId";
    public static final String ARG_MOVEMENT_TOTAL_ITEMS = "TotalItems";
    public static final String ARG_DIALOG_FRAGMENT_CONTEXT = "string_context";
    public static final String BOOLEAN_ARG_DIALOG_FRAGMENT_CONTEXT = "boolean_context";

    public static final String ARG_TARGET_REGO = "target_rego";
    public static final String ARG_TARGET_CODE = "target_code";
    public static final String ARG_TARGET_NAME = "target_name";

    //Allocation Types
    public static final String ALLOCATION_TYPE_IMPORT_RUN = "driver-created-import-run";
    public static final String ALLOCATION_TYPE_EXPORT_RUN = "driver-created-export-run";
    public static final String ALLOCATION_TYPE_TRANSFER_RUN = "driver-created-transfer-run";
    public static final String ALLOCATION_TYPE_P2P_JOB = "driver-created-p2p-job";

    public static final String ARG_TRACKING_IDENTIFIER = "Identifier";


    public static final String ARG_CACHED_SERVICE_DESCRIPTION = "cachedService";


    /**
     * Numbers run 0 to 6; UNKNOWN is first, so it answers both 0 and any unmatched value.
     */
    public enum MovementState {
        UNKNOWN(0),
        ALLOCATED(1),
        ARRIVED_AT_PICK_UP(2),
        PICKED_UP(3),
        ARRIVED_AT_DELIVERY(4),
        DELIVERED(5),
        COMPLETED(6);


        private int _value;

        MovementState(int value) {
            _value = value;
        }

        /**
         * UNKNOWN has no case and gets 0 from the default; a null state throws at the switch
         * because there is no guard.
         */
        public static int getMovementStateEnumValue(MovementState state) {
            switch (state) {
                case ALLOCATED:
                    return MovementState.ALLOCATED._value;
                case ARRIVED_AT_PICK_UP:
                    return MovementState.ARRIVED_AT_PICK_UP._value;
                case PICKED_UP:
                    return MovementState.PICKED_UP._value;
                case ARRIVED_AT_DELIVERY:
                    return MovementState.ARRIVED_AT_DELIVERY._value;
                case DELIVERED:
                    return MovementState.DELIVERED._value;
                case COMPLETED:
                    return MovementState.COMPLETED._value;
                default:
                    return 0;
            }
        }

        /**
         * 4 returns ARRIVED_AT_DELIVERY; 0 and any value outside 0 to 6 return UNKNOWN.
         */
        public static MovementState getMovementStateEnum(int value) {
            for (MovementState state : MovementState.values()) {
                if (value == getMovementStateEnumValue(state)) {
                    return state;
                }
            }
            return UNKNOWN;
        }
    }


    /**
     * There is no placeholder constant here: CHECKBOX holds 0, and FREE_TEXT, at 3, serves as the
     * fallback.
     */
    public enum DeclarationQuestionType {

        CHECKBOX(0),
        YES_NO(1),
        LIST_SELECTION(2),
        FREE_TEXT(3),
        DROP_DOWN(4);

        private int _value;

        DeclarationQuestionType(int value) {
            _value = value;
        }

        /**
         * All five constants have a case, so for non-null input the default is never taken; null
         * throws at the switch.
         */
        public static int getPriorityEnumValue(DeclarationQuestionType state) {
            switch (state) {
                case CHECKBOX:
                    return DeclarationQuestionType.CHECKBOX._value;
                case YES_NO:
                    return DeclarationQuestionType.YES_NO._value;
                case LIST_SELECTION:
                    return DeclarationQuestionType.LIST_SELECTION._value;
                case FREE_TEXT:
                    return DeclarationQuestionType.FREE_TEXT._value;
                case DROP_DOWN:
                    return DeclarationQuestionType.DROP_DOWN._value;
                default:
                    // The default number is 3, the same as FREE_TEXT's; if FREE_TEXT were
                    // renumbered, the two would no longer agree.
                    return 3;
            }
        }

        /**
         * 4 returns DROP_DOWN and 0 returns CHECKBOX, while any unmatched value, such as 9, is
         * treated as FREE_TEXT rather than as an unknown type.
         */
        public static DeclarationQuestionType getDeclarationQuestionType(int value) {
            for (DeclarationQuestionType type : DeclarationQuestionType.values()) {
                if (value == getPriorityEnumValue(type)) {
                    return type;
                }
            }
            return FREE_TEXT;
        }
    }


}
