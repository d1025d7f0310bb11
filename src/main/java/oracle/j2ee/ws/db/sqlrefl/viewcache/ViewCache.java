package oracle.j2ee.ws.db.sqlrefl.viewcache;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads rows of the data dictionary views, each row into an object of the class named after the
 * view (ALL_TYPES gives AllTypes) whose public fields are named after the columns (TYPE_NAME gives
 * typeName). The rows of a query are kept, so asking again doesn't read the view again.
 */
public class ViewCache
{
  public ViewCache(Connection conn)
  {
    m_conn = conn;
  }

  /**
   * The rows of view whose whereColumns equal whereValues, in orderBy order. With no
   * selectColumns, every column that the row class holds is read.
   */
  public Iterator getRows(String view, String[] selectColumns, String[] whereColumns,
                          Object[] whereValues, String[] orderBy) throws SQLException
  {
    Class rowClass = rowClass(view);
    java.lang.reflect.Field[] fields = selectColumns.length > 0 ? new java.lang.reflect.Field[selectColumns.length] : publicFields(rowClass);
    StringBuffer sql = new StringBuffer("SELECT ");
    for (int i = 0; i < fields.length; i++)
    {
      if (selectColumns.length > 0)
        fields[i] = field(rowClass, selectColumns[i]);
      sql.append(i > 0 ? ", " : "").append(quote(columnName(fields[i].getName())));
    }
    sql.append(" FROM ").append(quote(view));
    for (int i = 0; i < whereColumns.length; i++)
      sql.append(i > 0 ? " AND " : " WHERE ").append(quote(whereColumns[i]))
         .append(whereValues[i] == null ? " IS NULL" : " = ?");
    for (int i = 0; i < orderBy.length; i++)
      sql.append(i > 0 ? ", " : " ORDER BY ").append(quote(orderBy[i]));

    String key = sql.toString();
    for (int i = 0; i < whereValues.length; i++)
      key += "\u0000" + whereValues[i];
    Vector rows = (Vector) m_rows.get(key);
    if (rows == null)
    {
      rows = readRows(sql.toString(), whereValues, rowClass, fields);
      m_rows.put(key, rows);
    }
    return rows.iterator();
  }

  private Vector readRows(String sql, Object[] whereValues, Class rowClass,
                          java.lang.reflect.Field[] fields) throws SQLException
  {
    Vector rows = new Vector();
    PreparedStatement stmt = m_conn.prepareStatement(sql);
    try
    {
      for (int i = 0, p = 1; i < whereValues.length; i++)
        if (whereValues[i] != null)
          stmt.setObject(p++, whereValues[i]);
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
      {
        Object row = rowClass.getDeclaredConstructor().newInstance();
        for (int i = 0; i < fields.length; i++)
        {
          if (fields[i].getType() == int.class)
            fields[i].setInt(row, rs.getInt(i + 1));
          else
            fields[i].set(row, rs.getString(i + 1));
        }
        rows.addElement(row);
      }
      rs.close();
    }
    catch (ReflectiveOperationException e)
    {
      throw new SQLException("Cannot read the view into " + rowClass.getName() + ": " + e);
    }
    finally
    {
      stmt.close();
    }
    return rows;
  }

  private static Class rowClass(String view) throws SQLException
  {
    try
    {
      return Class.forName(ViewCache.class.getPackage().getName() + "." + javaName(view, true));
    }
    catch (ClassNotFoundException e)
    {
      throw new SQLException("No row class for the view " + view);
    }
  }

  /**
   * A column whose Java name is a keyword, such as FINAL, has a field named with a trailing "_".
   */
  private static java.lang.reflect.Field field(Class rowClass, String column) throws SQLException
  {
    java.lang.reflect.Field[] fields = publicFields(rowClass);
    for (int i = 0; i < fields.length; i++)
      if (columnName(fields[i].getName()).equals(column))
        return fields[i];
    throw new SQLException("No column " + column + " in " + rowClass.getName());
  }

  /**
   * Column names go in double quotes, as some of them (FINAL, LENGTH) are keywords in SQL.
   */
  private static String quote(String name)
  {
    return "\"" + name + "\"";
  }

  private static java.lang.reflect.Field[] publicFields(Class rowClass)
  {
    Vector v = new Vector();
    java.lang.reflect.Field[] fields = rowClass.getFields();
    for (int i = 0; i < fields.length; i++)
      if (!Modifier.isStatic(fields[i].getModifiers()))
        v.addElement(fields[i]);
    java.lang.reflect.Field[] result = new java.lang.reflect.Field[v.size()];
    v.copyInto(result);
    return result;
  }

  /**
   * TYPE_NAME gives typeName, or TypeName when upperFirst.
   */
  private static String javaName(String column, boolean upperFirst)
  {
    StringBuffer b = new StringBuffer();
    boolean up = upperFirst;
    for (int i = 0; i < column.length(); i++)
    {
      char c = column.charAt(i);
      if (c == '_')
        up = true;
      else
      {
        b.append(up ? Character.toUpperCase(c) : Character.toLowerCase(c));
        up = false;
      }
    }
    return b.toString();
  }

  private static String columnName(String field)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < field.length(); i++)
    {
      char c = field.charAt(i);
      if (Character.isUpperCase(c))
        b.append('_');
      if (c != '_')
        b.append(Character.toUpperCase(c));
    }
    return b.toString();
  }

  /**
   * A name as the dictionary holds it: a name in double quotes as written, any other in upper
   * case.
   */
  public String dbifyName(String name)
  {
    if (name == null)
      return null;
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      return name.substring(1, name.length() - 1);
    return name.toUpperCase();
  }

  private Connection m_conn;
  private Hashtable m_rows = new Hashtable();
}
