/*
 * Generates the Java source text of a wrapper class for an AQ queue or topic. The text covers
 * imports, constructors, connection management members, initAQ/closeAQ helpers, an addTypeMap
 * method and the user subclass methods. It also produces code fragments that turn a payload into a
 * JMS message and back. The constructor runs methodDeclarations and then userMethodDeclarations,
 * which store generated bodies and signatures in inherited fields, so every field they read must
 * be set first. Subclasses supply the initAQ and closeAQ bodies. How a payload is handled depends
 * on whether its SQL type is predefined and on which interfaces its Java class implements, if that
 * class can be loaded.
 */
package oracle.j2ee.ws.db.queue;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.JavaMethodWriter;
import oracle.j2ee.ws.db.j2j.ParamMethodRewriter;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;
import oracle.j2ee.ws.db.publish.SqlTypeWriter;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.util.Util;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

public abstract class AQTypeWriter extends SqlTypeWriter
{
  /**
   * The assignments come first because the two declaration builders called at the end read m_mesg,
   * m_reflector, m_isConnScopeMethod and m_methodWriter.
   */
  public AQTypeWriter(String genType, AQType type, JavaMethodWriter methodWriter, boolean omitSchemaNames, String oracleInterface, ConnectionWriter cw, Options options, SqlReflector reflector, AbstractMessages mesg) throws SQLException, JPubException
  {
    super(genType, type, null, omitSchemaNames, oracleInterface, cw, options);
    m_mesg = mesg;
    m_reflector = reflector;
    // This is decided from the type's SQL name and the connection scope option. It controls which
    // constructors and helper methods are emitted.
    m_isConnScopeMethod = ConnectionWriter.isConnScopeMethod(((SqlType)m_type).getSqlName(), m_options.isConnScopeMethod());
    m_methodWriter = methodWriter;
    methodDeclarations(null);
    m_userMethodDeclarations = userMethodDeclarations();
  }

  public SqlType getPayloadType()
  {
    return ((AQType)m_type).getPayloadType();
  }

  /**
   * This is the Java class name for the payload. The generated casts and the Class.forName lookups
   * below all use it.
   */
  public String getPayloadTypeName()
  {
    return getPayloadType().getSqlName().getUseClass(true);
  }  

  /**
   * Adds the AQ, JMS and JDBC packages that the generated code references. It then appends the
   * subclass style map's import text, or nothing when that text is null.
   */
  @Override
  protected String getImports()
  {
    return super.getImports() +
           "import oracle.AQ.*;\n" +
           "import oracle.jms.*;\n" +
           "import javax.jms.*;\n" +
           "import java.sql.*;\n"+
           (StyleMapFactory.getSubclassStyleMap().getImportText() ==null ?"":StyleMapFactory.getSubclassStyleMap().getImportText());
  }

  /**
   * Builds up to three constructors. The no-argument one initializes from the data source location
   * when that option is set, and then declares SQLException. A Connection constructor is added
   * when methods are not connection scoped, and a DataSource constructor when the data source
   * option is on. For example, with no location, connection scope off and the data source option
   * off, the result is the empty constructor plus the Connection constructor.
   */
  @Override
  protected String getConstructors() throws SQLException, JPubException
  {
    String cons = "";
    // The initializer text is passed through MessageFormat.format with no arguments, so
    // MessageFormat quoting rules still apply to it.
    if (m_options.getDataSourceLocation() == null)
      cons += "  public " + ((SqlType)m_type).getSqlName().getDeclClass() + "() {}\n";
    else
      cons += "  public " + ((SqlType)m_type).getSqlName().getDeclClass() + "() throws java.sql.SQLException {\n" +
	          MessageFormat.format(getDataSourceInitializer(), new Object[] {}) + 
			  "  " + "}\n";
    // If method is NOT conn scope, then add another constructor that takes in a connection
    // as a parameter
    if (!m_isConnScopeMethod)
	   cons += "  public " + ((SqlType)m_type).getSqlName().getDeclClass() + "(java.sql.Connection conn) {\n" +
               "  " + " " + m_connectionWriter.connectionField() + " = conn;\n" +
		       "  " + "}\n";
	// If method uses DataSource instead of Connection, then add constructor that takes
	// in a Datasource as a parameter
	if (m_options.getDataSource())
        cons += "  public " + ((SqlType)m_type).getSqlName().getDeclClass() + "(javax.sql.DataSource dataSource) {\n" +
                "  " + " " + m_connectionWriter.dataSource() + " = dataSource;\n" +
                "  " + "}\n";
    return cons;
  }

