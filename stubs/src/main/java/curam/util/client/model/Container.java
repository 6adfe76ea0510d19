// Stand-in for the host: components shown together in a style.
package curam.util.client.model;

import standin.Parameters;
import standin.Style;

import java.util.List;

public class Container extends Component {

  private final List<Component> components;

  private final Style style;

  Container(List<Component> components, Style style) {
    super(new Parameters(), null);
    this.components = components;
    this.style = style;
  }

  public List<Component> getComponents() {
    return components;
  }

  public Style getStyle() {
    return style;
  }
}
