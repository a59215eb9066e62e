// Stand-in for the maker's REST request library, which cannot be had: a file named as a request argument.
package com.fenvetra.ee.rest;

public class DownloadableFile {

    private final String name;

    public DownloadableFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
