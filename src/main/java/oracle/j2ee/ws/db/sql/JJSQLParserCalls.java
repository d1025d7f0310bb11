/*
 * Singly linked node, chained through next, holding a Token and two ints.
 */
package oracle.j2ee.ws.db.sql;

final
class JJSQLParserCalls
{
  int gen;
  Token first;
  int arg;
  JJSQLParserCalls next;
}
