package com.tridium.eibnetIp;

/**
 * Constants of the KNXnet/IP stack. The classes that implement it write their codes as literals,
 * so it holds none.
 */
public interface EibnetConst
{
}
