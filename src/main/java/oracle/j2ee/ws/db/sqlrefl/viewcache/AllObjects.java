package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_OBJECTS.
 */
public class AllObjects
{
  /**
   * Read from OBJECT_NAME; the field name decides which column is selected.
   */
  public String objectName;
}
