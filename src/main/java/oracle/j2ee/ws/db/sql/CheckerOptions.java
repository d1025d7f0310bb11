/*
 * Parses a Properties set of checker options into six warning flags and a parse setting, which the
 * getters expose. setOptions walks every key, matched without regard to case. Each flag key turns
 * its flag on. The "warn" key passes its value to setWarnings, which reads a list of flags and can
 * turn each one on or off. Errors go to the supplied ErrorLog as they are found, and a single
 * exception is thrown only after all keys have been processed.
 */
package oracle.j2ee.ws.db.sql;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds the checker options and warning settings.
 */
public class CheckerOptions
{

    /**
     * Warning flags. Each starts false and is changed only by setOptions or setWarnings.
     */
    private boolean		m_verbose;
    private boolean		m_nulls;
    private boolean		m_precision;
    private boolean		m_portable;
    private boolean		m_strict;
    private boolean		m_cast;
    private String 		m_parse;

    /**
     * Initialize a new CheckerOptions instance
     */
    public CheckerOptions()
    {
        m_verbose = false;
        m_nulls   = false;
        m_precision = false;
        m_portable  = false;
        m_strict    = false;
        m_cast      = false;
        m_parse     = "SemanticOptions.getOptionDefault(\"parse\")";
    }

  /** 
   * Process generic options 
   */
  public void setOptions(Properties props, ErrorLog log) throws Exception
  {
    // Errors are counted rather than thrown at once, so that every bad option is logged before the
    // single exception at the end.
    int error_count  = 0;
    
     // Hashtable key order is not defined. The "verbose" key and the "warn" flags both write
     // m_verbose, so "verbose" together with warn=noverbose can end either way.
     Enumeration keys = props.keys();
    while (keys.hasMoreElements())
    {
      String origOption = ((String)keys.nextElement());
      // Option sometimes includes tag, which we want to hide.
      String option = origOption.trim();
      String key=option;
      String tag=null;
      String value = props.getProperty(key);
      // Text after the first '@' is a tag: "warn @ x" gives key "warn" and tag "x". An empty tag,
      // as in "warn@", counts as no tag.
      int at_pos = key.indexOf("@");
      if (at_pos >= 0)
      {
        key=option.substring(0,at_pos).trim();
        tag=option.substring(at_pos+1).trim();
        if (tag!=null && tag.equals(""))
        {
          tag=null;
        }
      }

      // Validate the tag for this option
      if (tag!=null)
      {
        // A tagged option is logged as an error, but its key is still applied below.
        log.addError("TranslatorErrors.option_not_taggable("+key+", "+tag+")");
      }

      if (key.equalsIgnoreCase("warn"))
      {
	      // setWarnings stops at the first bad flag, and the flags before it stay applied.
	      if (!setWarnings(log, value))
        {
          // Error occurred;
           error_count++;	
        }
        // This sets printing of warnings.
      }
      else if (key.equalsIgnoreCase("verbose"))
      {      
         // Flag keys ignore their value, so verbose=false still turns verbose on.
         m_verbose = true;
         continue;
      }
      else if (key.equalsIgnoreCase("null"))
      {
         m_nulls = true;
         continue;
      }
      else if (key.equalsIgnoreCase("precision"))
      {
         m_precision = true;
        continue;
      }
      else if (key.equalsIgnoreCase("portable"))
      {
         m_portable  = true;
         continue;
      }
      else if (key.equalsIgnoreCase("strict"))
      {
         m_strict    = true;
         continue;
      }
      else if (key.equalsIgnoreCase("cast"))
      {
         m_cast    = true;
         continue;
      }
      else if (key.equalsIgnoreCase("parse"))
      {
         // Only "parse" keeps its value. A null value leaves the current setting.
         if (value!=null)
         {
            m_parse    = value;
         }
         continue;
      }
      else
      {
	      // Any key not matched above is an error.
	      log.addError("Invalid option: " + key);
        error_count++;
      }
    } // end while
    if (error_count > 0)
      throw new Exception("One or more errors occurred during option processing");
  }


  /**
   * Describes no options; the array has zero rows.
   */
  public String[][] getOptionInfo()
  {
    return new String[0][];
  }




  /**
   * Set the warning reporting options
   */
  public boolean setWarnings(ErrorLog log, String warnValue)
  {
    // Flags are applied left to right, so later ones win. For example, "all,nocast" turns all six
    // flags on and then turns cast off.
    Enumeration e = enumerate(warnValue);

    while (e.hasMoreElements())
    {
      String flag = ((String) e.nextElement()).toLowerCase();
      
      // "none" and "all" set all six flags at once.
      if(flag.equals("none"))
      {
        m_verbose   = false;
        m_nulls     = false;
        m_precision = false;
        m_portable  = false;
        m_strict    = false;
        m_cast      = false;
        continue;
      }
      else if(flag.equals("all"))
      {
        m_verbose   = true;
        m_nulls     = true;
        m_precision = true;
        m_portable  = true;
        m_strict    = true;
        m_cast      = true;
        continue;
      }
      else if(flag.equals("verbose"))
      {
	      m_verbose   = true;
	      continue;
      }
      else if (flag.equals("noverbose"))
      {
        m_verbose = false;
        continue;
      }
      else if (flag.equals("nulls"))
      {
	      m_nulls = true;
	      continue;
      }
      else if (flag.equals("nonulls"))
      {                             
	      m_nulls = false;
	      continue;
      }
      else if (flag.equals("precision"))
      {
	      m_precision = true;
	      continue;
      }
      else if (flag.equals("noprecision"))
      {                             
	      m_precision = false;
	      continue;
      }
      else if (flag.equals("portable"))
      {
	      m_portable  = true;
	      continue;
      }
      else if (flag.equals("noportable"))
      {                             
	      m_portable  = false;                  
      }
      else if (flag.equals("strict"))
      {
        m_strict  = true;
        continue;
      }
      else if (flag.equals("nostrict"))
      {                             
	      m_strict  = false;                  
	      continue;
      }
      else if (flag.equals("cast"))
      {                             
	      m_cast    = true;
      }
      else if (flag.equals("nocast"))
      {                             
	      m_cast    = false;
      }
      else
      {
      	// The lowercased flag is logged and false is returned at once, so the flags after it are
      	// never read.
      	log.addError("SemanticErrors.invalidWarnOption(" + flag + ")");
	return false;
      }
    }
  return true;
  }

  /**
   * Splits on spaces, tabs and commas. A null value gives no flags, so setWarnings returns true.
   */
  private Enumeration enumerate(String s)
  {
    if (s == null)
      s = "";

    return new StringTokenizer(s, " \t,");
  }
  
  /**
   * Plain getters for the flags set by setOptions and setWarnings.
   */
  public boolean getVerbose()
  {
    return m_verbose;
  }

  public boolean getNull()
  {
    return m_nulls;
  }

  public boolean getPrecision()
  {
    return m_precision;
  }

  public boolean getPortable()
  {
    return m_portable;
  }

  public boolean getStrict()
  {
    return m_strict;
  }

  public boolean getCast()
  {
    return m_cast;
  }

  public String getParse()
  {
    return m_parse;
  }
    
}
