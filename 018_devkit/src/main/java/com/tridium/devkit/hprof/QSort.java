package com.tridium.devkit.hprof;

import com.tridium.devkit.util.io.BufferedDataOutput;
import com.tridium.devkit.util.io.NumberCompressor;
import com.tridium.devkit.util.io.RamFile;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * QSort implements simple quick sort.
 *
 */
class QSort
{
  QSort(File baseDir) throws IOException
  {
    this.baseDir = baseDir;
    this.rnd = new Random();
  }

  /**
   * Sorts index.dat's node offsets by the id stored at each offset in nodes.dat, then rewrites
   * index.dat in that order.
   */
  void sort() throws IOException
  {
    System.out.print("Sorting...");
    long t0 = System.currentTimeMillis();

    index = HProbe.loadIndex(baseDir);
    nodes = new RamFile(new File(baseDir, "nodes.dat"));

    // With an empty index r is -1, so nothing is sorted.
    randomizedQuicksort(0, index.length-1);

    //
    // Flush it all out
    //
    nodes.close();
    BufferedDataOutput qw = new BufferedDataOutput(new File(baseDir, "index.dat"), true, 1024 * 1024);
    for(int i=0; i<index.length; ++i)
      qw.writeLong(index[i]);
    qw.close();
    index = null;

    System.out.println(HBuild.elapsed(t0));
  }

  /**  Sort with Hoare partition scheme, in which we partition the array
   *   into two parts around a pivot x such that elements in lower part
   *   <= x elements in upper part.
   */

  private void randomizedQuicksort(int p, int r) throws IOException
  {
    if(p<r)
    {
      int q = randomizedPartition(p, r);  // q is pivot point, i.e. all <= q, all > q
      randomizedQuicksort(p, q);           // sort left half
      randomizedQuicksort(q+1, r);         // sort right half
    }
  }

  private int randomizedPartition(int p, int r) throws IOException
  {
    // nextDouble is in [0,1), so i is in 0..r-p-1; e.g. p=0, r=4 picks from index 0..3.
    int i = (int)((r - p) * rnd.nextDouble());
    swap(p, p + i);
    return partition(p, r);
  }

  private int partition(int p, int r) throws IOException
  {
    // The pivot sits at p, so the returned j is always below r and both recursive ranges shrink.
    long x = valueAt(p);  // 1st item is pivot
    int i = p - 1;
    int j = r + 1;
    while(true)
    {
      while(valueAt(--j) > x);
      while(valueAt(++i) < x);
      if(i<j) swap(i, j);
      else return j;
    }
  }

  /**
   * Get the node at the specified index through the nodes.dat
   * file.  Only the id bytes are fetched.
   *
   * @param n The index to sort by.
   */
  long valueAt(int n) throws IOException
  {
    // Only offsets move in swap; ids are read again from nodes.dat on every comparison.
    nodes.seek(index[n]);
    return NumberCompressor.readLong(nodes);
  }

  private void swap(int i, int j) throws IOException
  {
    long temp = index[i];
    index[i] = index[j];
    index[j] = temp;
  }

  private File baseDir;
  private RamFile nodes;
  private long[] index;
  private Random rnd;
}
