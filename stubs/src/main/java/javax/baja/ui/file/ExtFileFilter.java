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
    if (extensions != null) return file.isDirectory() || java.util.Arrays.asList(extensions).contains(file.getExtension().toLowerCase());
    return file.isDirectory() || file.getFileName().toLowerCase().endsWith("." + extension.toLowerCase());
  }

  public String toString() { return description + " (*." + extension + ")"; }

  private final String description;
  private final String extension;

  public ExtFileFilter(String description, String[] extensions)
  {
    this(description, String.join(",", extensions));
    this.extensions = extensions.clone();
    for (int i = 0; i < this.extensions.length; i++) this.extensions[i] = this.extensions[i].toLowerCase();
  }
  private String[] extensions;
}
