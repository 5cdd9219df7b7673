// Stand-in for the host framework: a file or directory of a file system.
package javax.baja.file;

public interface BIFile
{
  FilePath getFilePath();
  String getFileName();
  boolean isDirectory();
}
