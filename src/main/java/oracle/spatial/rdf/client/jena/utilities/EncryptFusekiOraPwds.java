package oracle.spatial.rdf.client.jena.utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.spatial.security.ChecksumHelper;

/**
 * EncryptFusekiOraPwds
 * 
 * Utility program to encrypt clear text Oracle dataset passwords defined with jdbc url parameters in Fuseki configuration file. 
 * To encrypt the password add a '!' character at the beginning of the password name, and execute this program.
 * 
 * For example:
 * 
 *   oracle:connection
   [ a oracle:OracleConnection ;
       oracle:jdbcURL "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=${host_name})(PORT=${port_number}))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=${SERVICE_NAME})))" ;         
       oracle:User "scott" ;
       oracle:Password "!tiger" 
   ] ;
 *   
 * The input configuration file will be rewritten with passwords encrypted 
 * (a backup copy of original file will be generated)
 */


public class EncryptFusekiOraPwds 
{

	public static void main( String[] args )
	{
		// Every exit path, including this usage error, ends with status 0.
		if (args == null || args.length < 1) {
			System.out.println("Invalid input parameter: Fuseki configuration file path must be defined as parameter.");
			System.out.println("Usage: java -cp ${ORACLE_JENA_HOME}/jar/'*' oracle.spatial.rdf.client.jena.utilities.EncryptFusekiOraPwds <fuseki_config_filepath>");
			System.out.println("For help details: java -cp ${ORACLE_JENA_HOME}/jar/'*' oracle.spatial.rdf.client.jena.utilities.EncryptFusekiOraPwds -help");
			System.exit(0);
		}
		
		// Any first argument that contains "-help" anywhere, such as "--help" or "x-help", shows
		// help instead of being taken as a file path.
		if ( args[0] != null && ("-help".equalsIgnoreCase(args[0]) || args[0].indexOf("-help") >= 0) ) {
			System.out.println("Utility program to encrypt clear text Oracle dataset passwords defined with jdbc url parameters in Fuseki configuration file. \n" + 
					           "To encrypt the password add a '!' character at the beginning of the password name, and execute this program.\n" +
					           "\n" +
							   "For example:\n" +
							   "\n" +					
							   "  oracle:connection\n" +
							   "  [ a oracle:OracleConnection ;\n" + 
							   "     oracle:jdbcURL \"jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=${host_name})(PORT=${port_number}))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=${SERVICE_NAME})))\";\n" + 
							   "     oracle:User \"scott\";\n" +
							   "     oracle:Password \"!tiger\"\n" +
							   "  ];\n" +
							   " \n" +
							   "The input configuration file will be rewritten with passwords encrypted (a backup copy of original file will be generated)"  );			
			System.out.println("Usage: java -cp ${ORACLE_JENA_HOME}/jar/'*' oracle.spatial.rdf.client.jena.utilities.EncryptFusekiOraPwds <fuseki_config_filepath>");			
			System.exit(0);
		}
		
		//-- Fuseki configuration filepath
		String configFilePath = args[0];  
		String contents = null;
		System.out.println("Reading configuration file ...");
		// A null result means the file could not be read, and the reason has already been printed.
		// An empty file returns "" and ends with "No passwords were found".
		contents = readConfigurationFile(configFilePath);		
		if (contents == null) {
			System.out.println("Program ended.");
			System.exit(0);
		}

		System.out.println("Encrypting passwords ...");
		String output = encryptPasswords(contents);		
		if (output != null) {
			System.out.println("Writing configuration file ...");
			// The backup is written first, and && stops the chain if that write fails, so the
			// original file is overwritten only after the backup exists.
			if ( writeConfigurationFile(configFilePath + ".backup", contents) && writeConfigurationFile(configFilePath, output) ) {
				System.out.println("New configuration file: " + configFilePath);
				System.out.println("Backup configuration file: " + configFilePath + ".backup");
			}
		} else {
			System.out.println("No passwords were found to be encrypted.");
		}
       System.out.println("Program ended.");
	}      
	
