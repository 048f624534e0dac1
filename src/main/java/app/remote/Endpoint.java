/*
 * Value type pairing a host string with a port, compared and hashed on both fields.
 */
package app.remote;

import kotlin.jvm.internal.Intrinsics;

/** A network endpoint: host and port. */
public final class Endpoint {

    public final String host;
    public final int port;

    public Endpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Endpoint endpoint)) return false;
        return Intrinsics.areEqual(host, endpoint.host) && port == endpoint.port;
    }

    public final int hashCode() {
        // Host hash times 31 plus the port itself (Integer.hashCode(8009) is 8009), so endpoints
        // that equals matches share a hash.
        return Integer.hashCode(port) + host.hashCode() * 31;
    }

    public final String toString() {
        return "Endpoint(host=" + host + ", port=" + port + ')';
    }
}
