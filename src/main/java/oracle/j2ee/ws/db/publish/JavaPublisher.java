/*
 * Turns database types, packages and statements into Java source files. main reads the options and
 * connects, addFromOptions registers what the command line and an input file name through addName
 * and addTypeOrPackage, and publish runs writeType for each type the reflector holds, with each
 * file going out through writeFile, which records the paths it wrote and the ones it kept.
 * createWriter picks the writers, and getTypeWriter caches them in a static table, reaching this
 * instance through getPublisher, so setPublisher must run before any writer is asked for. The
 * static option queries read options that the constructor saves, so a JavaPublisher must be built
 * before they are called.
 */
package oracle.j2ee.ws.db.publish;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.JavaMethodWriter;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.mesg.Progress;
import oracle.j2ee.ws.db.mesg.ProgressMaker;
import oracle.j2ee.ws.db.mesg.ProgressObserver;
import oracle.j2ee.ws.db.queue.AQType;
import oracle.j2ee.ws.db.queue.QueueWriter;
import oracle.j2ee.ws.db.queue.Topic;
import oracle.j2ee.ws.db.queue.TopicTable;
import oracle.j2ee.ws.db.queue.TopicWriter;
import oracle.j2ee.ws.db.sqlrefl.JavaType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;

// =============================================================================
// JavaPublisher
// =============================================================================

/**
 * Publishes the types that the reflector holds as Java source files: picks the writer of each
 * type, writes its files and reports what it wrote. Its main is the start of the program.
 */
public class JavaPublisher extends Publisher implements ProgressMaker
{
    /**
     * Saves the options in a static field for the static queries below and replaces the static
     * writer cache, so building a second publisher drops every writer made for the first. The
     * connection writer is made before the method writer, which takes it.
     */
    public JavaPublisher(Options options, SqlReflector reflector)
        throws SQLException, JPubException
    {
        super(options, reflector);
        s_options = options;
        m_writers = new Hashtable();
        m_map = new Map(reflector);
        m_interfaceWriter = new InterfaceWriter(options);
        m_connectionWriter = ConnectionWriterFactory.getConnectionWriter(options);
        m_methodWriter = new JdbcMethodWriter(m_connectionWriter, options);
        m_oracleInterface = InterfaceWriter.getOracleInterface(options);
    }

    // === the start

    /**
     * Reads the options, connects, adds what the options name (everything in the schema when
     * they name nothing), publishes, and prints the names of the files written.
     */
    public static void main(String[] args)
    {
        // Messages are installed first, since every error below is printed through them; the
        // static state of Publisher and the style maps are reset before the options are parsed.
        Messages.setMessages(new JPubMessages());
        Publisher.initStaticVariables();
        StyleMapFactory.reset();
        Options options = new Options(args);
        Messages mesg = Messages.getMessages();
        // Without a user no connection is tried: the error is printed and main returns.
        if (options.getUser() == null)
        {
            mesg.printError(mesg.noUser());
            return;
        }
        Connection conn;
        try
        {
            conn = DriverManager.getConnection(options.getUrl(), options.getUser(), options.getPassword());
        }
        catch (SQLException e)
        {
            // A failed connection is printed with the driver's message and ends the run; no
            // publisher is built.
            mesg.printError(mesg.cantConnect(options.getUrl()) + ": " + e.getMessage());
            return;
        }
        try
        {
            JavaPublisher publisher = new JavaPublisher(options, new SqlReflector(conn, options));
            // The style file is read only after the publisher exists, as it needs the publisher's
            // type map and connection writer.
            if (options.getStyle() != null)
                StyleMapFactory.read(options.getStyle(), publisher.m_map, publisher.m_connectionWriter);
            publisher.addFromOptions(options);
            // The names come in the order writeFile wrote them, one a line on standard output;
            // files that were kept as they were go to the error output instead.
            String[] files = publisher.publish(true);
            for (int i = 0; i < files.length; i++)
                System.out.println(files[i]);
            String[] kept = publisher.getUnOverwrittenFiles();
            for (int i = 0; i < kept.length; i++)
                mesg.printError(((JPubMessages) mesg).notOverwritten(kept[i]));
        }
        catch (Exception e)
        {
            // Any failure while adding or publishing is handed to the messages; the finally block
            // still closes the connection, and a failure of that close is ignored.
            mesg.handleException(e);
        }
        finally
        {
            try { conn.close(); } catch (SQLException e) { }
        }
    }

