/*
 * Builds the JUnit 3 suite to run from system properties: testClass names one class in this
 * package, testID narrows it to one named test, and longRun=yes adds the slow suites to the full
 * set. The suite is returned and also kept in m_suite.
 */
package oracle.spatial.rdf.client.jena.test;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestSuite;

import oracle.spatial.rdf.client.jena.OraclePool;

public class OracleTestSuite extends TestSuite
{
    static TestSuite m_suite = null;
    static OraclePool op = null;
    static String testDirPrefix = "";
    
    static {
        // For example, testDir "data" gives "data/"; when the property is unset the prefix is
        // empty.
        testDirPrefix = System.getProperty("testDir")!=null ? 
                            System.getProperty("testDir")+"/" : "";
    }
   
    public static Test suite() throws SQLException, ClassNotFoundException { 
       
       String classname = System.getProperty("testClass");
       String testID = System.getProperty("testID");
       boolean longRun = false;
       if (System.getProperty("longRun") != null &&
           System.getProperty("longRun").equalsIgnoreCase("yes") )   
           longRun = true;
       
       if (classname != null && !classname.equalsIgnoreCase("all")) {
           /* Create a suite for a single test of the class if a test ID is
              provided. Otherwise create a suite for all tests in the class.
            */
           m_suite = new TestSuite();
           Class testClass = 
               Class.forName("oracle.spatial.rdf.client.jena.test."+classname);          
           // Each one-argument constructor is called with the ID as the test name. A class with no
           // such constructor gives an empty suite, and a failing call is rethrown wrapped in a
           // RuntimeException.
           if (testID!=null && testID.trim().length()>0) {
               Constructor cons[] = testClass.getDeclaredConstructors();
               for (Constructor c : cons) {
                    if (c.getParameterTypes().length==1) {
                        try {
                            Test test = (Test)c.newInstance(testID);
                            m_suite.addTest(test);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
               }
           }
           else 
                m_suite = new TestSuite(testClass);
           return m_suite; 
       }
      
       //Create a test suite that includes all tests     
       m_suite= new TestSuite((TestOptional2SQL.class));
       m_suite.addTestSuite(TestPropertyPaths.class);
       m_suite.addTestSuite(TestOrderBy.class);
       m_suite.addTestSuite(TestVirtualModel.class);
       m_suite.addTestSuite(TestMisc.class);
       m_suite.addTestSuite(TestS2S.class);
       m_suite.addTestSuite(TestQL.class);

       // The following tests are long running tests
       if (longRun) {
           // Added only when longRun equals "yes", ignoring case.
           m_suite.addTestSuite(TestOraclePool.class);
           m_suite.addTestSuite(TestJoseki.class);
           m_suite.addTestSuite(TestCache.class);
           m_suite.addTestSuite(TestQLLong.class);
       }
	   
       return m_suite;
    }
    

}
