package com.tridium.schedule;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds its values sorted ascending with no duplicates; contains and predecessor rely on that
 * order. add and remove replace the array rather than changing it in place.
 */
public class IntSet
  implements Serializable
{

 /** Constructor */
  public IntSet()
  {
    super();
  }

  /**
   * The input may be unsorted or hold duplicates; each value goes through add.
   */
  public IntSet(int[] _ints)
  {
    int i = _ints.length;
    while (--i >= 0)
    {
      add(_ints[i]);
    }
  }

  /** Add an int to this ints */
  public boolean add(int i)
  {
    if (contains(i))
    {
      return false;
    }
    else
    {
      ints = union(i, ints);
      return true;
    }
  }

  /** Remove all ints */
  public void clear()
  {
    ints = new int[0];
  }

  /** Return true if the specified int is in the ints */
  public boolean contains(int i)
  {
    if (ints.length == 0)
    {
      return false;
    }
    else
    {
      // predecessor gives the last index below i, so the next index holds the first value not less
      // than i.
      int idx = predecessor(i, ints) + 1;
      if (idx == ints.length)
      {
        return false;
      }
      else
      {
        return ints[idx] == i;
      }
    }
  }

  /** Decode this ints from a data input */
  public void decode(DataInput in)
    throws IOException
  {
    // Values are stored as read, with no sorting or duplicate check.
    int len = in.readInt();
    ints = new int[len];
    for (int i = 0; i < len; ++i)
    {
      ints[i] = in.readInt();
    }
  }

  /** Decode an int set from a comma delimited string */
  public void decodeFromString(String in)
  {
    // Only digits, with a minus sign directly before them, are read and any other character
    // separates values, so "{3, 1, 2}" gives 3, 1, 2
    // in that order, unsorted. A string with no digits leaves the set unchanged.
    int len = in.length();

    int numInts = 0;
    char last = ' ';
    char ch;
    for (int i = 0; i < len; ++i)
    {
      ch = in.charAt(i);
      if (Character.isDigit(ch) && !Character.isDigit(last))
      {
        numInts++;
      }
      last = ch;
    }
    if (numInts == 0)
    {
      return;
    }
    StringBuffer buf = new StringBuffer(len);
    ints = new int[numInts];
    int idx = 0;
    for (int i = 0; i < len; ++i)
    {
      ch = in.charAt(i);
      if (Character.isDigit(ch))
      {
        if (buf.length() == 0 && i > 0 && in.charAt(i - 1) == '-')
        {
          buf.append('-');
        }
        buf.append(ch);
      }
      else if (buf.length() > 0)
      {
        ints[idx] = Integer.parseInt(buf.toString());
        ++idx;
        buf.setLength(0);
      }
    }
    if (buf.length() > 0)
    {
      ints[idx] = Integer.parseInt(buf.toString());
      ++idx;
    }
    if (idx != numInts)
    {
      throw new RuntimeException("Error parsing int set: " + in);
    }
  }

  /** Encode this ints on a data output */
  public void encode(DataOutput out)
    throws IOException
  {
    final int len = ints.length;
    out.writeInt(len);
    for (int i = 0; i < len; ++i)
    {
      out.writeInt(ints[i]);
    }
  }

  /** Encode an int set as a comma delimited string */
  public String encodeToString()
  {
    // Capacity allows about five characters per value.
    StringBuffer buf = new StringBuffer(ints.length*5);
    buf.append('{');

    boolean delimit = false;
    final int len = ints.length;
    for (int i = 0; i < len; ++i)
    {
      if (delimit)
      {
        buf.append(", ");
      }
      else
      {
        delimit = true;
      }
      buf.append(ints[i]);
    }

    buf.append('}');
    return buf.toString();
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    IntSet intSet = (IntSet) o;
    return Arrays.equals(ints, intSet.ints);
  }

  public int hashCode()
  {
    return Arrays.hashCode(ints);
  }

  public int get(int index)
  {
    return ints[index];
  }

  /** Interns this IntSet, allowing direct modification of internal array */
  public int[] intern()
  {
    // Returns the live array; direct writes must keep it sorted and free of duplicates.
    return ints;
  }

  /** Return true if empty */
  public boolean isEmpty()
  {
    return ints.length == 0;
  }

  /** Remove the specified int from this ints */
  public boolean remove(int i)
  {
    if (!contains(i))
    {
      return false;
    }
    else
    {
      if (ints.length == 1)
      {
        ints = new int[0];
      }
      else
      {
        ints = difference(i, ints);
      }
      return true;
    }
  }

  /** Return the size of this ints (number of elements) */
  public int size()
  {
    return ints.length;
  }

  public int[] toIntArray()
  {
    int[] copy = new int[ints.length];
    System.arraycopy(ints, 0, copy, 0, copy.length);
    return copy;
  }

  /** Return a string */
  public String toString()
  {
    return encodeToString();
  }

  /** Wrap an int array in an int set */
  public static IntSet wrap(int[] master)
  {
    // The caller's array is used directly and must already be sorted and free of duplicates.
    IntSet ret = new IntSet();
    ret.ints = master;
    return ret;
  }

//**************************************************************************
// Private methods
//**************************************************************************

  // Private utility: removes a value from the array
  private int[] difference(int val, int[] src)
  {
    // if one element then return zero
    if (src.length == 1)
    {
      return new int[0];
    }

    int[] newInts = new int[src.length-1];
    // The value is known to be present, so one past its predecessor is its own index.
    int idx = predecessor(val, src);
    idx++; // because idx == -1 is a valid value
    if (idx == 0)
    {
      // start
      System.arraycopy(src, 1, newInts, 0, newInts.length);
    }
    else if (idx == newInts.length)
    {
      // end
      System.arraycopy(src, 0, newInts, 0, newInts.length);
    }
    else
    {
      // somewhere in the middle
      System.arraycopy(src, 0, newInts, 0, idx);
      System.arraycopy(src, idx+1, newInts, idx, newInts.length - idx);
    }
    return newInts;
  }

  // Private utility: predecessor; similar to insertion sort search algorithm
  private int predecessor(int val, int[] src)
  {
    // if no elements then we need to insert at index 0
    if (src.length == 0) return -1;

    // if less than first element then insert at index 0
    int start = 0;
    // Returns the index of the last element less than val, or -1 if none; for [2, 5, 9] and val 6
    // it returns 1.
    if (src[start] >= val) return -1;

    // if greater than last element then insert at end
    int end = src.length-1;
    if (src[end] < val) return end;

    // binary search for correct insertion point
    for(;;)
    {
      // check my possible locations
      int mid = (start+end)/2;
      int curr = src[mid];
      if (curr >= val)
      {
        end = mid;
        if (src[mid-1] < val) return mid-1;
      }
      else
      {
        if (src[mid+1] >= val) return mid;
        start = mid;
      }
    }
  }

  /** Private utility for add */
  private int[] union(int val, int[] src)
  {
    // special case empty list
    if (src.length == 0)
    {
      return new int[]{val};
    }

    // create a new list that is +1 in size
    int[] newInts = new int[src.length+1];

    // predecessor returns the index of the preceding element, so the new
    // value is inserted one past it
    int idx = predecessor(val, src);
    // The new value goes one past its predecessor; for [2, 5, 9] and 6 that is index 2.
    idx++;

    // allocate
    if (idx == 0)
    {
      // start
      newInts[0] = val;
      System.arraycopy(src, 0, newInts, 1, src.length);
    }
    else if (idx == src.length)
    {
      // end
      newInts[idx] = val;
      System.arraycopy(src, 0, newInts, 0, src.length);
    }
    else
    {
      // somewhere in the middle
      System.arraycopy(src, 0, newInts, 0, idx);
      newInts[idx] = val;
      System.arraycopy(src, idx, newInts, idx + 1, src.length - idx);
    }
    
    return newInts;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private int[] ints = new int[0];

  private static final long serialVersionUID = -370834777363799394L;
}
