package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_TYPE_METHODS.
 */
public class AllTypeMethods
{
  public String methodName;
  /**
   * methodNo is read from METHOD_NO with getInt; a NULL becomes 0.
   */
  public int methodNo;
}
