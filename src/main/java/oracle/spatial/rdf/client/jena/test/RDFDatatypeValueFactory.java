/*
 * Supplies candidate lexical strings for Jena datatypes and decides when triples, quads, nodes and
 * datatypes count as equivalent. A static initializer first registers datatype equivalence sets in
 * EQUIVALENCE_SETS, then fills GUESSES, a fixed pool of strings that generateValuesForDatatype
 * filters through RDFDatatype.isValid. The Quad and Triple comparisons both reduce to the
 * eight-node equivalent. That method treats a null or default graph as one graph and compares each
 * position with the private node test. The node test lets Node.ANY match anything and compares
 * literals by language, lexical form and equivalent datatype.
 */
package oracle.spatial.rdf.client.jena.test;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.sparql.core.Quad;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class RDFDatatypeValueFactory {
    /**
     * Blank final set assigned once in the static block and shared by every caller, which is why
     * generateAllValues hands out only an unmodifiable view of it.
     */
    private static final Set<String> GUESSES;
    
    /**
     * Tests every guess against type.isValid and returns a new mutable set of the accepted ones,
     * empty when the datatype accepts none; the shared pool itself is not changed. Which strings
     * come back depends only on the datatype's own validation, not on the category comments in the
     * static block.
     */
    public static Set<String> generateValuesForDatatype(RDFDatatype type) {
        Set<String> values = new HashSet<String>();
        for (String guess : GUESSES) {
            if (type.isValid(guess)) {
                values.add(guess);
            }
        }
        return values;
    }
    
    public static Set<String> generateAllValues() {
        // Returns a read-only view of the shared pool, so callers see every guess but any attempt
        // to add or remove throws UnsupportedOperationException.
        return Collections.unmodifiableSet(GUESSES);
    }
    
    /**
     * True only when both are the same type or one single equivalence set holds both types. Two
     * types that each share a set with a third are not thereby equivalent.
     */
    public static boolean equivalentDatatypes(RDFDatatype d1, RDFDatatype d2) {
        // The identity check also covers two null datatypes; a null d1 with a non-null d2 falls
        // through to the equivalence sets.
        if (d1 == d2 || (d1 != null && d1.equals(d2))) {
            return true;
        }
        // Because null is registered in the string set, a plain literal's null datatype matches
        // xsd:token here; xsd:time and xsd:date each share a set with xsd:dateTime but no set with
        // each other, so they stay unequal.
        for (Set<RDFDatatype> equivSet : EQUIVALENCE_SETS) {
            if (equivSet.contains(d1) && equivSet.contains(d2)) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean equivalent(Quad q1, Quad q2) {
        if (q1 == q2) {
            return true;
        } else if (q1 == null || q2 == null) {
            return false;
        } else {
            return equivalent(
                q1.getGraph(), q1.getSubject(), q1.getPredicate(), q1.getObject(),
                q2.getGraph(), q2.getSubject(), q2.getPredicate(), q2.getObject());
        }
    }
    
    public static boolean equivalent(Triple t1, Triple t2) {
        if (t1 == t2) {
            return true;
        } else if (t1 == null || t2 == null) {
            return false;
        } else {
            return equivalent(
                (Node) null, t1.getSubject(), t1.getPredicate(), t1.getObject(),
                (Node) null, t2.getSubject(), t2.getPredicate(), t2.getObject());
        }
    }
    
    public static boolean equivalent(Node g1, Node s1, Node p1, Node o1,
        Node g2, Node s2, Node p2, Node o2) {
        
        // A null graph, as passed for triples, and the default graph are treated alike, so a
        // triple equals a default-graph quad whose subject, predicate and object match.
        boolean d1 = g1 == null || Quad.isDefaultGraph(g1);
        boolean d2 = g2 == null || Quad.isDefaultGraph(g2);
        
        // When only one side is default, the graphs go to the node test, where Node.ANY on the
        // other side still matches but a named graph does not match a null one.
        return ((d1 && d2) || equivalent(g1, g2))
            && equivalent(s1, s2)
            && equivalent(p1, p2)
            && equivalent(o1, o2);
    }
    
    private static boolean equivalent(Node n1, Node n2) {
        // Checks run in a fixed order: identity first, then the Node.ANY wildcard, and only then
        // the null test, so Node.ANY matches even a null node.
        if (n1 == n2) {
            return true;
        } else if (n1 == Node.ANY || n2 == Node.ANY) {
            return true;
        } else if (n1 == null || n2 == null) {
            return false;
        } else if (n1.isLiteral() && n2.isLiteral()) {
            // Literals must agree exactly on language tag and lexical form, by string comparison,
            // before datatypes are compared through the equivalence sets; "1" typed xsd:int
            // matches "1" typed xsd:long, but "1" and "1.0" differ although both types share a
            // set.
            if (n1.getLiteralLanguage() != null && !n1.getLiteralLanguage().equals(n2.getLiteralLanguage())) {
                return false;
            } else if (n1.getLiteralLanguage() == null && n2.getLiteralLanguage() != null) {
                return false;
            } else if (n1.getLiteralLexicalForm() != null && !n1.getLiteralLexicalForm().equals(n2.getLiteralLexicalForm())) {
                return false;
            } else if (n1.getLiteralLexicalForm() == null && n2.getLiteralLexicalForm() != null) {
                return false;
            } else if (!equivalentDatatypes(n1.getLiteralDatatype(), n2.getLiteralDatatype())) {
                return false;
            } else {
                return true;
            }
        } else {
            // A literal against a non-literal, or two non-literals, falls back to Node.equals.
            return n1.equals(n2);
        }
    }
    
    private static void addEquivalenceSet(String... datatypes) {
        // Builds one set from the given names: a null entry adds null itself, and any other name
        // has a leading xsd: prefix expanded to the XML Schema namespace before lookup.
        Set<RDFDatatype> equivSet = new HashSet<RDFDatatype>();
        for (String type : datatypes) {
            if (type == null) {
                equivSet.add(null);
            } else {
                type = type.replaceAll("^xsd:", "http://www.w3.org/2001/XMLSchema#");
                RDFDatatype mappedType = TypeMapper.getInstance().getTypeByName(type);
                // Names for which the TypeMapper returns null are skipped, and a set left empty is
                // not registered.
                if (mappedType != null) {
                    equivSet.add(mappedType);
                }
            }
        }
        if (!equivSet.isEmpty()) {
            EQUIVALENCE_SETS.add(equivSet);
        }
    }
    
    /**
     * Static initializers run in textual order, so this list must be created before the static
     * block below calls addEquivalenceSet; moving the block above this line would leave the list
     * null during those calls.
     */
    private static final List<Set<RDFDatatype>> EQUIVALENCE_SETS = new LinkedList<Set<RDFDatatype>>();
    
    static {
        
        addEquivalenceSet(
            "xsd:string",
            "xsd:normalizedString",
            "xsd:token",
            "xsd:Name",
            "xsd:language",
            "xsd:NCName",
            "xsd:NMTOKEN",
            null
        );
        
        // All these numeric types share one set, so between them only the lexical form of two
        // literals has to match.
        addEquivalenceSet(
            "xsd:float",
            "xsd:double",
            "xsd:decimal",
            "xsd:int",
            "xsd:long",
            "xsd:short",
            "xsd:integer",
            "xsd:unsignedInt",
            "xsd:unsignedLong",
            "xsd:unsignedShort",
            "xsd:positiveInteger",
            "xsd:nonPositiveInteger",
            "xsd:byte",
            "xsd:unsignedByte",
            "xsd:nonNegativeInteger",
            "xsd:negativeInteger"
        );
        
        // xsd:dateTime sits in both this set and the next, making it equivalent to xsd:time and to
        // xsd:date and the g-types, while those remain unrelated to xsd:time.
        addEquivalenceSet(
            "xsd:time",
            "xsd:dateTime"
        );
        
        addEquivalenceSet(
            "xsd:date",
            "xsd:dateTime",
            "xsd:gYearMonth",
            "xsd:gYear",
            "xsd:gMonthDay",
            "xsd:gDay",
            "xsd:gMonth"
        );
        
        // The pool is a HashSet, so its iteration order is not insertion order and a repeated
        // string is stored once; the category comments below only group the strings.
        GUESSES = new HashSet<String>();
        
        // String
        GUESSES.add("a");
        GUESSES.add("A");
        GUESSES.add("0");            // string
        
        // Decimal
        GUESSES.add("0.0000");       // decimal
        
        // Integer / Non-negative Integer / Positive Integer
        GUESSES.add("1");
        GUESSES.add("-0000000000000000000005");          // nonpositive integer
        
        GUESSES.add("1.0");          // decimal
        GUESSES.add("1.55557");
        GUESSES.add("6.02E23");
        GUESSES.add("-1");           // negative integer
        GUESSES.add("-1.0");         // decimal
        GUESSES.add("-1.");          // decimal
        
        // Float / Double
        GUESSES.add(".012345");
        GUESSES.add("+1234.56");
        GUESSES.add("6.02e-23");     
        GUESSES.add("INF");          
        GUESSES.add("-INF");         
        GUESSES.add("NaN");          
        
        // Date time
        GUESSES.add("2001-10-26T21:32:52");
        GUESSES.add("2001-10-26T21:32:52+02:00");
        GUESSES.add("2001-10-26T19:32:52Z");
        GUESSES.add("2001-10-26T21:32:52.12679");
        GUESSES.add("-2001-10-26T21:32:52");
                
        // Date
        GUESSES.add("2001-10-26");
        GUESSES.add("-2011-04-01");
        GUESSES.add("2001-10-26+00:00");
        GUESSES.add("+105");
        GUESSES.add("-34");
        GUESSES.add("xD3");
        GUESSES.add("EF");
        
        // Boolean
        GUESSES.add("t");
        GUESSES.add("F");
        GUESSES.add("true");         // boolean
        GUESSES.add("FALSE");
        
        // URI
        GUESSES.add("http://www.w3.org/TR/xmlschema-0/");
        
        // Duration
        GUESSES.add("P1DT2S");
        GUESSES.add("P1Y2M3DT5H20M30.123S");
        GUESSES.add("-P1Y");
        
        // gDay
        GUESSES.add("---01Z");
        GUESSES.add("---01+02:00");
        GUESSES.add("---15");
        
        // gMonth
        GUESSES.add("--11+02:00");
        GUESSES.add("--11Z");
        GUESSES.add("--11-01-04:00");
        GUESSES.add("--11-15");
        
        // gYear
        GUESSES.add("2001+00:00");
        GUESSES.add("2001");
        GUESSES.add("2001Z");
        GUESSES.add("-20000");
        
        // gYearMonth
        GUESSES.add("2001-10");
        GUESSES.add("2001-10+02:00");
        GUESSES.add("-2001-10");    
        GUESSES.add("-20000-04");
        
        // hexBinary
        GUESSES.add("3f3c6d78206c65767");
        
        // language
        GUESSES.add("en-US");
        GUESSES.add("fr");
        
        // Name, NCName, String, normalizedString, token
        GUESSES.add("_1950-10-04_10-00");
        GUESSES.add("+123456789012345678901234567890");
        GUESSES.add("sample text here");             // Not a valid Name/NCName
        GUESSES.add("sample\ttext\nwith tabs and spaces");  // Not a valid Name/NCName
        
        // Time
        GUESSES.add("19:32:52+00:00");
        GUESSES.add("21:32:52.12679");
    }
}