  @Override
  protected String getUserConstructors() throws SQLException, JPubException
  {
    // The user subclass gets the no-argument constructor, and the DataSource one when the base
    // class has it (the data source option), so each calls a super constructor that exists.
    String useName = ((SqlName)m_name).getUseClass();
    String userCons = "";   
    // If method is NOT conn scope, then add another constructor that takes in a connection
    // as a parameter
    if (!m_isConnScopeMethod)
      userCons += "  public " + useName + "(java.sql.Connection conn) throws java.sql.SQLException { super(conn); }\n";

    userCons += "  public " + useName + "() throws java.sql.SQLException { super(); } \n";
    if (m_options.getDataSource())
      userCons += "  " +
                "public " + useName + "(javax.sql.DataSource ds) throws java.sql.SQLException { super(ds); }\n";
    return userCons;
  }

  /**
   * CustomDatum generation reuses the same constructor texts, so both generation styles get
   * identical constructors.
   */
  @Override
  protected String getCustomDatumConstructors() throws SQLException, JPubException
  {
    return getConstructors();
  }

  @Override
  protected String getCustomDatumUserConstructors() throws SQLException, JPubException
  {
    return getUserConstructors();
  }

  /**
   * The connection writer receives the same scope arguments that methodDeclarations passes for the
   * matching signatures, so the members and their signatures stay consistent.
   */
  @Override
  protected String getMembers() throws SQLException, JPubException
  {
    return m_connectionWriter.getConnectionManagement(true, 
                         ConnectionWriter.isConnScopeMethod((SqlName)m_name, m_options.isConnScopeMethod()), m_options.isConnScopeStateful());
  }

  /**
   * Contributes no extra text to the generated class.
   */
  protected String getLocalMembers()
  {
    return "";
  }

  /**
   * No attribute fields are generated for a queue type.
   */
  protected String getAttributeDeclarations()
  {
    return "";
  }

  /**
   * These methods are rewritten one by one by userMethodDeclarations, and each produces one
   * generated method body and one signature.
   */
  protected JavaMethod[] m_declMethods; // these are the declaration level methods
  /**
   * Set once in the constructor. When false, the generated class gets a Connection constructor,
   * the initAQ/closeAQ helpers and the addTypeMap method.
   */
  protected boolean m_isConnScopeMethod;

  /**
   * Subclasses return the statement text for the generated bodies. initAQ(true) and closeAQ(true)
   * build the standalone helpers, and initAQ(false) is inlined at the start of addTypeMap.
   */
  protected abstract String initAQ(boolean closeConn);
  protected abstract String closeAQ(boolean closeConn);

