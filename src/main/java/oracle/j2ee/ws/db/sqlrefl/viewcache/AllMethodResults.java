package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_METHOD_RESULTS: the result of a function.
 */
public class AllMethodResults
{
  /**
   * resultTypeMod is read from the column RESULT_TYPE_MOD, found by its name.
   */
  public String resultTypeMod;
  public String resultTypeOwner;
  public String resultTypeName;
}
