/*
 * Checks style files, which map a JDBC type to a Java target type with code snippets, and how they
 * shape user subclasses. style writes a text to a temp file and returns the matching -style
 * option. The generated base keeps the JDBC types under names with a leading underscore, while the
 * user class converts values and calls them. In the snippets %1 is the JDBC-side value, %2 the
 * target value and %c the connection. Unreadable lines are reported with their number, and the
 * rest of the file is still used.
 */
package oracle.j2ee.ws.db.publish;

import static oracle.j2ee.ws.db.Run.objectType;
import static oracle.j2ee.ws.db.Run.publish;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import oracle.j2ee.ws.db.Run;
import org.junit.Test;

public class StylesTest
{
  /**
   * IN builds a CLOB from a String using the connection, and OUT reads the whole CLOB back as a
   * String, with null staying null.
   */
  static final String CLOB = "MAP oracle.sql.CLOB\nTARGET String\nIN %1 = toClob(%c, %2);\n"
    + "OUT %2 = %1 == null ? null : %1.getSubString(1, (int) %1.length());\nEND\n";

  /**
   * The BEFORE_CALL lines build the array passed to the base method, and OUT copies its element
   * back into the holder's value.
   */
  static final String HOLDER = "HOLDER String\nHOLDER_TYPE javax.xml.rpc.holders.StringHolder\n"
    + "OUT_BEFORE_CALL %2 = new String[1];\nINOUT_BEFORE_CALL %2 = new String[] { %1.value };\nOUT %1.value = %2[0];\nEND\n";

  /**
   * DOC_T(TITLE VARCHAR2, BODY CLOB); DOC_PKG: PUT(TEXT CLOB), GET(ID NUMBER, TEXT OUT CLOB),
   * GET_BOTH(ID NUMBER, NAME OUT VARCHAR2, SAL OUT NUMBER), INFO(NAME IN OUT VARCHAR2) RETURN CLOB.
   */
  static final String DOC = objectType("DOC_T", "TITLE VARCHAR2(20)", "BODY CLOB")
    + "INSERT INTO ALL_OBJECTS VALUES ('SCOTT', 'DOC_PKG', 'PACKAGE');\n"
    + "INSERT INTO ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME, ARGUMENT_NAME, \"POSITION\", DATA_TYPE, IN_OUT) VALUES "
    + "('SCOTT', 'DOC_PKG', 'PUT', 'TEXT', 1, 'CLOB', 'IN'), "
    + "('SCOTT', 'DOC_PKG', 'GET', 'ID', 1, 'NUMBER', 'IN'), ('SCOTT', 'DOC_PKG', 'GET', 'TEXT', 2, 'CLOB', 'OUT'), "
    + "('SCOTT', 'DOC_PKG', 'GET_BOTH', 'ID', 1, 'NUMBER', 'IN'), ('SCOTT', 'DOC_PKG', 'GET_BOTH', 'NAME', 2, 'VARCHAR2', 'OUT'), "
    + "('SCOTT', 'DOC_PKG', 'GET_BOTH', 'SAL', 3, 'NUMBER', 'OUT'), "
    + "('SCOTT', 'DOC_PKG', 'INFO', 'NAME', 1, 'VARCHAR2', 'IN/OUT'), ('SCOTT', 'DOC_PKG', 'INFO', NULL, 0, 'CLOB', 'OUT');\n";

  static String style(String text) throws Exception
  {
    File f = File.createTempFile("style", ".txt");
    // Each call writes its own temp file in UTF-8.
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return "-style=" + f;
  }

  @Test
  public void styleConvertsClobToStringInTheUserSubclasses() throws Exception
  {
    Run run = publish(DOC, "-sql=DOC_T:DocBase:Doc,DOC_PKG:DocPkgBase:DocPkg", style(CLOB));
    assertTrue(run.file("DocBase.java").contains("protected oracle.sql.CLOB _getBody()"));
    String doc = run.file("Doc.java");
    // Setter trace: %1 is the temp __jPt_0, %c becomes getConnection() and %2 the parameter body;
    // the converted CLOB then goes to the renamed _setBody.
    assertTrue(doc.contains("public void setBody(String body)\n { \n oracle.sql.CLOB __jPt_0;\n"
      + "__jPt_0 = toClob(getConnection(), body);\n   super._setBody(__jPt_0); \n  }"));
    // Getter trace: the CLOB from _getBody is %1, as __jRt_0, and %2 is the String result __jRt_1.
    assertTrue(doc.contains("public String getBody()") && doc.contains(" __jRt_0 = super._getBody(); \n String __jRt_1;\n"
      + "__jRt_1 = __jRt_0 == null ? null : __jRt_0.getSubString(1, (int) __jRt_0.length());\n"));
    assertTrue(run.file("DocPkgBase.java").contains("public void _put(oracle.sql.CLOB text)"));
    String pkg = run.file("DocPkg.java");
    assertTrue(pkg.contains("public void put(String text)\n      throws java.sql.SQLException\n   {\n"
      + "       oracle.sql.CLOB __jPt_0;\n__jPt_0 = toClob(getConnection(), text);\nsuper._put(__jPt_0);\n   }"));
    // For GET's OUT CLOB, a CLOB array is passed to _get, and its element is converted into
    // text[0].
    assertTrue(pkg.contains("public void get(java.math.BigDecimal id,String[] text)") && pkg.contains("super._get(id,__jPt_1);\n"
      + "text[0] = __jPt_1[0] == null ? null : __jPt_1[0].getSubString(1, (int) __jPt_1[0].length());\n"));
    // a method without a conversion calls the renamed one
    assertTrue(pkg.contains(" public void getBoth(java.math.BigDecimal id, String[] name, java.math.BigDecimal[] sal) throws SQLException\n"
      + " { super._getBoth(id, name, sal); }"));
  }

