package cpm.util;

import curam.omega3.request.RequestUtils;

public class ParameterEncodingHelper {

  /**
   * Encodes the names and values of the parameters of the given page URI,
   * so that values containing '&' are passed correctly.
   * 
   */
  public static String encodePageURIParams(String paramValue) {
    
    String newPageParams = "";
    if (null != paramValue) {
      String[] splitPage = paramValue.split("\\?");
      if (splitPage.length > 1) {
        // only URLs with parameters are formatted. URLS without
        // params are untouched.
        newPageParams = splitPage[0] + "?";
        // split any nested '&' encodings
        String[] splitOne = splitPage[1].split("&");
        
        // split the 1st nesting out here
        for (int i = 0; i < splitOne.length; i++) {
          // Blank segments from "&&" or a trailing '&' are dropped.
          if (!"".equals(splitOne[i].trim())) {
            // A name without '=' gets an empty value; text after a second '=' is not kept.
            String[] splitTwo = splitOne[i].split("=");
            // Encode the escape characters
            String encodedName = RequestUtils.escapeURL(splitTwo[0]);
            String encodedValue = RequestUtils.escapeURL(
                splitTwo.length > 1 ? splitTwo[1] : "");
            newPageParams =newPageParams + "&" + 
            encodedName + "=" + encodedValue;
          }
        }
      } else {
        newPageParams = paramValue;
        
      }
    }
   // Null input yields an empty string.
   return newPageParams; 
    
  }
}
