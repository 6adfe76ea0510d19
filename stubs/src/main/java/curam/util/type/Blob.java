// Stand-in for the host: binary content, such as an uploaded file.
package curam.util.type;

public final class Blob {

  private final byte[] bytes;

  public Blob(byte[] bytes) {
    this.bytes = bytes.clone();
  }

  public int length() {
    return bytes.length;
  }

  public byte[] copyBytes() {
    return bytes.clone();
  }
}
