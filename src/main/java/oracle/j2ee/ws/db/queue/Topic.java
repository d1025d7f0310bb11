/*
 * Describes an AQ topic as an AQType that also carries the name of its queue table, supplied at
 * construction and returned unchanged by getQueueTable.
 */
package oracle.j2ee.ws.db.queue;

import java.sql.SQLException;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class Topic extends AQType
{
    public Topic(SqlName name, SqlType type, String queueTable, SqlReflector baseReflector) throws SQLException
    {
        super(name, type, baseReflector);
        m_queueTable = queueTable;
    }

    public String getQueueTable()
    {
        return m_queueTable;
    }

    String m_queueTable = null;
}
