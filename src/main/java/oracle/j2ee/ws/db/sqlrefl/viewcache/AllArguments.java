package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_ARGUMENTS: an argument of a packaged procedure or function, POSITION 0 for the
 * result of a function.
 */
public class AllArguments
{
  public String objectName;
  public String overload;
  public String argumentName;
  /**
   * Read with getInt, so a NULL position also comes out as 0, the value of a function result.
   */
  public int position;
  public String dataType;
  public String typeOwner;
  public String typeName;
  public String inOut;
  public String defaulted;
}
