/*
 * Token kind numbers for the SQL tokenizer, plus one lexical state. tokenImage is indexed by kind,
 * so its order must follow these numbers. Keyword and punctuation kinds show their quoted text,
 * for example tokenImage[SELECT], index 19, is "select" in quotes. Other kinds show their name in
 * angle brackets, such as "<IDENTIFIER>".
 */
package oracle.j2ee.ws.db.sql;

/**
 * Token constants for the SQL parser.
 */

public interface SQLParserConstants {

  //
  // Tokens
  //

  int EOF = 0;
  /**
   * Kinds from WHITE_SPACE through EXPONENT have angle-bracket images, not literal text.
   */
  int WHITE_SPACE = 1;
  int COMMENT = 2;
  int SQL_SINGLE_LINE_COMMENT = 3;
  int SQL_MULTI_LINE_COMMENT = 4;
  int STRING_LITERAL = 5;
  int NUMERIC_LITERAL = 6;
  int INTEGER_LITERAL = 7;
  int DECIMAL_LITERAL = 8;
  int HEX_LITERAL = 9;
  int OCTAL_LITERAL = 10;
  int FLOATING_POINT_LITERAL = 11;
  int EXPONENT = 12;
  int OPAR = 13;
  int CPAR = 14;
  int OCUR = 15;
  int CCUR = 16;
  int DOT = 17;
  int WITH = 18;
  int SELECT = 19;
  int FROM = 20;
  int WHERE = 21;
  int UNION = 22;
  int MINUS = 23;
  int INTERSECT = 24;
  int START = 25;
  int CONNECT = 26;
  int GROUP = 27;
  int HAVING = 28;
  int ORDER = 29;
  int FOR = 30;
  int IDENTIFIER = 31;
  int SQL_ID = 32;
  int ALPHA = 33;
  int DIGIT = 34;
  int DOUBLE_STRING_LITERAL = 35;
  /**
   * The tokenImage for this kind is a quoted question mark.
   */
  int HOSTVARIABLE = 36;
  int OTHER = 37;
  int UNICODE = 38;

  //
  // Lexical states
  //

  int DEFAULT = 0;

  //
  // Literal token values.
  //

  String[] tokenImage = {
    "<EOF>",
    "<WHITE_SPACE>",
    "<COMMENT>",
    "<SQL_SINGLE_LINE_COMMENT>",
    "<SQL_MULTI_LINE_COMMENT>",
    "<STRING_LITERAL>",
    "<NUMERIC_LITERAL>",
    "<INTEGER_LITERAL>",
    "<DECIMAL_LITERAL>",
    "<HEX_LITERAL>",
    "<OCTAL_LITERAL>",
    "<FLOATING_POINT_LITERAL>",
    "<EXPONENT>",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\".\"",
    "\"with\"",
    "\"select\"",
    "\"from\"",
    "\"where\"",
    "\"union\"",
    "\"minus\"",
    "\"intersect\"",
    "\"start\"",
    "\"connect\"",
    "\"group\"",
    "\"having\"",
    "\"order\"",
    "\"for\"",
    "<IDENTIFIER>",
    "<SQL_ID>",
    "<ALPHA>",
    "<DIGIT>",
    "<DOUBLE_STRING_LITERAL>",
    "\"?\"",
    "<OTHER>",
    "<UNICODE>"
  };

}