  /**
   * Fills m_methodDeclarations with generated method bodies and m_methodDeclarationsSig with their
   * signatures. The signatures start from the connection management ones. The JavaMethod built for
   * addTypeMap is added to methodsV.
   */
  protected void methodDeclarations(Vector methodsV) throws SQLException
  {
    m_methodDeclarationsSig = m_connectionWriter.getConnectionManagementSig
	                             (true, 
                                 ConnectionWriter.isConnScopeMethod((SqlName)m_name, m_options.isConnScopeMethod()), m_options.isConnScopeStateful());

    m_methodDeclarations = "";
    // Both helpers declare SQLException and JMSException, which matches what the inlined AQ setup
    // and teardown code can throw.
    if (!m_isConnScopeMethod)
      m_methodDeclarations +=
      "  protected void initAQ() throws java.sql.SQLException, " +
              "javax.jms.JMSException {\n" +
              initAQ(true) +
              "  " + "}\n" +
      "  " +
      "protected void closeAQ() throws java.sql.SQLException, " +
              "javax.jms.JMSException {\n" +
              closeAQ(true) +
              "  " + "}\n";

    if (!m_isConnScopeMethod)
    {
      // The method name gets the renamed method prefix, so a prefix of x yields xaddTypeMap(String
      // sqlName, String javaName).
      String[] paramTypes = new String[] { "String", "String" };
      String[] paramNames = new String[] { "sqlName", "javaName" };
      String prefix = m_name.renameJavaMethodPrefix();
      String[] exs = new String[] { "java.sql.SQLException", "javax.jms.JMSException"};
      String declaringClass = ((SqlName)m_name).getDeclClass();
      JavaMethod javaMethod = new JavaMethod(Modifier.PUBLIC, 
                                        "void", // typeCodeName, 
                                        prefix+"addTypeMap", // method name
                                        paramTypes, 
                                        paramNames, 
                                        exs, 
			                            prefix, 
                                        declaringClass);
      methodsV.addElement(javaMethod);
      // The same header is used twice: followed by a semicolon as the signature entry, and
      // followed by the body in the declarations.
      String methodDecl = m_methodWriter.getHeader(javaMethod);
      m_methodDeclarationsSig += "  " + methodDecl + ";\n";
      // The generated body sets up AQ and then maps the SQL type name to the loaded Java class in
      // the session type map. It uses m_queueSess for a QueueWriter and m_topicSess otherwise. A
      // class that cannot be found is rethrown as a SQLException naming the exception class and
      // javaName.
      m_methodDeclarations +=
      "  " + methodDecl + "\n" +
      "  " + "{\n" +
      initAQ(false) +
      "  " + " try\n" +
      "  " + " {\n" +
      "  " + " ((AQjmsSession) "+
            (this instanceof QueueWriter ? "m_queueSess" : "m_topicSess") +
          ").getTypeMap().put(sqlName, Class.forName(javaName));\n" +
      "  " + " }\n" +
      "  " + " catch (ClassNotFoundException cnfe) { throw new java.sql.SQLException(cnfe.getClass().getName() + \" \" + javaName); }\n" +
      "  " + "}\n";
    }
  }

  /**
   * Rewrites each declaration-level method for the user subclass and appends its generated body
   * and interface signature. It returns the bodies, which the constructor stores again.
   */
  protected String userMethodDeclarations()
  {
    m_userMethodDeclarationsSig = m_connectionWriter.getConnectionManagementSig
                        (true, 
                         ConnectionWriter.isConnScopeMethod((SqlName)m_name, m_options.isConnScopeMethod()), 
                         m_options.isConnScopeStateful());
    m_userMethodDeclarations = "";
    for (int i = 0; i < m_declMethods.length; i++)
    {
      JavaMethod userJavaMethod =
        (new ParamMethodRewriter(m_options, m_reflector, new JPubMessages(m_mesg))).rewrite(m_declMethods[i], m_isConnScopeMethod);
      String[] expectedParamNames = userJavaMethod.getInboundParamNames();
      String[] paramNames = userJavaMethod.getParamNames();
      String[] paramTypes = userJavaMethod.getParamTypeNames();
      // When the rewrite renamed a parameter, a local variable with the expected inbound name is
      // declared before the call and set from the actual parameter. For example, an int parameter
      // named x_in whose expected name is x gets " int x = x_in;". A null expected name means no
      // local is added.
      for (int j = 0; j < paramNames.length; j++)
          if (expectedParamNames[j] != null && !paramNames[j].equals(expectedParamNames[j]))
              userJavaMethod.prependBodyBeforeCall(" " + paramTypes[j] + " " + expectedParamNames[j] + " = " + paramNames[j] + ";\n");
      // cb collects the method code and ib collects its signature text.
      StringBuffer cb = new StringBuffer(), ib = new StringBuffer();
      m_methodWriter.userMethodDeclaration(userJavaMethod, cb, ib, null, true, m_isConnScopeMethod);
      m_userMethodDeclarations += cb.toString();
      m_userMethodDeclarationsSig += ib.toString();
    }

    return m_userMethodDeclarations;
  }
  

