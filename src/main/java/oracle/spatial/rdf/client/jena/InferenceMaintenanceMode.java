package oracle.spatial.rdf.client.jena;

/**
 * This class describes the maintenance mode of the inferred graph.
 * In case of UPDATE_WHEN_COMMIT, the inference graph is updated when
 * the models are committed.
 */
public class InferenceMaintenanceMode
{
   
  // Used for logging information about this class instance.
  static SimpleLog ms_log =
              SimpleLog.getLog(InferenceMaintenanceMode.class);
  
  /**
   * id for this instance of InferenceMaintenanceMode
   */
  private int id = 0;
  
  /**
   * @param id to be used for this instance
   */
  private InferenceMaintenanceMode(int id) 
  { this.id = id; }
  
  /**
   * inference model will not be 
   * updated when the base graph is updated
   */
  public static final InferenceMaintenanceMode NO_UPDATE =
              new InferenceMaintenanceMode(1);
  
  /**
   * Inference model will be updated
   * when the connection is committed.
   */
  public static final InferenceMaintenanceMode UPDATE_WHEN_COMMIT =
              new InferenceMaintenanceMode(4);
  
  /**
   * @param imm 
   *      the mode to be checked
   * @return true if both the ids are equal, false otherwise
   * this check can also be done using the builtin equality operator
   * An idiom like enum
   */
  public boolean  equals(InferenceMaintenanceMode imm)
  {
    // Equality is by id. The constructor is private, so the two constants are the only instances.
    if (imm == null)
      return false;
    return (this.id == imm.id);
  }
	
  
  /**
   * Matches equals: equal ids give equal hash codes.
   */
  public int
  hashCode() { return id; }
  
  public boolean
  equals(Object obj)
  {   
    if (obj == null)
      return false;
    if ((obj instanceof  InferenceMaintenanceMode))
      {
        InferenceMaintenanceMode imm = (InferenceMaintenanceMode) obj; 
        // A caller whose argument is statically typed InferenceMaintenanceMode calls the typed
        // overload directly and never reaches this one.
        return equals(imm);
      }
     else
       return false;
  }
	
  /**
   * @return true if the current maintenance mode involves maintenance on
   * the update of the parent graph.
   */
  public boolean
  updateWhenCommit()
  { return UPDATE_WHEN_COMMIT.equals(this); }

}
