package oracle.spatial.rdf.client.jena.test;

import junit.framework.TestSuite;

public class TestOraclePackage extends TestSuite
     {    
    public static TestSuite suite() { return OracleTestGraph.suite();}
    }
