package com.lorrodor.core.dao;

/**
 * The name of the data source the current thread works with.
 */
public class DAOSelector {

    /**
     * Per thread, so one thread's choice never changes another's; a thread that never set a name
     * reads null.
     */
    private static final ThreadLocal<String> NAME = new ThreadLocal<String>();

    public static void setName(String name) {
        NAME.set(name);
    }

    public static String getName() {
        return NAME.get();
    }
}
