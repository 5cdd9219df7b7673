package javax.baja.file.types.video;

import javax.baja.file.BIFile;

/**
 * BIVideoFile marks the files of the video kind.
 */
public interface BIVideoFile
  extends BIFile
{
}