  static protected final String m_pad = "  ";
  protected SqlReflector m_reflector;
  protected AbstractMessages m_mesg;
  protected JavaMethodWriter m_methodWriter;

  /**
   * Returns statements that assign to the variable named by mesg a JMS message built from the
   * payload expression. The message is created through the session named by sess, and every line
   * starts with pad. A payload class that cannot be loaded by name is treated as unknown rather
   * than causing a failure.
   */
  protected String toJmsMessage(String mesg, String payload, String pad, String sess)
  {
    String toMesg = "";
    String declClassName = getPayloadTypeName();
    Class declClass = null;
    try { declClass = Class.forName(declClassName); }
    catch(Throwable thrw) { /* class not loadable; treated as unknown */ }

    String accessor = null;
    // A payload whose SQL type is not predefined, or whose class implements ORAData or
    // CustomDatum, reaches the last else and becomes an ADT message. The inner chain handles every
    // other case.
    if (getPayloadType().getSqlName().isPredefined() && 
        (declClass == null || !ORAData.class.isAssignableFrom(declClass)) &&
        (declClass == null || !CustomDatum.class.isAssignableFrom(declClass)) )
      if (declClassName.equals("Object") || Object.class.equals(declClass))
      {
        toMesg +=
           pad + "if (payload instanceof oracle.sql.ORAData) {\n" +
           pad + " " + mesg + " = ((AQjmsSession)" + sess + ").createORAMessage((oracle.sql.ORAData) payload);\n" +
           pad + "} else if (payload instanceof oracle.sql.CustomDatum) {\n" +
           pad + " " + mesg + " = ((AQjmsSession)" + sess + ").createAdtMessage((oracle.sql.CustomDatum) payload);\n" +
           pad + "} else if (payload instanceof java.io.Serializable) {\n" +
           pad + " " + mesg + " = " + sess + ".createObjectMessage((java.io.Serializable) payload);\n" +
           pad + "} else {\n" +
           pad + " " + mesg + " = " + sess + ".createStreamMessage();\n" +
           pad + "((AQjmsStreamMessage) " + mesg + ").writeObject(" + payload + ");\n" +
           pad + "}\n";
      }
      else if (declClass != null && Serializable.class.isAssignableFrom(declClass))
          toMesg += pad + mesg + " = " + sess + ".createObjectMessage(payload);\n";
      else if ((accessor = access(declClass, false)) != null)
          toMesg += pad + mesg + " = " + sess + ".createStreamMessage();\n" +
          pad + "((AQjmsStreamMessage) " + mesg + ").write" + accessor + "(" + payload + ");\n";
      else if (declClass != null && byte[].class.equals(declClass))
          toMesg += pad + mesg + " = " + sess + ".createStreamMessage();\n" +
          pad + "((AQjmsStreamMessage) " + mesg + ").writeBytes(" + payload + ").toBytes();\n";
      else
        toMesg +=
        pad + mesg + " = " + sess + ".createStreamMessage();\n" +
        pad + "((AQjmsStreamMessage) " + mesg + ").writeObject(" + payload + ");\n";
    else
      toMesg +=
        pad + mesg + " = ((AQjmsSession) " + sess + ").createAdtMessage();\n" +
        pad + "((AQjmsAdtMessage) " + mesg + ").setAdtPayload(" + payload + ");\n";

    return toMesg;
  }

  /**
   * Maps String and the primitive classes byte, char, float, int, boolean, long and short to the
   * suffix of the matching stream read or write method. A null class or any other class gives
   * null, which callers take to mean there is no typed accessor.
   */
  private String access(Class declClass, boolean isPrimitive)
  {
    if( declClass == null)
    		return null;
    if( String.class.equals(declClass))
      return "String";
    else if(byte.class.equals(declClass))
      return "Byte";
    else if(char.class.equals(declClass))
      return "Char";
    else if(float.class.equals(declClass))
      return "Float";
    else if(int.class.equals(declClass))
      return "Int";
    else if(boolean.class.equals(declClass))
      return "Boolean";
    else if(long.class.equals(declClass))
      return "Long";
    else if(short.class.equals(declClass))
      return "Short";
    return null;
  }
  
