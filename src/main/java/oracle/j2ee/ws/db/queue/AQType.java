/*
 * Describes an Advanced Queuing type for code generation. It is a SQL type with code 5001 that
 * holds its payload type. It also holds the connection and connection factory locations, which are
 * read from the reflector's options when the object is built.
 */
package oracle.j2ee.ws.db.queue;

import java.sql.SQLException;

import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public abstract class AQType extends SqlType
{
  SqlType m_payloadType = null;
  
  public AQType(SqlName sqlName, SqlType payloadType, SqlReflector reflector) throws SQLException
  { // type code is 5001
    super(sqlName, 5001, true, null, reflector);
    m_payloadType = payloadType;
    
    // Options
    m_connLocation = m_reflector.getOptions().getAQConnectionLocation();
    m_connFactoryLocation = m_reflector.getOptions().getAQConnectionFactoryLocation();
  }

  public SqlType getPayloadType() 
  {
    return m_payloadType;
  }

  String m_connFactoryLocation, m_connLocation;
  
  public String getConnectionLocation()
  {
	return m_connLocation;
  }

  public String getConnectionFactoryLocation()
  {
	return m_connFactoryLocation;
  }
  
  /**
   * Returns null here; Queue overrides this with the table name it was constructed with.
   */
  public String getQueueTable()
  {
    return null;
  } 

}
