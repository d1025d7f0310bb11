/*
 * Abstract base for generating Java source text for one reflected type. The constructor captures
 * the type's published and full field lists, its name object and the options, and sizes m_accs for
 * the declared published fields. The four write methods build a generated or user class or
 * interface by joining hook methods (imports, headers, prolog, attributes, methods) with the
 * method-declaration strings. Here the hooks return empty strings and m_accs slots stay empty, so
 * subclasses must fill them before attribute declarations are written.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

public abstract class Writer {

  //////// m_accs hold one Accessor per declared published attribute;
  //////// each one writes the declaration of that attribute.
  Field[] m_atts;           // all attributes, along with their properties.
  /**
   * getDeclaredFields treats the first m_inheritedFieldCount entries as inherited.
   */
  Field[] m_attsPublishedOnly;    // attributes that should be published, along with their properties.
    int  m_inheritedFieldCount; // number of inherited attributes in m_attsPublishedOnly
  protected Name m_name;              
  protected Type m_type;
  protected Accessor[] m_accs;

  public Writer(Type type, ConnectionWriter connWriter, Options options) throws SQLException, JPubException {
    m_attsPublishedOnly = type.getFields(true);   
    m_atts = type.getFields(false);      // all
        // For example, 5 published fields with 3 declared published fields gives 2 inherited.
        m_inheritedFieldCount = m_attsPublishedOnly.length-type.getDeclaredFields(true).length;
    m_name = type.getNameObject();
    m_type = type;
    // One slot per declared published attribute, in the same order as getDeclaredFields(true).
    m_accs = new Accessor[m_attsPublishedOnly.length-m_inheritedFieldCount];
    m_options = options;
    m_connectionWriter = connWriter;
  }

    public Field[] getDeclaredFields(boolean publishedOnly)
    {
        if (!publishedOnly)
        {
            // With nothing inherited, the stored array itself is returned rather than a copy.
            if (m_inheritedFieldCount == 0)
                return m_atts;

            // The inherited count measured on published fields is also used to skip the leading
            // entries of the full list; for example, 6 fields with a count of 2 keep entries 2
            // through 5.
            Field[] declaredFields = new Field[m_atts.length-m_inheritedFieldCount];
            for (int i=0; i<declaredFields.length; i++)
              declaredFields[i] = m_atts[i+m_inheritedFieldCount];

            return declaredFields;
        }

        if (m_inheritedFieldCount == 0)
            return m_attsPublishedOnly;

        Field[] declaredFields = new Field[m_attsPublishedOnly.length-m_inheritedFieldCount];
        for (int i=0; i<declaredFields.length; i++)
          declaredFields[i] = m_attsPublishedOnly[i+m_inheritedFieldCount];

        return declaredFields;
    }

    public Field[] getFields(boolean publishedOnly)
    {
        return publishedOnly? m_attsPublishedOnly : m_atts;
    }



  /* for each Accessor in m_accs, write a declaration of that attribute;
   * and return concatenation of these. */
  public String getAttributeDeclarations(boolean signatureOnly)
  {
    // Each declaration is prefixed with a newline, and Util.concat joins the pieces in attribute
    // order.
    String temp[] = new String[m_accs.length];
    for (int i = 0; i < m_accs.length; i++)
      temp[i] = "\n" + m_accs[i].getDeclaration(signatureOnly);
    return Util.concat(temp);
  }

  public String getUserAttributeDeclarations(boolean signatureonly)
  {
    String temp[] = new String[m_accs.length+1];
    for (int i = 0; i < m_accs.length; i++)
      temp[i] = "\n" + m_accs[i].getSubclassDeclaration(signatureonly);
    // The extra last slot adds trailing blank lines after the accessors.
    temp[m_accs.length] = "\n\n";
    return Util.concat(temp);
  }

  public String getAttributeSerialization()
  {
    return "";
  }

  public String getAttributeToString()
  {
    return "";
  }

  public String getMethodDeclarations(boolean signatureOnly)
  {
    if (signatureOnly)
      return m_methodDeclarationsSig;
    else
      return m_methodDeclarations;
  }

  public String getUserMethodDeclarations(boolean signatureOnly)
  {
    if (signatureOnly)
      return m_userMethodDeclarationsSig;
    else
      return m_userMethodDeclarations;
  }

  public String writeDeclaration() throws SQLException, JPubException
  {
    // The generated class is emitted in this order: imports, header, prolog, serialization,
    // attributes, toString, methods and closing brace.
    return getImports()+getPublicClass()+getProlog()+
           getAttributeSerialization()+getAttributeDeclarations(false)+getAttributeToString()+
           getMethodDeclarations(false)+"}\n";
  }

  public String writeItfDeclaration() throws SQLException, JPubException
  {
         return getImports()+getPublicItf()+getAttributeDeclarations(true)+
            getMethodDeclarations(true)+"}\n";
  }

  public String writeUserDeclaration() throws SQLException, JPubException
  {
    String um = getUserMethodDeclarations(false);
    String ua = getUserAttributeDeclarations(false);

    // The accessor heading appears only if the accessor text is non-blank after trimming; the
    // method heading appears only if the method text is non-empty untrimmed.
    return getImports() + getPublicUserClass() +
           getUseStatic() + getUseProlog() + getUserConstructors() +
           (ua.trim().equals("") ? "" : "  /* superclass accessors */\n" + ua) +
           (um.equals("") ? "": " /* superclass methods */\n") +
           um +
           "}\n";
  }

  public String writeUserItfDeclaration() throws SQLException, JPubException
  {
    return getImports()+getPublicUserItf()+getUserAttributeDeclarations(true)+
      getUserMethodDeclarations(true)+"}\n";
  }

  protected String getImports()  
  { 
    // The java.sql imports are always emitted; the interface writer's imports are added only when
    // one is set.
    return "import java.sql.SQLException;\n" +
           "import java.sql.Connection;\n" + 
           (m_interfaceWriter == null?"" : 
            m_interfaceWriter.getImportsForInterface());
  }

  String getProlog() throws SQLException, JPubException
  {   
    return "";
  }

  String getUseProlog() throws SQLException, JPubException
  {   
    return "";
  }

  String getUseStatic() throws SQLException, JPubException
  {   
    return "";
  }

  String getUserConstructors() throws SQLException, JPubException
  {   
    return "";
  }

  protected String getSupertypeDeclaration() throws JPubException, SQLException
  {   
    return "";
  }

  String getPublicClass() throws SQLException, JPubException
  {
    // The declared interface reaches the header only through the interface writer; without one,
    // the class implements nothing.
    String declItf = m_name.hasDeclItf()? m_name.getDeclItf() : "";
    return "\npublic class " + getGenerateName() + getSupertypeDeclaration() +
           (m_interfaceWriter == null? "\n":
            m_interfaceWriter.getImplementsExtends(declItf)) + "{\n";
  }

  String getPublicItf() throws SQLException, JPubException
  {
    if (!m_name.hasDeclItf())
      return "";
    else
      return "\npublic interface " + m_name.getDeclItf() + "{\n";
  }

  String getPublicUserClass() throws SQLException, JPubException
  {
    String useName = m_name.getUseClass();
    // The generated superclass is package-qualified only when the use and declaration packages
    // differ and the declaration package is non-empty; e.g. use package a, declaration package b
    // and FooBase give b.FooBase.
    String generateQualified = 
      ((m_name.getUsePackage().equals(m_name.getDeclPackage()) || 
        m_name.getDeclPackage()== null || m_name.getDeclPackage().equals(""))? "": m_name.getDeclPackage()+".") +
      getGenerateName();
    String useItf = m_name.hasUseItf()? m_name.getUseItf() : "";
    // Interfaces from the subclass style map join any use interface as a comma-separated list.
    if ( (StyleMapFactory.getSubclassStyleMap().getSubclassInterface(this) !=null ) && 
         (StyleMapFactory.getSubclassStyleMap().getSubclassInterface(this).length() >0)) {
      if (useItf.equals(""))
        useItf = StyleMapFactory.getSubclassStyleMap().getSubclassInterface(this);
      else
        useItf += ", " + StyleMapFactory.getSubclassStyleMap().getSubclassInterface(this);
    }
       
    // with a stateful connection scope, package and statement wrappers
    // implement ServiceLifecycle
    if (m_options.isConnScopeStateful()  && 
                  (this instanceof SqlPackageWriter || 
             this instanceof SqlStmtWriter)) 
    { 
       if (useItf.equals(""))
          useItf ="javax.xml.rpc.server.ServiceLifecycle";
       else
          useItf += ", javax.xml.rpc.server.ServiceLifecycle";
    }
    // Without an interface writer, an implements clause appears only when the interface list is
    // non-empty.
    return "\npublic class " + useName + " extends " + generateQualified + 
           (m_interfaceWriter == null? (useItf.equals("")? "\n" :
                       " implements " + useItf +  "\n"):
                       m_interfaceWriter.getImplementsExtends(useItf))  
                       + "{\n";


  }

  String getPublicUserItf() throws SQLException, JPubException
  {
    if (!m_name.hasUseItf())
      return "";
    else {
      String extds ="";
      if ((StyleMapFactory.getSubclassStyleMap().getSubclassInterface(this) != null) &&
           (StyleMapFactory.getSubclassStyleMap().getSubclassInterface(this).length()>0)) { 
         // The user interface extends whatever interface the subclass style map supplies for this
         // writer.
         extds = "extends "+ StyleMapFactory.getSubclassStyleMap().getSubclassInterface(this);
      }

      return "\npublic interface " + m_name.getUseItf() + " " + extds + "{\n";
    }
  }

  /**
   * These default to empty, so the method-declaration getters return "" until a subclass assigns
   * them.
   */
  protected String m_methodDeclarations = "",
              m_userMethodDeclarations = "",
              m_methodDeclarationsSig = "",
              m_userMethodDeclarationsSig = "";
  protected String m_generateType; // generated java type and interface
  protected InterfaceWriter m_interfaceWriter;
  protected Options m_options;
  protected ConnectionWriter m_connectionWriter;

  // Default get methods used to access the above data members
    public String getGenerateName()
    {
        // An explicit generated type name takes precedence over the name object's declared class.
        if (m_generateType != null)
            return m_generateType;

        if (m_name != null)
            return m_name.getDeclClass();

        return null;
    }

    public String getUseName()
    {
        String un = null;
        if (m_name != null)
            un = m_name.getUseClass();

        // When there is no name object or it has no use class, the use name falls back to the
        // generated name.
        if (un == null)
          return getGenerateName();

        return un;
    }

    public InterfaceWriter getInterfaceWriter()
    {
        return m_interfaceWriter;
    }
}
