package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;
import java.util.Iterator;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.NodeIterator;
import org.apache.jena.rdf.model.ResIterator;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.rdf.model.impl.NodeIteratorImpl;
import org.apache.jena.rdf.model.impl.ResIteratorImpl;
import org.apache.jena.util.iterator.Map1;
import org.apache.jena.util.iterator.Map1Iterator;

/**
 * This class extends the ModelCom class in Jena over a GraphOracleSem.
 * Some of the supported methods are overriden for the sake of efficiency.
 */
public class ModelOracleSem extends ModelCom
{
  static SimpleLog ms_log
    = SimpleLog.getLog(ModelOracleSem.class);
  
  
  /**
   * Flags used to specify the various optimizations available.
   */
  public static enum OptFlags
  {
    /**
     * Only LEAN_CONNECTION changes what the factory methods build; every other value takes the
     * default path.
     */
    NO_OPT, // No optimizations enabled
    LEAN_CONNECTION,
  }
  
  /**
   * Wraps an existing graph; every factory method below ends here.
   */
  public ModelOracleSem(GraphOracleSem g)
  {
      super(g);
  }
  
  
  /**
   * creates an RDF Model instance atop a database pointed to by
   * the {@code oracle} parameter. This call uses a default network 
   * table for storing triples.
   * @param oracle
   *      an open connection to the underlying database
   * @param modelName
   *      the name of the Model within which the new RDF Graph will 
   *      be created.
   *      This name is used to relate the RDF model to the application 
   *      table.
   * @return 
   *      an open Jena RDF Model
   * @throws SQLException
   *      if error occurs while accessing the database
   */
  public static ModelOracleSem
  createOracleSemModel(Oracle oracle, String modelName)
    throws SQLException
   {
     // No network is named, so the graph uses the default network.
     GraphOracleSem g = new GraphOracleSem (oracle, modelName);
     return new ModelOracleSem (g);
   }
  
  /**
   * creates an RDF Model instance atop a database pointed to by
   * the {@code oracle} parameter. This call uses a default network 
   * table for storing triples.
   * @param oracle
   *      an open connection to the underlying database
   * @param modelName
   *      the name of the Model within which the new RDF Graph will 
   *      be created.
   *      This name is used to relate the RDF model to the application 
   *      table.
   * @return 
   *      an open Jena RDF Model
   * @throws SQLException
   *      if error occurs while accessing the database
   */
  public static ModelOracleSem
  createInstance(Oracle oracle, String modelName)
                  throws SQLException
  {
    // Same as createOracleSemModel(oracle, modelName).
    return createOracleSemModel (oracle,
                                 modelName);
  }
  
  /**
   * creates an RDF Model instance atop a database pointed to by
   * the {@code oracle} parameter. This variant of the method allows for
   * more optimization to be enabled while creating the model.
   * @param oracle
   *      an open connection to the underlying database
   * @param modelName
   *      the name of the Model within which the new RDF Graph will 
   *      be created.
   *      This name is used to relate the RDF model to the application 
   *      table.
   * @param optFlag
   *      the desired optimization flag to be enabled. The various
   *      supported optimizations are listed in {@link OptFlags}.
   * @throws SQLException if an error occurs while creating the model
   * @return 
   *      an open Jena RDF Model
   */
  public static ModelOracleSem
  createInstance(Oracle oracle, String modelName,
                        OptFlags optFlag) throws SQLException
  {
    // Any other value, including null, falls through to the default graph.
    if (optFlag == OptFlags.LEAN_CONNECTION)
    {
      // Each name is the model name plus a suffix, then upper-cased. For example, model "emp"
      // gives EMP_TPL, EMP_RI and EMP_NS.
      GraphOracleSem g =
        new GraphOracleSem (oracle, modelName,
                                         (modelName + "_TPL").toUpperCase (),
			                 (modelName + "_RI").toUpperCase (),
			                 (modelName + "_NS").toUpperCase (),
			                 false, true, true, true, Attachment.NO_ATTACHMENT, false, null);
      return new ModelOracleSem (g);
    }
    else
      return createOracleSemModel (oracle,
                                   modelName);
  }
  
  /**
   * this static factory method creates an OracleSemModel object.
   * This method can be used to use a non-default network
   * for storing triples.
   * @param oracle
   *      an open connection to the underlying database
   * @param modelName
   *      the name of the model within which the new RDF Graph will
   *      be created. This is used to relate the RDF model to the
   *      application table.
   * @param networkOwner
   *      the owner of the RDF network in which the triples in this RDF
   *      graph are to be stored.
   * @param networkName
   *      the name of the RDF network in which the triples in this
   *      RDF graph are to be stored.
   * @return 
   *      an open Jena Model
   * @throws SQLException
   *      if an error occurs while connecting to the database
   */
  public static ModelOracleSem
  createOracleSemModel(Oracle oracle,
                              String modelName,
                              String networkOwner,
                              String networkName)
  throws SQLException
  {
    // Owner and name go to the graph as given; no defaults are applied here.
    GraphOracleSem g =
                    new GraphOracleSem (oracle, modelName,
                                    networkOwner, networkName);
    return new ModelOracleSem (g);
  }
   
 /**
  * this static factory method creates an OracleSemModel object.
  * This method can be used to use a non-default network
  * for storing triples.
  * @param oracle
  *      an open connection to the underlying database
  * @param modelName
  *      the name of the model within which the new RDF Graph will
  *      be created. This is used to relate the RDF model to the
  *      application table.
  * @param networkOwner
  *      the owner of the RDF network in which the triples in this RDF
  *      graph are to be stored.
  * @param networkName
  *      the name of the RDF network in which the triples in this
  *      RDF graph are to be stored.
  * @return 
  *      an open Jena Model
  * @throws SQLException
  *      if an error occurs while connecting to the database
  */
  public static ModelOracleSem
  createInstance(Oracle oracle,
                                  String modelName,
                                  String networkOwner,
                                  String networkName)
                                      throws SQLException
 {
   // Same as the four-argument createOracleSemModel.
   return createOracleSemModel (oracle,
                                modelName,
                                networkOwner,
                                networkName);
 }
 
