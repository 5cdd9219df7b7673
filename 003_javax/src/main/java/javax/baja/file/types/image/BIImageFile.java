package javax.baja.file.types.image;

import javax.baja.file.BIFile;

/**
 * BIImageFile marks the files of the image kind.
 */
public interface BIImageFile
  extends BIFile
{
}
