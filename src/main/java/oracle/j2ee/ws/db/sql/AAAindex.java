package oracle.j2ee.ws.db.sql;

/**
 * Index of the SQL parser utilities in this package.
 * <p>
 * Non-generated classes:
 * <menu>
 *  <li>SQLUtil: get the query text fragments for a statement</li>
 *  <li>SQLTokenizer: enumeration of the tokens in a statement</li>
 * </menu>
 * <p>
 * Generated parser files:
 * <menu>
 *  <li>SQLParser: generated parser class</li>
 *  <li>SQLParserConstants: constants used in the parser</li>
 *  <li>SQLParserTokenManager: generated tokenizer</li>
 * </menu>
 */
interface AAAindex {
}
