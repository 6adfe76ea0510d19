/*
 * Renders view pages for a rich-text domain and an icon domain with the page command, reading each
 * value from a temporary file. Each test checks the resulting HTML by substring.
 */
package cpm.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import standin.Host;
import standin.Runner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The view pages, as the runner's page command shows them after loading the registration file. */
public class ViewPagesTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void start() throws Exception {
    Host.start(Host.registration());
  }

  @Test
  public void serviceDescriptionShowsSafeMarkupOnly() throws Exception {
    // Mixes allowed markup with a script element, a javascript: link and an onclick handler.
    String page = page("CPM_SERVICE_DESCRIPTION", "<p>Respite <b>care</b></p>"
        + "<script>alert(1)</script><a href=\"javascript:x()\" onclick=\"y()\">more</a>");
    assertTrue(page, page.contains("<div class=\"rich-text\""));
    assertTrue(page, page.contains("<p>Respite <b>care</b></p>"));
    // The bare word "script" may not appear anywhere on the page, which also rules out
    // "javascript".
    assertFalse(page, page.contains("script"));
    assertFalse(page, page.contains("onclick"));
    assertFalse(page, page.contains("javascript:"));
  }

  @Test
  public void openInvestigationsIconCarriesTheTooltip() throws Exception {
    String page = page("CPM_OPEN_INVESTIGATIONS_ICON", "<icon tooltip=\"2 open investigations\"/>");
    assertTrue(page, page.contains(
        "<img alt=\"2 open investigations\" src=\"../Images/icon_attention.png\""));
  }

  @Test
  public void emptyValuesShowAnEmptyDescriptionAndNoIcon() throws Exception {
    String page = page("CPM_SERVICE_DESCRIPTION", "");
    // Whitespace is removed before matching, so the check does not depend on line breaks inside
    // the empty div.
    assertTrue(page, page.replaceAll("\\s", "").contains("height=\"100px\"></div>"));
    page = page("CPM_OPEN_INVESTIGATIONS_ICON", "");
    // An empty icon value gives an empty form with no img.
    assertTrue(page, page.contains("<form method=\"post\"></form>"));
  }

  private String page(String domain, String value) throws Exception {
    File file = folder.newFile();
    // Writes the value as UTF-8 whatever the default charset is, then passes the file's path to
    // the page command.
    Files.write(file.toPath(), value.getBytes("UTF-8"));
    return Runner.run("page", domain, file.getPath());
  }
}
