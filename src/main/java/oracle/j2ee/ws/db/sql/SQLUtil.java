package oracle.j2ee.ws.db.sql;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to parse minimal SQL structure.
 */
public class SQLUtil extends SQLParser
{
 /**
  * Construct the parser object using a specified token stream.
  */

  public SQLUtil(ErrorLog el, String sqlCode)
  {
    super(new SQLUtilTokenManager(el, new CharStream(sqlCode)));
    m_el=el;
  }

  /**
   * Break apart a SQL query into useful pieces.
   */
  public Enumeration queryText() throws SQLException
  {
    try
    {
      // Parsing fills the where and nowhere images read below.
      sqlProcessing();
    }
    catch (ParseException exn)
    {
      throw new SQLException(exn.getMessage());
    }

    Vector stmts = new Vector();
    String where=getWhere();
    String nowhere=getNoWhere();

    // The where form always comes first; the nowhere form is added only when it differs.
    stmts.addElement(getWhere());
    if (!where.equals(nowhere))
    {
        stmts.addElement(getNoWhere());
    }

    return stmts.elements();
  }



  /**
   * Each search restarts at index 0, so a replacement containing patt never ends.
   */
  private static String substAll(String src, String patt, String replacement)
  {
    int idx=src.indexOf(patt);
    int len=patt.length();
    while(idx>=0)
    {
      src=src.substring(0, idx)+replacement+src.substring(idx+len);
      idx=src.indexOf(patt);
    }

    return src;
  }

  /**
   * Removes the "(1 = 2)" conditions from a statement, dropping or
   * replacing the surrounding "where" as needed.
   */
   public static String removeWhere(String sql)
   {
     // Order matters: the "and" form must go first, or the shorter pattern would leave a dangling
     // "and".
     sql=substAll(sql, " where (1 = 2) and ", " where ");
     sql=substAll(sql, " where (1 = 2) ", " ");
     sql=substAll(sql, " (1 = 2) ", " ... ");
     return sql;
   }

  // Data:
  private ErrorLog m_el;

}
