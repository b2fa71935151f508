/*
 * Eagerly created singleton that times page visits. onPageResume creates a Page tied to the
 * current session with a random id and start timestamp and files it under the object's hash code;
 * onPagePause looks it up again, sets the duration and hands it to StatRepository before dropping
 * it. getCurrentPage returns the last page resumed, which pause does not clear.
 */
package com.ralvalor.statics.core;

import android.util.SparseArray;

import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.db.StatRepository;
import com.ralvalor.statics.db.dbFlow.Page;
import com.ralvalor.statics.strategy.SessionManagerImp;
import com.ralvalor.statics.util.LogUtil;

import java.util.UUID;

public class PageManagerImp implements PageManager {

    private static final PageManagerImp ourInstance = new PageManagerImp();
    StatRepository repository = StatRepositoryImp.getInstance();
    private Page page;
    /**
     * Pages awaiting their pause, keyed by the page object's hashCode, so pause must receive the
     * same object that was resumed.
     */
    private SparseArray<Page> sparseArray = new SparseArray<>();

    public static PageManagerImp getInstance() {
        return ourInstance;
    }

    private PageManagerImp() {
    }
    @Override
    public Page getCurrentPage() {
        return page;
    }

    @Override
    public void onPageResume(Object object) {
        page = new Page();
        // SessionManagerImp must return a non-null current session here, since its id and start
        // time are read directly.
        page.setSessionId(SessionManagerImp.getInstance().getCurrentSession().getSessionId());
        page.setSessionStartTime(SessionManagerImp.getInstance().getCurrentSession().getStartTime());
        page.setPageId(UUID.randomUUID().toString());
        page.setTs(System.currentTimeMillis());
        page.setPageName(object.getClass().getName());
        page.setType(StatConstant.COLLECTION_MODE.ordinal());
        sparseArray.put(object.hashCode(),page);
        LogUtil.i("==================>"+page.getPageName());
    }

    @Override
    public void onPagePause(Object object) {
        Page page = sparseArray.get(object.hashCode());
        // A pause without a matching resume is ignored.
        if (page != null) {
            long ts = System.currentTimeMillis();
            // Wall-clock milliseconds between resume and pause, e.g. resumed at 1000 and paused at
            // 4500 gives 3500.
            page.setDuration(ts - page.getTs());
            repository.storePage(page);
            sparseArray.remove(object.hashCode());
        }
    }
}
