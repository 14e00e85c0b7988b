/*
 * Holds delivery-related string and number constants, non-final static flags for sorting and
 * screen state, and two int-coded enums for con note types and abandonment reasons.
 * fetchSortingOptionString reads the two sort flags each time it is called, so its label follows
 * whatever values were last assigned to them. Each enum pairs a switch from constant to number
 * with a lookup that scans values() in order and falls back to NONE.
 */
package com.quamevel.constants;

public class DFEConstants {

    public static final String NOT_DELIVERED = "NOT_DELIVERED";
    public static final String ADDITIONAL_CHARGES = "ADDITIONAL_CHARGES";
    public static final String REJECT_OR_QUERY = "REJECT_OR_QUERY";
    public static final int NUMBER_OF_CONNOTES_IN_ROUTE = 24;
    /**
     * Starts at -1 and is not final; all readers share the value last written by any caller.
     */
    public static int CURRENTLY_SELECTED_DEPOT_SCAN_ID = -1;
    public static String ConnoteRequiresFocus = "";
    /**
     * Together with the next flag, the default setting sorts by ordinal only.
     */
    public static boolean SORT_RESULTS_BY_ORDINAL = true;
    public static boolean SORT_RESULTS_BY_SUBURB_NAME = false;
    public static boolean SHOW_CONNOTE_DETAIL_FRAGMENT = false;

    /**
     * The four flag combinations give "Suburb and Ordinal", "Ordinal", "Suburb", or an empty
     * string when both flags are false.
     */
    public static String fetchSortingOptionString(){
        StringBuilder stringBuilder = new StringBuilder();
        if(SORT_RESULTS_BY_SUBURB_NAME){
            stringBuilder.append("Suburb");
        }
        if(SORT_RESULTS_BY_ORDINAL){
            // The joining word is added only when "Suburb" has already been written, so the label
            // never starts with " and".
            if(SORT_RESULTS_BY_SUBURB_NAME){
                stringBuilder.append(" and Ordinal");
            }else{
                stringBuilder.append("Ordinal");
            }
        }
        return stringBuilder.toString();
    }

    public enum ConNoteType {
        NONE(0),
        SAME_DAY_PICKUP(1),
        PART_DELIVERY(2),
        FULL_DELIVERY(3),
        STANDARD_PICKUP(4),
        OTHER_PICKUP(5),
        RETURN_PICKUP(6),
        MANUAL_DELIVERY(7);

        private int _value;

        ConNoteType(int value){
            _value = value;
        }

        /**
         * NONE is listed alongside the default and returns 0, the same as its stored value; null
         * throws at the switch.
         */
        public static int getConNoteTypeEnumValue(ConNoteType type) {
            switch (type){
                case SAME_DAY_PICKUP:   return ConNoteType.SAME_DAY_PICKUP._value;
                case PART_DELIVERY:     return ConNoteType.PART_DELIVERY._value;
                case FULL_DELIVERY:     return ConNoteType.FULL_DELIVERY._value;
                case STANDARD_PICKUP:   return ConNoteType.STANDARD_PICKUP._value;
                case OTHER_PICKUP:      return ConNoteType.OTHER_PICKUP._value;
                case RETURN_PICKUP:     return ConNoteType.RETURN_PICKUP._value;
                case MANUAL_DELIVERY:   return ConNoteType.MANUAL_DELIVERY._value;
                case NONE:
                default:
                    return 0;
            }
        }

        /**
         * 6 returns RETURN_PICKUP; 0 and any unmatched value, such as 12, return NONE, which is
         * declared first.
         */
        public static ConNoteType ConNoteTypeEnum(int value) {
            for(ConNoteType type: ConNoteType.values()) {
                if(value == getConNoteTypeEnumValue(type)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public enum ConNoteAbandonmentReason {
        NONE(0),
        BOOKED_IN_DURING_LOAD(1),
        NOT_DELIVERED(2),
        PICKUP_FUTILE(3),
        PICKUP_REJECTED_OR_FUTILE(4),
        REMOVED_DURING_LOAD(5),
        AUTOMATICALLY_PURGED(6);

        private int _value;

        ConNoteAbandonmentReason(int value){
            _value = value;
        }

        /**
         * Every constant has a case, so the default is unreachable for non-null input.
         */
        public static int getAbandonmentReasonEnumValue(ConNoteAbandonmentReason reason) {
            switch (reason){
                case NONE:                          return ConNoteAbandonmentReason.NONE._value;
                case BOOKED_IN_DURING_LOAD:         return ConNoteAbandonmentReason.BOOKED_IN_DURING_LOAD._value;
                case NOT_DELIVERED:                 return ConNoteAbandonmentReason.NOT_DELIVERED._value;
                case PICKUP_FUTILE:                 return ConNoteAbandonmentReason.PICKUP_FUTILE._value;
                case PICKUP_REJECTED_OR_FUTILE:     return ConNoteAbandonmentReason.PICKUP_REJECTED_OR_FUTILE._value;
                case REMOVED_DURING_LOAD:           return ConNoteAbandonmentReason.REMOVED_DURING_LOAD._value;
                case AUTOMATICALLY_PURGED:          return ConNoteAbandonmentReason.AUTOMATICALLY_PURGED._value;
                default:
                    return 0;
            }
        }

        /**
         * 5 returns REMOVED_DURING_LOAD; any value outside 0 to 6 returns NONE.
         */
        public static ConNoteAbandonmentReason getAbandonmentReasonEnum(int value) {
            for(ConNoteAbandonmentReason reason: ConNoteAbandonmentReason.values()) {
                if(value == getAbandonmentReasonEnumValue(reason)) {
                    return reason;
                }
            }
            return NONE;
        }
    }

}
