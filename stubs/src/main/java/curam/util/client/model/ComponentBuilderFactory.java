// Stand-in for the host: hands out component builders.
package curam.util.client.model;

public final class ComponentBuilderFactory {

  private ComponentBuilderFactory() {
  }

  public static ContainerBuilder createContainerBuilder() {
    return new ContainerBuilder();
  }

  public static FieldBuilder createFieldBuilder() {
    return new FieldBuilder();
  }
}
