/*
 * Encodes single RDF terms with OracleTranslator and decodes them again through the OracleUtils
 * node builders, checking that each term comes back equal. It also checks the bracketed IRI form
 * used for SELECT and the hex output of OntologyUtils.md5hash. roundTrip works out the term kind
 * from the shape of the encoded string, so it depends on the encoding formats checked below.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.junit.Test;

/**
 * Terms go to the database as OracleTranslator encodes them and come back through the decoders
 * that the iterators use.
 */
public class OracleTranslatorTest
{
  private final OracleTranslator translator = new OracleTranslator();

  /** Decodes one op-0 encoded term as a stored value is read back. */
  private Node roundTrip(Node node) throws Exception
  {
    // The ADD_REMOVE encoding gives one of four shapes: a bracketed IRI, a "_:" blank label, a
    // quoted form followed by ^^<datatype>, or a quoted form followed by @lang.
    String enc = translator.encode(node, OracleTranslator.ADD_REMOVE);
    // Only the angle brackets are stripped; the IRI text between them goes to createUriNode.
    if (enc.startsWith("<"))
      return OracleUtils.createUriNode(enc.substring(1, enc.length() - 1), translator);
    // The whole label, "_:" prefix included, goes to createBNode.
    if (enc.startsWith("_:"))
      return OracleUtils.createBNode(enc, translator);
    // lastIndexOf finds the closing quote of the lexical form even when the value has quotes
    // inside. The datatype IRI runs from dt+4 to just before the final '>'.
    int dt = enc.lastIndexOf("\"^^<");
    if (dt >= 0)
      return OracleUtils.createLiteralNode(enc.substring(1, dt), enc.substring(dt + 4, enc.length() - 1),
          null, null, translator);
    // Anything without a datatype suffix is read as a language-tagged literal, with the tag taken
    // after the last "@.
    int lang = enc.lastIndexOf("\"@");
    return OracleUtils.createLiteralNode(enc.substring(1, lang), null, enc.substring(lang + 2), null,
        translator);
  }

  @Test
  public void termsRoundTrip() throws Exception
  {
    // The terms include an apostrophe and a non-ASCII letter in an IRI, '-' and '.' in a blank
    // label, and quotes, a backslash and a newline in a literal.
    Node[] nodes = {
        NodeFactory.createURI("http://example.org/a'b\u00e9"),
        NodeFactory.createBlankNode("a-b.c"),
        NodeFactory.createLiteral("say \"hi\"\\ 'there'\nnow"),
        NodeFactory.createLiteral("chat", "fr"),
        NodeFactory.createLiteral("42", XSDDatatype.XSDint),
    };
    for (Node n : nodes)
      assertEquals(n, roundTrip(n));
    // For SELECT, an IRI is encoded as its text inside angle brackets.
    assertEquals("<http://example.org/x>", translator.encode(NodeFactory.createURI("http://example.org/x"),
        OracleTranslator.SELECT));
  }

  @Test
  public void md5hashIsLowerCaseHex() throws Exception
  {
    // The digest of "hello" must be 32 lower-case hex digits.
    assertEquals("5d41402abc4b2a76b9719d911017c592",
        OntologyUtils.md5hash(MessageDigest.getInstance("MD5"), "hello"));
  }
}