    /** 
     * 
     * @param filePath
     * @return File contents
     */
    private static String readConfigurationFile( String filePath ) {
		java.io.FileReader fileReader = null;
		java.io.BufferedReader bufferedReader = null;

		String line = null;
		boolean first = true;
		// Lines are rejoined with "\n" and no final newline. For example, "a\r\nb\n" is read back
		// as "a\nb", and the rewritten file keeps that form.
		StringBuffer buffer = new StringBuffer(1000);
		try {
			// FileReader decodes the file with the platform default charset.
			fileReader = new java.io.FileReader(filePath);		
			
			bufferedReader = new java.io.BufferedReader(fileReader);
			while ( (line = bufferedReader.readLine()) != null) {
				if (first) {
					buffer.append(line);
					first = false;
				} else {
					buffer.append("\n" + line);
				}
			}
			
		}  catch (java.io.FileNotFoundException e) {
			System.out.println("Unable to read file - FileNotFoundException: " + e.getMessage());
			return null;
		} catch (java.io.IOException e) {
			System.out.println("Unable to read file - IOException: " + e.getMessage());
			return null;
		} finally {
			if (bufferedReader != null)
				try {
					bufferedReader.close();
				} catch (Exception e) {}
			if (fileReader != null)
				try {
					fileReader.close();
				} catch (Exception e) {}
		}
		return buffer.toString();		
	}
    
		
	/**
	 * Write file contents to filePath
	 * 
	 * @param filePath
	 * @param contents
	 * @return true if the file was written successfully
	 */ 
    private static boolean writeConfigurationFile( String filePath, String contents ) {
    	java.io.FileWriter fileWriter = null;    	 
		try {
			// FileWriter truncates an existing file before writing to it.
			fileWriter = new java.io.FileWriter(filePath);
			fileWriter.write(contents); 
			fileWriter.close();
			return true;
		} catch (java.io.IOException e) {
			System.out.println("Unable to write file - IOException: " + e.getMessage());
			return false;
		} finally {
			if (fileWriter != null)
				try {
					fileWriter.close();
				} catch (Exception e) {}
		}
    }
    
    /**
     * Find clear text passwords and encrypt them
     *
     * @param contents
     * @return the file contents with the encrypted passwords (null if no clear text passwords were found)
     */
    private static String encryptPasswords( String contents ) {
    	
    	if (contents == null)
    		return null;
    	
    	// Configuration contents with encrypted password 
    	String output = contents;
    	
        // The marker is 18 characters long. index+17 is the '!', and the search for the closing
        // quote starts just after it.
        int indexEnd, index = contents.indexOf("oracle:Password \"!");
        HashMap<String, String> map = new HashMap<String, String>();
        while ( index > -1) {        	
        	indexEnd = contents.indexOf("\"", index+18);
        	// pwd keeps the leading '!', as in "!tiger". Only the text after the '!' is encrypted.
        	String pwd = contents.substring(index+17, indexEnd);
        	System.out.println("Password to be encrypted: " + pwd);        	
        	// Encrypt password
        	String encPwd = ChecksumHelper.encAsc(pwd.substring(1));
        	// If the same value appears more than once, the map keeps only the encryption from the
        	// last put.
        	map.put(pwd, encPwd);
        	index = contents.indexOf("oracle:Password \"!", indexEnd);
        } 
        // Return null if no passwords were found
        if (map.size() > 0) {
			// Replace clear passwords with encrypted passwords			
			Set<String> keys = map.keySet();
			Iterator iterator = keys.iterator();				
			while ( iterator.hasNext() ) {
				String key = (String)iterator.next();
				// This replaces every whole Password value equal to the marked text, '!' included.
				output = output.replace("oracle:Password \"" + key + "\"", "oracle:Password \"" + map.get(key) + "\""); 
			}       		
        } else {
        	// Null tells main that nothing needs to be written.
        	output = null;            		
        }    	
    	return output;
    }    
}
