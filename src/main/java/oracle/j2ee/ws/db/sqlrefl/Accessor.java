package oracle.j2ee.ws.db.sqlrefl;

import oracle.j2ee.ws.db.Options;

/**
 * Writes the declarations of one published attribute: its accessors in the generated class, their
 * signatures for the interface, the accessors of the user subclass, and the lines that serialize
 * it. A prototype made with the options alone makes one accessor per attribute (setAccessors).
 */
public abstract class Accessor
{
  protected Options m_options;
  protected Map m_map;
  protected String m_javaType;
  protected String m_declaration;
  protected String m_declarationSig;
  protected String[][] m_declarationSigArr;
  protected String m_subclassDecl;
  protected String m_subclassDeclSig;
  protected String[][] m_subclassDeclSigArr;
  protected String m_subclassDeclHelper;
  private int m_index;
  private int m_javaTypecode;
  private String m_memberName;

  /**
   * A prototype: only the options are set. setAccessors calls newAccessor on it to make the real
   * accessors.
   */
  public Accessor(Options options)
  {
    m_options = options;
  }

  public Accessor(String javaType, String decl, String declSig, String[][] declSigArr,
                  String subclassDecl, String subclassDeclSig, String[][] subclassDeclSigArr,
                  String subclassDeclHelper, Map map, Options options)
  {
    m_javaType = javaType;
    m_declaration = decl;
    m_declarationSig = declSig;
    m_declarationSigArr = declSigArr;
    m_subclassDecl = subclassDecl;
    m_subclassDeclSig = subclassDeclSig;
    m_subclassDeclSigArr = subclassDeclSigArr;
    m_subclassDeclHelper = subclassDeclHelper;
    m_map = map;
    m_options = options;
  }

  /**
   * Makes the accessor of one attribute: its type, Java typecode, index in the struct and SQL name,
   * and the name of the class it belongs to.
   */
  protected abstract Accessor newAccessor(Type type, int javaTypecode, int index, String name,
                                          Name className, Map map, Options options);

  /**
   * Fills accs with the accessors of fields; offset is the number of inherited attributes that
   * come ahead of them in the struct.
   */
  public void setAccessors(Map map, Field[] fields, Accessor[] accs, int offset, Name className,
                           Options options)
  {
    // The loop runs over accs.length, so fields must hold at least that many entries. fields[i]
    // fills accs[i].
    for (int i = 0; i < accs.length; i++)
    {
      int javaTypecode = map.getJavaTypecode(fields[i].getType().getJdbcTypecode());
      // With 2 inherited attributes (offset 2), fields[0] gets index 2 and fields[1] gets index 3.
      accs[i] = newAccessor(fields[i].getType(), javaTypecode, offset + i, fields[i].getName(),
                            className, map, options);
      // These are set here, after newAccessor returns, so that a subclass's newAccessor doesn't
      // have to set them. They are private fields of another instance, which Java allows within
      // the same class.
      accs[i].m_index = offset + i;
      accs[i].m_javaTypecode = javaTypecode;
      // The member name follows the -case in force when this runs.
      accs[i].m_memberName = map.getMemberName(fields[i].getName());
    }
  }

  public String getJavaTypeName()
  {
    return m_javaType;
  }

  public String getDeclaration(boolean signatureOnly)
  {
    return signatureOnly ? m_declarationSig : m_declaration;
  }

  public String getSubclassDeclaration(boolean signatureOnly)
  {
    return signatureOnly ? m_subclassDeclSig : m_subclassDecl;
  }

  public String getUserSetterHelper()
  {
    return m_subclassDeclHelper;
  }

  /**
   * Renamed accessors are left to the user subclass, which converts them.
   */
  protected String getJavaAccess(String renameJavaMethodPrefix)
  {
    // An empty prefix gives the access that the options set. Any other prefix gives "protected ",
    // with the trailing space kept for the writer.
    return renameJavaMethodPrefix.equals("") ? m_options.getJavaAccess() : "protected ";
  }

  public int getIndex()
  {
    return m_index;
  }

  /**
   * An attribute of a generated class gets the connection of the object restored with it.
   */
  public String getConnectDecl()
  {
    // Only Java typecode 22 gets the line; every other typecode, 35 included, gives an empty
    // string. For member address the line is "if (m_address != null)
    // m_address.restoreConnection(conn);".
    if (m_javaTypecode != 22)
      return "";
    return "    if (m_" + m_memberName + " != null) m_" + m_memberName + ".restoreConnection(conn);";
  }

  public String getWriteDecl()
  {
    return "    oos.writeObject(m_" + m_memberName + ");";
  }

  /**
   * Reads the attribute back into its member and into slot o[index] of the rebuilt struct.
   */
  public String getReadDecl()
  {
    // With index 3, member name and type String, this gives: o[3] = m_name = (String)
    // ois.readObject();
    return "    o[" + m_index + "] = m_" + m_memberName + " = (" + m_javaType + ") ois.readObject();";
  }
}
