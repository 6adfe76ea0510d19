// Stand-in for the host: a command-line runner that starts the host with the project's
// registration file and runs one command, as the host would for a user.
package standin;

import cpm.util.ParameterEncodingHelper;
import curam.util.client.domain.util.DomainUtils;
import curam.util.common.JDEException;
import curam.util.type.Blob;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Runner {

  private static final String USAGE = "usage: format DOMAIN VALUE | parse DOMAIN VALUE"
      + " | upload DOMAIN FILE | uri URI | page DOMAIN DATAFILE | submit DOMAIN DATAFILE POSTFILE";

  private Runner() {
  }

  public static void main(String[] args) {
    try {
      Host.start(Host.registration());
      System.out.println(run(args));
    } catch (JDEException e) {
      for (JDEException each = e; each != null; each = each.getNextException()) {
        System.err.println(each.getMessage());
      }
      System.exit(1);
    } catch (Exception e) {
      System.err.println(e);
      System.exit(2);
    }
  }

  /** Runs one command on the started host and returns what it prints. */
  public static String run(String... args) throws Exception {
    String command = args.length > 1 ? args[0] : "";
    switch (command) {
      case "format":
        return DomainUtils.format(DomainUtils.parseAndValidateGeneric(args[2], args[1]), args[1]);
      case "parse":
        return DomainUtils.formatGeneric(
            DomainUtils.parseAndValidate(args[2], args[1], false), args[1]);
      case "upload":
        Host.domain(args[1]).getConverter().preValidate(
            new Blob(Files.readAllBytes(Paths.get(args[2]))));
        return "accepted";
      case "uri":
        return ParameterEncodingHelper.encodePageURIParams(args[1]);
      case "page":
        return new Page(args[1], read(args[2])).html();
      case "submit":
        return new Page(args[1], read(args[2])).submit(Files.readAllLines(Paths.get(args[3])));
      default:
        throw new IllegalArgumentException(USAGE);
    }
  }

  /** A data file's content, without the line breaks at its end. */
  private static String read(String file) throws Exception {
    return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
        .replaceAll("[\r\n]+$", "");
  }
}
