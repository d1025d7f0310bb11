/*
 * A row of ALL_TYPE_ATTRS that ViewCache fills by reflection, each field from the column its name
 * gives, so attrNo is read from ATTR_NO.
 */
package oracle.j2ee.ws.db.sqlrefl.viewcache;

/**
 * A row of ALL_TYPE_ATTRS.
 */
public class AllTypeAttrs
{
  public String attrName;
  public String attrTypeMod;
  public String attrTypeOwner;
  public String attrTypeName;
  public int length;
  public int precision;
  public int scale;
  public String characterSetName;
  public int attrNo;
}
