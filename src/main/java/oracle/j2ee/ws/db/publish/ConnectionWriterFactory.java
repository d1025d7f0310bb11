/*
 * Hands out connection writers; both methods build a new JdbcConnectionWriter from the given
 * options on every call.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;

public class ConnectionWriterFactory {
    public static ConnectionWriter getConnectionWriter(Options options) {
        return new JdbcConnectionWriter(options);
    }

    public static ConnectionWriter getJdbcConnectionWriter(Options options) {
        return new JdbcConnectionWriter(options);
    }
}
