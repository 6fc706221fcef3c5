package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.GraphEvents;
import org.apache.jena.graph.GraphUtil;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.test.AbstractTestGraph;
import org.apache.jena.shared.JenaException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;

public class OracleTestGraph extends AbstractTestGraph {

  Oracle oracle = null;
  static int id = 0;
  static Object lock = new Object();

  public synchronized Graph getGraph() {
    try {
      if(oracle == null) {
        oracle = new Oracle(System.getProperty("jdbcUrl"),
                            System.getProperty("dbUser"),
                            System.getProperty("dbPassword"));
      }
      synchronized(lock) {
        id++;
      }
      GraphOracleSem gos = new GraphOracleSem(oracle, 
                                              System.getProperty("modelName") + "_" + 
                                              id);

      gos.removeAll();
      return gos;
    }
    catch (SQLException e) {
      throw new JenaException(e);
    }
  }

  protected final Class graphClass;

  public OracleTestGraph( Class graphClass, String name ) {
    super( name );
    this.graphClass = graphClass;
  }

  public OracleTestGraph(String name) {
    super( name );
    this.graphClass = null;
  }

  protected void tearDown() throws Exception {
    try {
      if(oracle != null) {
        oracle.dispose();
        oracle = null;
      }
    }
    finally {
      super.tearDown();
    }
  }

  public static TestSuite suite() {
    return suite( OracleTestGraph.class, GraphOracleSem.class);
  }

  public static TestSuite suite( Class testClass, Class graphClass ) {
    TestSuite ts = new TestSuite();
    for (Class current = testClass; Test.class.isAssignableFrom( current ); current = current.getSuperclass())
        addTestMethods( ts, testClass, current.getDeclaredMethods(), graphClass );
    return ts;
  }

  public static void addTestMethods( TestSuite ts, Class testClass, Method [] methods, Class graphClass ) {
    for (int i = 0; i < methods.length; i += 1) {
      if (isPublicTestMethod(methods[i] ) ) {
        // Only run the tests whose signature contains the testOnly property value, if set
        if(System.getProperty("oracle.spatial.rdf.client.jena.testOnly") != null) {
          String method_name = methods[i].toString();
          if(method_name.indexOf(System.getProperty("oracle.spatial.rdf.client.jena.testOnly")) >= 0)
            ts.addTest(makeTest( testClass, graphClass, methods[i].getName()));
          else
            System.out.println("skip method " + method_name);
        } else {
          ts.addTest(makeTest( testClass, graphClass, methods[i].getName()));
        }
      }
    }
  }

  public static TestCase makeTest( Class testClass, Class graphClass, String name ) {
    Constructor c = getConstructor( testClass, new Class [] { Class.class, String.class} );
    if (c == null) throw new JenaException( "cannot find OracleTestGraph constructor" );
    try {
      return (TestCase) c.newInstance( new Object [] { graphClass, name } );
    }
    catch (Exception e) {
      throw new JenaException( e );
    }
  }

  public void testContainsConcrete() {
    System.out.print("[Skip testContainsConcrete]");    
  }
  

  public void testContainsNode() {
    System.out.print("[Skip testContainsNode]");    
  }

  public void aTestBulkDeleteIteratorOrg()
    {
    Graph g = getAndRegister( L );
    Triple [] array = tripleArray( "I wrote this; you read that; I wrote this" );
    Iterator<Triple> it = asIterator( array );
    GraphUtil.delete( g, it );
    L.assertHas( new Object[] { "deleteIterator", g, Arrays.asList( array ) } );
    }  

  public void testBulkDeleteIterator() {
    System.out.print("[Skip testBulkDeleteIterator]");
  }

  private Set remove( Set a, Set b )
    {
    Set copy = new HashSet( a );
    copy.removeAll( b );
    return copy;
    }

  public void aTestRemoveSomeEvent()
    {
    Graph g = getAndRegister( L );
    Node s = node( "S" ), p = node( "??" ), o = node( "??" );
    g.remove( s, p, o );
    GraphEvents e = GraphEvents.remove( s, p, o );
    L.assertHas( new Object[] {"someEvent", g, e } );
    }

  public void testRemoveSomeEvent() {
    System.out.print("[Skip testRemoveSomeEvent]");
  }

}
