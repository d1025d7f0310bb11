/*
 * Checks the classes published for a PL/SQL package and for an object type with methods, matching
 * exact generated text. PKG describes EMP_PKG as ALL_ARGUMENTS rows, one per argument, grouped by
 * OBJECT_NAME and OVERLOAD, with POSITION 0 holding a function result. TYPE adds method, parameter
 * and result rows for ADDRESS_T. The tests then vary the options that choose methods, connection
 * handling, names and filters, and check the errors reported for names that are not found.
 */
package oracle.j2ee.ws.db.publish;

import static oracle.j2ee.ws.db.Run.publish;
import static org.junit.Assert.*;

import oracle.j2ee.ws.db.Run;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Type;
import org.junit.Test;

public class PackagesTest
{
  /**
   * EMP_PKG: GET_NAME(P_ID NUMBER, P_NAME OUT VARCHAR2), GET_ADDR(P_ID NUMBER) RETURN ADDRESS_T,
   * LOG(MSG VARCHAR2), LOG(MSG VARCHAR2, LVL IN OUT PLS_INTEGER := 0), NOTE(TEXT CLOB), RESET.
   */
  static final String PKG = ObjectTypesTest.ADDRESS
    + "INSERT INTO ALL_OBJECTS VALUES ('SCOTT', 'EMP_PKG', 'PACKAGE');\n"
    + "INSERT INTO ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME, OVERLOAD, ARGUMENT_NAME, \"POSITION\", DATA_TYPE, IN_OUT, DEFAULTED) VALUES "
    + "('SCOTT', 'EMP_PKG', 'GET_NAME', NULL, 'P_ID', 1, 'NUMBER', 'IN', 'N'), ('SCOTT', 'EMP_PKG', 'GET_NAME', NULL, 'P_NAME', 2, 'VARCHAR2', 'OUT', 'N'), "
    + "('SCOTT', 'EMP_PKG', 'GET_ADDR', NULL, 'P_ID', 1, 'NUMBER', 'IN', 'N'), ('SCOTT', 'EMP_PKG', 'LOG', '1', 'MSG', 1, 'VARCHAR2', 'IN', 'N'), "
    + "('SCOTT', 'EMP_PKG', 'LOG', '2', 'MSG', 1, 'VARCHAR2', 'IN', 'N'), ('SCOTT', 'EMP_PKG', 'LOG', '2', 'LVL', 2, 'PLS_INTEGER', 'IN/OUT', 'Y'), "
    + "('SCOTT', 'EMP_PKG', 'NOTE', NULL, 'TEXT', 1, 'CLOB', 'IN', 'N'), ('SCOTT', 'EMP_PKG', 'RESET', NULL, NULL, 1, NULL, 'IN', 'N');\n"
    + "INSERT INTO ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME, \"POSITION\", DATA_TYPE, TYPE_OWNER, TYPE_NAME, IN_OUT) VALUES "
    + "('SCOTT', 'EMP_PKG', 'GET_ADDR', 0, 'OBJECT', 'SCOTT', 'ADDRESS_T', 'OUT');\n";

  /** ADDRESS_T with MEMBER FUNCTION FULL_TEXT(SEP VARCHAR2) RETURN VARCHAR2, STATIC PROCEDURE MAKE(STREET VARCHAR2, A OUT ADDRESS_T) and MEMBER PROCEDURE MOVE(TO_STREET VARCHAR2). */
  static final String TYPE = ObjectTypesTest.ADDRESS
    + "INSERT INTO ALL_TYPE_METHODS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO) VALUES "
    + "('SCOTT', 'ADDRESS_T', 'FULL_TEXT', 1), ('SCOTT', 'ADDRESS_T', 'MAKE', 2), ('SCOTT', 'ADDRESS_T', 'MOVE', 3);\n"
    + "INSERT INTO ALL_METHOD_PARAMS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, PARAM_NAME, PARAM_NO, PARAM_MODE, PARAM_TYPE_OWNER, PARAM_TYPE_NAME) VALUES "
    + "('SCOTT', 'ADDRESS_T', 'FULL_TEXT', 1, 'SELF', 1, 'IN', 'SCOTT', 'ADDRESS_T'), ('SCOTT', 'ADDRESS_T', 'FULL_TEXT', 1, 'SEP', 2, 'IN', NULL, 'VARCHAR2'), "
    + "('SCOTT', 'ADDRESS_T', 'MAKE', 2, 'STREET', 1, 'IN', NULL, 'VARCHAR2'), ('SCOTT', 'ADDRESS_T', 'MAKE', 2, 'A', 2, 'OUT', 'SCOTT', 'ADDRESS_T'), "
    + "('SCOTT', 'ADDRESS_T', 'MOVE', 3, 'SELF', 1, 'IN OUT', 'SCOTT', 'ADDRESS_T'), ('SCOTT', 'ADDRESS_T', 'MOVE', 3, 'TO_STREET', 2, 'IN', NULL, 'VARCHAR2');\n"
    + "INSERT INTO ALL_METHOD_RESULTS (OWNER, TYPE_NAME, METHOD_NAME, METHOD_NO, RESULT_TYPE_NAME) VALUES ('SCOTT', 'ADDRESS_T', 'FULL_TEXT', 1, 'VARCHAR2');\n";

