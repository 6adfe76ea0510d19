/*
 * Runs the format, parse, upload and uri commands through Runner.run and compares either the
 * returned text or the message ID of the thrown JDEException with fixed expectations. Every test
 * starts from Host.start with the default registration Properties. Two tests restart Host with an
 * edited copy of that registration. One test sets a system property, and the @After method clears
 * it so it cannot reach later tests. Image files are written by ImageIO into a TemporaryFolder at
 * chosen sizes and formats.
 */
package cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import curam.util.common.JDEException;
import curam.util.common.plugin.PlugInException;
import standin.Host;
import standin.Runner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The value jobs, run as the runner runs them after loading the registration file. */
public class ValueJobsTest {

  /**
   * Setting this system property moves where the tests expect the currency symbol; it is cleared
   * after each test, so every test begins with the default placement.
   */
  private static final String PLACEMENT = "curam.financial.currencysymbolplacement";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void start() throws Exception {
    // Host runs again before each test, so a test that started it with an edited registration does
    // not change what the next test sees.
    Host.start(Host.registration());
  }

  @After
  public void clearPlacement() {
    System.clearProperty(PLACEMENT);
  }

  @Test
  public void dateRangeFormatsEachDateAndKeepsOtherText() throws Exception {
    assertEquals("01/01/2026-31/12/2026", Runner.run("format", "CPM_DATE_RANGE", "20260101-20261231"));
    // A range with no start keeps its leading dash and formats only the end date.
    assertEquals("-31/12/2026", Runner.run("format", "CPM_DATE_RANGE", "-20261231"));
    // Text that holds no dates passes through unchanged, dash included.
    assertEquals("Spring-term", Runner.run("format", "CPM_DATE_RANGE", "Spring-term"));
  }

  @Test
  public void optionalIntegerShowsNoValueAsEmpty() throws Exception {
    // Formatting the sentinel gives the empty string, so a field with no value shows blank.
    assertEquals("", Runner.run("format", "CPM_OPTIONAL_INTEGER", "-2147483647"));
    assertEquals("1,234", Runner.run("format", "CPM_OPTIONAL_INTEGER", "1234"));
    // Grouping separators are accepted, so the formatted form reads back as plain digits.
    assertEquals("1234", Runner.run("parse", "CPM_OPTIONAL_INTEGER", "1,234"));
    // Parsing the empty string gives the sentinel back; with the first assertion, this completes
    // the round trip.
    assertEquals("-2147483647", Runner.run("parse", "CPM_OPTIONAL_INTEGER", ""));
  }

  @Test
  public void optionalIntegerRejectsTheSentinelAndNonNumbers() throws Exception {
    // Typing the sentinel itself is refused with its own message ID, not taken as "no value".
    assertEquals(-122107, messageID("parse", "CPM_OPTIONAL_INTEGER", "-2147483647"));
    // Text that is not a number fails with Host.INVALID_NUMBER instead.
    assertEquals(Host.INVALID_NUMBER, messageID("parse", "CPM_OPTIONAL_INTEGER", "abc"));
  }

  @Test
  public void currencySymbolFollowsEachPlacement() throws Exception {
    // With the property unset, the symbol goes before the amount, and parsing strips it again.
    assertEquals("$12.50", Runner.run("format", "CPM_CURRENCY_STRING", "12.50"));
    assertEquals("12.50", Runner.run("parse", "CPM_CURRENCY_STRING", "$12.50"));
    // The value "after" moves the symbol behind the amount, for both format and parse.
    System.setProperty(PLACEMENT, "after");
    assertEquals("12.50$", Runner.run("format", "CPM_CURRENCY_STRING", "12.50"));
    assertEquals("12.50", Runner.run("parse", "CPM_CURRENCY_STRING", "12.50$"));
    // With "none", no symbol is added, and parsing keeps a leading symbol in its result.
    System.setProperty(PLACEMENT, "none");
    assertEquals("12.50", Runner.run("format", "CPM_CURRENCY_STRING", "12.50"));
    assertEquals("$12.50", Runner.run("parse", "CPM_CURRENCY_STRING", "$12.50"));
  }

