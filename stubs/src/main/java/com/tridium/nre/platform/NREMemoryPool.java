// Stand-in for the host framework: one memory pool of the runtime (MB): its bounds, default and current size.
package com.tridium.nre.platform;

public class NREMemoryPool
{
  public NREMemoryPool(int minimumSize, int maximumSize, int defaultSize) { this.minimumSize = minimumSize; this.maximumSize = maximumSize; this.defaultSize = defaultSize; this.currentSize = defaultSize; }

  public void setCurrentSize(int size) { currentSize = size; }
  public int getCurrentSize() { return currentSize; }
  public int getMinimumSize() { return minimumSize; }
  public int getMaximumSize() { return maximumSize; }
  public int getDefaultSize() { return defaultSize; }

  private final int minimumSize, maximumSize, defaultSize;
  private int currentSize;
}
