package com.ralvalor.statics.core;

import com.ralvalor.statics.db.dbFlow.Session;

/**
 * Contract for the current Session and for reacting to foreground, background and exception
 * events.
 */
public interface SessionManager {
    Session getCurrentSession();

    void onAppResumeToForeground();

    void onAppPauseToBackground();

    void onAppException(String exceptionInfo);
}
