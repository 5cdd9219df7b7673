// Stand-in for the host framework: a lock on a file.
package com.tridium.nre.util;

public class FileLock
{
}
