package javax.baja.file.types.audio;

import javax.baja.file.BIFile;

/**
 * BIAudioFile marks the files of the audio kind.
 */
public interface BIAudioFile
  extends BIFile
{
}