  /**
   * Returns statements that run only when the message is non-null. They first set payload to the
   * value Util.nullify gives for the payload type. They then extract it according to the message's
   * run-time class: object, ADT, text, stream or bytes. A null message leaves the payload
   * untouched.
   */
  protected String fromJmsMessage(String mesg, String payload, String pad)
  {
    String payloadType = getPayloadTypeName();
    return
    pad + "if (" + mesg + "!=null)\n" + pad + "{\n" + pad + " payload = " + Util.nullify(payloadType) + ";\n" +
    pad + " if (" + mesg + " instanceof AQjmsObjectMessage)\n" +
    pad + " {\n" + pad + " payload = (" + getPayloadTypeName() + ") ((AQjmsObjectMessage)" + mesg + ").getObject();\n" + pad + " }\n" +
    pad + " else if (" + mesg + " instanceof AQjmsAdtMessage)\n" +
    pad + " {\n" + pad + " payload = (" + getPayloadTypeName() + ") ((AQjmsAdtMessage)" + mesg + ").getAdtPayload();\n" + pad + " }\n" +
    (!payloadType.equals("java.lang.String") && !payloadType.equals("String") ? "":
    pad + " else if (" + mesg + " instanceof AQjmsTextMessage)\n" +
    pad + " {\n" + pad + " payload = ((AQjmsTextMessage)" + mesg + ").getText();\n" + pad + " }\n") +
    pad + " else if (" + mesg + " instanceof AQjmsStreamMessage)\n" +
    pad + " {\n" + fromJmsMessageHelper("((AQjmsStreamMessage) " + mesg + ")", payload, pad + " ", false) + pad + " }\n" +
    pad + " else if (" + mesg + " instanceof AQjmsBytesMessage)\n" +
    pad + " {\n" + fromJmsMessageHelper("((AQjmsBytesMessage) " + mesg + ")", payload, pad + " ", true) + pad + " }\n" +
    pad + "}\n";
  }

  /**
   * Picks the read statement for a stream or bytes message. It uses a typed read for classes that
   * access knows, readString for byte[], and a cast of readObject otherwise. For a bytes message
   * whose class matches none of these, only the placeholder comment is emitted.
   */
  protected String fromJmsMessageHelper(String mesg, String payload, String pad, boolean isPrimitive)
  {
    String fromMesg = pad + "/* not reachable */\n";
    String declClassName = getPayloadTypeName();
    Class declClass = null;
    try { declClass = Class.forName(declClassName); }
    catch(Throwable thrw) { /* class not loadable; treated as unknown */ }
 
    String accessor = null;
    if ((accessor = access(declClass, isPrimitive)) != null)
      fromMesg = pad + payload + " = " + mesg + ".read" + accessor + "();\n";
    else if (declClass != null && byte[].class.equals(declClass))
      fromMesg = pad + payload + " = " + mesg + ".readString().toBytes();\n";
    else if (!isPrimitive)
      fromMesg = pad + payload + " = (" + getPayloadTypeName() + ") " + mesg + ".readObject();\n";

    return fromMesg;    
  }

  /**
   * The prolog is the style map's static text, if any, followed by the connection members and then
   * the constructors.
   */
  @Override
  protected String getProlog() throws SQLException, JPubException
  {
    return  (StyleMapFactory.getSubclassStyleMap().getTransStaticText()   == null ?"":StyleMapFactory.getSubclassStyleMap().getTransStaticText())    +
		   getMembers() + 
           getConstructors();
  }

  /**
   * True exactly when toJmsMessage would build an ADT message: the SQL type is not predefined, or
   * the payload class loads and implements ORAData or CustomDatum.
   */
  protected boolean isPayloadORAData()
  {
    String declClassName = getPayloadTypeName();
    Class declClass = null;
    try { declClass = Class.forName(declClassName); }
    catch(Throwable thrw) { /* class not loadable; treated as unknown */ }

    return !getPayloadType().getSqlName().isPredefined() || 
           (declClass != null && ORAData.class.isAssignableFrom(declClass)) ||
           (declClass != null && CustomDatum.class.isAssignableFrom(declClass)) ;
  }

}
