package com.zaldania.logger;

/**
 * Global switch for all logging; while it is false, print drops messages and nothing is buffered.
 */
public class Log {
    private static boolean ALLOW_LOGS = true;

    //Toggle to turn on or off logs at a global base
    public static void setAllowLogs(boolean shouldLog){
        ALLOW_LOGS = shouldLog;
    }

    public static void print(String tag, String str) {
        if (ALLOW_LOGS) {
            System.out.println(tag + ": " + str);
        }
    }
}
