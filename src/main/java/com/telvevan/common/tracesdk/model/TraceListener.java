/*
 * Callback receiving trace reports as a text message or numeric code.
 */
package com.telvevan.common.tracesdk.model;

public interface TraceListener {
  void reportMessage(final String message);
  void reportCode(final int code);
}
