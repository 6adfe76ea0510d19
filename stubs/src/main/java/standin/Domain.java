// Stand-in for the host: a named data type, with the plug-ins registered on it; the converter and
// default come from its base domain when it has none of its own.
package standin;

import curam.util.client.domain.marshal.AbstractDomainMarshal;
import curam.util.client.domain.render.edit.AbstractEditRenderer;
import curam.util.client.domain.render.view.AbstractViewRenderer;

import java.util.HashMap;
import java.util.Map;

public class Domain {

  private final String name;

  private final Domain base;

  private final Map<String, PlugIn> plugIns = new HashMap<String, PlugIn>();

  Domain(String name, Domain base) {
    this.name = name;
    this.base = base;
  }

  void register(String slot, PlugIn plugIn) {
    plugIns.put(slot, plugIn);
  }

  private PlugIn plugIn(String slot) {
    PlugIn plugIn = plugIns.get(slot);
    return plugIn == null && base != null ? base.plugIn(slot) : plugIn;
  }

  public String getName() {
    return name;
  }

  public Converter getConverter() {
    return (Converter) plugIn("converter");
  }

  public DomainDefault getDefault() {
    return (DomainDefault) plugIn("default");
  }

  public AbstractDomainMarshal getMarshal() {
    return (AbstractDomainMarshal) plugIns.get("marshal");
  }

  public AbstractEditRenderer getEditRenderer() {
    return (AbstractEditRenderer) plugIns.get("edit-renderer");
  }

  public AbstractViewRenderer getViewRenderer() {
    return (AbstractViewRenderer) plugIns.get("view-renderer");
  }
}