  @Test
  public void imageUploadAcceptsSmallImages() throws Exception {
    for (String type : new String[] {"jpg", "gif", "png"}) {
      // Each of the three formats at 640 by 480 is accepted.
      assertEquals("accepted", Runner.run("upload", "CPM_IMAGE", image(type, 640, 480)));
    }
    // A zero-byte file from newFile() is accepted as well.
    assertEquals("accepted", Runner.run("upload", "CPM_IMAGE", folder.newFile().getPath()));
    // A comment segment of five bytes puts the JPEG frame header at an odd offset.
    byte[] jpeg = Files.readAllBytes(Paths.get(image("jpg", 320, 240)));
    ByteArrayOutputStream odd = new ByteArrayOutputStream();
    // Keeps the two-byte start-of-image marker so the inserted segment comes right after it.
    odd.write(jpeg, 0, 2);
    // The segment is marker FF FE, then length 3 (the two length bytes plus the one byte 'x'),
    // five bytes in all, so every later marker shifts by five.
    odd.write(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 3, 'x'});
    odd.write(jpeg, 2, jpeg.length - 2);
    File file = folder.newFile("odd.jpg");
    Files.write(file.toPath(), odd.toByteArray());
    assertEquals("accepted", Runner.run("upload", "CPM_IMAGE", file.getPath()));
  }

  @Test
  public void imageUploadRefusesLargeImagesAndOtherFiles() throws Exception {
    for (String type : new String[] {"jpg", "gif", "png"}) {
      // At 1024 by 768 each format is refused, and the message must name the 600*800 limit.
      JDEException refused = refusal("upload", "CPM_IMAGE", image(type, 1024, 768));
      assertEquals(-200002, refused.getMessageObject().getMessageID());
      assertTrue(refused.getMessage(), refused.getMessage().contains("600*800"));
    }
    File text = folder.newFile("notes.txt");
    Files.write(text.toPath(), "plain text, not an image".getBytes("UTF-8"));
    // A text file is not among the accepted types; it fails with a different ID, and its message
    // lists those types.
    JDEException refused = refusal("upload", "CPM_IMAGE", text.getPath());
    assertEquals(-200001, refused.getMessageObject().getMessageID());
    assertTrue(refused.getMessage(), refused.getMessage().contains("JPEG, GIF, PNG"));
  }

  @Test
  public void imageUploadWithANonNumericWidthFails() throws Exception {
    Properties registration = Host.registration();
    // A width that is not a number still lets Host.start succeed; the failure shows only at upload
    // time.
    registration.setProperty("domain.CPM_IMAGE.converter.width", "wide");
    Host.start(registration);
    assertEquals(-200004, messageID("upload", "CPM_IMAGE", image("png", 640, 480)));
  }

  @Test
  public void imageConverterWithoutAPropertyIsRefusedAtLoad() throws Exception {
    Properties registration = Host.registration();
    // Removing the height, by contrast, makes Host.start throw a PlugInException that names the
    // converter class.
    registration.remove("domain.CPM_IMAGE.converter.height");
    try {
      Host.start(registration);
      fail("started without the image height");
    } catch (PlugInException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("cpm.ImageSvrBlobConverter"));
    }
  }

  @Test
  public void pageURIParametersAreEncoded() throws Exception {
    // Worked case: "a=x y" becomes "a=x+y", the bare "2" becomes "2=", and the result carries "?&"
    // before the first parameter.
    assertEquals("Page.do?&a=x+y&b=1&2=", Runner.run("uri", "Page.do?a=x y&b=1&2"));
  }

  private String image(String type, int width, int height) throws Exception {
    // TemporaryFolder.newFile refuses a name that already exists, so within one test each image
    // needs a distinct width or type.
    File file = folder.newFile(width + "." + type);
    // Writes a blank RGB image of the given size in the given format and returns its path for the
    // upload command.
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), type, file);
    return file.getPath();
  }

  private static JDEException refusal(String... command) throws Exception {
    try {
      // If the command returns, fail throws an AssertionError, which this catch does not take, so
      // the final return null is never reached.
      fail("ran: " + Runner.run(command));
    } catch (JDEException e) {
      return e;
    }
    return null;
  }

  private static int messageID(String... command) throws Exception {
    // Message ID of the JDEException that the command must throw.
    return refusal(command).getMessageObject().getMessageID();
  }
}
