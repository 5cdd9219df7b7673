/*
 * Holds one export's output in memory for download. init gives a fresh random id and an empty
 * buffer, and the exporter writes through getOutputStream. closeOutput flushes the buffer and
 * marks it closed, after which getOutputStream throws. Readers get a copy of the bytes from
 * getBytes or getInputStream, which return empty content before init.
 */
package com.tridium.smartTableHx.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A file made by an export, held in memory until it is downloaded: its name, id and bytes. */
public class BExportFileWrapper
  extends BObject
  implements BIFile
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExportFileWrapper.class);

  public BExportFileWrapper(String fileName) { this.fileName = fileName; }

  /** Starts an empty file. */
  public void init()
  {
    // Each init draws a new UUID, so the file's export: ord and path change and any earlier bytes
    // are dropped.
    id = UUID.randomUUID().toString();
    bytes = new ByteArrayOutputStream();
    closed = false;
  }

  public OutputStream getOutputStream()
  {
    if (bytes == null || closed) throw new IllegalStateException("export file not open");
    return bytes;
  }

  /**
   * Needs init first, since bytes is null before it.
   */
  public void closeOutput() throws IOException { bytes.flush(); closed = true; }

  public String getFileName() { return fileName; }
  public String getId() { return id; }
  public byte[] getBytes() { return bytes == null ? new byte[0] : bytes.toByteArray(); }
  public FilePath getFilePath() { return new FilePath("export", id); }
  public InputStream getInputStream() { return new ByteArrayInputStream(getBytes()); }

  private final String fileName;
  private String id;
  private ByteArrayOutputStream bytes;
  private boolean closed;
}
