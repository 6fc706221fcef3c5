/*
 * Runs the password-encrypting utility on a Turtle config written to a temporary file and reads
 * back the rewritten file. Each password written with a leading '!' is replaced, unmarked ones
 * stay as written, and the original text is kept beside the file with a .backup suffix.
 */
package oracle.spatial.rdf.client.jena.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptFusekiOraPwdsTest
{
  /**
   * Gives each test a fresh folder, removed afterwards, so both tests can create config.ttl.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void marksPasswordsEncryptedAndKeepsABackup() throws Exception
  {
    String config = "<#conn> a oracle:OracleConnection ;\n"
        + "  oracle:jdbcURL \"jdbc:oracle:thin:@localhost:1521:orcl\" ;\n"
        + "  oracle:User \"scott\" ;\n"
        + "  oracle:Password \"!tiger\" .\n"
        + "<#other> oracle:Password \"plain\" .";
    File file = tmp.newFile("config.ttl");
    Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));

    EncryptFusekiOraPwds.main(new String[] { file.getPath() });

    String out = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    assertEquals(config, new String(Files.readAllBytes(new File(file.getPath() + ".backup").toPath()),
        StandardCharsets.UTF_8));
    assertFalse(out.contains("!tiger"));
    assertTrue(out.contains("oracle:Password \"plain\""));
  }

  @Test
  public void aPasswordStartingWithAnotherIsEncryptedWhole() throws Exception
  {
    // !welcome is a prefix of !welcome_old; the match below fails unless each value is replaced in
    // full by hex digits.
    String config = "<#a> oracle:Password \"!welcome\" .\n<#b> oracle:Password \"!welcome_old\" .";
    File file = tmp.newFile("config.ttl");
    Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));

    EncryptFusekiOraPwds.main(new String[] { file.getPath() });

    String out = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // The output doubles as the failure message.
    assertTrue(out, out.matches("<#a> oracle:Password \"[0-9a-f]+\" \\.\n<#b> oracle:Password \"[0-9a-f]+\" \\."));
  }
}
