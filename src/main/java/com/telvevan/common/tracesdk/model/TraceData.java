/*
 * Trace payload: named parameters, named binary attachments and a session id.
 */
package com.telvevan.common.tracesdk.model;

import java.util.HashMap;

public class TraceData {
  public HashMap<String, Object> params = new HashMap<>();
  public HashMap<String, byte[]> attachments = new HashMap<>();

  public String sessionId;
}
