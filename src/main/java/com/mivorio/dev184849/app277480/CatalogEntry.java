/*
 * Record tied to the playlist builder that made it, with name, subtitle, icon URL, URL and a list
 * of entries. The strings and the list start empty rather than null.
 */
package com.mivorio.dev184849.app277480;

import java.util.ArrayList;
import java.util.List;

final class CatalogEntry
{
    String name;
    String subtitle;
    String iconUrl;
    String url;
    List entries;

    final Podcast5754_PlaylistBuilder catalog;

    private CatalogEntry(Podcast5754_PlaylistBuilder source)
    {
        catalog = source;
        name = "";
        subtitle = "";
        iconUrl = "";
        url = "";
        entries = new ArrayList();
    }

    CatalogEntry(Podcast5754_PlaylistBuilder source, byte unused)
    {
        this(source);
    }
}
