// Stand-in for the host framework: characters of a secret.
package com.tridium.nre.security;

public class SecretChars
{
}
