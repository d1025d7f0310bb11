package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_QUEUE_TABLES: the payload type of its queues (OWNER.NAME for a user-defined type,
 * else a predefined one such as RAW), and SINGLE or MULTIPLE recipients.
 */
public class AllQueueTables
{
  /**
   * objectType is read from the OBJECT_TYPE column as a string.
   */
  public String objectType;
  public String recipients;
}
