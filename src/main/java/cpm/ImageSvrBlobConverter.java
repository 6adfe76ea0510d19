package cpm;

import curam.util.client.domain.convert.ConversionException;
import curam.util.client.domain.convert.SvrBlobConverter;
import curam.util.common.plugin.PlugInException;
import curam.util.type.Blob;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Holds the stream, checksum and limits in fields that each validation reassigns, so one instance
 * must not validate two blobs at once.
 */
public class ImageSvrBlobConverter extends SvrBlobConverter {
  DataInputStream in;
  
  private CRC32 checksum;
  
  /**
   * Type of the first PNG chunk as readInt returns it; only a chunk of this type has its
   * dimensions checked.
   */
  private final int CHUNK_TYPE_IHDR = 0x49484452;
  
  private CheckedInputStream checkedIn;
  
  private int imageWidth = 0;
  
  private int imageHeight = 0;
  
  private String allowedFileTypes = "";
  
  /**
   * The width, height and allowedFileType properties must be configured.
   */
  @Override
  public boolean acceptConfiguration() throws PlugInException {
    return super.acceptConfiguration() && (getProperty("width") != null)
        && (getProperty("height") != null)
        && (getProperty("allowedFileType") != null);
  }
  
  /**
   * Checks that a non-empty blob is a JPEG, GIF or PNG image whose dimensions
   * do not exceed the configured width and height.
   */
  public void preValidate(Object data) throws ConversionException {
    // Each format probe rereads the blob through a fresh stream, because earlier probes consume
    // bytes and the JPEG and GIF dimension checks close the stream.
    checksum = new CRC32();
    boolean jpegBoolean = false;
    boolean gifBoolean = false;
    boolean pngBoolean = false;
    
    int size = ((Blob) data).length();
    try {
      // Limits are read again on every call; a non-numeric width or height fails with its own
      // message before any bytes are read.
      imageWidth = Integer.parseInt(getProperty("width"));
      imageHeight = Integer.parseInt(getProperty("height"));
    } catch (NumberFormatException exception) {
      throw new ImageConversionException(-200004);
    }
    
    allowedFileTypes = getProperty("allowedFileType");
    
    ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(
        ((Blob) data).copyBytes());
    checkedIn = new CheckedInputStream(arrayInputStream, checksum);
    in = new DataInputStream(checkedIn);
    
    // An empty blob skips every probe and passes validation.
    if (size > 0) {
      
      // A blob that does not match the JPEG bytes falls through to the GIF and PNG probes.
      jpegBoolean = readJPEGImage();
      
      if (jpegBoolean) {
        validateJPEGDimension();
      }
      
      arrayInputStream = new ByteArrayInputStream(((Blob) data).copyBytes());
      checkedIn = new CheckedInputStream(arrayInputStream, checksum);
      in = new DataInputStream(checkedIn);
      
      if (size > 0) {
        gifBoolean = readGIFImage();
        
        if (gifBoolean) {
          validateGIFDimension();
        }
      }
    }
    
    arrayInputStream = new ByteArrayInputStream(((Blob) data).copyBytes());
    checkedIn = new CheckedInputStream(arrayInputStream, checksum);
    in = new DataInputStream(checkedIn);
    if (size > 0) {
      try {
        pngBoolean = readPNGImage();
        if (pngBoolean) {
          validatePNGDimension();
        }
      } catch (ImageConversionException conversionException) {
        throw conversionException;
      } catch (Exception e) {
        throw new ImageConversionException(-200003);
      } finally {
        try {
          in.close();
          checkedIn.close();
        } catch (IOException ioe) {
        }
      }
    }
    
    // Only a blob matching none of the three formats is rejected, with the configured allowed
    // types as the message argument.
    if (size > 0 && !jpegBoolean && !gifBoolean && !pngBoolean) {
      throw new ImageConversionException(-200001,allowedFileTypes);
    }
  }
  
