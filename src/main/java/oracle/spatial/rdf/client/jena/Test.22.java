package oracle.spatial.rdf.client.jena;

import java.util.ArrayList;
import java.util.List;

/**
 * Command-line driver for the test routines; the first argument selects the test.
 */
@Deprecated
public class Test
{
  /**
   * Used only to record a missing-argument error at debug level.
   */
  static SimpleLog log = SimpleLog.getLog(Test.class);
  /**
   * Runs exactly one test, chosen by args[0]. Each option reads its own fixed positional arguments
   * in order, calls the test and returns. An option that matches no branch falls through every
   * check, and main returns with no output and no error.
   */
  public static void main(String [] args) throws Exception 
  {
    // argIndex walks args from left to right, and each branch advances it once per positional
    // argument. Reordering the reads in a branch changes which argument each parameter receives.
    int argIndex = 0;
    // A single instance runs whichever test is selected.
    Test test = new Test();
    // This only prints a note. Nothing in this method depends on the property.
    if ("true".equalsIgnoreCase(System.
        getProperty("oracle.spatial.rdf.client.jena.useOracleStageGenerator")))
    {
      System.err.println(" [DEBUG] useOracleStageGenerator is true");
    }
    try
    {
      // Option names are matched whole and without regard to case, so branch order does not
      // matter. For example, -testUthTrial2 never matches -testUthTrial2Batch.
      if ("-testGraphOracleSem".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphOracleSem (jdbc url) (long string) (dbuser/password) (uri) (erase)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileNameAndModel = args[argIndex];
        argIndex++;
        // isErase is true only for the word "erase", in any case. Any other value, for example
        // "keep", gives false.
        boolean isErase = "erase".equalsIgnoreCase(args[argIndex]);
        test.testGraphOracleSem(jdbcUrl, longString, dbUserAndPwd, 
                        fileNameAndModel,
                        isErase,
                        System.err);
        return;
      }
      if ("-testAsk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAsk (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testAsk(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }
      if ("-testBNodeInBGP".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNodeInBGP (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testBNodeInBGP(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }

      if ("-testConstruct".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConstruct (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testConstruct(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }
    
      if ("-testDescribe".equalsIgnoreCase(args[argIndex])) 
      {
        // -testDescribe (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.testDescribe(jdbcUrl, longString, dbUserAndPwd, 
            args[argIndex],
            System.err);
        return;
      }

      if ("-testLubm50".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLubm50 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLubm50(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }

      if ("-testGraphOpRandomData".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphOpRandomData (jdbc url) (long string) (dbuser/password) (uri) (num of triples) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        // The triple count must be an integer. Otherwise NumberFormatException ends the run,
        // because it is not caught below.
        int size = Integer.parseInt(args[argIndex]);
        argIndex++;
        test.testGraphOpRandomData(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        size,
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testGraphOpRealData".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphOpRealData (jdbc url) (long string) (dbuser/password) (uri) (num of triples) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        int size = Integer.parseInt(args[argIndex]);
        argIndex++;
        test.testGraphOpRealData(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        size,
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testGraphLoadRealData".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphLoadRealData (jdbc url) (long string) (dbuser/password) (fileName) (num of triples) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        int size = Integer.parseInt(args[argIndex]);
        argIndex++;
        test.testGraphLoadRealData(jdbcUrl, longString, dbUserAndPwd, 
                        fileName,
                        size,
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testModel (jdbc url) (long string) (dbuser/password) (model/vm/rule) (fileName) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        
        String fileFormat = null;
        // The file format is optional. If it is absent, the read runs past the end of args, the
        // ArrayIndexOutOfBoundsException is caught, and RDF/XML is used.
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e){
          fileFormat = "RDF/XML";
        }        
        test.testModel(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule,
                        fileName,
                        fileFormat,
                        System.err);
        return;
      }

      if ("-testModelNTriple".equalsIgnoreCase(args[argIndex])) 
      {
        // -testModelNTriple (jdbc url) (long string) (dbuser/password) (vm/model/rb) (fileName)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        test.testModelNTriple(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule,
                        fileName,
                        System.err);
        return;
      }

      if ("-testOntModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOntModel (jdbc url) (long string) (dbuser/password) (model/vm/rb) (fileName)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        test.testOntModel(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule,
                        fileName,
                        System.err);
        return;
      }
      
      if ("-testLoadAndOWLPrimeInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadAndOWLPrimeInf (jdbc url) (long string) (dbuser/password) (model name) (query or fileName)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String queryOrFileName = args[argIndex];
        test.testLoadAndOWLPrimeInf(jdbcUrl, longString, dbUserAndPwd, 
                        modelName,
                        queryOrFileName,
                        System.err);
        return;
      }
      
      if ("-testOWLPrimeInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOWLPrimeInf (jdbc url) (long string) (dbuser/password) (fileName) (modelName) (vm) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        
        String fileFormat = null;
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e){
          fileFormat = "RDF/XML";
        }        
        test.testOWLPrimeInf(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            fileFormat,
            System.err);
        return;
      }
      if ("-testGraphAddDeleteAndQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphAddDeleteAndQuery (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGraphAddDeleteAndQuery(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
    
      if ("-testQueryLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryLiterals (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryLiterals(jdbcUrl, longString, dbUserAndPwd, 
                               args[argIndex],
                               System.err);
        return;
      }

      if ("-testTab".equalsIgnoreCase(args[argIndex])) 
      {
        // -testTab (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testTab(jdbcUrl, longString, dbUserAndPwd, 
                     args[argIndex],
                     System.err);
        return;
      }
    
      if ("-testLang".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLang (jdbc url) (long string) (dbuser/password) (model or vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLang(jdbcUrl, longString, dbUserAndPwd, 
                      args[argIndex],
                      System.err);
        return;
      }
    
      if ("-testQuerySubject".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuerySubject (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQuerySubject(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testSparqlQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlQuery (jdbc url) (long string) (dbuser/password) (model or vm) (fileName) (externalEntityData folder)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        
        String externalEntityDataPath = null;
        try {
          argIndex++;
          externalEntityDataPath = args[argIndex];
        } catch (Exception e) {
          externalEntityDataPath = null;
        }
        test.testSparqlQuery(jdbcUrl, longString, dbUserAndPwd, 
                             modelOrVm,
                             fileName,
                             externalEntityDataPath,
                             System.err);
        return;
      }
    
      if ("-testExpressions".equalsIgnoreCase(args[argIndex])) 
      {
        // -testExpressions (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testExpressions(jdbcUrl, longString, dbUserAndPwd, 
                             args[argIndex],
                             System.err);
        return;
      }
    
      if ("-testOrderBy".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOrderBy (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOrderBy(jdbcUrl, longString, dbUserAndPwd, 
                         args[argIndex],
                         System.err);
        return;
      }
    
      if ("-testOrderByWithLimit".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOrderByWithLimit (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOrderByWithLimit(jdbcUrl, longString, dbUserAndPwd, 
                         args[argIndex],
                         System.err);
        return;
      }
    
      if ("-testOntModelMethods".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOntModelMethods (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOntModelMethods(jdbcUrl, longString, dbUserAndPwd, 
                                 args[argIndex],
                                 System.err);
        return;
      }
    
      if ("-testGetLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetLongLiterals (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                                 args[argIndex],
                                 System.err);
        return;
      }
    
      if ("-testConcurrent".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConcurrent (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testConcurrent(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testBulkUpdateHandlerBL".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBulkUpdateHandlerBL (jdbc url) (long string) (dbuser/password) (source file) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String sourceFileName = args[argIndex];
        argIndex++;
        test.testBulkUpdateHandlerBL(jdbcUrl, longString, dbUserAndPwd, 
                            sourceFileName,
                            args[argIndex],
                            System.err);
        return;
      }

      if ("-testBulkLoad".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBulkLoad (jdbc url) (long string) (dbuser/password) (model or vm) (fileName) (optional file format) (optional flags)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];

        String fileFormat = null;
        String flags = null;
        // The file format is optional and defaults to RDF/XML when absent.
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e) {
          fileFormat = "RDF/XML";
        }

        // Flags are read from the slot after the format, so flags can be given only together with
        // a format. If flags are absent, they stay null and nothing is printed.
        try {
          argIndex++;
          flags = args[argIndex];
          System.err.println("flags " + flags);
        } catch (Exception e) {
          // flags are optional
        }

        test.testBulkLoad(jdbcUrl, longString, dbUserAndPwd, 
                          modelOrVm,
                          fileName,
                          fileFormat,
                          flags,
                          System.err);
        return;
      }
    
      if ("-testBulkUpdateHandlerBatchWithLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        // -testBulkUpdateHandlerBatchWithLongLiterals (jdbc url) (long string) (dbuser/password) (source file) (model)
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String sourceFileName = args[argIndex];
        argIndex++;
        test.testBulkUpdateHandlerBatchWithLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                                        sourceFileName,
                                        args[argIndex],
                                        System.err);
        return;
      }
    
      if ("-testBulkUpdateHandlerBulkWithLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBulkUpdateHandlerBulkWithLongLiterals (jdbc url) (long string) (dbuser/password) (source file) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String sourceFileName = args[argIndex];
        argIndex++;
        test.testBulkUpdateHandlerBulkWithLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                                        sourceFileName,
                                        args[argIndex],
                                        System.err);
        return;
      }
    
      if ("-checkup".equalsIgnoreCase(args[argIndex])) 
      {
        // -checkup (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.checkup(jdbcUrl, longString, dbUserAndPwd, 
                     args[argIndex],
                     System.err);
        return;
      }

      if ("-checkupAndDrop".equalsIgnoreCase(args[argIndex])) 
      {
        // -checkupAndDrop (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.checkupAndDrop(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
      if ("-testLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLongLiterals (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLongLiterals(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testBNode".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNode (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testBNode(jdbcUrl, longString, dbUserAndPwd, 
                       args[argIndex],
                       System.err);
        return;
      }
    
      // Only the option is read. No connection arguments are needed, and any further arguments are
      // ignored.
      if ("-testBNodeEncodeDecode".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNodeEncodeDecode
        test.testBNodeEncodeDecode(System.err);
        return;
      }
    
      // Only the option is read; any further arguments are ignored.
      if ("-testBasic".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBasic 
        test.testBasic(System.err);
        return;
      }
    
      if ("-testNamedGraph".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNamedGraph (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNamedGraph(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testMultiGraph".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMultiGraph (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMultiGraph(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testAnalyzeGraph".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAnalyzeGraph (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAnalyzeGraph(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testAnalyzeRulesIndex".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAnalyzeRulesIndex (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAnalyzeRulesIndex(jdbcUrl, longString, dbUserAndPwd, 
                                   args[argIndex],
                                   System.err);
        return;
      }
      
      if ("-testGetInferredGraphSize".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetInferredGraphSize (jdbc url) (long string) (dbuser/password) (infmodel)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetInferredGraphSize(jdbcUrl, longString, dbUserAndPwd, 
                                   args[argIndex],
                                   System.err);
        return;
      }
      
      if ("-testGetSize".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetSize (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetSize(jdbcUrl, longString, dbUserAndPwd, 
                         args[argIndex],
                         System.err);
        return;
      }
    
      if ("-testAttachJustModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachJustModel (jdbc url) (long string) (dbuser/password) (model) (model2)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testAttachJustModel(jdbcUrl, longString, dbUserAndPwd, 
                                 modelName,
                                 args[argIndex],
                                 System.err);
        return;
      }
    
      if ("-testAttachModelAndRB".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachModelAndRB (jdbc url) (long string) (dbuser/password) (model) (rule=RDFS)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testAttachModelAndRB(jdbcUrl, longString, dbUserAndPwd, 
                                  modelName,
                                  args[argIndex],
                                  System.err);
        return;
      }
    
      if ("-testAttachModelAndRBInvalid".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachModelAndRBInvalid (jdbc url) (long string) (dbuser/password) (model) (RB name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testAttachModelAndRBInvalid(jdbcUrl, longString, dbUserAndPwd, 
                                  modelName,
                                  args[argIndex],
                                  System.err);
        return;
      }
    
      if ("-testQueryWithTypedLiteral".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryWithTypedLiteral (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryWithTypedLiteral(jdbcUrl, longString, dbUserAndPwd, 
                                       args[argIndex],
                                       System.err);
        return;
      }
    
      if ("-testQueryLiteral".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryLiteral (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryLiteral(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testAttachJustRB".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachJustRB (jdbc url) (long string) (dbuser/password) (model/model2)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAttachJustRB(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testAttachTwoRBs".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAttachTwoRBs (jdbc url) (long string) (dbuser/password) (model/model2)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAttachTwoRBs(jdbcUrl, longString, dbUserAndPwd, 
                              args[argIndex],
                              System.err);
        return;
      }
    
      if ("-testUthTrial1".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial1 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthTrial1(jdbcUrl, longString, dbUserAndPwd, 
                           args[argIndex],
                           System.err);
        return;
      }
    
      if ("-testUthTrial2".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2 (jdbc url) (long string) (dbuser/password) (rule/query)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthTrial2(jdbcUrl, longString, dbUserAndPwd, 
                           args[argIndex],
                           System.err);
        return;
      }
    
      if ("-testUthTrial2Batch".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2Batch (jdbc url) (long string) (dbuser/password) (power)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthTrial2Batch(jdbcUrl, longString, dbUserAndPwd, 
                                args[argIndex],
                                System.err);
        return;
      }

      if ("-testUthTrial2BatchRealOntology".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2BatchRealOntology (jdbc url) (long string) (dbuser/password) (model/vm/rb) (rdfs++/owlprime) (power)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRb = args[argIndex];
        argIndex++;
        String uthOrOwlPrime = args[argIndex];
        argIndex++;
        test.testUthTrial2BatchRealOntology(jdbcUrl, longString, dbUserAndPwd,
                                            modelOrVmOrRb, 
                                            uthOrOwlPrime,
                                            args[argIndex],
                                            System.err);
        return;
      }
      
      if ("-testLoadIncremental".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadIncremental (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        // The thread count stays a string here and is passed on unparsed.
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       // The three load options read the same eight arguments. They differ only in the trailing
       // mode passed to testLoadReal: 0 for -testLoadIncremental, 1 for -testLoadBatch and 2 for
       // -testLoadBulk.
       test.testLoadReal(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        enableBatch,
                        System.err, 0);
        return;
      }
      if ("-testLoadBatch".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadBatch (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       test.testLoadReal(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        enableBatch,
                        System.err, 1);
        return;
      }
      if ("-testLoadBulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadBulk (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       test.testLoadReal(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        enableBatch,
                        System.err, 2);
        return;
      }
      if ("-testLoadSeries".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadSeries (jdbc url) (long string) (dbuser/password) (model/vm/rule) (inf model) (numThreads) (input) (batch)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRule = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String inputNTriples = args[argIndex];
        argIndex++;
        String enableBatch = args[argIndex];
        
       test.testLoadSeries(jdbcUrl, longString, dbUserAndPwd, 
                        modelOrVmOrRule, infModel,
                        numThreads, inputNTriples,
                        enableBatch,
                        System.err);
        return;
      }
      if ("-testRdfMatchOverJdbc".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (dbuser/password) (model or vm).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        test.testRdfMatchOverJdbc(jdbcUrl, longString, dbUserAndPwd, 
                           modelOrVm,
                           System.err);
        return;
      }
      
      if ("-testExport".equalsIgnoreCase(args[argIndex]))
      {
        // Arguments are (jdbc url) (long string) (dbuser/password) (model or vm) (exportLargeInf).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String exportLargeInf = args[argIndex];
        test.testExport(jdbcUrl, longString, dbUserAndPwd,
                        modelOrVm, exportLargeInf,
                        System.err
        ); 
        return;
      }
      if ("-testUthTrial2Bulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthTrial2Bulk (jdbc url) (long string) (dbuser/password) (inf model) (flag: skipOwl)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        argIndex++;
        String flag = args[argIndex];
        test.testUthTrial2Bulk(jdbcUrl, longString, dbUserAndPwd, 
                                infModel,
                                flag,
                                System.err);
        return;
      }
      if ("-testGetCountAPI".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetCountAPI (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testGetCountAPI(jdbcUrl, longString, dbUserAndPwd, 
                             args[argIndex],
                             System.err);
        return;
      }
    
      if ("-testUthValidate".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUthValidate (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testUthValidate(jdbcUrl, longString, dbUserAndPwd, 
                             args[argIndex],
                             System.err);
        return;
      }
    
      if ("-testUserRuleBase".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserRuleBase (jdbc url) (long string) (dbuser/password) (rb name) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        
        test.testUserRuleBase(jdbcUrl, longString, dbUserAndPwd, rbName, args[argIndex], System.err);
        return;
      }
    
      if ("-testIllQueries".equalsIgnoreCase(args[argIndex])) 
      {
        // -testIllQueries  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testIllQueries(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testRDFSPlusRB".equalsIgnoreCase(args[argIndex])) 
      {
        // -testRDFSPlusRB (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testRDFSPlusRB(jdbcUrl, longString, dbUserAndPwd, 
                            args[argIndex],
                            System.err);
        return;
      }
    
      if ("-testNsPrefix".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNsPrefix (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNsPrefix(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      // Only the option is read; any further arguments are ignored.
      if ("-testInMem".equalsIgnoreCase(args[argIndex])) 
      {
        // -testInMem
        test.testInMem(System.err);
        return;
      }
    
      // Only the option is read; any further arguments are ignored.
      if ("-testListStatements".equalsIgnoreCase(args[argIndex])) 
      {
        // -testListStatements
        test.testListStatements(System.err);
        return;
      }
    
      if ("-testLiteralEscape".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLiteralEscape  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLiteralEscape(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testNewSig".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNewSig (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNewSig(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testRemoveAll".equalsIgnoreCase(args[argIndex])) 
      {
        // -testRemoveAll (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testRemoveAll(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      
      if ("-testWrite".equalsIgnoreCase(args[argIndex])) 
      {
        // -testWrite ( jdbc url ) ( long string ) ( dbuser/password ) ( model name ) ( writer type ) ( stream/writer )
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String writerType = args[argIndex];
        argIndex++;
        String streamOrWriter = args[argIndex];
        test.testWrite(jdbcUrl, longString, dbUserAndPwd, 
                          modelName, writerType, streamOrWriter,
                          System.err);
        return;
      }
      
      if ("-testConstructBulkUpdateHandler".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConstructBulkUpdateHandler (jdbc url) (long string) (dbuser/password) (src model) (dest model) (auth key) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String srcModel = args[argIndex];
        argIndex++;
        String destModel = args[argIndex];
        argIndex++;
        String authKey = args[argIndex];
        argIndex++;
        test.testConstructBulkUpdateHandler(jdbcUrl, longString, dbUserAndPwd, 
                          srcModel, destModel, authKey, args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testSparqlLiteralHandling".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlLiteralHandling  (jdbc url) (long string) (dbuser/password)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        test.testSparqlLiteralHandling(jdbcUrl, longString, dbUserAndPwd, 
                          System.err);
        return;
      }

      if ("-testSparqlLiteralSub".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlLiteralSub  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testSparqlLiteralSub(jdbcUrl, longString, dbUserAndPwd,
            args[argIndex],
            System.err); 
        return;
      }
    
      if ("-testQuerySubOpt".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuerySubOpt (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQuerySubOpt(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testQueryObjOpt".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryObjOpt (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryObjOpt(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFlexibleAdd".equalsIgnoreCase(args[argIndex])) 
      {
        // -testFlexibleAdd (jdbc url) (long string) (dbuser/password) (model name) (bulk) (option)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String bulk = args[argIndex];
        argIndex++;
        String option = args[argIndex];
        test.testFlexibleAdd(jdbcUrl, longString, dbUserAndPwd, 
                          modelName, bulk, option,
                          System.err);
        return;
      }
    
      if ("-testListSubjects".equalsIgnoreCase(args[argIndex])) 
      {
        // -testListSubjects (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testListSubjects(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testPhantom".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPhantom (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testPhantom(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testWriteNTriple".equalsIgnoreCase(args[argIndex])) 
      {
        // -testWriteNTriple (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testWriteNTriple(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFindSubjectObject".equalsIgnoreCase(args[argIndex])) 
      {
        // -testFindSubjectObject (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testFindSubjectObject(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFindSubjectObjectExisting".equalsIgnoreCase(args[argIndex])) 
      {
       // -testFindSubjectObjectExisting (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testFindSubjectObjectExisting(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testFindSubjectObjectWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testFindSubjectObjectWithInf (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testFindSubjectObjectWithInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testAddModelToJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAddModelToJenaModel (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAddModelToJenaModel(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testUserRbWithOWLPrime".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserRbWithOWLPrime (jdbc url) (long string) (dbuser/password) 
        // (fileName) (inferred model name) (rulebase name) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String userRulebaseName = args[argIndex];
        
        String fileFormat = null;
        try {
          argIndex++;
          fileFormat = args[argIndex];
        } catch (Exception e) {
          fileFormat = "RDF/XML";          
        }
        test.testUserRbWithOWLPrime(jdbcUrl, longString, dbUserAndPwd, 
            fileName, modelName, userRulebaseName, fileFormat,
            System.err);
        return;
      }
    
      if ("-testConvert".equalsIgnoreCase(args[argIndex])) 
      {
        // -testConvert (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testConvert(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testAskUsingSelect".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAskUsingSelect (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAskUsingSelect(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testGraphContains".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGraphContains (jdbc url) (long string) (dbuser/password) (model name) (icare)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String icare = args[argIndex];
        test.testGraphContains(jdbcUrl, longString, dbUserAndPwd, 
                          modelName,
                          icare,
                          System.err);
        return;
      }
    
      if ("-testEBay".equalsIgnoreCase(args[argIndex])) 
      {
        // -testEBay (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testEBay(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testListOntClasses".equalsIgnoreCase(args[argIndex])) 
      {
        // -testListOntClasses (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testListOntClasses(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testArqSubQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testArqSubQuery (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testArqSubQuery(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testNamedGraphWithGraphName".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNamedGraphWithGraphName (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNamedGraphWithGraphName(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testSparqlUpdate".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlUpdate (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testSparqlUpdate(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testOpExecutor".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOpExecutor (jdbc url) (long string) (dbuser/password) (fileName) (count)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        // The count must be an integer.
        int count = Integer.parseInt(args[argIndex]);
        test.testOpExecutor(jdbcUrl, longString, dbUserAndPwd, 
                          fileName,
                          count,
                          System.err);
        return;
      }
    
      if ("-testMultiModelAndInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMultiModelAndInf (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMultiModelAndInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testEmptyLiteral".equalsIgnoreCase(args[argIndex])) 
      {
        // -testEmptyLiteral (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testEmptyLiteral(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testSeriesSparqlQuery".equalsIgnoreCase(args[argIndex])) 
      { 
        // -testSeriesSparqlQuery (jdbc url) (long string) (dbuser/password) (model or vm) (warm up?) (warm up,repeat,thread#,) (fileName)+
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        boolean warmUpFirst = false;        
        argIndex++;
        // Only "true", in any case, enables warm-up. The next three arguments must be integers.
        warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        argIndex++;
        int warmUp  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int repeat  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int threadNum  = Integer.parseInt(args[argIndex]);
        
        // Every remaining argument becomes a query file under ./tests/. The loop ends only when
        // the index runs past the end of args. With no files given, an empty array is passed.
        List<String> files = new ArrayList<String>();
        try {
          while (true)
          {
            argIndex++;
            files.add("./tests/" + args[argIndex]);
            System.err.println("testSeriesSparqlQuery: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        
        test.testSeriesSparqlQuery(jdbcUrl, longString, dbUserPwd, modelOrVm, warmUpFirst, warmUp, repeat, threadNum,
            files.toArray(),
            System.err);
        return;
      }
      if ("-testForOpenIterator".equalsIgnoreCase(args[argIndex])) 
      {
        // -testForOpenIterator (jdbc url) (long string) (dbuser/password) (model name) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        test.testForOpenIterator(jdbcUrl, longString, dbUserAndPwd, 
                          modelName,
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testBNodeLabel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testBNodeLabel (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testBNodeLabel(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testOntModelWrap".equalsIgnoreCase(args[argIndex])) 
      {
        // -testOntModelWrap (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testOntModelWrap(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testLangFilter".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLangFilter (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLangFilter(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testAbort".equalsIgnoreCase(args[argIndex])) 
      {
        // -testAbort (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testAbort(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testDefaultAnalyze".equalsIgnoreCase(args[argIndex])) 
      {
        // -testDefaultAnalyze (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testDefaultAnalyze(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testReadBigModel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testReadBigModel (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testReadBigModel(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testCustomerMisc".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCustomerMisc (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testCustomerMisc(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testUserRuleBaseWithFilter".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserRuleBaseWithFilter (jdbc url) (long string) (dbuser/password) (within/notwithin) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        
        // The fourth positional argument, which the usage line above calls (within/notwithin), is
        // passed as fileName.
        test.testUserRuleBaseWithFilter(jdbcUrl, longString, dbUserAndPwd, fileName, modelName, System.err);
        return;
      }
    
      if ("-testQueryInfOnly2".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryInfOnly2 (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryInfOnly2(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testGetAllReadableModels".equalsIgnoreCase(args[argIndex])) 
      {
        // -testGetAllReadableModels (jdbc url) (long string) (dbuser/password)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        test.testGetAllReadableModels(jdbcUrl, longString, dbUserAndPwd,
                          System.err);
        return;
      }
    
      if ("-testDisableRewrite".equalsIgnoreCase(args[argIndex])) 
      {
        // -testDisableRewrite (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testDisableRewrite(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testMergeModels".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMergeModels (jdbc url) (long string) (dbuser/password) (model name) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName1 = args[argIndex];
        argIndex++;
        test.testMergeModels(jdbcUrl, longString, dbUserAndPwd, 
                          modelName1,
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testMemoryLeak".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMemoryLeak (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMemoryLeak(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testQueryMgt".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryMgt (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryMgt(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testQueryMgtOverLap".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQueryMgtOverLap (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQueryMgtOverLap(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testMixJenaOracleModels".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMixJenaOracleModels (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMixJenaOracleModels(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testSelectVarFromAllConstQuery".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSelectVarFromAllConstQuery (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testSelectVarFromAllConstQuery(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-test112_Inf".equalsIgnoreCase(args[argIndex])) 
      {
        // -test112_Inf (jdbc url) (long string) (dbuser/password) (model/vm/rb) (uth/owl for rb) (fileName) (optional file format)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVmOrRb = args[argIndex];
        argIndex++;
        String uthOrOwl = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];

        String fileFormat = null;
        try
        {
          argIndex++;
          fileFormat = args[argIndex];       
        } catch (Exception e) {
          fileFormat = "RDF/XML";
        }        
                
        test.test112_Inf(jdbcUrl, longString, dbUserAndPwd,
                         modelOrVmOrRb, uthOrOwl, fileName, fileFormat,
                         System.err);
        return;
      }
      if ("-testCache".equalsIgnoreCase(args[argIndex]))
      {
        // -testCache (jdbc url) (long string) (dbuser/password) (t1 file)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        // This test writes to System.out, while every other test here writes to System.err.
        test.testCache(jdbcUrl, longString, dbUserAndPwd, 
                      args[argIndex],
                      System.out);
        return;        
      }
      if ("-testForWrongVarBindingOrder".equalsIgnoreCase(args[argIndex])) 
      {
        // -testForWrongVarBindingOrder (jdbc url) (long string) (dbuser/password) (rb) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        test.testForWrongVarBindingOrder(jdbcUrl, longString, dbUserAndPwd, 
                          rbName, args[argIndex],
                          System.err);
        return;
      }
    
      if ("-testNGSemantics".equalsIgnoreCase(args[argIndex])) 
      {
        // -testNGSemantics (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testNGSemantics(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testUserCase".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserCase (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJeremy(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testUserCase1".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUserCase1 (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJeremy1(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testS2S".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2S (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2S(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }

      if ("-testS2SWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2SWithInf (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      
      if ("-testS2SWithVM".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithVM (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithVM(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;        
      }
      if ("-testS2SWithVM1".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithVM1 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithVM1(jdbcUrl, longString, dbUserAndPwd,
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testS2SWithVM2".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithVM2 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithVM2(jdbcUrl, longString, dbUserAndPwd,
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testS2SWithResultCache".equalsIgnoreCase(args[argIndex]))
      {
        // -testS2SWithResultCache (jdbc url) (long string) (dbuser/password) (model/vm/rb)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithResultCache(jdbcUrl, longString, dbUserAndPwd,
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testS2SWithAP".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2SWithAP (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testS2SWithAP(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testCountOnly".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCountOnly (jdbc url) (long string) (dbuser/password) (count only query) 
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testCountOnly(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testCountOnlyInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCountOnlyInf (jdbc url) (long string) (dbuser/password) (count only query)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testCountOnlyInf(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      
      if ("-testJenaParserIntegrate".equalsIgnoreCase(args[argIndex])) 
      {
        // -testJenaParserIntegrate (jdbc url) (long string) (dbuser/password) (model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJenaParserIntegrate(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testPrepareBulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareBulk (jdbc url) (long string) (dbuser/password) (fileName) (model name) (vm name) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        test.testPrepareBulk(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            args[argIndex],
            System.err);
        return;
      }      
      if ("-testPrepareBulkWithTab".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareBulkWithTab (jdbc url) (long string) (dbuser/password) (fileName) (model name) (vm name) (temp table) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String tempTable = args[argIndex];
        argIndex++;
        test.testPrepareBulkWithTab(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            tempTable,
            args[argIndex],
            System.err);
        return;
      }      
      if ("-testPrepareBulkConcurrent".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareBulkConcurrent (jdbc url) (long string) (dbuser/password) (fileName) (model name) (vm name) (temp table) (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String tempTable = args[argIndex];
        argIndex++;
        test.testPrepareBulkConcurrent(jdbcUrl, longString, dbUserAndPwd, 
            fileName,
            modelName,
            vmName,
            tempTable,
            args[argIndex],
            System.err);
        return;
      }      
      
      if ("-testSeriesPrepare".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeriesPrepare (jdbc url) (long string) (dbuser/password) (vm name) (temp table) (rb name) (fileName)*
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String tempTable = args[argIndex];
        argIndex++;
        String rdfsrb = null;
        rdfsrb = args[argIndex];
      
        // Unlike the query series loops, these file names are used as given, with no ./tests/
        // prefix. The rulebase argument before them is required; the file list may be empty.
        List<String> files = new ArrayList<String>();
        System.err.println("testSeriesPrepare: WILL NOT truncate table if present");
        try {
          while (true)
          {
            argIndex++;
            files.add(args[argIndex]);
            System.err.println("testSeriesPrepare: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        test.testSeriesPrepare(jdbcUrl, longString, dbUserAndPwd, 
            vmName,
            tempTable,
            rdfsrb,
            files.toArray(),
            System.err);
        return;
      }      
      if ("-testCompleteBulk".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCompleteBulk (jdbc url) (long string) (dbuser/password) (model name) flags nothreads
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        
        String flags = null;
        // Flags are optional. Commas become spaces, so "a,b" is passed as "a b". If flags are
        // absent they stay null, and the log line below prints "null".
        try {
          argIndex++;
          flags = args[argIndex];
          flags = flags.replace(",", " ");
        } catch (Throwable ignore) {}
        System.err.println("testCompleteBulk: flags used [ " + flags + " ]");
        String nothreads = null;
        // The thread argument is optional and stays null when absent.
        try {
          argIndex++;
          nothreads = args[argIndex];
        } catch (Throwable ignore) {}                
        
        test.testCompleteBulk(jdbcUrl, longString, dbUserAndPwd, 
            modelName,
            flags,
            nothreads,
            System.err);
        return;
      }            
      if ("-testExportWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testExportWithInf (jdbc url) (long string) (dbuser/password) (model) inf
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];        
        test.testExportWithInf(jdbcUrl, longString, dbUserAndPwd, 
            modelName, infModel,
            System.err);
        return;
      }                  
      if ("-testWHU1".equalsIgnoreCase(args[argIndex])) 
      {
        // -testWHU1 (jdbc url) (long string) (dbuser/password) (model/vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testWHU1(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }            
      if ("-testUtf8".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUtf8 (jdbc url) (long string) (dbuser/password) (uri) (isLoad)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        String isLoad = args[argIndex];
        test.testUtf8(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        isLoad,
                        System.err);

        System.err.println("turn off utf encoding");
        
        // The second pass repeats the same test with UTF encoding turned off on the shared
        // Parameters instance. The setting stays in force for the rest of the JVM. -testUtf8NoOff
        // runs only the first pass.
        Parameters.getInstance().setUseUtfEncoding(false);      
        test.testUtf8(jdbcUrl, longString, dbUserAndPwd, 
            uri,
            isLoad,
            System.err);
        return;
      }                        
      if ("-testUtf8NoOff".equalsIgnoreCase(args[argIndex])) 
      {
        // -testUtf8NoOff (jdbc url) (long string) (dbuser/password) (uri) (isLoad)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        argIndex++;
        String isLoad = args[argIndex];
        test.testUtf8(jdbcUrl, longString, dbUserAndPwd, 
                        uri,
                        isLoad,
                        System.err);
        return;
      }                  
      // Only the option is read; any further arguments are ignored.
      if ("-testOracleQueryCache".equalsIgnoreCase(args[argIndex])) 
      {
        test.testOracleQueryCache(System.err);
        return;
      }                              

      if ("-testOracleQueryCacheSmallCacheSize".equalsIgnoreCase(args[argIndex])) 
      {
        // The property is set before the test runs, so the cache size of 10 applies during it.
        // Apart from this, the option behaves exactly like -testOracleQueryCache.
        System.setProperty("oracle.spatial.rdf.client.jena.queryCacheSize", "10");
        test.testOracleQueryCache(System.err);
        return;
      }                              
      if ("-testS2SAndQueryCache".equalsIgnoreCase(args[argIndex])) 
      {
        // -testS2SAndQueryCache (jdbc url) (long string) (dbuser/password) (uri)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String uri = args[argIndex];
        
        test.testS2SAndQueryCache(jdbcUrl, longString, dbUserAndPwd, 
            uri,
            System.err);
        return;
      }                              
      
      if ("-testLiteralEscapeSingle".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLiteralEscapeSingle  (jdbc url) (long string) (dbuser/password) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLiteralEscapeSingle(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }
      if ("-testPrepareRdfa".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareRdfa (jdbc url) (long string) (dbuser/password) (tab) (vm) (model name)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String tabName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex]; 
        argIndex++;
        String modelName = args[argIndex];        
        
        test.testPrepareRdfa(jdbcUrl, longString, dbUserAndPwd, 
            tabName, vmName,
            modelName,
            System.err);
        return;
      }
      if ("-testSeqSparqlQueries".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeqSparqlQueries (jdbc url) (long string) (dbuser/password) (vm or model) (query path) (warm up?)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;            
        String queryPath = args[argIndex];        
        argIndex++;
        // Only "true", in any case, enables warm-up; any other value disables it.
        boolean warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        
        test.testSeqSparqlQueries(jdbcUrl, longString, dbUserPwd, 
            modelOrVm,
            queryPath,
            warmUpFirst,
            System.err);        
        return;
      }            

      if ("-testCacheThroughput".equalsIgnoreCase(args[argIndex])) 
      {
        // -testCacheThroughput (jdbc url) (long string) (dbuser/password) (vm name) (query file) (second query file) (num rows to be retrieved) (duration) (threads) (use pooling)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;            
        String queryPath = args[argIndex];        
        argIndex++;
        String queryPath2 = args[argIndex];        
        argIndex++;
        String numRows = args[argIndex];        
        argIndex++;
        int duration = Integer.parseInt(args[argIndex]);        
        argIndex++;
        int threadNum = Integer.parseInt(args[argIndex]);        
        argIndex++;
        
        // Only "true", in any case, enables pooling. The duration and thread count above must be
        // integers.
        boolean usePooling = "true".equalsIgnoreCase(args[argIndex]);              
        
        test.testCacheThroughput(jdbcUrl, longString, dbUserPwd, 
            modelOrVm,
            queryPath,
            queryPath2,
            numRows,
            duration,
            threadNum,
            usePooling,
            System.err);                
        return;
      }     
      
      if ("-testIncInfDelta".equalsIgnoreCase(args[argIndex])) 
      {
        // -testIncInfDelta (jdbc url) (long string) (dbuser/password) (vm)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testIncInfDelta(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
      if ("-testLubm50MC".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLubm50MC (jdbc url) (long string) (dbuser/password) (vm path)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testLubm50MC(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
      if ("-testMigrateAppTabIndex".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMigrateAppTabIndex (jdbc url) (long string) (dbuser/password) (vm path)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMigrateAppTabIndex(jdbcUrl, longString, dbUserAndPwd, 
                        args[argIndex],
                        System.err);
        return;
      }
      
      if ("-testSeqSparqlQueriesBV".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeqSparqlQueriesBV (jdbc url) (long string) (dbuser/password) (vm or model) (query path) (warm up?)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;            
        String queryPath = args[argIndex];        
        argIndex++;
        // Only "true", in any case, enables warm-up.
        boolean warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        
        test.testSeqSparqlQueriesBV(jdbcUrl, longString, dbUserPwd, 
            modelOrVm,
            queryPath,
            warmUpFirst,
            System.err);        
        return;
      }            

      
      if ("-testRemote".equalsIgnoreCase(args[argIndex]))
      {
        // -testRemote (url) (model name)
        argIndex++; 
        // This option takes only a host URL and a model name.
        String host = args[argIndex];
        argIndex++;        
        test.testRemote(host,
                        args[argIndex],
                        System.err);
        return;
      }
      
      if ("-testCleanup".equalsIgnoreCase(args[argIndex]))
      {
        // -testCleanup jdbc-url long-string userInfo vm
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String vmName = args[argIndex];
        test.testCleanup(jdbcUrl, longString, userInfo, vmName, System.err);
        return;
      }
      
      if ("-testXA".equalsIgnoreCase(args[argIndex]))
      {
        // -testXA jdbc-url long-string userInfo fileName modelOrVm arg
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        test.testXA(jdbcUrl, longString, userInfo, fileName, modelOrVm, args[argIndex], System.err);
        return;
      }      if ("-testMATI".equalsIgnoreCase(args[argIndex]))
      {
        // -testMATI jdbc-url long-string userInfo vm
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String vmName = args[argIndex];
        test.testMATI(jdbcUrl, longString, userInfo, vmName, System.err);
        return;
      }            
      
      if ("-testLoadBulkNG".equalsIgnoreCase(args[argIndex]))
      {
        // -testLoadBulkNG jdbc-url long-string userInfo modelOrVm graphName numThreads fileName enableBatch
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String graphName = args[argIndex];
        argIndex++;
        String numThreads = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        
        // Passes mode 2, the same trailing value that -testLoadBulk passes.
        test.testLoadRealNG(jdbcUrl, longString, userInfo,
            modelOrVm, graphName,
            numThreads, fileName,
            args[argIndex],
            System.err, 2);
        return;
      }      
      
      if ("-testWriteNG".equalsIgnoreCase(args[argIndex]))
      {
        // -testWriteNG jdbc-url long-string userInfo ttlFileName vmName tid
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];        
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        // The id must be an integer.
        int tid = Integer.parseInt(args[argIndex]);
        
        test.testWriteNG(jdbcUrl, longString, userInfo, fileName, modelOrVm, tid, System.err);
        return;
      }      
      
      if ("-testQueryAgainstInMemoryModel".equalsIgnoreCase(args[argIndex])) 
      {
        // This option takes no database arguments, only a file name and one more argument.
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testQueryAgainstInMemoryModel(fileName, args[argIndex], System.err);
        return;
      }      
      if ("-testNGBulkUpdateHandlerBulkWithLongLiterals".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (fileName) (arg).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerBulkWithLongLiterals(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      

      if ("-testReader".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testReader(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      
      
      if ("-testNGBulkUpdateHandlerSyntaxError".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerSyntaxError(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      
      
      if ("-testNGBulkUpdateHandlerQuad".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerQuad(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGBulkUpdateHandlerTplDefG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerTplDefG(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGBulkUpdateHandlerTplNonDefG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGBulkUpdateHandlerTplNonDefG(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGLIAgainstTriples".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGLIAgainstTriples(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGLIAgainstQuads".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGLIAgainstQuads(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }           
      
      if ("-testNGLIAgainstDSGOS".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        test.testNGLIAgainstDSGOS(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNGLIAgainstONG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        
        test.testNGLIAgainstONG(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testOracleNamedGraphInJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testOracleNamedGraphInJenaModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testNamedQueryAgainstJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testNamedQueryAgainstJenaModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }            
      
      if ("-testBNodeAgainstJenaModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testBNodeAgainstJenaModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }      
      
      if ("-testOntModelWrap1".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;                        
        test.testOntModelWrap1(jdbcUrl, longString, userInfo, args[argIndex], System.err);
        return;
      }      
      
      if ("-testOracleGraphWrapperForOntModel".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;                
        String fileName = args[argIndex];
        argIndex++;        
        test.testOracleGraphWrapperForOntModel(jdbcUrl, longString, userInfo, fileName, args[argIndex], System.err);
        return;
      }     
      
      if ("-testSemNetworkAnalyst".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        test.testSemNetworkAnalyst(jdbcUrl, longString, userInfo, vmName, parallel, System.err);
        return;
      } 
      
      if ("-testSemNetworkAnalystSP".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel) (cost)
        // (src/dest), followed by an optional direction.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        argIndex++;
        String cost = args[argIndex];
        argIndex++;
        String srcDest = args[argIndex];
        argIndex++;
        // The direction is optional and is read after the source/destination argument. Only
        // "undirected", in any case, sets the system-wide ndmUndirected property; any other value,
        // or no value, leaves it unset.
        try {
          String direction = args[argIndex];  
          if ("undirected".equalsIgnoreCase(direction))
          {
            System.setProperty("oracle.spatial.rdf.client.jena.ndmUndirected", "true");
          }          
        } catch (Throwable t) {
          // direction is optional
        }
        test.testSemNetworkAnalystSP(jdbcUrl, longString, userInfo, vmName, parallel, cost, srcDest, System.err);
        return;
      }     
      
      if ("-testAddGraphFlow".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (fileName). No argument follows the
        // file name.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        test.testAddGraphFlow(jdbcUrl, longString, userInfo, fileName, System.err);
        return;
      }     
      if ("-testSemNetworkAnalystWC".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel) (threshold)
        // (depth).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        argIndex++;
        // The threshold is parsed as a double, for example "0.5".
        double threshold = Double.parseDouble(args[argIndex]);
        argIndex++;
        String depth = args[argIndex];
                        
        test.testSemNetworkAnalystWC(jdbcUrl, longString, userInfo, vmName, parallel, threshold, depth, System.err);
        return;
      }     
      if ("-testSemNetworkAnalystPartition".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (vm name) (parallel) (cost) (cost
        // function), followed by an optional direction.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
        argIndex++;
        String cost = args[argIndex];
        argIndex++;
        String costFunc = args[argIndex];
        argIndex++;
        // The direction is optional. Only "undirected", in any case, sets the system-wide
        // ndmUndirected property; any other value, or no value, leaves it unset.
        try {
          String direction = args[argIndex];  
          if ("undirected".equalsIgnoreCase(direction))
          {
            System.setProperty("oracle.spatial.rdf.client.jena.ndmUndirected", "true");
          }                    
        } catch (Throwable t) {
          // direction is optional
        }
        test.testSemNetworkAnalystPartition(jdbcUrl, longString, userInfo, vmName, parallel, cost, costFunc, System.err);
        return;
      } 
      if ("-testJDBCStmtCancelAfterQueryExe".equalsIgnoreCase(args[argIndex])) 
      {
        // This option takes no long string. Its arguments are jdbc url, user info and session id.
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;                
        String sessionId = args[argIndex];
        test.testJDBCStmtCancelAfterQueryExe(jdbcUrl, userInfo, sessionId, 
            System.err);
        return;
      }     
      if ("-testConvertNew".equalsIgnoreCase(args[argIndex])) 
      {
        // Arguments are (jdbc url) (long string) (user info) (old table) (new table).
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;
        String oldTab = args[argIndex];
        argIndex++;
        String newTab = args[argIndex];
        
        test.testConvertNew(jdbcUrl, longString, userInfo, oldTab, newTab, System.err);
        return;
      }          
      if ("-testSeriesRemote".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeriesRemote (vm name) (num of threads) (fileName)+
        argIndex++;
        // This option takes no database arguments. It reads a vm name, an integer thread count and
        // then any number of files.
        String vmName = args[argIndex];
        argIndex++;                    
        int numThreads = Integer.parseInt(args[argIndex]);        
        
        // Every remaining argument becomes a file under ./tests/. The loop ends only when the
        // index runs past the end of args.
        List<String> files = new ArrayList<String>();
        try {
          while (true)
          {
            argIndex++;
            files.add("./tests/" + args[argIndex]);
            System.err.println("testSeriesRemote: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        test.testSeriesRemote(vmName, numThreads, files.toArray(), System.err);
        return;
      }      
      if ("-test3rdTimeout".equalsIgnoreCase(args[argIndex])) 
      {
        // -test3rdTimeout (jdbc url) (long string) (dbuser/password) (query path) 
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        
        test.test3rdTimeout(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testQuad50".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuad50 (jdbc url) (long string) (dbuser/password) (vm/query)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testQuad50(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }         
      if ("-testQuad50LocalInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuad50LocalInf (jdbc url) (long string) (dbuser/password) (rb) (inf) test-id
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        String infVM = args[argIndex];
        argIndex++;
        String testId = args[argIndex];
                
        // Calls the six-argument testQuad50 overload, not the four-argument one used by
        // -testQuad50.
        test.testQuad50(
            jdbcUrl, longString, dbUserAndPwd, rbName, infVM, testId,
            System.err);
        return;
      }                  
      if ("-testQuad50NoVM".equalsIgnoreCase(args[argIndex])) 
      {
        // -testQuad50NoVM (jdbc url) (long string) (dbuser/password) (tab) test-id (arg)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String tabName = args[argIndex];
        argIndex++;
        String testId = args[argIndex];
        argIndex++;
                
        test.testQuad50NoVM(
            jdbcUrl, longString, dbUserAndPwd, tabName, testId, args[argIndex],
            System.err);
        return;
      }                  
      if ("-testJSON".equalsIgnoreCase(args[argIndex])) 
      {
        // -testJSON (jdbc url) (long string) (dbuser/password) (vm/model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testJSON(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }         
      if ("-testSemNetworkAnalystCM".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String parallel = args[argIndex];
                
        test.testSemNetworkAnalystCM(jdbcUrl, longString, userInfo, vmName, parallel,System.err);
        return;
      } 
      if ("-testSemNetworkAnalystCMScale".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String scale = args[argIndex];
                
        test.testSemNetworkAnalystCMScale(jdbcUrl, longString, userInfo, vmName, scale, System.err);
        return;
      } 

      if ("-testMemoryLeakNG".equalsIgnoreCase(args[argIndex])) 
      {
        // -testMemoryLeakNG (jdbc url) (long string) (dbuser/password) (vm or model)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        test.testMemoryLeakNG(jdbcUrl, longString, dbUserAndPwd, 
                          args[argIndex],
                          System.err);
        return;
      }      
      if ("-testLoadSeriesInMemFirst".equalsIgnoreCase(args[argIndex])) 
      {
        // -testLoadSeriesInMemFirst (jdbc url) (long string) (dbuser/password) (number) (file path) (query) (vm or model)
        // (flags, comma separated) (metrics file)
        argIndex++;        
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;
        String number = args[argIndex];
        argIndex++;
        String inputPath = args[argIndex];
        argIndex++;
        String query = args[argIndex];
        argIndex++;
        String vmOrModel = args[argIndex];
        argIndex++;
        String flags = args[argIndex];
        argIndex++;
        String metricFile = args[argIndex];
                
        test.testLoadSeriesInMemFirst(jdbcUrl, longString, userInfo, number, inputPath, query, 
            vmOrModel, flags.replace(",", " "), metricFile, System.err);
        return;
      }
      if ("-testPrepareInParallel".equalsIgnoreCase(args[argIndex])) 
      {
        // -testPrepareInParallel (jdbc url) (long string) (dbuser/password) (modelName) (fileName) 
        // (vm name) ( rb ) (num of threads)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelName = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        argIndex++;
        String vmName = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        // The thread count must be an integer.
        int numThreads = Integer.parseInt(args[argIndex]);
                
        test.testPrepareInParallel(jdbcUrl, longString, dbUserAndPwd, 
                          modelName,
                          fileName,
                          vmName,
                          rbName,
                          numThreads,
                          System.err);
        return;
      }
      if ("-testSparqlQueryNG".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSparqlQueryNG (jdbc url) (long string) (dbuser/password) (vm or model) (fileName) (optional multiplicity)
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserAndPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        
        int multi = 1;
        // The multiplicity is optional. A missing argument keeps the default of 1, and so does a
        // non-numeric one, because this catch also takes NumberFormatException.
        try {
          argIndex++;
          multi = Integer.parseInt(args[argIndex]);
          
        } catch (Exception e) {
          // keeps the default of 1
        }
        test.testSparqlQueryNG(jdbcUrl, longString, dbUserAndPwd, 
                             modelOrVm,
                             fileName,
                             multi,
                             System.err);
        return;
      }
      if ("-testSeriesSparqlQueryWithInf".equalsIgnoreCase(args[argIndex])) 
      {
        // -testSeriesSparqlQueryWithInf (jdbc url) (long string) (dbuser/password) (model or vm) (vm for inf) (rb) (inf model)
        // (warm up?) (warm up) (repeat) (thread#) (fileName)*
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String dbUserPwd = args[argIndex];
        argIndex++;
        String modelOrVm = args[argIndex];
        argIndex++;
        String vmForInf = args[argIndex];
        argIndex++;
        String rbName = args[argIndex];
        argIndex++;
        String infModel = args[argIndex];
        
        boolean warmUpFirst = false;        
        argIndex++;
        // Only "true", in any case, enables warm-up. The warm-up, repeat and thread counts that
        // follow must be integers.
        warmUpFirst = "true".equalsIgnoreCase(args[argIndex]);
        argIndex++;
        int warmUp  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int repeat  = Integer.parseInt(args[argIndex]);
        argIndex++;
        int threadNum  = Integer.parseInt(args[argIndex]);
        
        // Every remaining argument becomes a query file under ./tests/. The loop ends only when
        // the index runs past the end of args.
        List<String> files = new ArrayList<String>();
        try {
          while (true)
          {
            argIndex++;
            files.add("./tests/" + args[argIndex]);
            System.err.println("testSeriesSparqlQuery: add more file " + args[argIndex]);
          }
        } catch (Exception e) {
          // stops at the end of the arguments
        }
        
        test.testSeriesSparqlQueryWithInf(jdbcUrl, longString, dbUserPwd, modelOrVm, vmForInf, rbName, infModel,
            warmUpFirst, warmUp, repeat, threadNum,
            files.toArray(),
            System.err);
        return;
      }
      if ("-testCiscoNG".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;
        String userInfo = args[argIndex];
        argIndex++;        
        String fileName = args[argIndex];
        argIndex++;        
        
        test.testCiscoNG(jdbcUrl, longString, userInfo, 
                         fileName, args[argIndex],
                         System.err);
        return;
      }            

      if ("-testDescribe1".equalsIgnoreCase(args[argIndex]))
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;
        
        test.testDescribe1(jdbcUrl, longString, userInfo, args[argIndex], System.err);       
        return;
      }      
      
      if ("-testQueryMgtAPI".equalsIgnoreCase(args[argIndex])) 
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;                
        
        test.testQueryMgtAPI(jdbcUrl, longString, userInfo, args[argIndex], System.err);       
        return; 
      }
      if ("-testJSONLD".equalsIgnoreCase(args[argIndex]))
      {
        argIndex++;
        String jdbcUrl = args[argIndex];
        argIndex++;
        String longString = args[argIndex];
        argIndex++;        
        String userInfo = args[argIndex];
        argIndex++;
        
        // The graph name comes before the file name.
        String graphName = args[argIndex];
        argIndex++;
        String fileName = args[argIndex];
        test.testJSONLD(jdbcUrl, longString, userInfo, graphName, fileName, System.err);       
        
        return;
      }      
    } 
    catch (ArrayIndexOutOfBoundsException e)
    {
      // A missing argument ends the run here, and so does an empty args array. Only a debug-level
      // log line records it, so on the console the run just stops. The try also wraps the test
      // calls, so an ArrayIndexOutOfBoundsException thrown inside a test method is swallowed the
      // same way.
      log.debug("main: ", e);
      return;
    } 
    catch (RuntimeException re)
    {
      // A non-numeric argument makes Integer.parseInt or Double.parseDouble throw
      // NumberFormatException, and it escapes from here unchanged. Other unchecked errors from the
      // tests escape the same way.
      throw re;
    } 
    catch (Exception e)
    {
      // Checked exceptions from the tests are rethrown as they are, which main's "throws
      // Exception" allows.
      throw e;
    }
  }
}
