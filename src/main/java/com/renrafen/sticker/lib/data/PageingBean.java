package com.renrafen.sticker.lib.data;

/**
 * Paging state of a list: how many rows it shows and the next page to ask for. The first page is
 * asked for as page 0, so the count starts at page 1 and the first addIndex moves on to page 2.
 */
public class PageingBean {
    private int pageIndex = 1;
    private int currentCount;

    public int getPageIndex() {
        return pageIndex;
    }

    public PageingBean setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public PageingBean addIndex() {
        pageIndex++;
        return this;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public PageingBean setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        return this;
    }
}
