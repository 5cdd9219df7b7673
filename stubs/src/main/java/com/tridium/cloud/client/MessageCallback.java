// Stand-in for the host framework: a receiver of cloud-to-device messages.
package com.tridium.cloud.client;

import java.util.Map;

public interface MessageCallback
{
  void onMessage(String messageId, byte[] payload, Map<String, String> properties) throws Exception;
}
