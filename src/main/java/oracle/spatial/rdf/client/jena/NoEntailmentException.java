package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * This is an exception thrown when a query is posed on a inference index 
 * where no matching entailment can be found.
 */
public class NoEntailmentException
            extends
        SQLException
{
  /**
   * serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @param s error message for this exception
   */
  public NoEntailmentException(String s)
  {
    // Extends SQLException, so existing SQLException handlers also catch it.
    super(s);
  }

}
