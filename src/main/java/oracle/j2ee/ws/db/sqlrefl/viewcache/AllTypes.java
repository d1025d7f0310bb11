/*
 * A row of ALL_TYPES, filled by ViewCache; final_ is read from the column FINAL, as columnName
 * drops the underscore.
 */
package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_TYPES.
 */
public class AllTypes
{
  public String owner;
  public String typeName;
  public String typecode;
  public String supertypeOwner;
  public String supertypeName;
  public String incomplete;
  public String final_;
  public String instantiable;
}
