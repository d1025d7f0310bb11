/*
 * Checks the Java produced by publishing an object type. Each test hands a schema script and
 * command-line options to publish, then reads the generated files and the out and err text from
 * the returned Run. ADDRESS is the shared three-attribute type. HIERARCHY adds dictionary rows for
 * two subtypes: one with an inherited, an NCHAR and a REF attribute, and one with no attribute
 * rows. The progress test builds the publisher by hand over an in-memory H2 connection so it can
 * record observer calls in order.
 */
package oracle.j2ee.ws.db.publish;

import static oracle.j2ee.ws.db.Run.objectType;
import static oracle.j2ee.ws.db.Run.publish;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import oracle.j2ee.ws.db.Run;
import org.junit.Test;

public class ObjectTypesTest
{
  /**
   * Attribute order STREET, CITY, ZIP fixes each attribute's index in the generated arrays;
   * PackagesTest and SqlStatementsTest build their schemas on this script.
   */
  static final String ADDRESS =
    objectType("ADDRESS_T", "STREET VARCHAR2(30)", "CITY VARCHAR2(20)", "ZIP NUMBER(5)");

  /** ADDRESS_T NOT FINAL, EMP_ADDRESS_T under it, and HOME_ADDRESS_T, which only the dictionary knows. */
  static final String HIERARCHY = ADDRESS + "UPDATE ALL_TYPES SET \"FINAL\" = 'NO';\n"
    + "INSERT INTO ALL_TYPES (OWNER, TYPE_NAME, TYPECODE, SUPERTYPE_OWNER, SUPERTYPE_NAME) VALUES "
    + "('SCOTT', 'EMP_ADDRESS_T', 'OBJECT', 'SCOTT', 'ADDRESS_T'), ('SCOTT', 'HOME_ADDRESS_T', 'OBJECT', 'SCOTT', 'ADDRESS_T');\n"
    + "INSERT INTO ALL_TYPE_ATTRS (OWNER, TYPE_NAME, ATTR_NAME, ATTR_TYPE_NAME, ATTR_NO, INHERITED, CHARACTER_SET_NAME) VALUES "
    + "('SCOTT', 'EMP_ADDRESS_T', 'STREET', 'VARCHAR2', 1, 'YES', NULL), "
    + "('SCOTT', 'EMP_ADDRESS_T', 'EMAIL', 'NVARCHAR2', 4, 'NO', 'NCHAR_CS');\n"
    + "INSERT INTO ALL_TYPE_ATTRS (OWNER, TYPE_NAME, ATTR_NAME, ATTR_TYPE_MOD, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, ATTR_NO) "
    + "VALUES ('SCOTT', 'EMP_ADDRESS_T', 'HOME', 'REF', 'SCOTT', 'ADDRESS_T', 5);\n";

  @Test
  public void objectTypeGivesItsClassAndItsRefClass() throws Exception
  {
    // run.file reads a generated file by its path under run.dir.
    Run run = publish(ADDRESS, "-sql=ADDRESS_T");
    String c = run.file("AddressT.java");
    assertTrue(c.contains("public class AddressT implements ORAData, ORADataFactory"));
    assertTrue(c.contains("_SQL_NAME = \"SCOTT.ADDRESS_T\""));
    assertTrue(c.contains("_SQL_TYPECODE = OracleTypes.STRUCT;"));
    // One code per attribute in declaration order: the two VARCHAR2 attributes share a code, and
    // ZIP NUMBER(5) has its own, which matches the Integer in the constructor.
    assertTrue(c.contains("_sqlType =  { 12,12,4 }"));
    assertTrue(c.contains("public String getStreet()") && c.contains("public void setStreet(String street)"));
    assertTrue(c.contains("public AddressT(String street, String city, Integer zip)"));
    assertTrue(c.contains("public Datum toDatum(Connection c)") && c.contains("public ORAData create(Datum d, int sqlType)"));
    // FINAL by default: no _map
    assertFalse(c.contains("_map"));
    String ref = run.file("AddressTRef.java");
    assertTrue(ref.contains("public static AddressTRef cast(ORAData o)"));
    assertTrue(ref.contains("public AddressT getValue()") && ref.contains("public void setValue(AddressT c)"));
    // For this run, out holds exactly the two written paths, one per line, with the class before
    // its REF class.
    assertEquals(new File(run.dir, "AddressT.java") + "\n" + new File(run.dir, "AddressTRef.java") + "\n", run.out);
  }