 /** 
  * the static creator call for OracleSemModel-s from an Oracle 
  * instance and a string specifying the name of their graphs.
  * Use this interface to enable some optimization in the creation
  * of the OracleSemModel.
  * @param oracle
  *      the Oracle instance.
  * @param modelName
  *      this describes the name of the underlying base's model.
  * @param optFlag
  *     the optimization flag to be used during model creation.
  *     The various supported optimizations are listed in {@link OptFlags}.
  * @param networkOwner
  *      the owner of the RDF network into which the model being
  *      created refers to
  * @param networkName
  *      the name of the RDF network into which the model 
  *      being created refers to.
  * @throws SQLException if an error occurs while creating the model
  * @return  an open Jena RDF Model
  */
 public static ModelOracleSem  
 createInstance(Oracle oracle,
                               String modelName,
                               OptFlags optFlag,
                               String networkOwner,
                               String networkName
                               ) throws SQLException
 {
   // Same lean graph as the three-argument variant, with the network owner and name added last.
   if (optFlag == OptFlags.LEAN_CONNECTION)
   {
     GraphOracleSem g =
       new GraphOracleSem (oracle, 
                                    modelName,
                                    (modelName + 
                                     "_TPL").toUpperCase (),
			            (modelName + 
			             "_RI").toUpperCase (),
			            (modelName + 
			             "_NS").toUpperCase (),
			    false, true, true, true,
			                        Attachment.NO_ATTACHMENT, false,
			    null,
			    networkOwner, networkName);
     return new ModelOracleSem (g);
   }
   else
     return createOracleSemModel (oracle,
                                      modelName,
                                      networkOwner,
                                      networkName);
 }  
  
  /**
   * checks the number of triples in this model
   * Delegates appropriately to
   * GraphOracleSem.getSize(), making a round-trip to the database.
   * @return number of triples in the model
   */
  public long
  size()
  {
    return getGraph().getSize ();
  }

  // returns the graph of this model cast to GraphOracleSem
  @Override
  public GraphOracleSem getGraph()
  {
      // The cast holds because the only constructor takes a GraphOracleSem.
      return (GraphOracleSem) super.getGraph();
  }
  
  /**
   * Maps each triple to its subject as an RDF node of model m. Repeated subjects are not merged
   * here; any de-duplication must already be in it.
   */
  private ResIterator
	   convertToResIterator(Iterator it, ModelCom m)
	  {
		  if (ms_log.isDebugEnabled())
			  ms_log.debug("convertToResIterator: start iterator => ResIterator");
		  return new ResIteratorImpl
				  (new Map1Iterator
						  (new Map1()
								  {
							  // map1 and apply return the same value, so either entry point gives
							  // the same mapping.
							  public Object map1(Object o)
							  {
								  // Elements of it must be Triples; anything else fails with
								  // ClassCastException only when the iterator is advanced.
								  Triple t = (Triple) o;
								  Node s = t.getSubject ();
								  return m.asRDFNode(s);
							  }
							  @Override
							  public Object apply(Object o)
							  {
								  Triple t = (Triple) o;
								  Node s = t.getSubject ();
								  return m.asRDFNode(s);
							  }
								  },
								  it),
								  null);
	  }
  
    /**
     * convert Iterator to NodeIterator
     * @param it 
     *      the iterator to be converted
     * @param m
     *      the model for which the iteration needs to be done
     * @return
     *      the converted NodeIterator
     */
    private NodeIterator
    convertToNodeIterator(Iterator it, ModelCom m)
    {
        // Same shape as convertToResIterator, but takes each triple's object instead of its
        // subject.
        if (ms_log.isDebugEnabled())
            ms_log.debug("convertToNodeIterator: start iterator => ResIterator");
        return new NodeIteratorImpl
                    (new Map1Iterator
                        (new Map1()
                            {
                                // map1 and apply are kept identical.
                                public Object map1(Object o)
                                {
                                    Triple t = (Triple) o;
                                    Node s = t.getObject ();
                                    return m.asRDFNode(s);
                                }
                                @Override
                                public Object apply(Object o)
                                {
                                    Triple t = (Triple) o;
                                    Node s = t.getObject ();
                                    return m.asRDFNode(s);
                                }
                            },
                        it),
            null);
    }
    
  @Override
  public ResIterator listSubjects()
  {
      if (ms_log.isDebugEnabled())
          ms_log.debug("listSubjects: start");
      GraphOracleSem graphOracle = getGraph ();
      // Where isVer10gR2() is true, ModelCom's generic listing is used; otherwise the graph's own
      // listing is adapted.
      if (graphOracle.getOracle().isVer10gR2())
          return super.listSubjects();
      // The graph's result is consumed as a raw Iterator whose elements are cast to Triple.
      Iterator it = (Iterator)graphOracle.listSubjects ();
      return  convertToResIterator (it, this);
  }
  @Override
  public NodeIterator listObjects()
  {
      if (ms_log.isDebugEnabled())
          ms_log.debug("listObjects: start");
      GraphOracleSem graphOracle = getGraph ();
      // Same version switch as listSubjects().
      if (graphOracle.getOracle().isVer10gR2())
          return super.listObjects();
      Iterator it = (Iterator)graphOracle.listObjects ();
      return convertToNodeIterator (it, this);
  }

}
