package com.ralvalor.statics.core;

import com.ralvalor.statics.db.dbFlow.Page;

/**
 * Contract for reporting page resume and pause and reading the current Page.
 */
public interface PageManager {
    Page getCurrentPage();
    void onPageResume(Object object);
    void onPagePause(Object object);
}
