// Stand-in for the host: a date value; a null day is the zero date.
package curam.util.type;

import java.time.LocalDate;

public final class Date {

  private final LocalDate value;

  public Date(LocalDate value) {
    this.value = value;
  }

  public LocalDate getValue() {
    return value;
  }
}