  @Test
  public void subtypeExtendsItsSupertypeWhoseMapKnowsItsSubtypes() throws Exception
  {
    Run run = publish(HIERARCHY, "-sql=EMP_ADDRESS_T");
    String sub = run.file("EmpAddressT.java");
    assertTrue(sub.contains("public class EmpAddressT extends AddressT"));
    // Five codes: the supertype's three come first, then EMAIL and HOME in ATTR_NO order, even
    // though ATTR_NO 2 and 3 have no rows for the subtype.
    assertTrue(sub.contains("_sqlType =  { 12,12,4,-9,2006 }"));
    // HOME has ATTR_NO 5, so its factory sits at zero-based index 4, and that factory is the REF
    // class of ADDRESS_T.
    assertTrue(sub.contains("_factory[4] = AddressTRef.getORADataFactory();"));
    // the NCHAR attribute is the fourth of the struct
    assertTrue(sub.contains("m.invoke(_struct, new Object[]{new Integer(3)});"));
    assertTrue(sub.contains("public AddressTRef getHome()"));
    String root = run.file("AddressT.java");
    // The map exists because the root is not final, and it maps each subtype's SQL name to a
    // factory. HOME_ADDRESS_T gets no class of its own, so it falls back to the root's factory.
    assertTrue(root.contains("_map.put(\"SCOTT.EMP_ADDRESS_T\",EmpAddressT.getORADataFactory());"));
    assertTrue(root.contains("_map.put(\"SCOTT.HOME_ADDRESS_T\",AddressT.getORADataFactory());"));
  }

  @Test
  public void userSubclassIsWrittenOnceAndThenLeftAlone() throws Exception
  {
    // A TYPE:Base:User value splits the output into the generated AddressBase and a user subclass
    // Address; the REF class is named after the user class.
    Run run = publish(ADDRESS, "-sql=ADDRESS_T:AddressBase:Address");
    assertTrue(run.file("AddressBase.java").contains("public class AddressBase implements"));
    assertTrue(run.file("Address.java").contains("public class Address extends AddressBase"));
    assertTrue(run.file("AddressRef.java").contains("public Address getValue()"));
    File user = new File(run.dir, "Address.java");
    Files.write(user.toPath(), "// edited\n".getBytes());
    // This overload publishes into the existing run.dir, so the edited user file is already in
    // place.
    Run again = publish(run.dir, ADDRESS, "-sql=ADDRESS_T:AddressBase:Address");
    assertEquals("// edited\n", again.file("Address.java"));
    assertFalse(again.out.contains("Address.java"));
    // The kept file is reported on err with J2T-143 and its path, and it is left off out.
    assertTrue(again.err.contains("J2T-143") && again.err.contains(user.getPath()));
  }

  @Test
  public void optionsChangeTheOutput() throws Exception
  {
    // With -usertypes=jdbc the class implements SQLData and uses stream reads and writes. With
    // -numbertypes=oracle, ZIP is read as oracle.sql.NUMBER through the Oracle input cast.
    String sqlData = publish(ADDRESS, "-sql=ADDRESS_T", "-usertypes=jdbc", "-numbertypes=oracle").file("AddressT.java");
    assertTrue(sqlData.contains("implements SQLData"));
    assertTrue(sqlData.contains("public void readSQL(SQLInput stream, String type)"));
    assertTrue(sqlData.contains("stream.writeString(getStreet());"));
    assertTrue(sqlData.contains("setZip((oracle.sql.NUMBER) ((oracle.sql.OracleJdbc2SQLInput)stream).readOracleObject());"));

    // Each pair is a -numbertypes value and the getter type it gives ZIP. For example, jdbc gives
    // the primitive int, while objectjdbc gives the same Integer as the default.
    String[][] numbers = { { "jdbc", "int" }, { "objectjdbc", "Integer" }, { "bigdecimal", "java.math.BigDecimal" },
                           { "oracle", "oracle.sql.NUMBER" } };
    for (String[] n : numbers)
      assertTrue(n[0], publish(ADDRESS, "-sql=ADDRESS_T", "-numbertypes=" + n[0]).file("AddressT.java")
                 .contains("public " + n[1] + " getZip()"));

    // -case=same keeps the SQL spelling for the file and the accessors, and -package=a.b both
    // places the file under a/b and writes the package line first.
    Run same = publish(ADDRESS, "-sql=ADDRESS_T", "-case=same", "-package=a.b");
    assertTrue(same.file("a/b/ADDRESS_T.java").startsWith("package a.b;\n"));
    assertTrue(same.file("a/b/ADDRESS_T.java").contains("public String getSTREET()"));

    Run input = publish(ADDRESS, "-input=" + write("in.txt", "SQL ADDRESS_T AS Addr TRANSLATE STREET AS road, ZIP AS postCode\n"));
    String addr = input.file("Addr.java");
    assertTrue(addr.contains("public String getRoad()") && addr.contains("public void setPostCode(Integer postCode)"));

    // -serializable adds writeObject and readObject, where readObject restores each field and its
    // slot in the object array (ZIP is slot 2); -tostring adds toString.
    String extras = publish(ADDRESS, "-sql=ADDRESS_T", "-serializable", "-tostring").file("AddressT.java");
    assertTrue(extras.contains("private void writeObject(java.io.ObjectOutputStream oos)"));
    assertTrue(extras.contains("o[2] = m_zip = (Integer) ois.readObject();"));
    assertTrue(extras.contains("public String toString()"));
  }