    /**
     * Adds the method filters of -filtermodes and -filtertypes, then the names of -sql, the
     * statements of -sqlstatement and the names of -input;
     * a name that fails is reported and the others go on.
     */
    void addFromOptions(Options options) throws SQLException, JPubException
    {
        // Filters are added before any name, so that they apply to the packages and types added
        // below.
        if (options.getFilterModes() != null)
            addMethodFilter(newMethodFilter(options.getFilterModes(), false));
        if (options.getFilterTypes() != null)
            addMethodFilter(newMethodFilter(options.getFilterTypes(), true));
        for (Enumeration e = options.getSql(); e.hasMoreElements(); )
        {
            String[] names = splitNames((String) e.nextElement());
            for (int i = 0; i < names.length; i++)
                addName(names[i], null);
        }
        // The statement names and the statements are two lists read in parallel by index: the i-th
        // name goes with the i-th statement.
        for (int i = 0; i < options.getSqlStatementNames().size(); i++)
            addStatement((String) options.getSqlStatementNames().elementAt(i),
                         (String) options.getSqlStatements().elementAt(i));
        if (options.getInput() != null)
            readInput(options.getInput());
        // m_noTypesParsed is cleared in this class by addStatement and readInput; while it is
        // still set, every type and package of the schema is added.
        if (m_noTypesParsed)
        {
            addAllTypes();
            addAllPackages();
        }
    }

