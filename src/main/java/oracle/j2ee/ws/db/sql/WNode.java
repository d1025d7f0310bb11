/*
 * Builds two parallel strings, a where text and a nowhere text. Each add appends to both and
 * returns this, so calls can be chained. The no-argument constructor leaves both buffers null; the
 * first add creates them, and until then where and nowhere return "".
 */
package oracle.j2ee.ws.db.sql;

/**
 * This SQL-Utility specific class maintains a where and nowhere image
 * String.
 */
class WNode
{
    WNode()
    {
    }
 
    WNode(String where, String nowhere)
    {
	m_where  =new StringBuffer(where);
	m_nowhere=new StringBuffer(nowhere);
    }
 
    WNode(String both_where)
    {
	this(both_where, both_where);
    }
 
    WNode(Token both_where)
    {
	this(both_where.image, both_where.image);
    }
 
    WNode add(String where, String nowhere)
    {
	// Both buffers are created together, so a null m_where means m_nowhere is null too.
	if (m_where==null)
	{
	    m_where  =new StringBuffer(where);
	    m_nowhere=new StringBuffer(nowhere);
	}
	else
	{
	    m_where.append(where);
	    m_nowhere.append(nowhere);
	}
	return this;
    }
 
    WNode add(String both_where)
    {
	return add(both_where, both_where);
    }
 
    WNode add(Token both_tok)
    {
	return add(both_tok.image, both_tok.image);
    }
 
    /**
     * Copies the other node's current text; later changes to that node are not seen here.
     */
    WNode add(WNode wnode)
    {
	return add(wnode.where(), wnode.nowhere());
    }
 
    String where()
    {
	if (m_where==null) return "";
	return m_where.toString();
    }
 
    String nowhere()
    {
	if (m_nowhere==null) return "";
	return m_nowhere.toString();
    }
    
    private StringBuffer m_where;
    private StringBuffer m_nowhere;
}
