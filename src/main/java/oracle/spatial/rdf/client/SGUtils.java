package oracle.spatial.rdf.client;

/**
 * Helpers of the SPARQL Gateway.
 */
public class SGUtils
{
  /** Escapes the characters that HTML gives a meaning to. */
  public static String htmlEncodeString(String data)
  {
    if (data == null)
      return null;
    StringBuilder sb = new StringBuilder(data.length());
    for (char c : data.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
