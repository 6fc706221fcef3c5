/*
 * Copies a stored semantic model into an in-memory Jena model, either a plain one or an OWL
 * ontology model without inference, and adds helpers for MD5 hex hashing, triple filtering and
 * identifier cleanup. Both model builders open the store-backed model through ModelOracleSem, copy
 * its triples, then close its graph in a finally block, so the returned model no longer depends on
 * that graph. getMessageDigest supplies the MD5 instance that md5hash consumes.
 */
package oracle.spatial.rdf.client.jena;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jena.graph.Graph;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;

/**
 * Utility methods.
 */
public class OntologyUtils {

    static SimpleLog ms_log = SimpleLog.getLog( OntologyUtils.class );
    
    private static OntModel tModel =  null;
    private static String CDM = "http://www.ontology.example/Ontology/CDM.owl";
    private static String Tmhhs = "http://www.ontology.example/Ontology/Tmhhs.owl";
    private static String Amhhs = "http://www.ontology.example/Ontology/Amhhs.owl";
    private static String CDMURI = "http://www.ontology.example/Ontology/CDM.owl#" ;
    /**
     * Each PREFIX declaration ends in a newline, so the block can be placed ahead of a SPARQL
     * query body as is.
     */
    public static String SPARQL_Prefixes =
    		"PREFIX jfn: <java:org.apache.jena.query.function.library.> \n" +
    		        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n" +
    		        "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> \n" +
    		        "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n" +
    		        "PREFIX owl: <http://www.w3.org/2002/07/owl#> \n" +
    		        "PREFIX base: <http://www.ontology.example/ontology/CXML.owl#> \n" +
    		        "PREFIX CDM: <http://www.ontology.example/Ontology/CDM.owl#> \n" +
    		        "PREFIX DT: <http://www.ontology.example/ontology/DataTypeModel.owl#> \n" +
    		        "PREFIX JenaRules: <http://www.ontology.example/ontology/JenaRules.owl#> \n" ;

    public static OntModel createInMemOwlModel( Oracle oracle, String modelOrgraphName )
        throws SQLException
    {
        return createInMemOwlModel( oracle, modelOrgraphName, null, null );
    }

    public static OntModel createInMemOwlModel( Oracle oracle, String modelOrgraphName,
                                              String networkOwner, String networkName )
        throws SQLException
    {
        Graph gr                              = null;
        OntModel ontModel                  = null;
        try {
            // The add must finish before the graph is closed in the finally block; if
            // createOracleSemModel throws, gr is still null, nothing is closed and the
            // SQLException propagates.
            Model modelOracle = ModelOracleSem .
                createOracleSemModel( oracle, modelOrgraphName, networkOwner, networkName );
            gr = modelOracle.getGraph();
            // OWL_MEM keeps triples in memory with no reasoner, and the null base model makes the
            // ontology model start empty until add fills it.
            ontModel = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM, null);
            ontModel.add(modelOracle);
        }
        finally {
            if( gr != null )
                gr.close();
        }
        return ontModel;
    }

	public static MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
	    return MessageDigest.getInstance("MD5");
	}
	
	public final static String md5hash( MessageDigest md, String value ) {
		// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
		// that charset; digest also resets md for the next value.
		byte[] valueBytes = value.getBytes();
		byte[] digestBytes = md.digest(valueBytes);
		StringBuffer sb = new StringBuffer();
		
		for(int idx=0; idx < digestBytes.length; idx++) {
			// Java bytes are signed, so a negative byte is shifted by 256 into 0..255, e.g. byte
			// -1 reads HEXMAP[255] while byte 15 reads HEXMAP[15].
			if( digestBytes[idx]<0 ) {
				sb.append(Constants.HEXMAP[256+(int)digestBytes[idx]]);
			} else {
				sb.append(Constants.HEXMAP[(int)digestBytes[idx]]);
			}
		}
		return sb.toString();		
	}

	public static Iterator filter(Iterator it, Map mapping) {
	    TripleFilter tf = TripleFilter.createInstance( it );
	    tf.setMapping( mapping );
	    return tf;
	}
	
    public static Model createInMemModel( Oracle oracle, String modelOrgraphName )
        throws SQLException
    {
        return createInMemModel( oracle, modelOrgraphName, null, null );
    }

	public static Model createInMemModel( Oracle oracle, String modelOrgraphName,
										  String networkOwner, String networkName )
		throws SQLException
	{
		Graph gr                              = null;
		Model model                  = null;
		try {
			Model modelOracle = ModelOracleSem .
				createOracleSemModel( oracle, modelOrgraphName, networkOwner, networkName );
			gr = modelOracle.getGraph();
			model = ModelFactory.createDefaultModel(); 
			model.add(modelOracle);
		}
		finally {
			if( gr != null )
				gr.close();
		}
		return model;
	}
	
    private static String byteArrayToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
          // Masking with 0xff gives 0..255, and values under 16 get a leading '0' so each byte
          // yields two characters, e.g. 10 becomes "0a", then "0A" after upper-casing.
          int v = b[i] & 0xff;
          if (v < 16) {
            sb.append('0');
          }
          sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase();
      }
    
	private static String alphaNumeric(String alphaNum)
	{
		String s = "";
	
				
		// \W matches anything but letters, digits and underscore, so "3 cats!" becomes "3_cats_".
		Pattern titleFinder = Pattern.compile("\\W");
		Matcher m = titleFinder.matcher(alphaNum);

		s = m.replaceAll("_");

		int l = s.length();

		// The input must be non-empty, since substring(0,1) is taken unconditionally.
		String firstLetter = s.substring(0,1);
		String lastLetter = s.substring(l-1,l);
		
		//if first character is a number, prepend an underscore
		try
		{
			// parseInt succeeds only for a leading digit, turning "3_cats_" into "_3_cats_"; any
			// other first character throws and is ignored.
			Integer.parseInt(firstLetter);
			s = "_" + s;
		}
		catch(Exception e) {}

		//If last character is an underscore, then chop it off
		if(lastLetter.equals("_"))
		{
			// lastLetter was taken before the prepend, which never changes the last character;
			// "_3_cats_" ends as "_3_cats", and only one trailing underscore is removed.
			s = s.substring(0,s.length()-1);
		}

		return s;
	}
	
	private static String getUniqueID()
	{
		String uniqueID = "";

		//Use a simple random number
		Random r = new Random();
		// nextInt spans the whole int range, so the result can be negative, e.g. "-42".
		uniqueID = Integer.toString(r.nextInt());

		return uniqueID;
	}

}
