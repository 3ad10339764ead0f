/*
 * Groups string constants in nested interfaces, where every field is implicitly public static
 * final: a ticket path template under Agent.Ticket and crash-reporting keys under Crashlytics.
 */
package com.soldanix.system;

public interface Const {
    interface Agent {
        /**
         * The path below joins its two parts into "/agent/mobile_content/%s/ticket".
         */
        interface Ticket {
            /**
             * %s takes one value via String.format.
             */
            String TICKET_PATH =
                    "/agent/mobile_content".concat("/%s/ticket");
        }
    }

    interface Crashlytics {
        String TYPE_CRASHLYTICS = "crashlytics";

        String CRASHLYTICS_MANIFEST_KEY = "io.fabric.ApiKey";
        String UUID_CRASHLYTICS_PREFIX = "_uc_";

        String DESCRIPTION = "CRASH";
        /**
         * Resolves to "_uc_crash_id".
         */
        String CRASH_ID_KEY = UUID_CRASHLYTICS_PREFIX + "crash_id";
    }
}
