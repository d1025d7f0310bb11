/*
 * Prints each error or warning to standard output, prefixed "Error" or "Warning".
 */
package oracle.j2ee.ws.db.sql;

public class ErrorLog
{

  /**
   * Add an error entry.
   */
  public void addEntry(String msg)
  {
	System.out.println("Error: "+msg);
  }

  /** Utility method -- adds positioned message */
  public void addEntry(String msg, int line, int col)
  {
	  if(col==0)
	  {
		  if(line==0)
			    System.out.println("Error:"+msg);
		  else
			    System.out.println("Error:"+line+":"+msg);
	  }
	  else
		    System.out.println("Error:"+line+"."+col+":"+msg);
  }

 /** Report an error */
  public void addError(String msg)
  {
     System.out.println("Error: "+msg);
  }

  public void addWarning(String msg)
  {
     System.out.println("Warning: "+msg);
  }
  
}
