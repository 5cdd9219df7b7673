// Stand-in for the host framework: a space of files (a file system) reached by file paths.
package javax.baja.file;

import javax.baja.sys.BInterface;

public interface BIFileSpace extends BInterface
{
  BIFile findFile(FilePath path);
}
