// Stand-in for the host framework: decodes values from a document; its type resolver is handed to converters.
package javax.baja.io;

public class ValueDocDecoder
{
  public interface ITypeResolver
  {
  }
}
