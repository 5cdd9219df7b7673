// Stand-in for the host framework: chooses the files a file chooser offers.
package javax.baja.file;

public interface IFileFilter
{
  boolean accept(BIFile file);

  IFileFilter directory = BIFile::isDirectory;

  IFileFilter all = f -> true;
}
