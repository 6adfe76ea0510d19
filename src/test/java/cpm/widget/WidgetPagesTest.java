/*
 * Round-trips each edit-list widget. The page command renders a widget domain from XML found under
 * /widgets on the class path. submit then acts like a browser: it scrapes the page's input tags,
 * applies changes by name suffix, and hands the form and the same XML to the submit command. The
 * test searches the XML that submit returns. Failure cases check JDEException message IDs and
 * their chains, plus start-up refusals from Host.start when it gets an edited registration.
 */
package cpm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import curam.util.common.JDEException;
import curam.util.common.plugin.PlugInException;
import standin.Host;
import standin.Runner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each edit-list widget shown from sample server XML, then its posted form turned back into XML,
 * as the runner's page and submit commands do after loading the registration file.
 */
public class WidgetPagesTest {

  /**
   * Captures an input tag's attribute text up to the first '>', so a value containing '>' would be
   * cut short.
   */
  private static final Pattern INPUT = Pattern.compile("<input ([^>]*)>");

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void start() throws Exception {
    Host.start(Host.registration());
  }

  @Test
  public void concernMember() throws Exception {
    // Row 2's completion is an editable text box, while row 1's party name travels in a hidden
    // input.
    String page = page("CPM_WIDGET_CONCERN_MEMBER", "concern-member");
    assertTrue(page.contains("<span>Units Required</span>"));
    assertTrue(page.contains("<tr class=\"even-last-row\">"));
    assertTrue(page.contains("<td class=\"codetable\"><input"));
    assertTrue(page.contains("member[completion][2]\" type=\"text\" value=\"Full\""));
    assertTrue(page.contains("member[partyName][1]\" type=\"hidden\" value=\"Ann Lee\""));
    // Ticks row 2 and changes its completion; each field in the XML carries its DOMAIN next to the
    // new value.
    String xml = submit("CPM_WIDGET_CONCERN_MEMBER", "concern-member", page,
        "[selected][2]", "true", "[completion][2]", "Done");
    assertTrue(xml, xml.contains("<ConcernMember><selected DOMAIN=\"CPM_WIDGET_BOOLEAN\">true"
        + "</selected><completion DOMAIN=\"SVR_STRING\">Done</completion>"));
    // Row 2's party name comes back from its hidden input unchanged.
    assertTrue(xml, xml.contains("<partyName DOMAIN=\"SVR_STRING\">Bo Chan</partyName>"));
  }

  @Test
  public void recordCompletedTraining() throws Exception {
    String page = page("CPM_WIDGET_RECORD_COMPLETED_TRAINING", "record-completed-training");
    assertTrue(page.contains("<span>Date Completed</span>"));
    // The page shows dates in dd/MM/yyyy form.
    assertTrue(page.contains("member[dateCompleted][2]\" type=\"text\" value=\"20/02/2026\""));
    String xml = submit("CPM_WIDGET_RECORD_COMPLETED_TRAINING", "record-completed-training", page,
        "[selected][1]", "true", "[dateCompleted][1]", "16/01/2026");
    // The changed date comes back in the server's yyyyMMdd form under SVR_DATE.
    assertTrue(xml, xml.contains("<dateCompleted DOMAIN=\"SVR_DATE\">20260116</dateCompleted>"));
    assertTrue(xml, xml.contains("<partyName DOMAIN=\"SVR_STRING\">Ann Lee</partyName>"));
  }

  @Test
  public void untickedRowsAreLeftOut() throws Exception {
    for (String[] widget : new String[][] {{"CPM_WIDGET_CONCERN_MEMBER", "concern-member"},
        {"CPM_WIDGET_RECORD_COMPLETED_TRAINING", "record-completed-training"}}) {
      String page = page(widget[0], widget[1]);
      // Ticking only row 2 keeps its party and drops row 1's.
      String xml = submit(widget[0], widget[1], page, "[selected][2]", "true");
      assertTrue(xml, xml.contains("Bo Chan"));
      assertFalse(xml, xml.contains("Ann Lee"));
      // With nothing changed or ticked, no ConcernMember element appears.
      xml = submit(widget[0], widget[1], page);
      assertFalse(xml, xml.contains("<ConcernMember>"));
    }
  }

