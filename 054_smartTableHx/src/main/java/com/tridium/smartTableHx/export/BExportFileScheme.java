package com.tridium.smartTableHx.export;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the files made by exports until they are downloaded, by id; {@code export:<id>} names one.
 * A file is served once: taking it removes it.
 */
public final class BExportFileScheme
{
  private BExportFileScheme() {}

  public static void addWrapper(BExportFileWrapper wrapper) { wrappers.put(wrapper.getId(), wrapper); }

  /** The download link of the file. */
  public static String getOrd(BExportFileWrapper wrapper) { return "export:" + wrapper.getId(); }

  /** The file of the ord (or id), removed from those held; null when none. */
  public static BExportFileWrapper take(String ordOrId)
  {
    String id = ordOrId.startsWith("export:") ? ordOrId.substring(7) : ordOrId;
    return wrappers.remove(id);
  }

  private static final Map<String, BExportFileWrapper> wrappers = new ConcurrentHashMap<>();
}
