package oracle.spatial.rdf.client.jena;

/**
 * Constants shared by the client classes.
 */
class Constants
{
  /** Two-digit lower-case hex of each byte value 0..255. */
  static final String[] HEXMAP = new String[256];

  static {
    for (int i = 0; i < 256; i++)
      HEXMAP[i] = String.format("%02x", i);
  }
}