  @Test
  public void noRowsShowsTheHeaderOnly() throws Exception {
    // Each root element is empty, so the widgets get no rows.
    String[][] widgets = {{"CPM_WIDGET_CONCERN_MEMBER", "<ConcernMemberTrainingProgram/>"},
        {"CPM_WIDGET_RECORD_COMPLETED_TRAINING", "<RecordCompletedTraining/>"}};
    for (String[] widget : widgets) {
      String page = Runner.run("page", widget[0], file(widget[1]));
      // The header with the select-all checkbox still renders above an empty tbody.
      assertTrue(page, page.contains("name=\"mainCheckbox\""));
      assertTrue(page, page.contains("<span>Role</span>"));
      assertTrue(page, page.contains("<tbody></tbody>"));
    }
  }

  @Test
  public void dailyAttendance() throws Exception {
    String page = page("CPM_WIDGET_DAILY_ATTENDANCE", "daily-attendance");
    assertTrue(page.contains("<span>Units Unattended</span>"));
    // The date column is read-only text.
    assertTrue(page.contains("<td class=\"field first-field\"><span>02/03/2026</span></td>"));
    // The same date also travels in a hidden input, which is how submit gets it back.
    assertTrue(page.contains("dailyattendance[date][1]\" type=\"hidden\" value=\"02/03/2026\""));
    // Only a units value is changed; no selected box is ticked, yet the row is returned.
    String xml = submit("CPM_WIDGET_DAILY_ATTENDANCE", "daily-attendance", page,
        "[unitsAttended][2]", "3");
    assertTrue(xml, xml.contains("<unitsAttended DOMAIN=\"SVR_INT32\">3</unitsAttended>"));
    // A hidden display date is parsed back to yyyyMMdd under the widget's own date domain.
    assertTrue(xml, xml.contains("<date DOMAIN=\"CPM_WIDGET_DA_DATE\">20260303</date>"));
  }

  @Test
  public void dailyAttendanceRefusesABadDate() throws Exception {
    String page = page("CPM_WIDGET_DAILY_ATTENDANCE", "daily-attendance");
    try {
      // The 31st of February does not exist, so the date must be refused.
      submit("CPM_WIDGET_DAILY_ATTENDANCE", "daily-attendance", page, "[date][1]", "31/02/2026");
      fail("took 31/02/2026");
    } catch (JDEException e) {
      // The submit error -134000 heads the chain, and the date failure follows as its next
      // exception.
      assertEquals(-134000, e.getMessageObject().getMessageID());
      assertEquals(Host.INVALID_DATE, e.getNextException().getMessageObject().getMessageID());
    }
  }

  @Test
  public void dailyAttendanceHours() throws Exception {
    String page = page("CPM_WIDGET_DAILY_ATTENDANCE_HOURS", "daily-attendance");
    // The hours header spans two columns; the second is headed Minutes.
    assertTrue(page.contains("colspan=\"2\" style=\"width:25%\">Hours Attended</th>"));
    assertTrue(page.contains("<th class=\"field\">Minutes</th>"));
    assertTrue(page.contains("<td class=\"codetable\"><input"));
    String xml = submit("CPM_WIDGET_DAILY_ATTENDANCE_HOURS", "daily-attendance", page,
        "[minutesAttended][1]", "45");
    assertTrue(xml, xml.contains("<minutesAttended DOMAIN=\"SVR_INT32\">45</minutesAttended>"));
  }

  @Test
  public void dailyAttendanceReporting() throws Exception {
    String page = page("CPM_WIDGET_DAILY_ATTENDANCE_REPORTING", "daily-attendance");
    assertTrue(page.contains("<span>Absence Reason</span>"));
    // The reporting variant has no units-attended field at all.
    assertFalse(page.contains("unitsAttended"));
    String xml = submit("CPM_WIDGET_DAILY_ATTENDANCE_REPORTING", "daily-attendance", page,
        "[absenceReason][1]", "Late");
    assertTrue(xml, xml.contains("<absenceReason DOMAIN=\"SVR_STRING\">Late</absenceReason>"));
  }

