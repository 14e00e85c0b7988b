/*
 * Eagerly created singleton whose nested enum gives each job type a fixed integer code.
 */
package com.quamevel.constants;

public class BulkHaulerConstants
{

    private static final BulkHaulerConstants ourInstance = new BulkHaulerConstants();

    public static BulkHaulerConstants getInstance() {
        return ourInstance;
    }

    private BulkHaulerConstants()
    {

    }

    public enum JobType {
        MATERIAL(2)
        ,HOURLY_HIRE(5)
        ,TURN_AROUND(6);

        private int _value;
        JobType (int value)
        {
            this._value = value;
        }
        /**
         * Returns 2 for MATERIAL, 5 for HOURLY_HIRE and 6 for TURN_AROUND. The default branch
         * returns 2 but cannot be reached by these three constants. A null argument throws
         * NullPointerException at the switch.
         */
        public static int getJobTypeEnumValue(JobType t)
        {
            switch (t)
            {
                case MATERIAL:
                    return MATERIAL._value;
                case HOURLY_HIRE:
                    return HOURLY_HIRE._value;
                case TURN_AROUND:
                    return TURN_AROUND._value;
                default:
                    return MATERIAL._value;

            }
        }
    }
}