  @Test
  public void holderOutargumentsPassTheStylesHolder() throws Exception
  {
    // A String OUT argument takes the style's holder type, while NUMBER keeps its array because
    // the style has no holder for it.
    String pkg = publish(DOC, "-sql=DOC_PKG:DocPkgBase:DocPkg", style(HOLDER), "-outarguments=holder").file("DocPkg.java");
    assertTrue(pkg.contains("public void getBoth(java.math.BigDecimal id,javax.xml.rpc.holders.StringHolder name,java.math.BigDecimal[] sal)"));
    // The holder is kept in __jTmp0, the base gets a fresh array from OUT_BEFORE_CALL, and after
    // the call OUT copies element 0 into the holder.
    assertTrue(pkg.contains("javax.xml.rpc.holders.StringHolder __jTmp0 = name;\n       String[] __jPo_1;\n__jPo_1 = new String[1];\n"
      + "super.getBoth(id,__jPo_1,__jPo_2);\n__jTmp0.value = __jPo_1[0];\n"));
  }

  @Test
  public void returnOutargumentsReturnABean() throws Exception
  {
    Run run = publish(DOC, "-sql=DOC_PKG:DocPkgBase:DocPkg", "-outarguments=return");
    // The OUT arguments are gathered into a bean named class, method and _Out, written as its own
    // file and listed on out.
    assertTrue(run.out.contains("DocPkggetBoth_Out.java"));
    assertTrue(run.file("DocPkg.java").contains(" public DocPkggetBoth_Out getBoth(java.math.BigDecimal id)\n"));
    // getBoth takes only the IN id, and the first element of each OUT array is set on the bean
    // __jTmp1.
    assertTrue(run.file("DocPkg.java").contains("super.getBoth(id,__jPo_1,__jPo_2);\n __jTmp1.setName(__jPo_1[0]);\n __jTmp1.setSal(__jPo_2[0]);\n"));
    String bean = run.file("DocPkggetBoth_Out.java");
    assertTrue(bean.contains("public void setName(String name)\n  { m_name = name; }"));
    assertTrue(bean.contains("public void setSal(java.math.BigDecimal sal)") && bean.contains("private java.math.BigDecimal m_sal;"));
  }

  /** Collection elements converted into and out of their JDBC type; an attribute the style keeps out of the constructor. */
  @Test
  public void jdbcTypeConversionsAndInErrorAttributes() throws Exception
  {
    String st = "MAP String\nTARGET String\nINTO_JDBC_TYPE %2 = %1.trim();\nOUTOF_JDBC_TYPE %1 = %2.toUpperCase();\nEND\n";
    String phones = publish(CollectionTypesTest.SCHEMA, "-sql=PHONE_LIST", style(st)).file("PhoneList.java");
    // INTO_JDBC_TYPE and OUTOF_JDBC_TYPE are applied element by element, in a loop over the
    // collection's array.
    assertTrue(phones.contains("__jPt_1[i] = __jPt_0[i].trim();") && phones.contains("__jRt_0[i] = __jPt_0[i].toUpperCase();"));
    Run run = publish(objectType("NOTE_T", "BODY CLOB", "TITLE VARCHAR2(20)"), "-sql=NOTE_T:NoteBase:Note",
      style("MAP oracle.sql.CLOB\nTARGET String\nIN_ERROR throw new java.sql.SQLException();\nEND\n"));
    // IN_ERROR on the CLOB map keeps BODY out of the constructors of both the base and the user
    // class, leaving only title.
    assertTrue(run.file("NoteBase.java").contains(" public NoteBase(String title) throws SQLException"));
    assertTrue(run.file("Note.java").contains(" public Note(String title) throws SQLException"));
  }