  /**
   * This method reads the first 8 bytes of the input stream and compares
   * them with the png signature.
   * @return true if the signature matches
   */
  private boolean readPNGImage() throws ImageConversionException {
    boolean isValidPNG = true;
    final byte[] MAGIC_BYTES = new byte[] {
      (byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10,
        (byte) 26, (byte) 10
    };
    byte[] magic = new byte[MAGIC_BYTES.length];
    try {
      in.readFully(magic);
      for (int i = 0; i < MAGIC_BYTES.length; i++) {
        if (magic[i] != MAGIC_BYTES[i]) {
          isValidPNG = false;
        }
      }
      return isValidPNG;
    } catch (Exception e) {
      throw new ImageConversionException(-200003);
    }
  }
  
  /**
   * This method will read the first chunk "IHDR" chunk and checking the
   * width and height, if the uploaded image width and height is greater than
   * configured image width and height, this method will throw the exception
   * 
   * @throws IOException
   * @throws ImageConversionException
   */
  private void validatePNGDimension() throws IOException,
    ImageConversionException {
    in.readInt(); // this will read Length of chunk
    checksum.reset();
    int chunkName = in.readInt();
    switch (chunkName) {
      case CHUNK_TYPE_IHDR:

        // Width precedes height, each read as a big-endian four-byte int.
        int width = in.readInt();
        int height = in.readInt();
        if (width > imageWidth || height > imageHeight) {
          // Height comes first in the message, so limits of 800 wide and 600 high give "600*800".
          String validDimension = imageHeight + "*" + imageWidth;
          throw new ImageConversionException(-200002, validDimension);
        }
    }
  }
  
  /**
   * This method will read first 6 byte of inputstream to check the gif
   * image. If the bytes start with "GIF", this method is considered as
   * valid gif image.
   * @throws ImageConversionException
   */
  private boolean readGIFImage() throws ImageConversionException {
    String id = "";
    // Reads six header bytes but compares only the first three; past the end, read() returns -1,
    // which becomes a character that never matches.
    for (int i = 0; i < 6; i++) {
      id = id + (char) read();
    }
    
    if (!id.startsWith("GIF")) {
      return false;
    }
    return true;
  }
  
  /**
   * This method will read DataInputStream from the array and returns the
   * next byte in the data input stream
   * @return next byte in data input stream
   * @throws ImageConversionException
   */
  private int read() throws ImageConversionException {
    try {
      return in.read();
    } catch (IOException e) {
      throw new ImageConversionException(-200003);
    }
  }
  
  /**
   * This method will get the height and width from diff byte and checking
   * the width and height, if the uploaded image width and height is greater
   * than configured image width and height, this method will throw the
   * exception
   * @throws ImageConversionException
   */
  private void validateGIFDimension() throws ImageConversionException {
    try {
      // Width then height follow the six header bytes, each two bytes with the low byte first:
      // bytes 0x20, 0x03 give 800.
      int width = readShort();
      int height = readShort();
      if (width > imageWidth || height > imageHeight) {
        String validDimension = imageHeight + "*" + imageWidth;
        throw new ImageConversionException(-200002, validDimension);
      }
    } catch (ImageConversionException conversionException) {
      // Rethrown unchanged so the dimension message is not replaced by the generic read error.
      throw conversionException;
    } catch (Exception e) {
      throw new ImageConversionException(-200003);
    } finally {
      try {
        in.close();
        checkedIn.close();
      } catch (IOException ioe) {
      }
    }
  }
  
  /**
   * Helper method to read 16 bit integer
   * @return integer after reading 16 bits
   * @throws ImageConversionException
   */
  private int readShort() throws ImageConversionException {
    return read() | (read() << 8);
  }
  
  /**
   * This method will read first byte of inputstream and it will return
   * true if this byte is equal to 255 and second byte of inputstream is
   * equal to 216 other wise this method will return false.
   */
  private boolean readJPEGImage() {
    boolean jpegImage = false;
    try {
      // The second byte is read only if the first matches; any read failure counts as not JPEG.
      if (in.read() == 255 && in.read() == 216) {
        jpegImage = true;
      } else {
        jpegImage = false;
      }
    } catch (Exception e) {
      jpegImage = false;
    }
    return jpegImage;
  }
  
  /**
   * This method will get the height and width from diff byte and checking
   * the width and height, if the uploaded image width and height is greater
   * than configured image width and height, this method will throw the
   * exception
   * @throws ImageConversionException
   */
  private void validateJPEGDimension() throws ImageConversionException {
    try {
      // Scans each byte with the one before it until a matching marker, so a marker at an odd
      // offset is found too; reaching the end throws EOFException, reported as the read error.
      int secondByte = 0;
      while (true) {
        int firstByte = secondByte;
        secondByte = in.readUnsignedByte();
        if (firstByte == 255 && (192 <= secondByte && secondByte <= 195)) {
          // Skips three bytes so that height, then width, are read next as signed big-endian
          // shorts.
          in.skipBytes(3);
          // Height precedes width here, unlike the PNG and GIF checks.
          int height = in.readShort();
          int width = in.readShort();
          if (width > imageWidth || height > imageHeight) {
            String validDimension = imageHeight + "*" + imageWidth;
            throw new ImageConversionException(-200002, validDimension);
          }
          break;
        }
      }
    } catch (ImageConversionException conversionException) {
      // Rethrown unchanged so the dimension message is not replaced by the generic read error.
      throw conversionException;
    } catch (Exception e) {
      throw new ImageConversionException(-200003);
    } finally {
      try {
        in.close();
        checkedIn.close();
      } catch (IOException ioe) {
      }
    }
  }
}
