package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;

/**
 * Chooses, by -usertypes and -compatible, the interface that an object type's class implements:
 * SQLData, or the ORAData, CustomDatum or OracleData interface and its factory; and writes the
 * pieces of SqlObjectWriter that go with it.
 */
public class InterfaceWriter
{
  public InterfaceWriter(Options options)
  {
    m_sqlData = options.isJdbcUsertypes();
    // Only "8i" itself sets this; "both8i" does not.
    m_8i = options.getCompatible().equals("8i");
    m_oracleInterface = getOracleInterface(options);
  }

  /**
   * The oracleInterface that the type writers take for -compatible.
   */
  public static String getOracleInterface(Options options)
  {
    String compatible = options.getCompatible();
    // Any value not named here gives ORAData, and "both" and "both8i" are returned as they stand.
    if (compatible.equals("customdatum") || compatible.equals("8i"))
      return "CustomDatum";
    if (compatible.equals("oracledata"))
      return "OracleData";
    if (compatible.equals("both") || compatible.equals("both8i"))
      return compatible;
    return "ORAData";
  }

  /**
   * The implements clause, with the class's own interface when it has one.
   */
  public String getImplementsExtends(String itf)
  {
    String impl;
    // The SQLData choice overrides every -compatible value.
    if (m_sqlData)
      impl = "SQLData";
    else if (m_oracleInterface.startsWith("both"))
      impl = "ORAData, ORADataFactory, CustomDatum, CustomDatumFactory";
    else
      impl = m_oracleInterface + ", " + m_oracleInterface + "Factory";
    // A null or empty itf adds nothing; itf Foo gives " implements SQLData, Foo".
    return " implements " + impl + (itf == null || itf.equals("") ? "" : ", " + itf) + "\n";
  }

  public String getImportsForInterface()
  {
    if (m_sqlData)
      return "import java.sql.SQLData;\n" + "import java.sql.SQLInput;\n" +
             "import java.sql.SQLOutput;\n";
    String imports = "import oracle.jdbc.OracleTypes;\n";
    // OracleData returns here, without the Datum import that the other forms get.
    if (m_oracleInterface.equals("OracleData"))
      return imports + "import oracle.jdbc.OracleData;\n" + "import oracle.jdbc.OracleDataFactory;\n";
    // The both values pass both tests and import ORAData as well as CustomDatum.
    if (!m_oracleInterface.equals("CustomDatum"))
      imports += "import oracle.sql.ORAData;\n" + "import oracle.sql.ORADataFactory;\n";
    if (!m_oracleInterface.equals("ORAData"))
      imports += "import oracle.sql.CustomDatum;\n" + "import oracle.sql.CustomDatumFactory;\n" +
                 "import oracle.jdbc.driver.OracleConnection;\n";
    return imports + "import oracle.sql.Datum;\n";
  }

  /**
   * The SQLData form keeps the attributes in members; the others keep them in the struct too,
   * and the accessors read the members.
   */
  public String getMembersForInterface(SqlObjectWriter w) throws SQLException, JPubException
  {
    if (m_sqlData)
      return w.getSqlDataMembers();
    // The interface members come before the SQLData members.
    return (m_8i ? w.get8iCustomDatumMembers(false) : w.getCustomDatumMembers()) +
           w.getSqlDataMembers();
  }

  public String getConstructorsForInterface(SqlObjectWriter w) throws SQLException, JPubException
  {
    return m_sqlData ? w.getSqlDataConstructors() : w.getCustomDatumConstructors();
  }

  public String getUserConstructorsForInterface(SqlObjectWriter w) throws SQLException, JPubException
  {
    return m_sqlData ? w.getSqlDataUserConstructors() : w.getCustomDatumUserConstructors();
  }

  private boolean m_sqlData;
  private boolean m_8i;
  private String m_oracleInterface;
}
