// Stand-in for Google Play in-app billing's IabResult: whether a billing call succeeded, and why.
package com.taltaro.common.billing;

public final class IabResult {
    private final boolean success;
    private final String message;

    /**
     * Takes a flag, not a Play response code.
     */
    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() { return success; }
    public boolean isFailure() { return !success; }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
