/*
 * Holds the one view a presenter talks to: attachView stores it and detachView clears it.
 * isViewAttached tells whether getView is non-null. MvpViewNotAttachedException signals a request
 * made without an attached view.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import mvp.MvpView;

public class BasePresenter<T extends MvpView> {
    public T view;

    public void attachView(T view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public T getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public static class MvpViewNotAttachedException extends RuntimeException{
        private static final long serialVersionUID = -2135659522815788547L;

        public MvpViewNotAttachedException(){
            super("Please call Presenter.attachView(MvpView) before requesting data to the Presenter");
        }
    }
}
