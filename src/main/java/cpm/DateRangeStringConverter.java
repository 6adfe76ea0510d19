/*
 * Turns a dash-separated pair of dates into the same pair in the server date format, so "d1 - d2"
 * becomes formatted d1, a dash, then formatted d2.
 */
package cpm;

import curam.util.client.domain.convert.ConversionException;
import curam.util.client.domain.convert.SvrDateConverter;
import curam.util.client.domain.convert.SvrStringConverter;
import curam.util.type.Date;

public class DateRangeStringConverter extends SvrStringConverter {
  
  /**
   * Formats both dates of a "from-to" date range string; falls back to the
   * plain string format if the value is not such a range.
   */
  @Override
  public String format(Object data) throws ConversionException {
    String inputString = (String) data;
    // Only the first dash splits the value; everything after it, including any further dash,
    // becomes the to part.
    int delimPos = inputString.indexOf(CPMClientConst.gkDash);
    int strLen = inputString.length();
    try {
      if (strLen > 0 && delimPos != -1) {
        SvrDateConverter dateConverter = new SvrDateConverter();
        String fromDateString = inputString.substring(0, delimPos).trim();
        String toDateString = inputString.substring(delimPos + 1, strLen).trim();
        String dateRange = "";
        if (!fromDateString.isEmpty()) {
          Date fromDate = (Date) dateConverter.parseGeneric(fromDateString);
          dateRange = dateConverter.format(fromDate);
        }
        // The dash is always kept, so an empty side stays empty: " - d2" gives "-" followed by the
        // formatted d2.
        dateRange = dateRange + CPMClientConst.gkDash;
        if (!toDateString.isEmpty()) {
          Date toDate = (Date) dateConverter.parseGeneric(toDateString);
          dateRange = dateRange + dateConverter.format(toDate);
        }
        return dateRange;
      }
    } catch (Exception e) {
      return super.format(data);
    }
    return super.format(data);
  }
}
