/*
 * Builds a generator of SPARQL query strings from a format resource and a values resource.
 * createQueryGenerator reads both through TestUtils.readResource and splits the values text into
 * lines. parseValueLine then adds each entry's quoted text to every numbered set listed in its
 * brackets. QueryGenerator turns sets 1 to n into arrays, and each next call fills the format's
 * positional arguments with one value per set, stepping through every combination like an
 * odometer.
 */
package oracle.spatial.rdf.client.jena.test;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SPARQLTestDataParser {
    
    /**
     * Matches lines whose first non-blank character is '#'.
     */
    private static final Pattern COMMENT_PATTERN = Pattern.compile("^\\s*#.*$");
    /**
     * An entry is a bracketed list of set numbers, whitespace, then a double-quoted value that is
     * empty or ends in a character other than a backslash; for [1, 3] "?s ?p" group 1 is "1, 3"
     * and group 2 is ?s ?p, kept as written with no escape processing.
     */
    private static final Pattern VALUES_ENTRY_PATTERN = Pattern.compile("^\\s*\\[([^\\]]+)\\]\\s+\"(|.*[^\\\\])\"\\s*$");
    private static final Pattern STRING_REPLACE_PATTERN = Pattern.compile("(^|[^\\\\])%(\\d+)\\$\\S+s");
    private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d+");
    
    private enum Type {
        SUBJECT,
        PREDICATE,
        OBJECT
    }
    
    private SPARQLTestDataParser() {}
    
    private static void parseValueLine(String line, Map<Integer, Set<String>> values) throws ParseException {
        if (line.trim().length() == 0) {
            // skip empty lines
        } else if (COMMENT_PATTERN.matcher(line).matches()) {
            // skip comments
        } else {
            Matcher valueLineMatcher = VALUES_ENTRY_PATTERN.matcher(line);
            if (!valueLineMatcher.matches()) {
                throw new ParseException("Illegal line found in value file: '" + line + "'", 0);
            }
            assert valueLineMatcher.groupCount() == 2 : "value entry pattern is misconfigured or was changed without updating this code: found " + valueLineMatcher.groupCount() + " groups";
            String setNumbers = valueLineMatcher.group(1);
            String value = valueLineMatcher.group(2);
            List<Integer> sets = new LinkedList<Integer>();
            Matcher setNum = DIGIT_PATTERN.matcher(setNumbers);
            // Any run of digits is a set number and anything between runs is a separator, so [1,3]
            // and [1 3] both give sets 1 and 3; a run too large for an int raises
            // NumberFormatException, which becomes a ParseException.
            while (setNum.find()) {
                try {
                    sets.add(Integer.valueOf(setNum.group()));
                } catch (NumberFormatException nfe) {
                    throw new ParseException("Illegal set number, '" + setNum.group() + "', found (should be integer) for line: '" + line + "'", 0);
                }
            }
            if (sets.isEmpty()) {
                throw new ParseException("No set numbers found for line '" + line + "'", 0);
            }
            // Duplicate set numbers or repeated values collapse, because each set is a HashSet.
            for (Integer i : sets) {
                if (!values.containsKey(i)) {
                    values.put(i, new HashSet<String>());
                }
                values.get(i).add(value);
            }
        }
    }
    
    public static QueryGenerator createQueryGenerator(URL resourceUrl, URL valuesUrl) throws IOException, ParseException {
        Map<Integer, Set<String>> values = new HashMap<Integer, Set<String>>();
        
        String format = TestUtils.readResource(resourceUrl);
        String valsStr = TestUtils.readResource(valuesUrl);
        
        // Runs of line-break characters collapse, so blank lines and CRLF endings yield no empty
        // elements except a leading one when the text starts with a break, which parseValueLine
        // skips as empty.
        String[] lines = valsStr.split("[\f\r\n]+");
        
        // Parse the value entries
        for (String line : lines) {
            parseValueLine(line, values);
        }
        
        return new QueryGenerator(format, values);
    }
    
    public static class QueryGenerator {
        
        private final String format;
        private final String[][] values;
        private Object[] args;
        private int[] counters;
        
        public QueryGenerator(String format, Map<Integer, Set<String>> values) {
            
            // Set numbers must be exactly 1 to n for n sets: keys {1, 3} give size 2, and the
            // missing key 2 raises IllegalArgumentException. Set k goes to groups[k-1] and so to
            // format argument k; values within a set keep HashSet order, not file order.
            String[][] groups = new String[values.size()][];
            for (int i = 0; i < values.size(); i++) {
                if (!values.containsKey(i+1)) {
                    throw new IllegalArgumentException("Values must be assigned to sets started at index '1'.  Missing set: " + (i+1));
                }
                Set<String> set = values.get(i+1);
                groups[i] = new String[set.size()];
                groups[i] = set.toArray(groups[i]);
            }
            
            this.format = format;
            this.values = groups;
            args = new Object[values.size()];
            counters = new int[values.size()];
            for (int i = 0; i < counters.length; i++) {
                // Starting at -1 lets the first incrementCounters call bring every counter to 0,
                // so the first query uses the first value of each set.
                counters[i] = -1;
            }
        }
        
        /**
         * Set 1 changes on every call, and set i advances on calls where set i-1's counter wraps to 0.
         * With sizes 2 and 3 the index pairs are (0,0),(1,0),(0,1),(1,1),(0,2),(1,2), then they
         * repeat. next() never signals an end.
         */
        public String next() {
            incrementCounters();
            for (int i = 0; i < values.length; i++) {
                args[i] = values[i][counters[i]];
            }
            return String.format(format, args);
        }
        
        public String[] getArguments() {
            // Copies the values used by the latest next call into a new array; before the first
            // call every entry is null.
            String[] args2 = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                args2[i] = (String) args[i];
            }
            return args2;
        }
        
        private void incrementCounters() {
            boolean carry = true;
            for (int i = 0; i < counters.length; i++) {
                // The negative check forces each counter's first step regardless of carry. A
                // counter that reaches its set's length carries into the next set and is wrapped
                // to 0 by the modulo; a set of size 1 therefore passes the carry on every call.
                if (carry || counters[i] < 0) {
                    counters[i]++;
                    carry = counters[i] == values[i].length;
                }
                counters[i] %= values[i].length;
            }
        }
    }
}
