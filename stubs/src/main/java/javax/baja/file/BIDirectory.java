// Stand-in for the host framework: a directory that an ord resolves to.
package javax.baja.file;

public interface BIDirectory extends BIFile
{
  BIFile[] listFiles();
}
