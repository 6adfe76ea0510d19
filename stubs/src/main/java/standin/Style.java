// Stand-in for the host: a list style and the component renderer registered for it.
package standin;

import curam.util.client.view.AbstractComponentRenderer;

public class Style {

  private final AbstractComponentRenderer renderer;

  public Style(AbstractComponentRenderer renderer) {
    this.renderer = renderer;
  }

  public AbstractComponentRenderer getRenderer() {
    return renderer;
  }
}
