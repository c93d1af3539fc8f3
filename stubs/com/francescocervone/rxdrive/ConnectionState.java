// Stand-in for RxDrive's ConnectionState (com.francescocervone:rxdrive, not served by Maven
// Central): one step of the Drive connection, with the cause of a suspension or the result of a
// failure.
package com.francescocervone.rxdrive;

import com.google.android.gms.common.ConnectionResult;

public class ConnectionState {

    public enum State {
        CONNECTED,
        SUSPENDED,
        FAILED,
        UNABLE_TO_RESOLVE
    }

    public enum Cause {
        SERVICE_DISCONNECTED,
        NETWORK_LOST
    }

    private final State state;
    private final Cause cause;
    private final ConnectionResult connectionResult;

    ConnectionState(State state, Cause cause, ConnectionResult connectionResult) {
        this.state = state;
        this.cause = cause;
        this.connectionResult = connectionResult;
    }

    public State getState() {
        return state;
    }

    public Cause getCause() {
        return cause;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }
}
