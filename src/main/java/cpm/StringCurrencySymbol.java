/*
 * Adds or strips the configured currency symbol around a string amount, on the side the placement
 * setting names. Format puts the symbol on that side of the base string format, and parse removes
 * it before the base string converter parses the rest. Both methods read the symbol and placement
 * from configuration on each call.
 */
package cpm;

import curam.util.client.domain.convert.ConversionException;
import curam.util.client.domain.convert.SvrStringConverter;
import curam.util.configuration.CuramConfiguration;
import curam.util.configuration.CuramConfigurationUtil;

public class StringCurrencySymbol extends SvrStringConverter {

  @Override
  public String format(Object amount) throws ConversionException {
    CuramConfiguration curamConfiguration = CuramConfigurationUtil
        .getConfiguration();
    
    String currencySymbol = curamConfiguration
        .getString("curam.financial.currencysymbol");
    
    String currencySymbolPlacement = curamConfiguration
        .getString("curam.financial.currencysymbolplacement");
    
    // Placement is matched as "before" or "after" ignoring case; any other value leaves the amount
    // without a symbol.
    if (currencySymbolPlacement.equalsIgnoreCase("before")) {
      // An empty amount gets no symbol, so a blank field does not show a lone symbol.
      if (amount.equals("")) {
        return super.format(amount);
      } else
        return currencySymbol + super.format(amount);
    } else if (currencySymbolPlacement.equalsIgnoreCase("after")) {
      if (amount.equals("")) {
        return super.format(amount);
      } else
        return super.format(amount) + currencySymbol;
    } else {
      return super.format(amount);
    }
  }

  @Override
  public Object parse(String amount) throws ConversionException {

    CuramConfiguration curamConfiguration = CuramConfigurationUtil
        .getConfiguration();

    String currencySymbol = curamConfiguration
        .getString("curam.financial.currencysymbol");

    int amountLength = amount.length();

    // With symbol "$" and placement "before", "$12" is parsed as "12"; a symbol on the other side,
    // such as "12$", reaches the base parser unchanged.
    if (amount.contains(currencySymbol)) {
      String currencySymbolPlacement = curamConfiguration
          .getString("curam.financial.currencysymbolplacement");
      
      if (currencySymbolPlacement.equalsIgnoreCase("before")
          && (amount.startsWith(currencySymbol))) {
        return super.parse(amount.substring(currencySymbol.length()));
        
      } else if (currencySymbolPlacement.equalsIgnoreCase("after")
          && amount.endsWith(currencySymbol)) {
        return super.parse(amount.substring(0,
            amountLength - currencySymbol.length()));
      }
    }
    return super.parse(amount);
  }
}