  @Test
  public void packageGivesAClassThatCallsItThroughJdbc() throws Exception
  {
    // With no user subclass, EmpPkg is both the generated class and the class used directly.
    Run run = publish(PKG, "-sql=EMP_PKG");
    String c = run.file("EmpPkg.java");
    assertTrue(c.contains("public class EmpPkg\n"));
    assertTrue(c.contains("protected Connection __onn = null;") && c.contains("public Connection getConnection()"));
    assertTrue(c.contains("public EmpPkg() throws SQLException") && c.contains("public EmpPkg(Connection c) throws SQLException")
               && c.contains("public EmpPkg(javax.sql.DataSource ds) throws SQLException"));
    // GET_NAME in full: the IN NUMBER is bound as a BigDecimal, or with setNull when null. The OUT
    // VARCHAR2 is a one-element String array, registered at 2 and filled after execute. The
    // statement is closed in finally whether or not the call throws.
    assertTrue(c.contains(" public void getName(java.math.BigDecimal pId, String[] pName) throws SQLException\n {\n"
      + "  java.sql.CallableStatement __sJT_st = getConnection().prepareCall(\"{call SCOTT.EMP_PKG.GET_NAME(?,?)}\");\n  try {\n"
      + "   if (pId == null) __sJT_st.setNull(1, 2); else __sJT_st.setBigDecimal(1, pId);\n"
      + "   __sJT_st.registerOutParameter(2, 12);\n   __sJT_st.execute();\n   pName[0] = __sJT_st.getString(2);\n"
      + "  } finally { __sJT_st.close(); }\n }\n"));
    assertTrue(c.contains("public AddressT getAddr(java.math.BigDecimal pId)"));
    // A function call puts its result first, so the result is parameter 1 and P_ID moves to 2.
    assertTrue(c.contains("prepareCall(\"{? = call SCOTT.EMP_PKG.GET_ADDR(?)}\")"));
    assertTrue(c.contains("__sJT_st.registerOutParameter(1, 2002, \"SCOTT.ADDRESS_T\");"));
    // The object result is registered with its SQL type name and read back through the AddressT
    // factory.
    assertTrue(c.contains("__jRt_0 = (AddressT) ((oracle.jdbc.OracleCallableStatement) __sJT_st).getORAData(1, AddressT.getORADataFactory());"));
    assertTrue(c.contains("  return __jRt_0;\n"));
    // the overloads, the second with a defaulted IN OUT argument
    assertTrue(c.contains("public void log(String msg) throws SQLException"));
    assertTrue(c.contains("public void log(String msg, Integer[] lvl) throws SQLException"));
    // The IN OUT lvl[0] is bound and registered at the same index, 2. After the call the int is
    // boxed, then reset to null if the database value was null.
    assertTrue(c.contains("if (lvl[0] == null) __sJT_st.setNull(2, 4); else __sJT_st.setInt(2, lvl[0]);\n"
      + "   __sJT_st.registerOutParameter(2, 4);\n"));
    assertTrue(c.contains("lvl[0] = Integer.valueOf(__sJT_st.getInt(2));\n   if (__sJT_st.wasNull()) lvl[0] = null;\n"));
    // A CLOB argument is passed as oracle.sql.CLOB through setObject, without conversion.
    assertTrue(c.contains("public void note(oracle.sql.CLOB text)") && c.contains("__sJT_st.setObject(1, text);"));
    // RESET's only row has no name and no data type, which gives empty parentheses in both the
    // Java method and the call text.
    assertTrue(c.contains("public void reset() throws SQLException") && c.contains("{call SCOTT.EMP_PKG.RESET()}"));
    // the type it uses is published with it; a package has no REF class
    assertTrue(run.file("AddressT.java").length() > 0);
    // file returns an empty string for a file that was not written, so length 0 means there is no
    // EmpPkgRef.java.
    assertFalse(run.file("EmpPkgRef.java").length() > 0);
  }

