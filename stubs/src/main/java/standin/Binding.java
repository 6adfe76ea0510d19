// Stand-in for the host: where a field reads its value and where its input is posted.
package standin;

import curam.util.common.path.Path;

public class Binding {

  private final Path sourcePath;

  private final Path targetPath;

  public Binding(Path sourcePath, Path targetPath) {
    this.sourcePath = sourcePath;
    this.targetPath = targetPath;
  }

  public Path getSourcePath() {
    return sourcePath;
  }

  public Path getTargetPath() {
    return targetPath;
  }
}
