// Stand-in for the host: a path of steps separated by "/", such as "/a/b[x][1]/c".
package curam.util.common.path;

import java.util.ArrayList;
import java.util.List;

public class Path {

  private final boolean absolute;

  private final List<Step> steps;

  public Path(String text) {
    this(text.startsWith("/"), new ArrayList<Step>());
    appendSteps(text);
  }

  private Path(boolean absolute, List<Step> steps) {
    this.absolute = absolute;
    this.steps = steps;
  }

  private void appendSteps(String text) {
    for (String step : text.split("/")) {
      if (!step.isEmpty()) {
        steps.add(new Step(step));
      }
    }
  }

  public Step getStep(int index) {
    return steps.get(index);
  }

  public int size() {
    return steps.size();
  }

  /** Returns this path with the steps of the given string appended. */
  public Path extendPath(String text) {
    return extendPath(new String[] {text});
  }

  /** Returns this path with the steps of each given string appended. */
  public Path extendPath(String[] texts) {
    Path extended = new Path(absolute, new ArrayList<Step>(steps));
    for (String text : texts) {
      extended.appendSteps(text);
    }
    return extended;
  }

  /**
   * Returns this path with its empty predicate number {@code emptyPredicate} (counted from 0)
   * filled with the index.
   */
  public Path applyIndex(int emptyPredicate, int index, boolean fill) {
    List<Step> indexed = new ArrayList<Step>(steps);
    int found = 0;
    for (int s = 0; s < indexed.size(); s++) {
      Step step = indexed.get(s);
      for (int p = 0; p < step.size(); p++) {
        if (step.getPredicate(p).isEmpty() && found++ == emptyPredicate) {
          indexed.set(s, step.fill(p, String.valueOf(index)));
          return new Path(absolute, indexed);
        }
      }
    }
    return this;
  }

  /** The relative path of the steps from the given one on. */
  public Path subPath(int from) {
    return new Path(false, new ArrayList<Step>(steps.subList(from, steps.size())));
  }

  /** True when the given path starts with all the steps of this one. */
  public boolean isPrefixOf(Path path) {
    return path.size() >= size() && path.steps.subList(0, size()).toString().equals(steps.toString());
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Path && other.toString().equals(toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    for (Step step : steps) {
      if (absolute || text.length() > 0) {
        text.append('/');
      }
      text.append(step);
    }
    return text.toString();
  }
}