  @Test
  public void objectTypeClassCarriesItsMethods() throws Exception
  {
    Run run = publish(TYPE, "-sql=ADDRESS_T:AddressBase:Address");
    String c = run.file("AddressBase.java");
    assertTrue(c.contains("public AddressBase(Connection c)"));
    assertTrue(c.contains("public String fullText(String sep) throws SQLException"));
    // A member function runs in an anonymous block: SELF is bound at 1 into __jPt through
    // setORAData(1, this), the result returns at 2, and SEP is bound at 3.
    assertTrue(c.contains("prepareCall(\"DECLARE __jPt SCOTT.ADDRESS_T := ?; BEGIN ? := __jPt.FULL_TEXT(?); END;\")"));
    assertTrue(c.contains("((oracle.jdbc.OracleCallableStatement) __sJT_st).setORAData(1, this);"));
    assertTrue(c.contains("public void make(String street, Address[] a) throws SQLException"));
    // MAKE has no SELF parameter, so it is called as a static procedure qualified by the type
    // name, and its OUT ADDRESS_T becomes an array of the user class.
    assertTrue(c.contains("prepareCall(\"{call SCOTT.ADDRESS_T.MAKE(?,?)}\")"));
    // a member procedure takes SELF back
    assertTrue(c.contains("BEGIN __jPt.MOVE(?); ? := __jPt; END;"));
    // In MOVE's block, 1 is SELF, 2 is TO_STREET and 3 returns the changed SELF, which is read
    // with the user class's factory and copied into this by setValueFrom.
    assertTrue(c.contains("__jPt = (Address) ((oracle.jdbc.OracleCallableStatement) __sJT_st).getORAData(3, Address.getORADataFactory());\n"
      + "   setValueFrom(__jPt);\n"));
    // without methods, or with -methods=none, no connection
    assertFalse(publish(ObjectTypesTest.ADDRESS, "-sql=ADDRESS_T").file("AddressT.java").contains("AddressT(Connection c)"));
    // -methods=none drops both the methods and the Connection constructor, even though TYPE
    // declares methods.
    String none = publish(TYPE, "-sql=ADDRESS_T", "-methods=none").file("AddressT.java");
    assertFalse(none.contains("fullText") || none.contains("AddressT(Connection c)"));
    // -methods=always adds the Connection constructor even to ADDRESS, which has no methods.
    assertTrue(publish(ObjectTypesTest.ADDRESS, "-sql=ADDRESS_T", "-methods=always").file("AddressT.java").contains("public AddressT(Connection c)"));
  }

