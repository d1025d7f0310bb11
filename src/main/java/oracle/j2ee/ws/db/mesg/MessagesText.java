/*
 * Holds the English message patterns that Messages looks up by numeric key string, served through
 * the standard ListResourceBundle lookup. Each pattern uses MessageFormat placeholders, which are
 * replaced by the argument array that the calling Messages method builds.
 */
package oracle.j2ee.ws.db.mesg;

import java.util.ListResourceBundle;

public class MessagesText extends ListResourceBundle
{

  /**
   * Returns the shared static array itself, which ListResourceBundle reads to build its key
   * lookup.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs a key with a MessageFormat pattern whose {n} takes args[n] from the calling
   * method. Placeholder numbers therefore follow argument order, not text order, as key 145 shows
   * by using {1} before {0}. MessageFormat treats a single quote as a quoting character, so any
   * apostrophe added to a pattern must be written twice.
   */
  static final Object contents[][] = 
  {
      {
        "101", "ERROR: Required parameter -user is missing"
      },
      {
        "102", "ERROR: Unable to connect to schema \"{0}\""
      },
      {
        "103", "WARNING: JPub does not currently support the type \"{0}\""
      },
      {
        "104", "WARNING: Translation of type {0} was requested twice"
      },
      {
        "106", "ERROR: Sorry, unable to continue due to {0}"
      },
      {
        "111", "INTERNAL ERROR: Unable to determine actual schema name"
      },
      {
        "115", "ERROR: Unable to open output file \"{0}\""
      },
      {
        "116", "ERROR: Type or package {0} was not found in the database"
      },
      {
        "118", "ERROR: User-defined type {0} was not found in the database"
      },
      {
        "120", "ERROR: Illegal option \"{0}\" ignored"
      },
      {
        "123", "ERROR: input file \"{0}\" was not found"
      },
      {
        "124", "WARNING: You requested the SQLData type, which your environment does not support"
      },
      {
        "125", "WARNING: You requested the java.sql.Blob and java.sql.Clob types, which your environment does not support"
      },
      {
        "127", "INTERNAL ERROR: Attribute index mismatch for type {0}.  Expected {1} attributes, found {2} attributes"
      },
      {
        "128", "ERROR: argument {0} had an illegal value"
      },
      {
        "129", "ERROR: type of member {0} was not specified"
      },
      {
        "131", "WARNING: When -usertypes=jdbc, nothing is generated for collection types such as {0}"
      },
      {
        "132", "ERROR: Package {0} was not found in the database"
      },
      {
        "133", "WARNING: Incomplete type {0} was translated"
      },
      {
        "134", "WARNING: Cannot set static database connection"
      },
      {
        "135", "ERROR: {0} while registering {1}"
      },
      {
        "136", "ERROR: Unable to register the class {0}"
      },
      {
        "137", "WARNING: No methods were generated for {0}, because -methods=none"
      },
      {
        "138", "WARNING: Nothing was generated for {0}, which has no methods to publish"
      },
      {
        "139", "ERROR: Unsupported collection element type {0}"
      },
      {
        "140", "The getter for type {0} is not generated: {1}"
      },
      {
        "141", "The setter for type {0} is not generated: {1}"
      },
      {
        "142", "ERROR: Unable to create the class returning the OUT arguments: {0}"
      },
      {
        "143", "WARNING: File {0} exists and was not overwritten"
      },
      {
        "144", "ERROR: SQL statement {0} was not published: {1}"
      },
      {
        "145", "ERROR: Line {1} of style file {0} cannot be read: {2}"
      }
    }
    ;
}
