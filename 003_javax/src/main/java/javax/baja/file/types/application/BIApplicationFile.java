package javax.baja.file.types.application;

import javax.baja.file.BIFile;

/**
 * BIApplicationFile marks the files of the application kind.
 */
public interface BIApplicationFile
  extends BIFile
{
}