  @Test
  public void responseScore() throws Exception {
    String page = page("CPM_WIDGET_RESPONSE_SCORE", "response-score");
    assertTrue(page.contains("<th class=\"field first-header\"><span>Response</span></th>"));
    // Each row's response is read-only text.
    assertTrue(page.contains("<td class=\"field first-field\"><span>No</span></td>"));
    String xml = submit("CPM_WIDGET_RESPONSE_SCORE", "response-score", page, "[score][2]", "4");
    // The changed score and the row's criterion ID must appear next to each other, in that order.
    assertTrue(xml, xml.contains("<score DOMAIN=\"SVR_INT32\">4</score>"
        + "<serviceEvaluationCriterionID DOMAIN=\"SVR_INT32\">12</serviceEvaluationCriterionID>"));
  }

  @Test
  public void training() throws Exception {
    String page = page("CPM_WIDGET_TRAINING", "training");
    assertTrue(page.contains("<span>To Be Completed By</span>"));
    // authorizedFrom is an editable text box.
    assertTrue(page.contains("training[authorizedFrom][2]\" type=\"text\" value=\"01/02/2026\""));
    String xml = submit("CPM_WIDGET_TRAINING", "training", page,
        "[authorizedFrom][2]", "03/02/2026");
    assertTrue(xml, xml.contains("<authorizedFrom DOMAIN=\"SVR_DATE\">20260203</authorizedFrom>"));
    // Fields that were not changed, such as the training name, come back unchanged.
    assertTrue(xml, xml.contains("<trainingName DOMAIN=\"SVR_STRING\">Fire Safety</trainingName>"));
  }

  @Test
  public void invoiceClientLists() throws Exception {
    // Both client widgets render the same fields; only the root element name differs, and the XML
    // checks for it directly before ClientDetails.
    for (String[] widget : new String[][] {
        {"CPM_WIDGET_SIRLI_CLIENT", "sirli-client", "ServiceInvoiceRequestLineItemClient"},
        {"CPM_WIDGET_SILI_CLIENT", "sili-client", "ServiceInvoiceLineItemClient"}}) {
      String page = page(widget[0], widget[1]);
      assertTrue(page.contains("<span>Date of Birth</span>"));
      assertTrue(page.contains("clientDetails[clientDOB][1]\" type=\"text\" value=\"12/04/2010\""));
      String xml = submit(widget[0], widget[1], page, "[clientDOB][1]", "13/04/2010");
      assertTrue(xml, xml.contains("<" + widget[2] + "><ClientDetails>"));
      assertTrue(xml, xml.contains("<clientDOB DOMAIN=\"SVR_DATE\">20100413</clientDOB>"));
    }
  }

  @Test
  public void rosters() throws Exception {
    for (String widget : new String[] {"CPM_WIDGET_UPDATE_ROSTER",
        "CPM_WIDGET_UPDATE_ATTENDANCE_ROSTER"}) {
      // The two roster widgets render the same XML the same way.
      String page = page(widget, "update-roster");
      assertTrue(page.contains("<span>Voucher Number</span>"));
      assertTrue(page.contains("roster[voucherNo][2]\" type=\"text\" value=\"V-2\""));
      String xml = submit(widget, "update-roster", page, "[serviceTo][2]", "16/04/2026",
          "[voucherNo][2]", "V-9");
      // Editable roster fields are returned with readonly="false".
      assertTrue(xml, xml.contains("<serviceTo DOMAIN=\"SVR_DATE\" readonly=\"false\">20260416"));
      assertTrue(xml, xml.contains("<voucherNo DOMAIN=\"SVR_STRING\" readonly=\"false\">V-9"));
    }
  }

  @Test
  public void readOnlyRosterCellIsShownAsTextAndPostedBack() throws Exception {
    String page = page("CPM_WIDGET_UPDATE_ROSTER", "update-roster");
    // Row 1's service-from date is shown as a span, not an input.
    assertTrue(page.contains("<td class=\"field\"><span>01/04/2026</span></td>"));
    // It is posted through a hidden input whose name ends in /readonly.
    assertTrue(page.contains("roster[serviceFrom][1]/readonly\" type=\"hidden\" value=\"01/04/2026\""));
    String xml = submit("CPM_WIDGET_UPDATE_ROSTER", "update-roster", page);
    // The read-only date comes back with readonly="true", while row 2's stays readonly="false".
    assertTrue(xml, xml.contains("<serviceFrom DOMAIN=\"SVR_DATE\" readonly=\"true\">20260401"));
    assertTrue(xml, xml.contains("<serviceFrom DOMAIN=\"SVR_DATE\" readonly=\"false\">20260402"));
  }

