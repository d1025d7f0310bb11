package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_COLL_TYPES: the element type of a VARRAY or nested TABLE type.
 */
public class AllCollTypes
{
  public String elemTypeMod;
  public String elemTypeOwner;
  public String elemTypeName;
  /**
   * Read with getInt, so a NULL length, precision or scale becomes 0.
   */
  public int length;
  public int precision;
  public int scale;
}
