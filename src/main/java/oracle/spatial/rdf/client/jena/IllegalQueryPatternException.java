package oracle.spatial.rdf.client.jena;

/**
 * Exception thrown when the query patterns in the input SPARQL query is not 
 * allowed for querying the inference closure.
 */
public class IllegalQueryPatternException 
            extends 
        Exception
{

  /**
   * serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @param s error message for the exception
   */
  public IllegalQueryPatternException(String s)
  {
    // Only a message is kept; no cause is attached.
    super(s);
  }

}
