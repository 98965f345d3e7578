// Stand-in for the analytics service's page record: a page name and its source, logged as text.
package com.prilaria.pdf.scanner.analytics;

public class PageRecord {
    private final String page;
    private final int source;

    public PageRecord(String page, int source) {
        this.page = page;
        this.source = source;
    }

    @Override
    public String toString() {
        return page + ":" + source;
    }
}
