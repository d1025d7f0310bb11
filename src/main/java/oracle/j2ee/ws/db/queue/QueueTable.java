/*
 * Queue table type: an AQ type with a payload and no extra state, so getQueueTable returns the
 * base class's null.
 */
package oracle.j2ee.ws.db.queue;

import java.sql.SQLException;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class QueueTable extends AQType
{
  public QueueTable(SqlName sqlName, SqlType payloadType, SqlReflector reflector) throws SQLException
  {
    super(sqlName, payloadType, reflector);
  }
}