  @Test
  public void badDateGivesTheChainHeadedByTheMarshalError() throws Exception {
    String[][] widgets = {
        {"CPM_WIDGET_RECORD_COMPLETED_TRAINING", "record-completed-training", "[dateCompleted][1]",
            "Date Completed"},
        {"CPM_WIDGET_TRAINING", "training", "[toBeCompletedBy][2]", "To Be Completed By"},
        {"CPM_WIDGET_SIRLI_CLIENT", "sirli-client", "[clientDOB][2]", "Date of Birth"},
        {"CPM_WIDGET_SILI_CLIENT", "sili-client", "[clientDOB][1]", "Date of Birth"},
        {"CPM_WIDGET_UPDATE_ROSTER", "update-roster", "[serviceTo][2]", "Service To"},
        {"CPM_WIDGET_UPDATE_ATTENDANCE_ROSTER", "update-roster", "[serviceFrom][2]",
            "Service From"}};
    for (String[] widget : widgets) {
      String page = page(widget[0], widget[1]);
      try {
        // Each widget gets an impossible date in one of its date fields, with row 1 also ticked.
        submit(widget[0], widget[1], page, "[selected][1]", "true", widget[2], "31/02/2026");
        fail(widget[0] + " took 31/02/2026");
      } catch (JDEException e) {
        assertEquals(-134000, e.getMessageObject().getMessageID());
        JDEException dateError = e.getNextException();
        assertEquals(Host.INVALID_DATE, dateError.getMessageObject().getMessageID());
        // The date error's message starts with that field's column label, the same text as the
        // page header.
        assertEquals(widget[3] + ": Error -90002 31/02/2026", dateError.getMessage());
      }
    }
  }

  @Test
  public void nonAsciiTextIsRead() throws Exception {
    // The tests run with an ISO-8859-1 default charset (pom.xml), which has no Ł, ś, ć or ń.
    String[][] widgets = {{"CPM_WIDGET_CONCERN_MEMBER", "concern-member", "Ann", "Łucja"},
        {"CPM_WIDGET_RECORD_COMPLETED_TRAINING", "record-completed-training", "Ann", "Łucja"},
        {"CPM_WIDGET_DAILY_ATTENDANCE", "daily-attendance", "Present", "Obecność"},
        {"CPM_WIDGET_TRAINING", "training", "Fire Safety", "Bezpieczeństwo"},
        {"CPM_WIDGET_SIRLI_CLIENT", "sirli-client", "Ann", "Łucja"},
        {"CPM_WIDGET_SILI_CLIENT", "sili-client", "Ann", "Łucja"},
        {"CPM_WIDGET_UPDATE_ROSTER", "update-roster", "Ann", "Łucja"}};
    for (String[] widget : widgets) {
      // Reads the XML as UTF-8 and swaps in text outside ISO-8859-1, so any step that reads the
      // file with the default charset would lose those characters.
      String xml = new String(Files.readAllBytes(Paths.get(data(widget[1]))), "UTF-8")
          .replace(widget[2], widget[3]);
      String page = Runner.run("page", widget[0], file(xml));
      // The swapped text must appear unchanged in an input value.
      assertTrue(widget[0] + ": " + page, page.contains("value=\"" + widget[3]));
    }
  }

  @Test
  public void checkboxShowsTheValue() throws Exception {
    String page = Runner.run("page", "CPM_WIDGET_BOOLEAN", file("true"));
    // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
    // occurrences: "a X b" split on X gives 2 pieces, which is 1 checkbox.
    assertEquals(1, page.split("type=\"checkbox\"", -1).length - 1);
    // The checked attribute comes first in the tag, which is the order submit relies on when it
    // detects a ticked box.
    assertTrue(page, page.contains("<input checked id=\"/page/cluster/field/target\""));
    assertTrue(page, page.contains("value=\"true\""));
  }

