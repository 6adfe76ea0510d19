// Stand-in for the host: an input registered on a page, and the value posted for it.
package curam.util.client.model;

import curam.util.common.path.Path;

public class FormItem {

  private final Path targetPath;

  private final String domainName;

  private final String label;

  private String value;

  public FormItem(Path targetPath, String domainName, String label) {
    this.targetPath = targetPath;
    this.domainName = domainName;
    this.label = label;
  }

  public Path getTargetPath() {
    return targetPath;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getLabel() {
    return label;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