  @Test
  public void filtersKeepAndDropMethods() throws Exception
  {
    // A mode with a trailing minus drops any method with an argument of that mode: GET_NAME has an
    // OUT argument and the second LOG an IN OUT. GET_ADDR stays, so its OUT result row at position
    // 0 does not count as an argument.
    String modes = publish(PKG, "-sql=EMP_PKG", "-filtermodes=out-,inout-").file("EmpPkg.java");
    assertTrue(modes.contains("getAddr(") && modes.contains("log(String msg)") && modes.contains("reset()"));
    assertFalse(modes.contains("getName(") || modes.contains("Integer[] lvl"));
    // With only in listed, GET_NAME's OUT argument drops it, while GET_ADDR is kept.
    String onlyIn = publish(PKG, "-sql=EMP_PKG", "-filtermodes=in").file("EmpPkg.java");
    assertTrue(onlyIn.contains("getAddr(") && !onlyIn.contains("getName("));

    // .CLOB- drops methods that use a CLOB (NOTE), and .STRUCT:return- drops methods returning an
    // object (GET_ADDR); GET_NAME and the first LOG pass both filters.
    String types = publish(PKG, "-sql=EMP_PKG", "-filtertypes=.CLOB-,.STRUCT:return-").file("EmpPkg.java");
    assertFalse(types.contains("note(") || types.contains("getAddr("));
    assertTrue(types.contains("getName(") && types.contains("log(String msg)"));

    Run named = publish(PKG, "-sql=EMP_PKG(GET_NAME,LOG)");
    String c = named.file("EmpPkg.java");
    // Names in parentheses keep only those methods, including every overload of LOG.
    assertTrue(c.contains("getName(") && c.contains("log(String msg)") && c.contains("Integer[] lvl"));
    assertFalse(c.contains("getAddr(") || c.contains("note(") || c.contains("reset("));
    // AddressT is not written this time, since only the excluded GET_ADDR used it.
    assertEquals("", named.file("AddressT.java"));

    // a signature list: a parameter list keeps its commas, an entry takes methods of its name only
    MethodSignatureFilter sig = new MethodSignatureFilter("GET(NUMBER,VARCHAR2),PUT");
    // The comma inside GET's parameter list does not split the entry, so the list gives two names,
    // not three.
    assertArrayEquals(new String[] { "GET", "PUT" }, sig.getMethodNames());
    // RESET is not in the list, so the filter refuses it.
    assertFalse(sig.acceptMethod(new Method("RESET", 0, null, new String[0], new Type[0], new int[0]), false));

    Run none = publish(PKG, "-sql=EMP_PKG", "-methods=none");
    // A package left with no methods is an error, J2T-137 with the qualified name, and nothing is
    // written.
    assertTrue(none.err.contains("J2T-137") && none.err.contains("SCOTT.EMP_PKG"));
    assertEquals("", none.out);
    Run nothing = publish(PKG, "-sql=EMP_PKG(NO_SUCH)");
    // A method list that matches nothing gives J2T-138, and again nothing is written.
    assertTrue(nothing.err.contains("J2T-138"));
    assertEquals("", nothing.out);
  }

  @Test
  public void dataSourceAndConnectionScope() throws Exception
  {
    String ds = publish(PKG, "-sql=EMP_PKG", "-datasource=jdbc/Ds").file("EmpPkg.java");
    // -datasource puts a JNDI lookup of the given name into the no-argument constructor.
    assertTrue(ds.contains(" public EmpPkg() throws SQLException\n  {  try {\n javax.naming.InitialContext __initCtx"));
    assertTrue(ds.contains("__dataSource = (javax.sql.DataSource) __initCtx.lookup(\"jdbc/Ds\");"));
    // -usedatasource=false leaves out every DataSource reference, including the DataSource
    // constructor.
    assertFalse(publish(PKG, "-sql=EMP_PKG", "-usedatasource=false").file("EmpPkg.java").contains("DataSource"));

    Run method = publish(PKG, "-sql=EMP_PKG:EmpBase:Emp", "-connscope=method");
    String base = method.file("EmpBase.java"), user = method.file("Emp.java");
    // With -connscope=method and a user subclass, the base keeps no connection field and has no
    // Connection constructor; each base method instead takes the connection as its first parameter
    // and calls prepareCall on it.
    assertFalse(base.contains("__onn ") || base.contains("EmpBase(Connection c)"));
    assertTrue(base.contains("public void getName(Connection __onnScopeMethod, java.math.BigDecimal pId, String[] pName)"));
    assertTrue(base.contains("__onnScopeMethod.prepareCall("));
    assertFalse(user.contains("Emp(Connection c)"));
    // The user class opens a connection from __dataSource for each call, passes it to the base
    // method and closes it in finally; getAddr shows that a function returns from inside the try.
    assertTrue(user.contains(" public void getName(java.math.BigDecimal pId, String[] pName) throws SQLException\n {\n"
      + "  Connection __onnScopeMethod = __dataSource.getConnection();\n"
      + "  try { super.getName(__onnScopeMethod, pId, pName); }\n  finally { __onnScopeMethod.close(); }\n }\n"));
    assertTrue(user.contains("try { return super.getAddr(__onnScopeMethod, pId); }"));
    // without a user subclass the connection stays the instance's
    assertTrue(publish(PKG, "-sql=EMP_PKG", "-connscope=method").file("EmpPkg.java").contains("getConnection().prepareCall("));

    Run stateful = publish(PKG, "-sql=EMP_PKG:EmpBase:Emp", "-connscope=stateful");
    // -connscope=stateful keeps the instance connection and adds commit to the base.
    assertTrue(stateful.file("EmpBase.java").contains("public void commit() throws java.rmi.RemoteException"));
    assertTrue(stateful.file("EmpBase.java").contains("getConnection().prepareCall("));
    assertTrue(stateful.file("Emp.java").contains("public class Emp extends EmpBase implements javax.xml.rpc.server.ServiceLifecycle"));

    // the interface declares the data source setters of the class
    String itf = publish(PKG, "-sql=EMP_PKG:EmpPkg#EmpItf", "-datasourcewsif").file("EmpItf.java");
    // The name after # is the interface, EmpItf; -datasourcewsif makes it declare the class's data
    // source setters, each throwing RemoteException.
    assertTrue(itf.contains(" public void setDataSourceURL(String url) throws java.rmi.RemoteException;\n"));
  }

