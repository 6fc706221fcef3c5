/*
 * JUnit 4 tests for ReservedKeywordHandler's SQL-name check and its two-way mapping between
 * variable names and SQL-safe names. setUpClass fills two shared static sets once. The first holds
 * names that must fail the check: non-ASCII characters, spaces, bad first characters, the empty
 * name, dots, and keywords in any case. The second holds names that must pass. Each mapping test
 * makes three passes with one handler. It maps each name forward and checks validity and
 * uniqueness, then looks each generated name back up, then maps forward again and expects the same
 * result.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.sparql.core.Var;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestReservedKeywordHandler 
{
    private static Set<Var> badVariables;
    private static Set<Var> goodVariables;
    /**
     * This field is static, so it is allocated when the class loads, before setUpClass adds it to
     * goodVariables.
     */
    private static Var recursiveVar = Var.alloc("SEM_VAR0");
    
    
    public TestReservedKeywordHandler() 
    {
    }

    @BeforeClass
    public static void setUpClass() 
        throws Exception 
    {
        badVariables = new HashSet<Var>();
        goodVariables = new HashSet<Var>();
        
        // These expectations make characters outside plain ASCII invalid even in the middle of a
        // name.
        badVariables.add(Var.alloc("middle\u00b7dot"));
        badVariables.add(Var.alloc("accented\u00f0character"));
        badVariables.add(Var.alloc("spaces in my name"));
        // These four characters are expected to be invalid as a first character, while the good
        // set accepts _ and $ later in a name.
        badVariables.add(Var.alloc("_illegalStartingCharacter"));
        badVariables.add(Var.alloc("$illegalStartingCharacter"));
        badVariables.add(Var.alloc("0illegalStartingCharacter"));
        badVariables.add(Var.alloc(".illegalStartingCharacter"));
        badVariables.add(Var.alloc(""));
        badVariables.add(Var.alloc("name.with.dots"));
        // Reserved words must be rejected regardless of case, as "wHeRe" and "DELETE" show, but
        // only as whole names: datex, select_ and afrom in the good set must pass.
        badVariables.add(Var.alloc("date"));
        badVariables.add(Var.alloc("select"));
        badVariables.add(Var.alloc("from"));
        badVariables.add(Var.alloc("wHeRe"));
        badVariables.add(Var.alloc("DELETE"));
        
        goodVariables.add(Var.alloc("simpleName"));
        goodVariables.add(Var.alloc("x"));
        goodVariables.add(Var.alloc("s_impleName"));
        goodVariables.add(Var.alloc("s$impleName"));
        goodVariables.add(Var.alloc("simpleName_"));
        goodVariables.add(Var.alloc("simpleName$"));
        goodVariables.add(Var.alloc("datex"));
        goodVariables.add(Var.alloc("select_"));
        goodVariables.add(Var.alloc("afrom"));
        //make sure that a variable name that follows a pattern that could get recursive is handled properly
        goodVariables.add(recursiveVar);  
    }
    
    @Test
    public void testIsValidSQLName() 
        throws Exception
    {
        // isValidSQLName is called with a Var here and with a String in the name-mapping test, so
        // both overloads are exercised.
        for (Var v : goodVariables) {
            Assert.assertTrue(
                    "valid name not considered valid: '" + v.getVarName() + "'",
                    ReservedKeywordHandler.isValidSQLName(v)
            );
        }//for
        for (Var v : badVariables) {
            Assert.assertFalse(
                    "invalid name considered valid: '" + v.getVarName() + "'",
                    ReservedKeywordHandler.isValidSQLName(v)
            );
        }//for
    }
    
    @Test
    public void testToFromSQLSafeName() 
        throws Exception
    {
        Set<String> badNames = new HashSet<String>();
        Set<String> allNames = new HashSet<String>();
        
        for (Var v : goodVariables) {
            allNames.add(v.getVarName());
        }//for
        for (Var v : badVariables) {
            badNames.add(v.getVarName());
            allNames.add(v.getVarName());
        }//for
        
        Map<String, String> generated = new HashMap<String, String>();
        // One handler serves all three loops, so the reverse and repeat lookups run against the
        // same instance that produced the forward mappings.
        ReservedKeywordHandler rkh =
            new ReservedKeywordHandler();
        
        //get SQL safe names for all
        for (String s : allNames) {

            String out = rkh.mapToSQLSafeName(s);
            
            Assert.assertNotNull(
                    "received null mapping for variable '" + s + "'",
                    out
            );
            Assert.assertTrue(
                    "mapping of variable '" + s + "' is not considered " +
                        "valid SQL: '" + out + "'",
                    ReservedKeywordHandler.isValidSQLName(out)
            );
            // Outputs are stored upper-cased, so uniqueness is checked case-insensitively. For
            // example, if one name mapped to "X" and another to "x", the second would fail here.
            Assert.assertFalse(
                   "generated name already generated for another variable: '" + 
                        out + "'",
                    generated.values().contains(out.toUpperCase())
            );
            generated.put(s, out.toUpperCase());
        }//for
        
        //go through and check the reverse mapping
        for (Map.Entry<String, String> e : generated.entrySet()) {

            // The lookup is given the upper-cased form of each generated name, so the handler must
            // resolve that form back to the original.
            String out = rkh.mapFromSQLSafeName(e.getValue());
            
            Assert.assertNotNull(
                    "did not find a mapping for generated name: '" +
                        e.getValue() + "'",
                    out
            );
            // Both sides are lower-cased, so "wHeRe" passes if it comes back as "where" in any
            // case.
            Assert.assertEquals(
                    "did not get correct variable name for reverse mapping: '" +
                        e.getValue() + "'",
                    e.getKey().toLowerCase(),
                    out.toLowerCase()
            );
        }//for
        
        // now that it is generated check that the safe name for each variable 
        // is repeatable
        for (Map.Entry<String, String> e : generated.entrySet()) {

            String out = rkh.mapToSQLSafeName(e.getKey());
            
            Assert.assertNotNull(
                    "received null mapping for variable '" + e.getKey() + 
                        "' (2nd time)",
                    out
            );
            // Only the case-folded text has to repeat, so a second mapping that differs only in
            // letter case still passes.
            Assert.assertEquals(
                    "did not get same mapping for variable '" + e.getKey() + 
                        "' (2nd time)",
                    e.getValue().toLowerCase(),
                    out.toLowerCase()
            );
        }//for
    }
    
    @Test
    public void testToFromSQLSafeVariable()
        throws Exception
    {
        Set<Var> allVariables = new HashSet<Var>();
        Set<Var> badVariables = new HashSet<Var>();
        
        allVariables.addAll(goodVariables);
        allVariables.addAll(badVariables);
        
        Map<Var, Var> generated = new HashMap<Var, Var>();
        ReservedKeywordHandler rkh =
            new ReservedKeywordHandler();
        
        //get SQL safe variables for all
        for (Var v : allVariables) 
        {
            Var out = rkh.mapToSQLSafeVariable(v);
            
            Assert.assertNotNull(
                    "received null mapping for variable '" + v + "'",
                    out
            );
            Assert.assertTrue(
                    "mapping of variable '" + v + "' is not considered " +
                        "valid SQL: '" + out + "'",
                    ReservedKeywordHandler.isValidSQLName(out)
            );
            // Unlike the name test, Var equality is used here with no case folding, so two
            // variables count as duplicates only if the Vars are equal.
            Assert.assertFalse(
                   "generated variable already generated for another variable: '" + 
                        out + "'",
                    generated.values().contains(out)
            );
            generated.put(v, out);
        }//for
        
        //go through and check the reverse mapping
        for (Map.Entry<Var, Var> e : generated.entrySet()) 
        {
            Var out = rkh.mapFromSQLSafeVariable(e.getValue());
            
            Assert.assertNotNull(
                    "did not find a mapping for generated variable: '" +
                        e.getValue() + "'",
                    out
            );
            // The reverse lookup must return a Var equal to the original, not just one whose name
            // matches in another case.
            Assert.assertEquals(
                    "did not get correct variable for reverse mapping: '" +
                        e.getValue() + "'",
                    e.getKey(),
                    out
            );
        }//for
        
        // now that it is generated check that the safe variable for each 
        // variable is repeatable
        for (Map.Entry<Var, Var> e : generated.entrySet())
        {
            Var out = rkh.mapToSQLSafeVariable(e.getKey());
            
            Assert.assertNotNull(
                    "received null mapping for variable '" + e.getKey() + 
                        "' (2nd time)",
                    out
            );
            // The repeat mapping must give a Var equal to the first one, so the handler has to
            // return the same safe variable on every call for a given input.
            Assert.assertEquals(
                    "did not get same mapping for variable '" + e.getKey() + 
                        "' (2nd time)",
                    e.getValue(),
                    out
            );
        }//for
    }
}
