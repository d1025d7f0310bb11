/*
 * Runs the whole publisher through Run.publish on an in-memory H2 database in Oracle mode, loaded
 * with dictionary rows for collection, object and OPAQUE types, then checks the text of the Java
 * files it writes and what it prints. Collection types give classes around a MutableArray; the
 * tests vary the element type (predefined, object or collection), the options -numbertypes,
 * -usertypes, -compatible and -generatebean, and the form NAME:Base:User that adds a user
 * subclass. Each publish gets a new temporary folder and a database of its own, so runs don't see
 * each other's files or rows.
 */
package oracle.j2ee.ws.db.publish;

import static oracle.j2ee.ws.db.Run.publish;
import static org.junit.Assert.*;

import oracle.j2ee.ws.db.Run;
import org.junit.Test;

public class CollectionTypesTest
{
  /** Rows of ALL_TYPES and ALL_COLL_TYPES for a collection of elemOwner.elemName (owner null: predefined). */
  static String collection(String name, String elemOwner, String elemName, int precision)
  {
    // PRECISION is quoted, as it is a keyword, and a null elemOwner writes SQL NULL for a
    // predefined element type; collection("NUM_LIST", null, "NUMBER", 5) gives elements NUMBER
    // with precision 5 and scale 0, which -numbertypes=jdbc maps to int.
    return "INSERT INTO ALL_TYPES (OWNER, TYPE_NAME, TYPECODE) VALUES ('SCOTT', '" + name + "', 'COLLECTION');\n"
      + "INSERT INTO ALL_COLL_TYPES (OWNER, TYPE_NAME, ELEM_TYPE_OWNER, ELEM_TYPE_NAME, \"PRECISION\", SCALE) VALUES "
      + "('SCOTT', '" + name + "', " + (elemOwner == null ? "NULL" : "'" + elemOwner + "'") + ", '" + elemName + "', "
      + precision + ", 0);\n";
  }

  /** PHONE_LIST VARRAY(10) OF VARCHAR2(20), ADDRESS_LIST TABLE OF ADDRESS_T, NUM_LIST VARRAY(5) OF NUMBER(5),
   *  PHONE_BOOK TABLE OF PHONE_LIST, PERSON_T (NAME VARCHAR2(30), ADDRESSES ADDRESS_LIST) and the OPAQUE GEO_T. */
  static final String SCHEMA = ObjectTypesTest.ADDRESS + collection("PHONE_LIST", null, "VARCHAR2", 0)
    + collection("ADDRESS_LIST", "SCOTT", "ADDRESS_T", 0) + collection("NUM_LIST", null, "NUMBER", 5)
    + collection("PHONE_BOOK", "SCOTT", "PHONE_LIST", 0) + Run.objectType("PERSON_T", "NAME VARCHAR2(30)")
    + "INSERT INTO ALL_TYPE_ATTRS (OWNER, TYPE_NAME, ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, ATTR_NO) VALUES "
    + "('SCOTT', 'PERSON_T', 'ADDRESSES', 'SCOTT', 'ADDRESS_LIST', 2);\n"
    + "INSERT INTO ALL_TYPES (OWNER, TYPE_NAME, TYPECODE) VALUES ('SCOTT', 'GEO_T', 'OPAQUE');\n";

  @Test
  public void collectionsGiveClassesWhoseAccessorsCarryTheElementType() throws Exception
  {
    Run run = publish(SCHEMA, "-sql=PHONE_LIST,ADDRESS_LIST,NUM_LIST", "-numbertypes=jdbc");
    String phones = run.file("PhoneList.java");
    assertTrue(phones.contains("public class PhoneList implements ORAData, ORADataFactory"));
    // The SQL name is qualified with the owner SCOTT, and the typecode is ARRAY.
    assertTrue(phones.contains("_SQL_NAME = \"SCOTT.PHONE_LIST\";\n  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;"));
    assertTrue(phones.contains("protected MutableArray _array;"));
    // 12 is the element typecode, Type.VARCHAR, and the factory is null for String elements, while
    // object elements below get 2002 (STRUCT) and AddressT's factory.
    assertTrue(phones.contains("public PhoneList(String[] a)\n {\n    _array = new MutableArray(12, a, null);"));
    assertTrue(phones.contains("public Datum toDatum(Connection c)") && phones.contains("return _array.toDatum(c, _SQL_NAME);"));
    assertTrue(phones.contains("public ORAData create(Datum d, int sqlType)"));
    assertTrue(phones.contains(" o._array = new MutableArray(12, (ARRAY) d, null);"));
    assertTrue(phones.contains("return (String[]) _array.getObjectArray("));
    assertTrue(phones.contains("public void setElement(String a, long index)"));

    String addresses = run.file("AddressList.java");
    assertTrue(addresses.contains("new MutableArray(2002, a, AddressT.getORADataFactory());"));
    assertTrue(addresses.contains("new AddressT[_array.length()]);"));
    assertTrue(addresses.contains("public AddressT getElement(long index)"));
    // AddressT is written though -sql names only the collections, being the element type of
    // ADDRESS_LIST.
    assertTrue(run.file("AddressT.java").contains("public int getZip()"));

    String numbers = run.file("NumList.java");
    // NUMBER(5) elements become int under -numbertypes=jdbc, each read as an Integer and unboxed.
    assertTrue(numbers.contains("public int[] getArray()"));
    assertTrue(numbers.contains("return ((Integer) _array.getObjectElement(index)).intValue();"));
  }

