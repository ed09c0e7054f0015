/*
 * Callbacks UpdateTaskPresenter forwards to whatever drives an update: message, finish, progress,
 * error and complete, plus a state number the presenter compares when deciding to queue another
 * check.
 */
package com.calnolor.jttxl.addressbook.view;

public interface IUpdateTaskListener {

    void onMessage(String msg);

    void onFinish();

    void onProgress(int progress);

    void onError(String msg);

    void onComplete();

    int getState();

    /**
     * Do-nothing listener the presenter uses as its default; it reports state 1.
     */
    class Proxy implements IUpdateTaskListener{

        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public int getState() {
            return 1;
        }
    }
}
