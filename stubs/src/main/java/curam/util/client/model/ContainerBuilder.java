// Stand-in for the host: builds a container of components in a style.
package curam.util.client.model;

import standin.Style;

import java.util.ArrayList;
import java.util.List;

public class ContainerBuilder {

  private List<Component> components = new ArrayList<Component>();

  private Style style;

  ContainerBuilder() {
  }

  public void add(Component component) {
    components.add(component);
  }

  public void setStyle(Style style) {
    this.style = style;
  }

  public Container getComponent() {
    Container container = new Container(components, style);
    components = new ArrayList<Component>();
    style = null;
    return container;
  }
}
