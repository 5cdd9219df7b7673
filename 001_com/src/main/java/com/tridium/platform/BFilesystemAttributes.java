/*
 * A struct of one file system's total and free space, its maximum and current file counts and a
 * RAM-disk flag, filled by the constructors and later updated through the few setters.
 */
package com.tridium.platform;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFilesystemAttributes holds the sizes of one file system, in kilobytes, and its file counts.
 */
public class BFilesystemAttributes
  extends BStruct
{
  /**
   * Each long property starts at -1, so a value that no constructor or setter wrote reads back as
   * -1.
   */
  public static final Property totalSpace = newProperty(1, -1L, null);
  public static final Property freeSpace = newProperty(1, -1L, null);
  public static final Property maxFileCount = newProperty(1, -1L, null);
  public static final Property currentFileCount = newProperty(1, -1L, null);
  public static final Property isRamDisk = newProperty(1, false, null);

  public BFilesystemAttributes() {}

  /**
   * Leaves both file counts at -1; new BFilesystemAttributes(1000, 250) gives total 1000, free
   * 250, and -1 for both counts.
   */
  public BFilesystemAttributes(long totalKB, long freeKB)
  {
    setLong(totalSpace, totalKB);
    setLong(freeSpace, freeKB);
  }

  public BFilesystemAttributes(long totalKB, long freeKB, long maxFiles, long curFiles)
  {
    this(totalKB, freeKB);
    setLong(maxFileCount, maxFiles);
    setLong(currentFileCount, curFiles);
  }

  public long getTotalSpace() { return getLong(totalSpace); }
  public long getFreeSpace() { return getLong(freeSpace); }
  /**
   * Total space and the maximum file count have no setter here, only free space and the current
   * count.
   */
  public void setFreeSpace(long v) { setLong(freeSpace, v); }
  public long getMaxFileCount() { return getLong(maxFileCount); }
  public long getCurrentFileCount() { return getLong(currentFileCount); }
  public void setCurrentFileCount(long v) { setLong(currentFileCount, v); }
  public boolean getIsRamDisk() { return getBoolean(isRamDisk); }
  public void setIsRamDisk(boolean v) { setBoolean(isRamDisk, v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilesystemAttributes.class);
}
