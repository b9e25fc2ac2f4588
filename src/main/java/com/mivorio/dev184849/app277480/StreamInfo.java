/*
 * Holds a stream's title and station name, both empty until found.
 */
package com.mivorio.dev184849.app277480;

final class StreamInfo
{
    String title = "";
    String stationName = "";
}
