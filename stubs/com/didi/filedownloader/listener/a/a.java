// Stand-in for the filedownloader listener adapter (outside SDK): every callback does nothing.
package com.didi.filedownloader.listener.a;

import com.didi.filedownloader.e_2;
import com.didi.filedownloader.listener.OnFileDownloadStatusListener;

public abstract class a implements OnFileDownloadStatusListener {
    @Override
    public void a(e_2 task) {
    }

    @Override
    public void b(e_2 task) {
    }

    @Override
    public void c(e_2 task) {
    }

    @Override
    public void a(e_2 task, float speed, long remain) {
    }

    @Override
    public void d(e_2 task) {
    }

    @Override
    public void e(e_2 task) {
    }

    @Override
    public void a(String url, e_2 task, FileDownloadStatusFailReason failReason) {
    }
}
