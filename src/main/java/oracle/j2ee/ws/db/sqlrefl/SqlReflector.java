package oracle.j2ee.ws.db.sqlrefl;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.MethodFilter;
import oracle.j2ee.ws.db.publish.MethodWriter;
import oracle.j2ee.ws.db.publish.Publisher;
import oracle.j2ee.ws.db.queue.AQType;
import oracle.j2ee.ws.db.queue.Queue;
import oracle.j2ee.ws.db.queue.QueueTable;
import oracle.j2ee.ws.db.queue.Topic;
import oracle.j2ee.ws.db.queue.TopicTable;
import oracle.j2ee.ws.db.sql.ErrorLog;
import oracle.j2ee.ws.db.sql.SQLUtil;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllCollTypes;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllArguments;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllMethodParams;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllMethodResults;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllObjects;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllQueueTables;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllQueues;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllTypeAttrs;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllTypeMethods;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllTypes;
import oracle.j2ee.ws.db.sqlrefl.viewcache.ViewCache;

/**
 * Reads the types of a schema from its data dictionary, through the ViewCache, into SqlType
 * objects. Each type is read once; the types to publish are kept in the order they are added,
 * together with the user-defined types that they use.
 */
public class SqlReflector
{
  /**
   * The type of an attribute whose SQL type isn't supported; it is not published.
   */
  public static final SqlType UNKNOWN_TYPE =
    new SqlType(new SqlName("<unsupported type>", null), 0, false, null, null);

