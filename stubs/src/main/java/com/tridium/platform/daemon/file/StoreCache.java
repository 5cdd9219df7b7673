// Stand-in for the host framework: a cache of the file stores read while comparing installables with a host.
package com.tridium.platform.daemon.file;

public class StoreCache
{
}
