// Stand-in for the host framework: the kinds of message a cloud connector sends.
package com.tridium.cloud.client;

public enum NiagaraMessageType
{
  alarm, cmdResp, hiPriPoint, point, history
}
