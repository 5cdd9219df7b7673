package javax.baja.file.types.text;

import javax.baja.file.BIFile;

/**
 * BITextFile marks the files of the text kind.
 */
public interface BITextFile
  extends BIFile
{
}