  @Test
  public void styleLineThatCannotBeReadIsReportedWithItsNumber() throws Exception
  {
    Run run = publish(DOC, "-sql=DOC_T:DocBase:Doc", style("# CLOB\nMAP oracle.sql.CLOB\nTARGET String\nINN %1 = %2;\nEND\n"));
    assertTrue(run.err, run.err.contains("J2T-145, ERROR: Line 4 of style file") && run.err.contains(": INN %1 = %2;"));
  }

  @Test
  public void styleTextsMacrosHoldersAndResults() throws Exception
  {
    // The CLOB text has a single END, so replace inserts the two RETURN lines just before it; the
    // HOLDER section follows.
    String st = "IMPORT import java.io.Reader;\nSTATIC static int n;\nSUBCLASS_INTERFACE java.io.Serializable\nSUBCLASS_EXCEPTION my.AppException\n"
      + CLOB.replace("END", "RETURN %4 __r = %3.class.getName() + \"%t %T\";\nRETURN %2 = __r;\nEND") + HOLDER;
    Run run = publish(DOC, "-sql=DOC_T:DocBase:Doc,DOC_PKG:DocPkgBase:DocPkg", style(st), "-outarguments=holder");
    String doc = run.file("Doc.java");
    assertTrue(doc.contains("import java.io.Reader;\n") && doc.contains("\nstatic int n;\n"));
    // SUBCLASS_INTERFACE is added to the user class's implements list, after the interfaces it
    // already has.
    assertTrue(doc.contains("public class Doc extends DocBase implements ORAData, ORADataFactory, java.io.Serializable"));
    // RETURN before OUT, its lines in order, the macros filled in; a holder converts nothing
    assertTrue(doc.contains(" String __jRt_1;\nString __r = oracle.sql.CLOB.class.getName() + \"oracle.sql.CLOB CLOB\";\n__jRt_1 = __r;\n"));
    // String has only a holder mapping, so the title setter passes its value through unchanged.
    assertTrue(doc.contains("public void setTitle(String title)\n { super._setTitle(title); }"));
    // an IN OUT holder and a converted result; the style's exception
    String pkg = run.file("DocPkg.java");
    assertTrue(pkg.contains("public String info(javax.xml.rpc.holders.StringHolder name)\n      throws my.AppException\n"));
    // INFO: the IN OUT holder's value seeds the array, the base _info runs, the value is copied
    // back, and then the CLOB result goes through the RETURN lines.
    assertTrue(pkg.contains("__jPo_0 = new String[] { __jTmp2.value };\n    __jRt_0 = super._info(__jPo_0);\n__jTmp2.value = __jPo_0[0];\n"
      + "String __r = oracle.sql.CLOB.class.getName()"));
    // SUBCLASS_EXCEPTION replaces SQLException in the throws clause and wraps caught exceptions
    // before the converted result is returned.
    assertTrue(pkg.contains("throw new my.AppException(\"Exception caught\",e);\n      }\n      return __jRt_1;"));
    // without a user subclass nothing is renamed
    assertTrue(publish(DOC, "-sql=DOC_T", style(st)).file("DocT.java").contains("public oracle.sql.CLOB getBody()"));
    // a connection per method stays out of the converted user signature
    pkg = publish(DOC, "-sql=DOC_PKG:DocPkgBase:DocPkg", style(CLOB), "-connscope=method").file("DocPkg.java");
    // The method-scoped connection is passed to _put first, while the public put keeps only its
    // String parameter.
    assertTrue(pkg.contains(" public void put(String text)\n") && pkg.contains("super._put(__onnScopeMethod,__jPt_0);"));
  }

  @Test
  public void styleFileErrorsAreReportedAndTheRestIsRead() throws Exception
  {
    Run run = publish(DOC, "-sql=DOC_T:DocBase:Doc",
      style("TARGET String\nMAP oracle.sql.CLOB\nTARGET\nTARGET String\nOUT %2 = %1.stringValue();\nEND\nMAP oracle.sql.BLOB\n"));
    assertTrue(run.err.contains("Line 1 of style file") && run.err.contains("Line 3 of style file"));
    assertTrue(run.err.contains("Line 7 of style file") && run.err.contains(": no END"));
    assertTrue(run.file("Doc.java").contains("__jRt_1 = __jRt_0.stringValue();"));
    run = publish(DOC, "-sql=DOC_T", "-style=nosuchfile");
    // An unreadable style file gives J2T-123, the same code as a missing -input file, and the
    // class is published without conversions.
    assertTrue(run.err.contains("J2T-123") && run.file("DocT.java").contains("public oracle.sql.CLOB getBody()"));
  }
}
