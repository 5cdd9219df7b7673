// Stand-in for the host framework: an operating system user account.
package com.tridium.nre.auth;

public class UserAccount
{
}
