package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * This exception is thrown if a connection referenced by Oracle
 * is required when in fact, it is null.
 */
public class NullConnectionException
            extends
        SQLException
{

    /**
     * serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param s the error message for the exception
     */
    public
    NullConnectionException(String s) {super(s);}
    
    public
    NullConnectionException(String s, Exception e)
    {
                // The cause is folded into the message text only; it is not chained, so getCause()
                // stays null.
                super(s+" [exception ]"+
                              e.toString ());
    }

}
