// Stand-in for the host framework: how a passphrase-based encoding was made.
package com.tridium.nre.security;

public class PBEEncodingInfo
{
}
