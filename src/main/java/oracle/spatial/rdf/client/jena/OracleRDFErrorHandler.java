/*
 * Implements Jena's RDFErrorHandler by logging warnings, errors and fatal errors at debug level
 * without rethrowing them; getInstance hands out one shared instance.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.rdf.model.RDFErrorHandler;

public class OracleRDFErrorHandler implements RDFErrorHandler
{
    static SimpleLog ms_log = SimpleLog.getLog(OracleRDFErrorHandler.class);

    public void warning(Exception e)
    {
        ms_log.debug("warning: ", e);
    }

    public void fatalError(Exception e)
    {
        ms_log.debug("fatalError: ", e);

    }

    public void error(Exception e)
    {
        ms_log.debug("error: ", e);
    }

    private OracleRDFErrorHandler()
    {
        // no public ctor
    }

    private static OracleRDFErrorHandler m_oreh = new OracleRDFErrorHandler();

    public static OracleRDFErrorHandler getInstance()
    {
        return m_oreh;
    }
}