  public SqlReflector(Connection conn, Options options)
  {
    m_conn = conn;
    m_options = options;
    // The cache reads the dictionary views over the same connection.
    m_viewCache = new ViewCache(conn);
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  public Options getOptions()
  {
    return m_options;
  }

  public ViewCache getViewCache()
  {
    return m_viewCache;
  }

  /**
   * The types to publish, in the order they were added.
   */
  public Enumeration getUserTypes()
  {
    // The enumeration walks the live Vector, so types added during the walk are reached as well.
    return m_userTypes.elements();
  }

  /**
   * Adds the type named for publishing. name is SQLNAME[:GenClass[#Itf]][:UserClass[#Itf]];
   * sqlClass (Publisher.IS_*) says where to look for it: a type first, then a package. line and
   * column place the name in an input file, 0 when it comes from the command line. methodFilter,
   * if any, chooses the methods published with the Publisher's method filters.
   */
  public SqlType addSqlUserType(String schema, String name, int sqlClass, boolean generateMe,
                                int line, int column, MethodFilter methodFilter)
    throws SQLException, JPubException
  {
    // "ADDRESS_T:AddressBase:Address" gives the SQL name, the generated class and the user class.
    // A name with no colon keeps the default Java names.
    String[] parts = name.split(":");
    String sqlName = parts[0].trim();
    boolean quoted = sqlName.startsWith("\"");
    // An explicit schema is put in the database's form. A null schema takes the default schema,
    // which is used as it is.
    schema = (schema == null) ? SqlName.getDefaultSchema() : m_viewCache.dbifyName(schema);
    String typeName = m_viewCache.dbifyName(sqlName);

    SqlType type = null;
    // The order of lookup is a type, then a package, then a queue. The queue is tried only when
    // both the object and the package bits are set.
    if ((sqlClass & Publisher.IS_TYPE) != 0)
      type = getUserType(schema, typeName, quoted);
    if (type == null && (sqlClass & Publisher.IS_PACKAGE) != 0)
      type = getPackage(schema, typeName, quoted);
    // a plain name (a type or a package) may also name a queue or queue table
    if (type == null && (sqlClass & Publisher.IS_OBJECT) != 0 && (sqlClass & Publisher.IS_PACKAGE) != 0)
      type = getQueue(schema, typeName, quoted);
    // The error message names a type whenever the type bit is set, even if a package was also
    // looked for.
    if (type == null && (sqlClass & Publisher.IS_TYPE) != 0)
      throw new JPubException(Messages.getMessages().typeNotFound(sqlName));
    if (type == null)
      throw new JPubException(Messages.getMessages().packNotFound(sqlName));
    // With -usertypes=jdbc the collection bit is cleared: a collection gets no class (J2T-131).
    if (type instanceof SqlCollectionType && (sqlClass & Publisher.IS_COLLECTION) == 0)
    {
      Messages.getMessages().printError(Messages.getMessages().collectionFound(sqlName));
      // Such a collection gets no method filter and no Java names, and it is neither requested nor
      // published.
      return type;
    }
    type.m_methodFilter = methodFilter;

    if (parts.length > 1)
      type.getSqlName().setJavaNames(parts[1], parts.length > 2 ? parts[2] : null,
                                     m_options.getPackage());
    // A duplicate is reported but still added and published again; publish skips a type that is
    // already listed.
    if (m_requested.contains(type))
      Messages.getMessages().printError(Messages.getMessages().duplicateType(type.getName()));
    m_requested.addElement(type);
    // Without generateMe the type is only recorded as requested.
    if (generateMe)
      publish(type);
    return type;
  }

  /**
   * Adds every type of the schema for publishing.
   */
  public void addAllTypes(String schema) throws SQLException, JPubException
  {
    // The schema is used as given, without dbifyName, and the names read are taken as unquoted.
    Iterator rows = m_viewCache.getRows("ALL_TYPES", new String[] { "TYPE_NAME" },
      new String[] { "OWNER" }, new Object[] { schema }, new String[] { "TYPE_NAME" });
    while (rows.hasNext())
      publish(getUserType(schema, ((AllTypes) rows.next()).typeName, false));
  }

  /**
   * Adds every package of the schema for publishing.
   */
  public void addAllPackages(String schema) throws SQLException, JPubException
  {
    Iterator rows = m_viewCache.getRows("ALL_OBJECTS", new String[] { "OBJECT_NAME" },
      new String[] { "OWNER", "OBJECT_TYPE" }, new Object[] { schema, "PACKAGE" },
      new String[] { "OBJECT_NAME" });
    while (rows.hasNext())
      publish(getPackage(schema, ((AllObjects) rows.next()).objectName, false));
  }

  /**
   * Adds a SQL statement as a method of the class that holds the statements of the run, named by
   * -sqlstatement.class and made by the first statement. A host variable, written
   * :{name SQLTYPE}, becomes an IN parameter of that predefined type and a ? in the SQL run. A
   * query is run in its where image, with nulls bound, and else as it is, for the columns of its
   * row class; any other statement is only prepared. A statement that fails is not added.
   */
  public SqlType addSqlStatement(String name, String statement) throws SQLException, JPubException
  {
    // The class is made by the first statement of the run. Later statements join it, whatever
    // -sqlstatement.class says by then.
    if (m_statements == null)
    {
      String cls = m_options.getSqlStatementClass();
      m_statements = new SqlType(new SqlName(SqlName.getDefaultSchema(), cls, false, false,
        m_options.getPackage()), Type.SQL_STATEMENTS, true, null, this);
      m_statements.getSqlName().setJavaNames(cls, null, m_options.getPackage());
      // The class is added straight to the list; publish would not mark it or look at its fields.
      m_userTypes.addElement(m_statements);
    }
    Vector names = new Vector(), types = new Vector();
    StringBuffer sql = new StringBuffer();
    Matcher m = HOST_VARIABLE.matcher(statement);
    while (m.find())
    {
      // a length or precision in parentheses doesn't change the Java type
      Type type = getPredefinedType(m.group(2).trim().toUpperCase().replaceAll("\\(.*\\)", ""), 0, 0);
      if (type == UNKNOWN_TYPE)
        throw new JPubException(JPubMessages.statementError(name, m.group(2)));
      names.addElement(m.group(1));
      types.addElement(type);
      // "?" holds no $ or backslash, so appendReplacement writes it literally.
      m.appendReplacement(sql, "?");
    }
    m.appendTail(sql);
    String[] paramNames = new String[names.size()];
    Type[] paramTypes = new Type[types.size()];
    int[] modes = new int[paramTypes.length];
    names.copyInto(paramNames);
    types.copyInto(paramTypes);
    java.util.Arrays.fill(modes, MethodWriter.MODE_IN);

    Field[] columns = null;
    boolean query = false;
    SQLException error = null;
    try
    {
      // only a query has a where image apart from its text
      java.util.List images = java.util.Collections.list(
        new SQLUtil(new ErrorLog(), sql.toString()).queryText());
      query = images.size() > 1;
      // The images are tried in order until one can be described, so the first one that works
      // gives the columns.
      for (int i = 0; columns == null && i < images.size(); i++)
      {
        try
        {
          columns = describe((String) images.get(i), paramTypes, query);
        }
        catch (SQLException e)
        {
          // The first failure is kept for the message.
          error = (error == null) ? e : error;
        }
      }
    }
    catch (SQLException e)
    {
      // the parser's message, without the list of the tokens it expected
      error = new SQLException(e.getMessage().split("\n")[0]);
    }
    if (columns == null)
      throw new JPubException(JPubMessages.statementError(name, error.getMessage()));

    // A statement that is not a query returns int.
    Type result = new JavaType(new Name("int"), new Field[0], new Method[0]);
    JavaType rowType = null;
    if (query)
    {
      // <Class><Method>Row, in the package of the class; the method returns an array of it
      SqlName cls = m_statements.getSqlName();
      // Class a.b.Stmts with statement getEmp gives a.b.StmtsGetEmpRow, and the method returns
      // a.b.StmtsGetEmpRow[].
      String rowName = (cls.getDeclPackage().equals("") ? "" : cls.getDeclPackage() + ".") +
        cls.getDeclClass() + SqlName.javaName(name, true) + "Row";
      rowType = addJavaType(rowName, columns, new Method[0], true, m_statements);
      result = new JavaType(new Name(rowName + "[]"), new Field[0], new Method[0]);
    }
    m_statements.addMethod(new SqlStmtMethod(name, result, paramNames, paramTypes, modes,
                                             sql.toString(), rowType));
    return m_statements;
  }

  /**
   * Prepares a statement and, for a query, runs it with nulls bound: its columns as fields, none
   * for any other statement.
   */
  private Field[] describe(String sql, Type[] paramTypes, boolean query) throws SQLException
  {
    PreparedStatement stmt = m_conn.prepareStatement(sql);
    try
    {
      // A statement that is not a query is only prepared, never run.
      if (!query)
        return new Field[0];
      // Every host variable is bound to null by its JDBC typecode; JDBC positions start at 1.
      for (int i = 0; i < paramTypes.length; i++)
        stmt.setNull(i + 1, paramTypes[i].getJdbcTypecode());
      ResultSetMetaData md = stmt.executeQuery().getMetaData();
      Field[] fields = new Field[md.getColumnCount()];
      // Each field takes the column's label, length 0 and no character set, so isNChar is false.
      for (int i = 1; i <= fields.length; i++)
        fields[i - 1] = new Field(md.getColumnLabel(i), getColumnType(md, i), 0, md.getPrecision(i),
                                  md.getScale(i), null, this);
      return fields;
    }
    finally
    {
      // The statement is closed on every path, including the early return.
      stmt.close();
    }
  }

  /**
   * The predefined type of a result column by the name that the database gives its type, or by
   * its JDBC typecode where that is not an Oracle name; a number column is a NUMBER.
   */
  private SqlType getColumnType(ResultSetMetaData md, int column) throws SQLException
  {
    int typecode = md.getColumnType(column);
    // Number columns are called NUMBER so that getPredefinedType can make small whole numbers
    // INTEGER.
    String name = (typecode == Type.NUMERIC || typecode == Type.DECIMAL) ? "NUMBER" :
                  md.getColumnTypeName(column);
    // TIMESTAMP names go through getPredefinedType so that the time zone suffixes are read.
    if (name.startsWith("TIMESTAMP") || predefinedTypecode(name) != 0)
      return getPredefinedType(name, md.getPrecision(column), md.getScale(column));
    // An unknown type name is kept under its JDBC typecode and is not reported as unsupported.
    return predefined(name, typecode);
  }

  /**
   * Adds a Java class for publishing, such as the bean of the OUT arguments of a method
   * (-outarguments=return), which is published whatever generateMe says.
   */
  public JavaType addJavaType(String name, Field[] fields, Method[] methods, boolean generateMe,
                              Type context) throws SQLException
  {
    // generateMe and context are not used. Each call adds a new type, with no check against
    // earlier names.
    JavaType type = new JavaType(new Name(name), fields, methods);
    m_userTypes.addElement(type);
    return type;
  }

  /**
   * Marks a type for publishing, with the user-defined types it uses: its supertype and the
   * types of its attributes (of a collection, its element type). Under -usertypes=jdbc a
   * collection is a java.sql.Array and is not published.
   */
  void publish(SqlType type) throws SQLException, JPubException
  {
    // Predefined and unsupported types get no class.
    if (type == null || type == UNKNOWN_TYPE || type.getSqlName().isPredefined())
      return;
    if (type.getTypecode() == Type.REF)
    {
      // A REF publishes its target, not itself.
      publish((SqlType) type.m_componentType);
      return;
    }
    if (type instanceof SqlCollectionType && m_options.isJdbcUsertypes())
      return;
    if (m_userTypes.contains(type))
      return;
    // The type is listed before its supertype and attributes are published. A cycle of attributes
    // therefore stops at the contains test, and a type comes before the types it uses.
    type.setGenerated(true);
    m_userTypes.addElement(type);
    if (type instanceof AQType)
      publish(((AQType) type).getPayloadType());
    publish(type.getSupertype());
    // Only attributes whose type is a SqlType are followed.
    for (int i = 0; i < type.m_fields.length; i++)
      if (type.m_fields[i].getType() instanceof SqlType)
        publish((SqlType) type.m_fields[i].getType());
  }

  /**
   * The user-defined type owner.name, read from ALL_TYPES and ALL_TYPE_ATTRS (ALL_COLL_TYPES for
   * a collection) the first time it is asked for; null if the dictionary doesn't hold it.
   */
  SqlType getUserType(String owner, String name, boolean quoted) throws SQLException, JPubException
  {
    // The owner and name are already in dictionary form.
    String key = owner + "." + name;
    SqlType type = (SqlType) m_types.get(key);
    if (type != null)
      return type;
    Iterator rows = m_viewCache.getRows("ALL_TYPES", new String[0],
      new String[] { "OWNER", "TYPE_NAME" }, new Object[] { owner, name }, new String[0]);
    // A type that isn't found is not cached, so each later call queries the dictionary again.
    if (!rows.hasNext())
      return null;
    AllTypes row = (AllTypes) rows.next();
    SqlName sqlName = new SqlName(owner, name, quoted, true, m_options.getPackage());
    if ("COLLECTION".equals(row.typecode))
      return getCollectionType(sqlName, key);
    int typecode = "OPAQUE".equals(row.typecode) ? Type.OPAQUE : Type.STRUCT;
    type = new SqlType(sqlName, typecode, false, null, this);
    // The type is known before its supertype and attributes are read, so a REF back to it ends.
    m_types.put(key, type);
    // The supertype is read first, with its own key, and its name is taken as unquoted.
    if (row.supertypeName != null)
      type.m_supertype = getUserType(row.supertypeOwner, row.supertypeName, false);
    // FINAL and ABSTRACT come from FINAL and INSTANTIABLE.
    type.m_modifiers = ("YES".equals(row.final_) ? Modifier.FINAL : 0) |
                       ("NO".equals(row.instantiable) ? Modifier.ABSTRACT : 0);
    // An incomplete type is reported but still read.
    if ("YES".equals(row.incomplete))
      Messages.getMessages().printError(Messages.getMessages().incompleteType(key));
    type.setFields(readAttributes(owner, name));
    return type;
  }

  /**
   * A VARRAY or nested TABLE type. Its one Field stands for its elements, so that the writer
   * makes one accessor for them.
   */
  private SqlType getCollectionType(SqlName sqlName, String key) throws SQLException, JPubException
  {
    Iterator rows = m_viewCache.getRows("ALL_COLL_TYPES", new String[0],
      new String[] { "OWNER", "TYPE_NAME" },
      new Object[] { sqlName.getSchemaName(), sqlName.getTypeName() }, new String[0]);
    // This assumes ALL_COLL_TYPES holds a row for every type that ALL_TYPES calls a COLLECTION.
    AllCollTypes row = (AllCollTypes) rows.next();
    Type elementType = getType(row.elemTypeOwner, row.elemTypeName, row.elemTypeMod, row.precision,
                               row.scale);
    SqlType type = new SqlCollectionType(sqlName, elementType, false, this);
    type.setFields(new Field[] { new Field("ELEMENT", elementType, row.length, row.precision,
                                           row.scale, null, this) });
    // A collection is cached only after its element type has been read.
    m_types.put(key, type);
    return type;
  }

  /**
   * The package owner.name as ALL_OBJECTS holds it, with no methods read yet; null if the
   * dictionary doesn't hold it.
   */
  SqlType getPackage(String owner, String name, boolean quoted) throws SQLException
  {
    // The "PACKAGE " prefix keeps packages apart from types of the same name in the one cache.
    // "QUEUE ", "REF " and name/typecode keys do the same.
    String key = "PACKAGE " + owner + "." + name;
    SqlType type = (SqlType) m_types.get(key);
    // A package that isn't found is not cached.
    if (type == null && m_viewCache.getRows("ALL_OBJECTS", new String[] { "OBJECT_NAME" },
          new String[] { "OWNER", "OBJECT_NAME", "OBJECT_TYPE" },
          new Object[] { owner, name, "PACKAGE" }, new String[0]).hasNext())
    {
      type = new SqlType(new SqlName(owner, name, quoted, true, m_options.getPackage()),
                         Type.PACKAGE, false, null, this);
      m_types.put(key, type);
    }
    return type;
  }

  /**
   * The queue (ALL_QUEUES) or queue table (ALL_QUEUE_TABLES) owner.name: a Queue or QueueTable,
   * a Topic or TopicTable when its queue table takes MULTIPLE recipients, with the payload type
   * that the queue table names; null if the dictionary holds neither.
   */
  SqlType getQueue(String owner, String name, boolean quoted) throws SQLException, JPubException
  {
    String key = "QUEUE " + owner + "." + name;
    SqlType type = (SqlType) m_types.get(key);
    if (type != null)
      return type;
    Iterator queues = m_viewCache.getRows("ALL_QUEUES", new String[0],
      new String[] { "OWNER", "NAME" }, new Object[] { owner, name }, new String[0]);
    // A queue name leads to its queue table; otherwise the name is taken as a queue table itself.
    String queueTable = queues.hasNext() ? ((AllQueues) queues.next()).queueTable : null;
    Iterator rows = m_viewCache.getRows("ALL_QUEUE_TABLES", new String[0],
      new String[] { "OWNER", "QUEUE_TABLE" },
      new Object[] { owner, queueTable == null ? name : queueTable }, new String[0]);
    if (!rows.hasNext())
      return null;
    AllQueueTables row = (AllQueueTables) rows.next();
    SqlName sqlName = new SqlName(owner, name, quoted, true, m_options.getPackage());
    SqlType payload = getPayloadType(row.objectType);
    boolean topic = "MULTIPLE".equals(row.recipients);
    // A null queue table means the name was a queue table.
    if (queueTable == null)
      type = topic ? new TopicTable(sqlName, payload, this) : new QueueTable(sqlName, payload, this);
    else
      type = topic ? new Topic(sqlName, payload, queueTable, this) :
                     new Queue(sqlName, payload, queueTable, this);
    m_types.put(key, type);
    return type;
  }

  /**
   * The payload type of a queue table: a user-defined type written OWNER.NAME, or a predefined
   * one, whose name carries the Java type that the Map gives it.
   */
  private SqlType getPayloadType(String objectType) throws SQLException, JPubException
  {
    int dot = objectType.indexOf('.');
    // A dot at position 0 or none means a predefined type.
    if (dot > 0)
      return (SqlType) getType(objectType.substring(0, dot), objectType.substring(dot + 1), null, 0, 0);
    SqlType type = getPredefinedType(objectType, 0, 0);
    // A new, uncached type whose name carries its Java type. RAW gives oracle.sql.RAW, or byte[]
    // under -builtintypes=jdbc.
    return new SqlType(new SqlName(type.getSqlName().getTypeName(), new Map(this).writeTypeName(type)),
                       type.getTypecode(), false, null, this);
  }

  /**
   * The methods of a package (ALL_ARGUMENTS) or object type (ALL_TYPE_METHODS) that the filter
   * given and every filter of Publisher.getMethodFilters() accept; a method with an argument of
   * an unsupported type is left out. The user-defined types the methods use are published too.
   */
  Method[] readMethods(SqlType type, MethodFilter filter) throws SQLException, JPubException
  {
    // Types that are neither packages nor structs have no methods.
    Vector methods = type.isPackage() ? readPackageMethods(type) :
                     type.isStruct() ? readTypeMethods(type) : new Vector();
    MethodFilter[] filters = Publisher.getMethodFilters();
    Vector accepted = new Vector();
    for (int i = 0; i < methods.size(); i++)
    {
      Method m = (Method) methods.elementAt(i);
      // the result first, then the parameters; a defaulted one by the type of its value
      Type[] used = new Type[m.getParamTypes().length + 1];
      used[0] = m.getReturnType();
      for (int j = 1; j < used.length; j++)
        used[j] = DefaultArgsHolderType.valueOf(m.getParamTypes()[j - 1]);
      // A null result (a procedure) does not count as unsupported.
      boolean ok = !java.util.Arrays.asList(used).contains(UNKNOWN_TYPE) &&
                   (filter == null || filter.acceptMethod(m, false));
      // Every global filter must accept; the loop stops at the first refusal.
      for (int j = 0; ok && filters != null && j < filters.length; j++)
        ok = filters[j].acceptMethod(m, false);
      if (!ok)
        continue;
      accepted.addElement(m);
      // Types are published only for methods that are accepted; publish passes over null, the
      // result of a procedure.
      for (int j = 0; j < used.length; j++)
        publish((SqlType) used[j]);
    }
    Method[] result = new Method[accepted.size()];
    accepted.copyInto(result);
    return result;
  }

  /**
   * A method per OBJECT_NAME and OVERLOAD of the package's top-level arguments; the argument at
   * POSITION 0 is a function's result, and a row with no DATA_TYPE stands for no arguments.
   */
  private Vector readPackageMethods(SqlType pkg) throws SQLException, JPubException
  {
    Vector methods = new Vector();
    // DATA_LEVEL 0 keeps only top-level arguments, not the attributes of record types. The sort
    // brings each overload's rows together, in POSITION order.
    Iterator rows = m_viewCache.getRows("ALL_ARGUMENTS", new String[0],
      new String[] { "OWNER", "PACKAGE_NAME", "DATA_LEVEL" },
      new Object[] { pkg.getSqlName().getSchemaName(), pkg.getSqlName().getTypeName(), Integer.valueOf(0) },
      new String[] { "OBJECT_NAME", "OVERLOAD", "POSITION" });
    AllArguments last = null;
    Type result = null;
    Vector names = new Vector(), types = new Vector(), modes = new Vector();
    // The loop runs once more after the last row, with row null, to close the last method.
    while (rows.hasNext() || last != null)
    {
      AllArguments row = rows.hasNext() ? (AllArguments) rows.next() : null;
      // A method ends where OBJECT_NAME or OVERLOAD changes. OVERLOAD is null for a name that
      // isn't overloaded, hence Objects.equals.
      if (last != null && (row == null || !row.objectName.equals(last.objectName) ||
                           !java.util.Objects.equals(row.overload, last.overload)))
      {
        methods.addElement(newMethod(last.objectName, 0, result, names, types, modes));
        // newMethod clears the names, types and modes; only the result is cleared here.
        result = null;
      }
      last = row;
      // last is set before this skip, so a method with no arguments still ends at the next row.
      if (row == null || row.dataType == null)
        continue;
      // a predefined type by DATA_TYPE, a user-defined one (or a REF to it) by TYPE_OWNER.TYPE_NAME
      Type type = (row.typeName == null || row.dataType.equals("REF CURSOR")) ?
        getPredefinedType(row.dataType, 0, 0) :
        getType(row.typeOwner, row.typeName, row.dataType.equals("REF") ? "REF" : null, 0, 0);
      // An unsupported type is not wrapped, so readMethods still finds UNKNOWN_TYPE in it.
      if ("Y".equals(row.defaulted) && type != UNKNOWN_TYPE)
        type = new DefaultArgsHolderType((SqlType) type, this);
      if (row.position == 0)
        result = type;
      else
      {
        names.addElement(row.argumentName);
        types.addElement(type);
        modes.addElement(Integer.valueOf(mode(row.inOut)));
      }
    }
    return methods;
  }

  /**
   * The methods that the object type declares itself; one whose first parameter is SELF is a
   * member method, the others are static.
   */
  private Vector readTypeMethods(SqlType type) throws SQLException, JPubException
  {
    Vector methods = new Vector();
    String owner = type.getSqlName().getSchemaName(), name = type.getSqlName().getTypeName();
    Iterator rows = m_viewCache.getRows("ALL_TYPE_METHODS", new String[0],
      new String[] { "OWNER", "TYPE_NAME", "INHERITED" }, new Object[] { owner, name, "NO" },
      new String[] { "METHOD_NO" });
    while (rows.hasNext())
    {
      AllTypeMethods m = (AllTypeMethods) rows.next();
      Object[] key = { owner, name, m.methodName, Integer.valueOf(m.methodNo) };
      String[] keyColumns = { "OWNER", "TYPE_NAME", "METHOD_NAME", "METHOD_NO" };
      Iterator results = m_viewCache.getRows("ALL_METHOD_RESULTS", new String[0], keyColumns, key,
                                             new String[0]);
      // No result row makes the method a procedure, with a null result.
      AllMethodResults r = results.hasNext() ? (AllMethodResults) results.next() : null;
      Type result = (r == null) ? null :
        getType(r.resultTypeOwner, r.resultTypeName, r.resultTypeMod, 0, 0);
      Vector names = new Vector(), types = new Vector(), modes = new Vector();
      int selfMode = 0;
      Iterator params = m_viewCache.getRows("ALL_METHOD_PARAMS", new String[0], keyColumns, key,
                                            new String[] { "PARAM_NO" });
      while (params.hasNext())
      {
        AllMethodParams p = (AllMethodParams) params.next();
        // SELF counts only as the first parameter, and only once. selfMode 0 means none was seen,
        // which holds while no MethodWriter.MODE_* is 0.
        if (names.isEmpty() && selfMode == 0 && "SELF".equals(p.paramName))
          selfMode = mode(p.paramMode);
        else
        {
          names.addElement(p.paramName);
          types.addElement(getType(p.paramTypeOwner, p.paramTypeName, p.paramTypeMod, 0, 0));
          modes.addElement(Integer.valueOf(mode(p.paramMode)));
        }
      }
      // A method without SELF is static.
      PlsqlMethod method = newMethod(m.methodName, selfMode == 0 ? Modifier.STATIC : 0, result,
                                     names, types, modes);
      if (selfMode != 0)
        method.setSelf(type, selfMode);
      methods.addElement(method);
    }
    return methods;
  }

  /**
   * A method of the arguments collected, which are cleared for the next one.
   */
  private static PlsqlMethod newMethod(String name, int modifiers, Type result, Vector names,
                                       Vector types, Vector modes)
  {
    String[] paramNames = new String[names.size()];
    Type[] paramTypes = new Type[types.size()];
    int[] paramModes = new int[modes.size()];
    names.copyInto(paramNames);
    types.copyInto(paramTypes);
    // The arrays are copied before the vectors are cleared, since the caller reuses the vectors
    // for the next method.
    for (int i = 0; i < paramModes.length; i++)
      paramModes[i] = ((Integer) modes.elementAt(i)).intValue();
    names.clear();
    types.clear();
    modes.clear();
    return new PlsqlMethod(name, modifiers, result, paramNames, paramTypes, paramModes);
  }

  /**
   * IN, OUT, and IN/OUT (ALL_ARGUMENTS) or IN OUT (ALL_METHOD_PARAMS).
   */
  private static int mode(String inOut)
  {
    // null and "IN" give IN. "IN/OUT" and "IN OUT" start with IN, so they give INOUT. "OUT" gives
    // OUT.
    return inOut == null || !inOut.endsWith("OUT") ? MethodWriter.MODE_IN :
           inOut.startsWith("IN") ? MethodWriter.MODE_INOUT : MethodWriter.MODE_OUT;
  }

  /**
   * The attributes that the type declares itself, in ATTR_NO order; the inherited ones come from
   * its supertype.
   */
  private Field[] readAttributes(String owner, String name) throws SQLException, JPubException
  {
    Vector fields = new Vector();
    Iterator rows = m_viewCache.getRows("ALL_TYPE_ATTRS", new String[0],
      new String[] { "OWNER", "TYPE_NAME", "INHERITED" }, new Object[] { owner, name, "NO" },
      new String[] { "ATTR_NO" });
    while (rows.hasNext())
    {
      AllTypeAttrs row = (AllTypeAttrs) rows.next();
      Type type = getType(row.attrTypeOwner, row.attrTypeName, row.attrTypeMod, row.precision,
                          row.scale);
      // The character set is kept so that NCHAR attributes can be told apart.
      fields.addElement(new Field(row.attrName, type, row.length, row.precision, row.scale,
                                  row.characterSetName, this));
    }
    Field[] result = new Field[fields.size()];
    fields.copyInto(result);
    return result;
  }

  /**
   * The type of an attribute or argument: a REF to a user-defined type (typeMod REF), a
   * user-defined type (with an owner), or a predefined one.
   */
  Type getType(String owner, String name, String typeMod, int precision, int scale)
    throws SQLException, JPubException
  {
    if ("REF".equals(typeMod))
    {
      SqlType target = getUserType(owner, name, false);
      // A REF to a type that isn't found is reported and becomes UNKNOWN_TYPE.
      if (target == null)
        return unsupported(owner + "." + name);
      // Each target has a single REF type, cached under "REF " and its name.
      String key = "REF " + target.getName();
      SqlType ref = (SqlType) m_types.get(key);
      if (ref == null)
      {
        ref = new SqlType(new SqlName(key, null), Type.REF, false, null, this);
        ref.m_componentType = target;
        m_types.put(key, ref);
      }
      return ref;
    }
    // Only user-defined types have an owner; precision and scale matter only to a predefined
    // NUMBER.
    if (owner != null)
    {
      SqlType type = getUserType(owner, name, false);
      return (type == null) ? unsupported(owner + "." + name) : type;
    }
    return getPredefinedType(name, precision, scale);
  }

  /**
   * A predefined SQL type by the name that the dictionary gives it, such as VARCHAR2, NUMBER or
   * TIMESTAMP(6) WITH TIME ZONE. NUMBER with a scale of 0 and up to 9 digits is an INTEGER.
   */
  SqlType getPredefinedType(String name, int precision, int scale)
  {
    // "TIMESTAMP(6) WITH TIME ZONE" becomes "TIMESTAMP WITH TIME ZONE". The lookup and the cache
    // both use this base name.
    String base = name.replaceAll("\\(\\d+\\)", "");
    int typecode = base.startsWith("TIMESTAMP") ?
      (base.endsWith("LOCAL TIME ZONE") ? Type.TIMESTAMPLTZ :
       base.endsWith("TIME ZONE") ? Type.TIMESTAMPTZ : Type.TIMESTAMP) :
      predefinedTypecode(base);
    // NUMBER(9,0) becomes INTEGER. NUMBER(10,0), and NUMBER with precision 0, stay NUMERIC.
    if (base.equals("NUMBER") && precision > 0 && precision <= 9 && scale == 0)
      typecode = Type.INTEGER;
    if (typecode == 0)
      return unsupported(name);
    return predefined(base, typecode);
  }

  /**
   * The predefined type of the name and typecode, made once.
   */
  private SqlType predefined(String name, int typecode)
  {
    // NUMBER as NUMERIC and NUMBER as INTEGER are kept as two types.
    String key = name + "/" + typecode;
    SqlType type = (SqlType) m_types.get(key);
    if (type == null)
    {
      type = new SqlType(new SqlName(name, null), typecode, false, null, this);
      m_types.put(key, type);
    }
    return type;
  }

  private static int predefinedTypecode(String name)
  {
    for (int i = 0; i < PREDEFINED_NAMES.length; i++)
      if (PREDEFINED_NAMES[i].equals(name))
        return PREDEFINED_TYPECODES[i];
    return 0;
  }

  private SqlType unsupported(String name)
  {
    // Each call reports again, so every use of an unsupported type gets its own message.
    Messages.getMessages().printError(Messages.getMessages().unsupportedType(name));
    return UNKNOWN_TYPE;
  }

  /**
   * A parallel array to PREDEFINED_TYPECODES: both must keep the same length and order.
   */
  private static final String[] PREDEFINED_NAMES = { "VARCHAR2", "VARCHAR", "CHAR", "NCHAR",
    "NVARCHAR2", "LONG", "CLOB", "NCLOB", "BLOB", "BFILE", "RAW", "LONG RAW", "DATE", "NUMBER",
    "INTEGER", "SMALLINT", "FLOAT", "REAL", "DOUBLE PRECISION", "DECIMAL", "BINARY_FLOAT",
    "BINARY_DOUBLE", "BINARY_INTEGER", "PLS_INTEGER", "ROWID", "UROWID", "PL/SQL BOOLEAN",
    "REF CURSOR" };
  private static final int[] PREDEFINED_TYPECODES = { Type.VARCHAR, Type.VARCHAR, Type.CHAR,
    Type.NCHAR, Type.NVARCHAR, Type.LONGVARCHAR, Type.CLOB, Type.NCLOB, Type.BLOB, Type.BFILE,
    Type.BINARY, Type.LONGVARBINARY, Type.DATE, Type.NUMERIC, Type.INTEGER, Type.SMALLINT,
    Type.FLOAT, Type.REAL, Type.DOUBLE, Type.DECIMAL, Type.BINARY_FLOAT, Type.BINARY_DOUBLE,
    Type.INTEGER, Type.INTEGER, Type.ROWID, Type.ROWID, Type.BOOLEAN, Type.CURSOR };

  /**
   * A host variable of a SQL statement, :{name SQLTYPE}.
   */
  private static final Pattern HOST_VARIABLE = Pattern.compile(":\\{\\s*(\\w+)\\s+([^}]+)\\}");

  private Connection m_conn;
  private Options m_options;
  private ViewCache m_viewCache;
  /**
   * One cache holds types, packages, queues, REFs and predefined types, kept apart by their keys.
   */
  private Hashtable m_types = new Hashtable();
  /**
   * The types to publish, in the order they were added.
   */
  private Vector m_userTypes = new Vector();
  /**
   * The types named by addSqlUserType, used only to report duplicates.
   */
  private Vector m_requested = new Vector();
  /**
   * null until the first SQL statement is added.
   */
  private SqlType m_statements;
}