  @Test
  public void unknownDomainInTheXmlIsNamed() throws Exception {
    String xml = new String(Files.readAllBytes(Paths.get(data("training"))), "UTF-8")
        .replace("DOMAIN=\"SVR_STRING\">First Aid", "DOMAIN=\"CPM_NO_SUCH\">First Aid");
    try {
      Runner.run("page", "CPM_WIDGET_TRAINING", file(xml));
      fail("rendered an unknown domain");
    } catch (JDEException e) {
      // Rendering fails with -121717, and the message names the unknown domain.
      assertEquals(-121717, e.getMessageObject().getMessageID());
      assertTrue(e.getMessage(), e.getMessage().contains("CPM_NO_SUCH"));
    }
  }

  @Test
  public void missingLabelPropertyIsRefusedAtStart() throws Exception {
    Properties registration = Host.registration();
    // Without this label property, Host.start fails with -121526, and the message names the
    // renderer class and the property.
    registration.remove(
        "domain.CPM_WIDGET_TRAINING.edit-renderer.tobecompletedby-label-property");
    try {
      Host.start(registration);
      fail("started without a label property");
    } catch (PlugInException e) {
      assertEquals(-121526, e.getMessageObject().getMessageID());
      assertTrue(e.getMessage(), e.getMessage().contains(
          "cpm.widget.renderer.TrainingEditRenderer, tobecompletedby-label-property"));
    }
  }

  private static String data(String name) throws Exception {
    // Goes through toURI rather than the URL's own path, so escaped characters such as spaces turn
    // back into a usable file path.
    return Paths.get(WidgetPagesTest.class.getResource("/widgets/" + name + ".xml").toURI())
        .toString();
  }

  private String file(String content) throws Exception {
    File file = folder.newFile();
    // UTF-8 regardless of the default charset, which nonAsciiTextIsRead depends on.
    Files.write(file.toPath(), content.getBytes("UTF-8"));
    return file.getPath();
  }

  private static String page(String domain, String data) throws Exception {
    // data names an XML file under /widgets; it is not XML itself.
    return Runner.run("page", domain, data(data));
  }

  /**
   * Posts what a browser would from the page: every named text and hidden input and the ticked
   * check boxes, with the inputs whose names end in each given suffix set to the value after it
   * (which also ticks a check box).
   */
  private String submit(String domain, String data, String page, String... changes)
      throws Exception {
    List<String> posted = new ArrayList<String>();
    Matcher input = INPUT.matcher(page);
    while (input.find()) {
      // An attribute that is missing reads as the empty string.
      String name = attribute(input.group(1), "name");
      String value = attribute(input.group(1), "value");
      // Inputs that are not checkboxes are always sent; a checkbox is sent only if its attribute
      // text starts with "checked ".
      boolean send = !input.group(1).contains("type=\"checkbox\"")
          || input.group(1).startsWith("checked ");
      // changes holds pairs of name suffix and value; every input whose name ends with a suffix
      // takes that value and is sent. For example, "[selected][2]" with "true" ticks row 2's box.
      // When two suffixes match, the later pair wins.
      for (int i = 0; i < changes.length; i += 2) {
        if (name.endsWith(changes[i])) {
          value = changes[i + 1];
          send = true;
        }
      }
      // Inputs with no name, and the mainCheckbox select-all box, are never posted.
      if (send && !name.isEmpty() && !name.equals("mainCheckbox")) {
        posted.add(name + "=" + value);
      }
    }
    // One name=value line per input, unencoded, posted with the same XML the page was rendered
    // from.
    return Runner.run("submit", domain, data(data), file(String.join("\n", posted)));
  }

  private static String attribute(String attributes, String name) {
    // (^| ) makes the name start a whole attribute, so "name" does not match the tail of a longer
    // attribute name.
    Matcher value = Pattern.compile("(^| )" + name + "=\"([^\"]*)\"").matcher(attributes);
    // The first match wins; the result is empty when the attribute is absent.
    return value.find() ? value.group(2) : "";
  }
}
