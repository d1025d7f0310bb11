/*
 * Names the numeric constant pool tags and access flag bits of the JVM class file format, for the
 * code that reads class files.
 */
package oracle.j2ee.ws.db.javarefl;

/**
 * Constants of the class file format: the constant pool tags and the access flags.
 */
public interface ClassFileConstants
{
  public static final int CONSTANT_Utf8 = 1;
  public static final int CONSTANT_Integer = 3;
  public static final int CONSTANT_Float = 4;
  /**
   * In the class file format, a Long or Double entry takes two constant pool slots.
   */
  public static final int CONSTANT_Long = 5;
  public static final int CONSTANT_Double = 6;
  public static final int CONSTANT_Class = 7;
  public static final int CONSTANT_String = 8;
  public static final int CONSTANT_Fieldref = 9;
  public static final int CONSTANT_Methodref = 10;
  public static final int CONSTANT_InterfaceMethodref = 11;
  public static final int CONSTANT_NameAndType = 12;

  /**
   * The flags are single bits that combine with |.
   */
  public static final int ACC_PUBLIC = 0x0001;
  public static final int ACC_PRIVATE = 0x0002;
  public static final int ACC_PROTECTED = 0x0004;
  public static final int ACC_STATIC = 0x0008;
  public static final int ACC_FINAL = 0x0010;
  public static final int ACC_SUPER = 0x0020;
  /**
   * Shares 0x0020 with ACC_SUPER: the bit means ACC_SUPER in a class's flags and ACC_SYNCHRONIZED
   * in a method's flags.
   */
  public static final int ACC_SYNCHRONIZED = 0x0020;
  public static final int ACC_NATIVE = 0x0100;
  public static final int ACC_INTERFACE = 0x0200;
  public static final int ACC_ABSTRACT = 0x0400;
}
