/*
 * Immutable map key that pairs a pool name with an optional config. Two keys are equal when both
 * parts match, and a null config equals only another null.
 */
package com.lorrodor.core.dao;

public final class DataStoreKey {
    private final String poolName;
    private final String config;
    private final int hashCode;

    public DataStoreKey(final String poolName, final String config) {
        this.poolName = poolName;
        this.config = config;
        // The hash is computed once here: pool "a" (97) with config "b" (98) gives 19*97 + 23*98 =
        // 4097. A null poolName throws NullPointerException.
        final int temp = 19 * poolName.hashCode();
        hashCode = ((config == null) ? temp : (temp + 23 * config.hashCode()));
    }

    public String getPoolName() {
        return poolName;
    }

    public String getConfig() {
        return config;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataStoreKey)) {
            return false;
        }
        DataStoreKey other = (DataStoreKey) obj;
        return poolName.equals(other.poolName) && (config == null ? other.config == null : config.equals(other.config));
    }

}
