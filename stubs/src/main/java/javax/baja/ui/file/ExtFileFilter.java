// Stand-in for the host framework: offers directories and the files of one extension.
package javax.baja.ui.file;

import javax.baja.file.BIFile;
import javax.baja.file.IFileFilter;

public class ExtFileFilter
  implements IFileFilter
{
  public ExtFileFilter(String description, String extension)
  {
    this.description = description;
    this.extension = extension;
  }

  public boolean accept(BIFile file)
  {
    return file.isDirectory() || file.getFileName().toLowerCase().endsWith("." + extension.toLowerCase());
  }

  public String toString() { return description + " (*." + extension + ")"; }

  private final String description;
  private final String extension;
}
