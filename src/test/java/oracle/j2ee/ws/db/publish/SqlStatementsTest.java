/*
 * Checks the classes published from SQL given as -sqlstatement options. A query becomes a method
 * returning an array of a generated row class, and an update becomes a method returning its update
 * count. Each host variable written as :{name TYPE} becomes a ? marker and a typed Java parameter,
 * bound in order. A statement that fails to parse or to be described is reported with J2T-144 and
 * left out, while the rest are published.
 */
package oracle.j2ee.ws.db.publish;

import static oracle.j2ee.ws.db.Run.publish;
import static org.junit.Assert.*;

import oracle.j2ee.ws.db.Run;
import org.junit.Test;

public class SqlStatementsTest
{
  /**
   * In the row class, EMPNO NUMBER(4) becomes an Integer and SAL NUMBER(7,2) a BigDecimal.
   */
  static final String EMP =
    "CREATE TABLE EMP (EMPNO NUMBER(4), ENAME VARCHAR2(10), SAL NUMBER(7,2), DEPTNO NUMBER(2));\n";

  @Test
  public void queryGivesAMethodReturningItsRowClass() throws Exception
  {
    // a statement is a name given: the schema's object type is not published with it
    Run run = publish(EMP + ObjectTypesTest.ADDRESS, "-package=hr", "-sqlstatement.class=EmpQueries",
      "-sqlstatement.getEmps=\"select empno, ename, sal from emp where deptno = :{dept NUMBER}\"");
    // -package places both the class and its row class under hr/, and the outer quotes of the
    // statement text are dropped.
    String c = run.file("hr/EmpQueries.java");
    assertTrue(c.contains("public class EmpQueries\n"));
    assertTrue(c.contains(" public EmpQueriesGetEmpsRow[] getEmps(java.math.BigDecimal dept) throws SQLException\n {\n"
      + "  java.sql.PreparedStatement __sJT_st = getConnection().prepareStatement(\"select empno, ename, sal from emp where deptno = ?\");\n"
      + "  try {\n   if (dept == null) __sJT_st.setNull(1, 2); else __sJT_st.setBigDecimal(1, dept);\n"
      + "   java.sql.ResultSet __sJT_rs = __sJT_st.executeQuery();\n"));
    // Each result row gets a new row object. Each column is read by index into a numbered local;
    // Integer locals are reset to null on wasNull, then set on the row.
    assertTrue(c.contains("   EmpQueriesGetEmpsRow __jRt_r = new EmpQueriesGetEmpsRow();\n   Integer __jRt_1;\n"
      + "   __jRt_1 = Integer.valueOf(__sJT_rs.getInt(1));\n   if (__sJT_rs.wasNull()) __jRt_1 = null;\n"
      + "   __jRt_r.setEmpno(__jRt_1);\n   String __jRt_2;\n   __jRt_2 = __sJT_rs.getString(2);\n   __jRt_r.setEname(__jRt_2);\n"));
    // Rows collect in the Vector __jRt_v and are then copied into an array of its exact size, so a
    // query with no rows returns an empty array.
    assertTrue(c.contains("   __jRt_r.setSal(__jRt_3);\n   __jRt_v.addElement(__jRt_r);\n   }\n"
      + "   EmpQueriesGetEmpsRow[] __jRt_0 = new EmpQueriesGetEmpsRow[__jRt_v.size()];\n"
      + "   __jRt_v.copyInto(__jRt_0);\n   return __jRt_0;\n  } finally { __sJT_st.close(); }\n"));
    // The row class name joins the class name, the capitalised method name and Row: EmpQueries +
    // GetEmps + Row.
    String row = run.file("hr/EmpQueriesGetEmpsRow.java");
    assertTrue(row.startsWith("package hr;\n") && row.contains("public class EmpQueriesGetEmpsRow\n"));
    assertTrue(row.contains("public Integer getEmpno()\n  { return m_empno; }")
               && row.contains("public void setSal(java.math.BigDecimal sal)\n  { m_sal = sal; }"));
    assertTrue(row.contains("  private Integer m_empno;\n  private String m_ename;\n  private java.math.BigDecimal m_sal;\n"));
    // Concatenating the object type's file and err must give an empty string, so there is no
    // AddressT class and no error.
    assertEquals("", run.file("hr/AddressT.java") + run.err);
  }

  @Test
  public void updateReturnsItsUpdateCount() throws Exception
  {
    Run run = publish(EMP,
      "-sqlstatement.raise=update emp set sal = sal * :{pct NUMBER(3,2)} where ename = :{name VARCHAR2}");
    // Without -sqlstatement.class the class is SQLStatements. A non-query returns the
    // executeUpdate count as an int, binding NUMBER(3,2) as BigDecimal and VARCHAR2 as String.
    assertTrue(run.file("SQLStatements.java").contains(" public int raise(java.math.BigDecimal pct, String name) throws SQLException\n {\n"
      + "  java.sql.PreparedStatement __sJT_st = getConnection().prepareStatement(\"update emp set sal = sal * ? where ename = ?\");\n"
      + "  try {\n   if (pct == null) __sJT_st.setNull(1, 2); else __sJT_st.setBigDecimal(1, pct);\n"
      + "   if (name == null) __sJT_st.setNull(2, 12); else __sJT_st.setString(2, name);\n"
      + "   return __sJT_st.executeUpdate();\n  } finally { __sJT_st.close(); }\n }\n"));
  }

  @Test
  public void failingStatementsAreReportedAndTheOthersPublished() throws Exception
  {
    Run run = publish(EMP, "-sqlstatement.unparsed=select ename from (emp",
      "-sqlstatement.noColumn=select nosuch from emp", "-sqlstatement.noSet=update emp set nosuch = 1",
      "-sqlstatement.noType=delete from emp where ename = :{name NOTYPE}",
      "-sqlstatement.count=select count(*) n from emp");
    // Each failure is reported as J2T-144 with the statement's name and the cause text; run.err is
    // the assertion message.
    assertTrue(run.err, run.err.contains("J2T-144, ERROR: SQL statement unparsed was not published: Encountered \"<EOF>\""));
    assertTrue(run.err.contains("J2T-144, ERROR: SQL statement noColumn was not published: Column \"NOSUCH\" not found"));
    assertTrue(run.err.contains("J2T-144, ERROR: SQL statement noSet was not published: Column \"NOSUCH\" not found"));
    assertTrue(run.err.contains("J2T-144, ERROR: SQL statement noType was not published: NOTYPE"));
    String c = run.file("SQLStatements.java");
    assertTrue(c.contains("public SQLStatementsCountRow[] count() throws SQLException"));
    // The count query is published even though the others fail, and no method or row class is
    // written for any failed statement.
    assertFalse(c.contains("unparsed") || c.contains("noColumn") || c.contains("noSet") || c.contains("noType"));
    assertEquals("", run.file("SQLStatementsNoColumnRow.java"));
  }

  /**
   * Where the where image fails, the columns come from the statement as it is; the SQL is written
   * as a Java string.
   */
  @Test
  public void queryFallsBackToItsText() throws Exception
  {
    Run run = publish(EMP, "-sqlstatement.first=select \"ENAME\" from emp fetch first 1 rows only");
    assertTrue(run.err, run.err.isEmpty());
    // The statement's inner quotes are escaped in the generated Java literal.
    assertTrue(run.file("SQLStatements.java").contains(
      "prepareStatement(\"select \\\"ENAME\\\" from emp fetch first 1 rows only\");"));
    // The quoted ENAME still gives the getter getEname.
    assertTrue(run.file("SQLStatementsFirstRow.java").contains("public String getEname()"));
  }
}
