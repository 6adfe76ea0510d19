// Stand-in for the host: well-known paths.
package curam.util.client.path.util;

import curam.util.common.path.Path;

public final class ClientPaths {

  /** GENERAL_RESOURCES_PATH/resource/key reads key of the properties resource resource. */
  public static final Path GENERAL_RESOURCES_PATH = new Path("/general-resources");

  private ClientPaths() {
  }
}
