/*
 * Receives a stream's title and station name; either may be empty.
 */
package com.mivorio.dev184849.app277480;

public interface MetadataListener {
  void onMetadata(String title, String stationName);
}
