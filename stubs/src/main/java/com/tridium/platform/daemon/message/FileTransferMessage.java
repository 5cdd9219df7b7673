// Stand-in for the host framework: posts files to the daemon; the body is, per file, a line
// "<path> <length>" followed by the bytes.
package com.tridium.platform.daemon.message;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BIFileSpace;

public class FileTransferMessage extends XmlResponseMessage
{
  public FileTransferMessage(BIFileSpace space) { super("fileTransfer", "POST"); }

  public void addElement(ByteArrayFileTransferElement e) { elements.add(e); }
  public List<ByteArrayFileTransferElement> getElements() { return elements; }

  /** The file at the path is deleted on the host: a line "<path> -". */
  public void addDelete(javax.baja.file.FilePath path) { deletes.add(path); }

  public void write(OutputStream out) throws IOException
  {
    for (javax.baja.file.FilePath p : deletes) out.write((q(p) + " -\n").getBytes(StandardCharsets.UTF_8));
    for (ByteArrayFileTransferElement e : elements)
    {
      out.write((q(e.getPath()) + " " + e.getBytes().length + "\n").getBytes(StandardCharsets.UTF_8));
      out.write(e.getBytes());
    }
  }

  private final List<javax.baja.file.FilePath> deletes = new ArrayList<>();
  private final List<ByteArrayFileTransferElement> elements = new ArrayList<>();
}
