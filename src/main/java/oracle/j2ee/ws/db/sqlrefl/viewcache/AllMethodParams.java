package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_METHOD_PARAMS; a member method's first parameter is SELF.
 */
public class AllMethodParams
{
  /**
   * Each field name picks its column: paramName is read from PARAM_NAME.
   */
  public String paramName;
  public String paramMode;
  public String paramTypeMod;
  public String paramTypeOwner;
  public String paramTypeName;
}
