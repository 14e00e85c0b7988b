/*
 * Wire constants shared by encoder and decoder. A field header byte carries the frame version in
 * its upper nibble and the field type in its lower one. A record flag byte packs a time bit, an
 * ignition bit and two 2-bit angle size levels.
 */
package com.quamevel.envoy.tracking;

class TrackingDefines {

    public static final int FRAME_VERSION = 1;

    public static final int REC_FLAGS_INCLUDES_TIME = 0x01;

    public static final int REC_FLAGS_IGNITION = 0x02;

    public static final int REC_FLAGS_RESERVED_2 = 0x04;

    public static final int REC_FLAGS_RESERVED_3 = 0x08;

    public static final int REC_FLAGS_LONGITUDE_SHIFT = 4;

    public static final int REC_FLAGS_LATITUDE_SHIFT = 6;

    public static final int PA_ZERO = 0x00, PA_SINGLE = 0x01, PA_DOUBLE = 0x02, PA_FULL = 0x03;

    public static final int FRAME_FIELD_2_OCTET_TERMINAL_IDENTIFIER = 0x1;

    public static final int FRAME_FIELD_4_OCTET_TERMINAL_IDENTIFIER = 0x2;

    public static final int FRAME_FIELD_FIXES = 0x3;

    public static final int FRAME_FIELD_FIXES_ACKNOWLEDGEMENT = 0x4;

    public static int MAKE_FIELD_HEADER_BYTE(int field) {
        // For field 4 this yields 0x14.
        return (FRAME_VERSION << 4) | field;
    }

}
