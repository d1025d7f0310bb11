/*
 * Describes an AQ topic table as an AQType that adds nothing, passing name, type and reflector
 * straight to its base.
 */
package oracle.j2ee.ws.db.queue;

import java.sql.SQLException;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class TopicTable extends AQType
{
    public TopicTable(SqlName name, SqlType type, SqlReflector baseReflector) throws SQLException
    {
        super(name, type, baseReflector);
    }
}