  @Test
  public void attributeOfCollectionTypeUsesTheCollectionClass() throws Exception
  {
    // The second attribute of PERSON_T, ADDRESSES, comes from a row SCHEMA inserts by hand, since
    // Run.objectType writes no attribute type owner.
    Run run = publish(SCHEMA, "-sql=PERSON_T");
    String person = run.file("PersonT.java");
    assertTrue(person.contains("public AddressList getAddresses()"));
    assertTrue(person.contains("public void setAddresses(AddressList addresses)"));
    // The attribute typecodes in order: 12 for NAME (VARCHAR) and 2003 for ADDRESSES (ARRAY);
    // index 1 of _factory is that second attribute.
    assertTrue(person.contains("_sqlType =  { 12,2003 }"));
    assertTrue(person.contains("_factory[1] = AddressList.getORADataFactory();"));
    // Publishing PERSON_T also writes its collection class and the collection's element type.
    assertTrue(run.file("AddressList.java").contains("public AddressT[] getArray()"));
    assertTrue(run.file("AddressT.java").length() > 0);
  }

  @Test
  public void opaqueTypeGivesItsClass() throws Exception
  {
    String geo = publish(SCHEMA, "-sql=GEO_T").file("GeoT.java");
    assertTrue(geo.contains("public class GeoT implements ORAData, ORADataFactory"));
    assertTrue(geo.contains("_SQL_TYPECODE = OracleTypes.OPAQUE;"));
    assertTrue(geo.contains("private oracle.sql.OPAQUE _opaque;"));
    assertTrue(geo.contains(" o._opaque = (OPAQUE)d;"));
    // -compatible=oracledata changes how create builds its object.
    geo = publish(SCHEMA, "-sql=GEO_T", "-compatible=oracledata").file("GeoT.java");
    assertTrue(geo.contains("   GeoT _var = new GeoT();\n   return _var.create(_var, d, -1);"));
  }

  @Test
  public void jdbcUserTypesWriteNoCollectionClass() throws Exception
  {
    Run run = publish(SCHEMA, "-usertypes=jdbc", "-sql=PHONE_LIST");
    // Under -usertypes=jdbc the collection gives only the warning J2T-131 on System.err, and file
    // returns "" because no PhoneList.java is written.
    assertEquals("J2T-131, WARNING: When -usertypes=jdbc, nothing is generated for collection types such as PHONE_LIST\n",
                 run.err);
    assertEquals("", run.out);
    assertEquals("", run.file("PhoneList.java"));
  }

  @Test
  public void elementAndInterfaceDecideTheCollectionClass() throws Exception
  {
    // an attribute of a collection type under -usertypes=jdbc is a java.sql.Array, its type unpublished
    Run jdbc = publish(SCHEMA, "-usertypes=jdbc", "-sql=PERSON_T");
    // The attribute becomes a java.sql.Array, and neither AddressList nor AddressT is written,
    // with nothing on System.err.
    assertTrue(jdbc.file("PersonT.java").contains("public java.sql.Array getAddresses()"));
    assertEquals("", jdbc.file("AddressList.java") + jdbc.file("AddressT.java") + jdbc.err);

    // a collection of a collection; Oracle number elements
    Run run = publish(SCHEMA, "-sql=PHONE_BOOK,NUM_LIST", "-numbertypes=oracle");
    // 2003 is ARRAY, the element PHONE_LIST being itself a collection, whose class is written too.
    assertTrue(run.file("PhoneBook.java").contains("new MutableArray(2003, a, PhoneList.getORADataFactory());"));
    assertTrue(run.file("PhoneList.java").length() > 0);
    // -numbertypes=oracle gives oracle.sql.NUMBER elements, read through getOracleArray.
    assertTrue(run.file("NumList.java").contains("return (oracle.sql.NUMBER[]) _array.getOracleArray();"));

    // -compatible=oracledata writes toJDBCObject and OracleDataMutableArray, and customdatum
    // writes toDatum(OracleConnection) and calls getFactory instead of getORADataFactory.
    String oracleData = publish(SCHEMA, "-sql=PHONE_LIST", "-compatible=oracledata").file("PhoneList.java");
    assertTrue(oracleData.contains("public Object toJDBCObject(Connection c)"));
    assertTrue(oracleData.contains("return _array.toJDBCObject(c, _SQL_NAME);"));
    assertTrue(oracleData.contains(" o._array = new OracleDataMutableArray(12, (OracleArray) d, null);"));
    String customDatum = publish(SCHEMA, "-sql=ADDRESS_LIST", "-compatible=customdatum").file("AddressList.java");
    assertTrue(customDatum.contains("public Datum toDatum(OracleConnection c)"));
    assertTrue(customDatum.contains("AddressT.getFactory()"));
    Run bean = publish(SCHEMA, "-sql=PHONE_LIST,NUM_LIST", "-generatebean", "-numbertypes=jdbc");
    // -generatebean keeps an array field: toDatum writes it back into _array and clears it before
    // converting, and getArray returns it when set, else reads it and keeps it.
    assertTrue(bean.file("PhoneList.java")
               .contains("{\n    if (array!=null) { _setArray(array); array = null; }\n    return _array.toDatum(c, _SQL_NAME);"));
    assertTrue(bean.file("NumList.java").contains("    if (array!=null) { return array; }\n    return array=(int[]) _array.getArray("));

    // NAME:Base:User writes the generated class as PhoneListBase and a subclass Phones, whose
    // create hands a new Phones to the base class's create.
    Run user = publish(SCHEMA, "-sql=PHONE_LIST:PhoneListBase:Phones");
    assertTrue(user.file("PhoneListBase.java").contains("protected ORAData create(PhoneListBase o, Datum d, int sqlType)"));
    String phones = user.file("Phones.java");
    assertTrue(phones.contains("public class Phones extends PhoneListBase"));
    assertTrue(phones.contains("public Phones(String[] a) { super(a); }"));
    assertTrue(phones.contains("{ return create(new Phones(), d, sqlType); }"));
  }
}