  @Test
  public void namesFollowMethodsAndCase() throws Exception
  {
    String unique = publish(PKG, "-sql=EMP_PKG", "-methods=unique").file("EmpPkg.java");
    // -methods=unique gives each overload a distinct name, so the second LOG becomes log2.
    assertTrue(unique.contains("public void log(String msg)") && unique.contains("public void log2(String msg, Integer[] lvl)"));
    String same = publish(PKG, "-sql=EMP_PKG", "-case=same").file("EMP_PKG.java");
    // -case=same keeps the SQL spelling for the file, the method and its parameters.
    assertTrue(same.contains("public void GET_NAME(java.math.BigDecimal P_ID, String[] P_NAME)"));
    // overloads that Java can't tell apart
    String clash = publish(PKG + "UPDATE ALL_ARGUMENTS SET DATA_TYPE = 'CHAR' WHERE ARGUMENT_NAME = 'LVL';\n"
      + "UPDATE ALL_ARGUMENTS SET IN_OUT = 'IN' WHERE ARGUMENT_NAME = 'LVL';\n"
      + "INSERT INTO ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME, OVERLOAD, ARGUMENT_NAME, \"POSITION\", DATA_TYPE) VALUES "
      + "('SCOTT', 'EMP_PKG', 'LOG', '3', 'MSG', 1, 'VARCHAR2'), ('SCOTT', 'EMP_PKG', 'LOG', '3', 'LVL', 2, 'VARCHAR2');\n", "-sql=EMP_PKG").file("EmpPkg.java");
    // The updates run before the insert, so they change only overload 2's LVL, making it an IN
    // CHAR; the new overload 3 has a VARCHAR2 LVL. Both map to String, so the Java signatures
    // collide and one of the two becomes log2.
    assertTrue(clash.contains("public void log(String msg, String lvl)") && clash.contains("public void log2(String msg, String lvl)"));
  }

  @Test
  public void namesThatAreNotThereAreReported() throws Exception
  {
    // Each missing name is reported on its own. A plain name is looked up as a type (J2T-118), and
    // a name with a method list as a package (J2T-132), even ADDRESS_T, which exists only as a
    // type.
    Run run = publish(PKG, "-sql=NO_SUCH,NO_PKG(A),ADDRESS_T(B)");
    assertTrue(run.err.contains("J2T-118, ERROR: User-defined type NO_SUCH was not found"));
    assertTrue(run.err.contains("J2T-132, ERROR: Package NO_PKG was not found"));
    assertTrue(run.err.contains("J2T-132, ERROR: Package ADDRESS_T was not found"));
    // nothing named: every type and package
    Run all = publish(PKG);
    assertTrue(all.file("EmpPkg.java").length() > 0 && all.file("AddressT.java").length() > 0);
    // -methods=named with no names given keeps no method, so EmpPkg is not written.
    assertEquals("", publish(PKG, "-methods=named").file("EmpPkg.java"));
  }
}