  @Test
  public void mistakesAreReported() throws Exception
  {
    // Only -sql is passed, from the working directory, with no schema script, so err must start
    // with J2T-101 and out must stay empty.
    Run noUser = Run.run(new File("."), "-sql=ADDRESS_T");
    assertTrue(noUser.err.startsWith("J2T-101"));
    assertEquals("", noUser.out);

    // Both errors are reported, and the known ADDRESS_T is still published.
    Run run = publish(ADDRESS, "-sql=NO_SUCH_T,ADDRESS_T", "-nosuchoption=1");
    assertTrue(run.err.contains("J2T-120, ERROR: Illegal option \"-nosuchoption=1\""));
    assertTrue(run.err.contains("J2T-118, ERROR: User-defined type NO_SUCH_T was not found"));
    assertTrue(run.file("AddressT.java").length() > 0);

    Run missing = publish(ADDRESS, "-input=no/such/file");
    assertTrue(missing.err.contains("J2T-123"));
    // A missing -input file yields J2T-123 and no Java file; the directory holds only the schema
    // script.
    assertArrayEquals(new String[] { "schema.sql" }, missing.dir.list());
  }

  @Test
  public void observersAreToldOfTheProgress() throws Exception
  {
    File dir = Files.createTempDirectory("progress").toFile();
    Files.write(new File(dir, "s.sql").toPath(), ADDRESS.getBytes());
    oracle.j2ee.ws.db.mesg.Messages.setMessages(new oracle.j2ee.ws.db.mesg.JPubMessages());
    oracle.j2ee.ws.db.Options options = new oracle.j2ee.ws.db.Options(new String[] { "-dir=" + dir });
    // INIT runs the dictionary stub and then the schema; the escaped semicolon separates the two
    // RUNSCRIPT commands inside the URL.
    java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:h2:mem:progress;MODE=Oracle;INIT=RUNSCRIPT FROM "
      + "'stubs/oracle-dictionary.sql'\\;RUNSCRIPT FROM '" + dir + "/s.sql'", "scott", "tiger");
    JavaPublisher publisher = new JavaPublisher(options, new oracle.j2ee.ws.db.sqlrefl.SqlReflector(conn, options));
    final StringBuilder seen = new StringBuilder();
    // Total and processed are appended with no separator, so "10" reads as total 1, processed 0.
    publisher.addProgressObserver((total, processed, state, subject) ->
      seen.append(total).append(processed).append(' ').append(state).append(' ').append(subject).append(';'));
    publisher.addTypeOrPackage(null, "ADDRESS_T", Publisher.IS_TYPE, null);
    assertEquals(2, publisher.publish(true).length);
    // The connection is closed only after publish has finished reading through it.
    conn.close();
    // Reading is reported before and after the type is counted, then processing with no subject,
    // then publishing under the qualified name, and processing again once processed reaches 1.
    assertEquals("00 reading database ADDRESS_T;10 reading database ADDRESS_T;10 processing ;"
                 + "10 publishing SCOTT.ADDRESS_T;11 processing ;", seen.toString());
  }

  private static String write(String name, String text) throws Exception
  {
    // Each call makes its own temp directory, so the same file name can be written again without
    // clashing.
    File f = Files.createTempDirectory("input").resolve(name).toFile();
    Files.write(f.toPath(), text.getBytes());
    return f.getPath();
  }
}
