package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * This exception is thrown when inference is queried on a model whose
 * status is incomplete.
 */
public class IncompleteStatusException
            extends
        SQLException
{

  /**
   * serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @param s error message for the exception
   */
  public IncompleteStatusException(String s)
  {
    // Extends SQLException, so existing SQLException handlers also catch it.
    super(s);
  }
}
