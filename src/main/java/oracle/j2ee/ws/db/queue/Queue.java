/*
 * Queue type for code generation that also records its queue table name, which getQueueTable
 * returns instead of the base class's null.
 */
package oracle.j2ee.ws.db.queue;

import java.sql.SQLException;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class Queue extends AQType
{
  String m_queueTable = null;

  public Queue(SqlName sqlName, SqlType payloadType, String queueTable, SqlReflector reflector) throws SQLException
  {
    super(sqlName, payloadType, reflector);
    m_queueTable = queueTable;
  }

  @Override
  public String getQueueTable()
  {
    return m_queueTable;
  }
}