    /**
     * Adds one -sqlstatement.NAME, which counts as a name given; a statement that fails is
     * reported and the others go on.
     */
    private void addStatement(String name, String statement)
    {
        // Cleared before the statement is tried, so a statement that fails still keeps the whole
        // schema from being added.
        m_noTypesParsed = false;
        try
        {
            addSqlStatement(name, statement);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Adds one name of -sql or of an input file: [SCHEMA.]NAME[(methods)][:Java names].
     */
    private SqlType addName(String name, String[] translations)
    {
        try
        {
            // The Java part keeps its colon: for HR.PKG(f1,f2):JPkg, sqlPart is HR.PKG(f1,f2) and
            // javaPart is :JPkg.
            int colon = name.indexOf(':');
            String sqlPart = (colon < 0) ? name : name.substring(0, colon);
            String javaPart = (colon < 0) ? "" : name.substring(colon);
            // a method list names a package and the methods published: PKG(name1,name2)
            MethodSignatureFilter filter = null;
            int paren = sqlPart.indexOf('(');
            if (paren >= 0)
            {
                filter = new MethodSignatureFilter();
                // The methods are the text between the first '(' and the last ')', split on commas
                // and trimmed: HR.PKG(f1,f2) gives f1 and f2, and sqlPart becomes HR.PKG. Without
                // a ')' the substring throws, and the catch reports it and returns null.
                String[] methods = sqlPart.substring(paren + 1, sqlPart.lastIndexOf(')')).split(",");
                for (int i = 0; i < methods.length; i++)
                    filter.addEntry(methods[i].trim(), null);
                sqlPart = sqlPart.substring(0, paren);
            }
            // Only the first dot splits off the schema, so HR.PKG gives schema HR and the name
            // PKG:JPkg; with no dot, dot is -1, the schema is null and all of sqlPart is the name.
            // A method list forces IS_PACKAGE.
            int dot = sqlPart.indexOf('.');
            String schema = (dot < 0) ? null : sqlPart.substring(0, dot);
            SqlType type = addTypeOrPackage(schema, sqlPart.substring(dot + 1) + javaPart,
                                            filter == null ? IS_TYPE_OR_PACKAGE : IS_PACKAGE, filter);
            // translations holds member and Java name pairs, so it is read two at a time, and they
            // are added after the type.
            for (int i = 0; translations != null && i < translations.length; i += 2)
                addAttribute(translations[i], translations[i + 1]);
            return type;
        }
        catch (Exception e)
        {
            // Any failure is reported and gives null, which readInputLine takes as no type added,
            // so it sets no version.
            handleException(e);
            return null;
        }
    }

    /**
     * The filter of -filtermodes (modes IN, OUT, INOUT) or -filtertypes (types such as .CLOB or
     * oracle.sql.CLOB, each with a mode as TYPE:MODE, or RETURN for a function's result): entries
     * separated by commas, an entry ending in "-" drops the methods it matches and one ending in
     * "+", or in neither, keeps them. What no entry matches is kept when every entry ends in "-".
     */
    private static MethodFilter newMethodFilter(String list, boolean types)
    {
        // For -filtertypes .CLOB:OUT-,.BLOB the first entry drops, is cut to .CLOB:OUT, then split
        // into .CLOB with mode 2, the index of OUT in MODE_NAMES; the second keeps, with mode 0 as
        // it has no colon. A mode name that isn't listed gives -1.
        String[] entries = list.split(",");
        boolean[] ons = new boolean[entries.length];
        int[] modes = new int[entries.length];
        boolean anyOn = false;
        for (int i = 0; i < entries.length; i++)
        {
            String e = entries[i].trim();
            // An entry keeps unless it ends in '-': a '+' and no sign both keep.
            ons[i] = !e.endsWith("-");
            anyOn |= ons[i];
            entries[i] = (e.endsWith("-") || e.endsWith("+")) ? e.substring(0, e.length() - 1) : e;
            int colon = entries[i].indexOf(':');
            if (types && colon >= 0)
            {
                modes[i] = MODE_NAMES.indexOf(entries[i].substring(colon + 1).toUpperCase());
                entries[i] = entries[i].substring(0, colon);
            }
        }
        // The default, for what no entry matches, is true only when no entry keeps: IN-,OUT- keeps
        // the rest, while IN alone drops everything but IN.
        Boolean theDefault = Boolean.valueOf(!anyOn);
        return types ? new MethodTypeFilter(entries, ons, modes, theDefault) :
                       new MethodModeFilter(entries, ons, theDefault);
    }

    /**
     * The mode names of -filtertypes by their number: IN 1, OUT 2, INOUT 3, RETURN 4.
     */
    private static final java.util.List MODE_NAMES =
        java.util.Arrays.asList(new String[] { "", "IN", "OUT", "INOUT", "RETURN" });

    /**
     * Names separated by commas, but for those inside a method list in parentheses.
     */
    private static String[] splitNames(String list)
    {
        Vector names = new Vector();
        int depth = 0, start = 0;
        // The loop runs one past the end, where a comma is assumed, so the last name is flushed
        // like the others.
        for (int i = 0; i <= list.length(); i++)
        {
            char c = (i == list.length()) ? ',' : list.charAt(i);
            // depth counts the open parentheses, so A,PKG(f,g),B splits into A, PKG(f,g) and B.
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0)
            {
                // Two commas in a row, or one at the start, give no empty name.
                if (i > start)
                    names.addElement(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * Reads an input file, which counts as a name given, a line each:
     * SQL name [GENERATE GenClass] [AS UserClass] [TRANSLATE member AS javaName, ...] [VERSION v]
     */
    private void readInput(String fileName) throws SQLException, JPubException
    {
        // Cleared before the file is opened, so a missing file still keeps the whole schema from
        // being added; it is reported and no line is read.
        m_noTypesParsed = false;
        BufferedReader in;
        try
        {
            in = new BufferedReader(new FileReader(fileName));
        }
        catch (IOException e)
        {
            Messages.getMessages().printError(Messages.getMessages().inputfileNotFound(fileName));
            return;
        }
        try
        {
            String line;
            // lineNo counts every line, blank ones too, so a reported number matches the line in
            // the file; a line that readInputLine rejects is reported and the next one is read.
            for (int lineNo = 1; (line = in.readLine()) != null; lineNo++)
                if (line.trim().length() > 0 && !readInputLine(line))
                    Messages.getMessages().printError(Messages.getMessages().badArgument(lineNo));
        }
        catch (IOException e)
        {
            handleException(e);
        }
        finally
        {
            try { in.close(); } catch (IOException e) { }
        }
    }

    private boolean readInputLine(String line) throws JPubException
    {
        // Spaces around each comma make it a token of its own, so in TRANSLATE a AS x, b AS y the
        // comma starts another pair.
        StringTokenizer st = new StringTokenizer(line.replace(",", " , "));
        // The first token must be SQL, in any case, and a name must follow; the caller passes only
        // non-blank lines, so a first token exists.
        if (!st.nextToken().equalsIgnoreCase("SQL") || !st.hasMoreTokens())
            return false;
        String name = st.nextToken();
        String generate = null, as = null, version = null;
        Vector translations = new Vector();
        while (st.hasMoreTokens())
        {
            String word = st.nextToken().toUpperCase();
            // Every keyword needs one more token after it, or the line is rejected.
            if (!st.hasMoreTokens())
                return false;
            if (word.equals("GENERATE"))
                generate = st.nextToken();
            else if (word.equals("AS"))
                as = st.nextToken();
            else if (word.equals("VERSION"))
                version = st.nextToken();
            else if (word.equals("TRANSLATE") || word.equals(","))
            {
                // A comma continues a TRANSLATE list: each pair must read member AS javaName.
                String member = st.nextToken();
                if (!st.hasMoreTokens() || !st.nextToken().equalsIgnoreCase("AS") || !st.hasMoreTokens())
                    return false;
                translations.addElement(member);
                translations.addElement(st.nextToken());
            }
            else
                return false;
        }
        // The Java names join the SQL name after colons: GENERATE G AS U gives :G:U, AS U alone
        // gives :U, GENERATE G alone gives :G, and neither gives nothing.
        String javaNames = (generate == null) ? (as == null ? "" : ":" + as) :
                           ":" + generate + (as == null ? "" : ":" + as);
        String[] pairs = new String[translations.size()];
        translations.copyInto(pairs);
        // The version is set only when the name was added; a name that fails still returns true,
        // so no badArgument is printed for its line.
        if (addName(name + javaNames, pairs) != null && version != null)
            setVersion(name, version);
        return true;
    }

    // === publishing

    public SqlType addTypeOrPackage(String schemaName, String name, int sqlClass,
        MethodFilter methodFilter)
        throws SQLException, JPubException
    {
        // BEGIN_READ_DB and END_READ_DB always pair, with the end in the finally even when the
        // lookup throws; ADD_TYPE is sent only after it succeeds.
        updateProgress(Progress.EVENT_BEGIN_READ_DB, name);
        try
        {
            SqlType type = super.addTypeOrPackage(schemaName, name, sqlClass, methodFilter);
            updateProgress(Progress.EVENT_ADD_TYPE, name);
            return type;
        }
        finally
        {
            updateProgress(Progress.EVENT_END_READ_DB, name);
        }
    }

    /**
     * Writes the files of every type that the reflector holds, also of those added while
     * publishing, and returns their names in the order written.
     */
    public String[] publish(boolean dummyVariableToDiferentiateFromCreateConstructor)
    {
        // Registers this instance as the publisher first, as getTypeWriter reaches it through
        // getPublisher.
        setPublisher(this);
        for (Enumeration e = m_reflector.getUserTypes(); e.hasMoreElements(); )
        {
            Type type = (Type) e.nextElement();
            updateProgress(Progress.EVENT_BEGIN_PUBLISH, type.getName());
            try
            {
                // A type that fails is reported and the loop goes on to the next one; its
                // END_PUBLISH event is still sent.
                writeType(type);
            }
            catch (Exception exn)
            {
                handleException(exn);
            }
            updateProgress(Progress.EVENT_END_PUBLISH, type.getName());
        }
        return finishPublishing();
    }

    /**
     * The generated class, its interface, the user subclass and its interface, and the REF class
     * of an object type.
     */
    private void writeType(Type type) throws SQLException, JPubException
    {
        // A null writer means its creation failed and was already reported, so the type writes no
        // file.
        Writer writer = getTypeWriter(type);
        if (writer == null)
            return;
        Name name = type.getNameObject();
        String declPackage = name.getDeclPackage();
        // The generated class and its interface are always overwritten.
        writeFile(declPackage, writer.getGenerateName(), writer.writeDeclaration(), true);
        if (name.hasDeclItf())
            writeFile(declPackage, name.getDeclItf(), writer.writeItfDeclaration(), true);
        // The user subclass is skipped for GENSUBCLASS_FALSE and replaced only for
        // GENSUBCLASS_FORCE; for any other value an existing file is kept, so code added to it
        // stays.
        if (name.hasUseClass() && getGenerateSubclass() != GENSUBCLASS_FALSE)
            writeFile(name.getUsePackage(), name.getUseClass(), writer.writeUserDeclaration(),
                      getGenerateSubclass() == GENSUBCLASS_FORCE);
        // The user interface needs a user class, but it is written and overwritten even when the
        // subclass itself is skipped.
        if (name.hasUseClass() && name.hasUseItf())
            writeFile(name.getUsePackage(), name.getUseItf(), writer.writeUserItfDeclaration(), true);
        // A REF class goes with each object type, in the user package, unless isJdbcUsertypes
        // chooses SQLData types.
        if (type instanceof SqlType && ((SqlType) type).isStruct() && !m_options.isJdbcUsertypes())
        {
            SqlRefWriter refWriter = new SqlRefWriter(name.getUseClass(), (SqlType) type, m_map,
                new SqlAccessor(m_options), m_interfaceWriter, null, m_options.getOmitSchemaNames(),
                m_oracleInterface, m_connectionWriter, m_options);
            writeFile(name.getUsePackage(), refWriter.getGenerateName(), refWriter.writeDeclaration(), true);
        }
    }

    /**
     * Writes dir/package/className.java. An existing file that isn't to be overwritten is left
     * as it is and reported by getUnOverwrittenFiles.
     */
    private void writeFile(String pkg, String className, String text, boolean overwrite)
        throws JPubException
    {
        // The package becomes directories under m_directory: package a.b and class C give
        // a/b/C.java there, with the platform's separator.
        File dir = new File(m_directory, pkg.replace('.', File.separatorChar));
        File file = new File(dir, className + ".java");
        // An existing file that may not be overwritten is only recorded, and it is not listed
        // among the written files.
        if (!overwrite && file.exists())
        {
            m_unOverwrittenFileNameVector.addElement(file.getPath());
            return;
        }
        try
        {
            dir.mkdirs();
            // Without m_encoding the platform's default charset is used.
            OutputStreamWriter out = (m_encoding == null) ?
                new OutputStreamWriter(new FileOutputStream(file)) :
                new OutputStreamWriter(new FileOutputStream(file), m_encoding);
            // An empty package is the default package, so no package line is written.
            out.write((pkg.equals("") ? "" : "package " + pkg + ";\n\n") + text);
            out.close();
        }
        catch (IOException e)
        {
            // An I/O failure becomes a JPubException that names the file, and the path is not
            // recorded as written.
            throw new JPubException(Messages.getMessages().cantOpenForOutput(file.getPath()));
        }
        m_fileNameVector.addElement(file.getPath());
    }

    /**
     * The writer of a type, made the first time it is asked for.
     */
    public static Writer getTypeWriter(Type type)
    {
        // The cache is keyed by the Type object itself, in a static table that the constructor
        // replaces.
        Writer writer = (Writer) m_writers.get(type);
        if (writer == null)
        {
            try
            {
                writer = ((JavaPublisher) getPublisher()).createWriter(type);
                m_writers.put(type, writer);
            }
            catch (Exception e)
            {
                // A failure is reported and null is returned without caching, so the next call for
                // the same type tries again.
                getPublisher().handleException(e);
            }
        }
        return writer;
    }

    private Writer createWriter(Type type) throws SQLException, JPubException
    {
        // The tests run in this order, and the first match picks the writer: Java types, packages,
        // SQL statements, object types, collections, opaque types, then queue types.
        if (type instanceof JavaType)
            return new JavaTypeWriter((JavaType) type, new JavaMap(type, m_reflector),
                new SqlAccessor(m_options), m_methodWriter, null, m_connectionWriter, m_options);
        SqlType sqlType = (SqlType) type;
        // -methods=none publishes no method: a package reports it, an object type has none
        boolean none = (getMethods() & METHODS_NONE) != 0;
        // A package gets a null method writer under -methods=none or when it declares no methods.
        if (sqlType.isPackage())
            return new SqlPackageWriter(sqlType.getSqlName().getDeclClass(), sqlType, m_map,
                (none || sqlType.getDeclaredMethods().length == 0) ? null : m_methodWriter,
                m_options.getOmitSchemaNames(), m_oracleInterface, m_connectionWriter, m_options);
        // SQL statements ignore -methods=none: they lose their method writer only when none was
        // declared.
        if (sqlType.getTypecode() == Type.SQL_STATEMENTS)
            return new SqlStmtWriter(sqlType.getSqlName().getDeclClass(), sqlType, m_map,
                sqlType.getDeclaredMethods().length == 0 ? null : m_methodWriter,
                m_options.getOmitSchemaNames(), m_oracleInterface, m_connectionWriter, m_options);
        if (sqlType.isStruct())
        {
            // -methods=always gives an object type without methods the connection of one with them
            boolean methods = !none && (sqlType.getDeclaredMethods().length > 0 ||
                                        (getMethods() & METHODS_ALWAYS) != 0);
            return new SqlObjectWriter(sqlType.getSqlName().getDeclClass(), sqlType, m_map,
                new SqlAccessor(m_options), m_interfaceWriter, methods ? m_methodWriter : null,
                m_options.getOmitSchemaNames(), m_oracleInterface, false, m_reflector,
                m_connectionWriter, m_options);
        }
        if (sqlType instanceof SqlCollectionType)
            return new SqlCollectionWriter(sqlType.getSqlName().getDeclClass(), (SqlCollectionType) sqlType,
                m_map, m_interfaceWriter, m_options.getOmitSchemaNames(), m_oracleInterface,
                m_connectionWriter, m_options);
        if (sqlType.isOpaque())
            return new SqlOpaqueWriter(sqlType.getSqlName().getDeclClass(), sqlType, m_map,
                m_interfaceWriter, null, m_options.getOmitSchemaNames(), m_oracleInterface,
                m_reflector, m_connectionWriter, m_options);
        if (sqlType instanceof AQType)
            return createAQWriter((AQType) sqlType);
        // Any other type is an error, which getTypeWriter reports, caching nothing.
        throw new JPubException(Messages.getMessages().unsupportedType(type.getName()));
    }

    /**
     * A TopicWriter for a topic or topic table, a QueueWriter for a queue or queue table; their
     * methods are written by a JavaMethodWriter.
     */
    private Writer createAQWriter(AQType type) throws SQLException, JPubException
    {
        Messages mesg = Messages.getMessages();
        // Each queue or topic writer gets a JavaMethodWriter of its own, made on each call, and
        // not the method writer that the other writers share.
        JavaMethodWriter methodWriter = new JavaMethodWriter(m_connectionWriter, m_options, mesg);
        String declClass = type.getSqlName().getDeclClass();
        if (type instanceof Topic || type instanceof TopicTable)
            return new TopicWriter(declClass, type, methodWriter, m_options.getOmitSchemaNames(),
                m_oracleInterface, m_connectionWriter, m_options, m_reflector, mesg);
        // Anything that is not a topic or a topic table is written as a queue.
        return new QueueWriter(declClass, type, methodWriter, m_options.getOmitSchemaNames(),
            m_oracleInterface, m_connectionWriter, m_options, m_reflector, mesg);
    }

    public void handleException(Exception e)
    {
        // Errors of the whole publisher go to the installed messages, which main sets before any
        // work.
        Messages.getMessages().handleException(e);
    }

    // === progress

    public void addProgressObserver(ProgressObserver o)
    {
        m_observers.addElement(o);
    }

    public void updateProgress(int event, String subject)
    {
        // The progress state is updated before the observers are told, so each one sees counts
        // that include this event; observers run in the order they were added.
        m_progress.update(event, subject);
        for (int i = 0; i < m_observers.size(); i++)
            ((ProgressObserver) m_observers.elementAt(i)).observe(m_progress.getTotalTypes(),
                m_progress.getProcessedTypes(), m_progress.getState(), m_progress.getSubject());
    }

    // === answers to the writers, from the options and the classpath

    public static boolean isSerializable()
    {
        // These queries read the options saved by the constructor; before one is built, s_options
        // is null.
        return s_options.getSerializable();
    }

    public static boolean hasToString()
    {
        return s_options.getToString();
    }

    /**
     * GENSUBCLASS_*: whether the user subclass is written, overwritten, or written with
     * accessors that call their superclass.
     */
    public static int getGenerateSubclass()
    {
        return s_options.getGenerateSubclass();
    }

    public static boolean hasGetJavaSqlConnection()
    {
        // True when the driver class, found by name on the classpath, has a public method of that
        // name; false when the class is missing.
        return hasMethod("oracle.sql.STRUCT", "getJavaSqlConnection");
    }

    public static boolean hasSetPhysicalConnectionOf()
    {
        return hasMethod("oracle.sql.REF", "setPhysicalConnectionOf");
    }

    /**
     * The type that the driver's REF.getConnection returns.
     */
    public static String getConnectionReturnsType()
    {
        try
        {
            // Any failure, a missing class or method included, falls back to java.sql.Connection.
            return Class.forName("oracle.sql.REF").getMethod("getConnection").getReturnType().getName();
        }
        catch (Exception e)
        {
            return "java.sql.Connection";
        }
    }

    private static boolean hasMethod(String className, String methodName)
    {
        try
        {
            // getMethods lists public methods, inherited ones too, so any overload of the name
            // counts; only a missing class is caught.
            java.lang.reflect.Method[] methods = Class.forName(className).getMethods();
            for (int i = 0; i < methods.length; i++)
                if (methods[i].getName().equals(methodName))
                    return true;
        }
        catch (ClassNotFoundException e)
        {
        }
        return false;
    }

    /**
     * writeType compares getGenerateSubclass with FALSE and FORCE only: any other value, TRUE or
     * CALL_SUPER, writes the subclass only where its file doesn't exist yet.
     */
    public final static int GENSUBCLASS_FALSE = 0;
    public final static int GENSUBCLASS_TRUE = 1;
    public final static int GENSUBCLASS_FORCE = 2;
    public final static int GENSUBCLASS_CALL_SUPER = 4;

    /**
     * Static so that the static queries can read it; each constructor replaces it.
     */
    private static Options s_options;
    /**
     * Shared by all instances and replaced by each constructor.
     */
    private static Hashtable m_writers;
    private Map m_map;
    private InterfaceWriter m_interfaceWriter;
    private ConnectionWriter m_connectionWriter;
    private String m_oracleInterface;
    /**
     * Counts and state of the run, updated by updateProgress and passed to each observer.
     */
    private Progress m_progress = new Progress();
    private Vector m_observers = new Vector();
}
