package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_QUEUES: the queue table of a queue, in the queue's schema.
 */
public class AllQueues
{
  /**
   * Read from QUEUE_TABLE; the field name decides which column is selected.
   */
  public String queueTable;
}
