// Stand-in for the host framework: a task run over a daemon session.
package com.tridium.platform.daemon.task;

public class DaemonSessionTask
{
}
