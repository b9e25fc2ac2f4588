/*
 * Records which setDataSource form PlayerController last used; NONE until a source is set.
 */
package com.mivorio.dev184849.app277480;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
