package com.lanrato.riversdk.core.webveiew.model;

import java.util.List;

/**
 * The server's list of static web resources (Gson): the pages to keep, the files with their
 * hashes, and the list's version.
 */
public class CacheEntryData {

    private List<String> htmls;
    private List<CacheEntry> lists;
    private int version;

    public List<String> getHtmls() {
        return htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }

    public int getVersion() {
        return version;
    }
}
