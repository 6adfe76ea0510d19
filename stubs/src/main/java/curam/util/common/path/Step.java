// Stand-in for the host: one step of a path, a name with predicates in brackets.
package curam.util.common.path;

import java.util.ArrayList;
import java.util.List;

public class Step {

  private final String name;

  private final List<String> predicates = new ArrayList<String>();

  /** Parses a step such as "member[partyName][]"; "[]" is an empty predicate. */
  Step(String text) {
    int bracket = text.indexOf('[');
    name = bracket < 0 ? text : text.substring(0, bracket);
    while (bracket >= 0) {
      int close = text.indexOf(']', bracket);
      predicates.add(text.substring(bracket + 1, close));
      bracket = text.indexOf('[', close);
    }
  }

  private Step(Step step, int predicate, String value) {
    name = step.name;
    predicates.addAll(step.predicates);
    predicates.set(predicate, value);
  }

  public String getPredicate(int index) {
    return predicates.get(index);
  }

  public int size() {
    return predicates.size();
  }

  Step fill(int predicate, String value) {
    return new Step(this, predicate, value);
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(name);
    for (String predicate : predicates) {
      text.append('[').append(predicate).append(']');
    }
    return text.toString();
  }
}
