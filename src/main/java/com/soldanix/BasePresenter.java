/*
 * Keeps a model and a view of generic types, and calls bindView only from attachView, and only
 * when a model is already there. A model set while a view is attached is therefore not bound until
 * the view is attached again.
 */
package com.soldanix;

/**
 * Holds one model and, while attached, one view. Subclasses bind the two in bindView.
 */
public abstract class BasePresenter<M, V> {
    protected M model;
    protected V view;

    /**
     * Does not call bindView; attach the view afterwards for the new model to be shown.
     */
    public void setModel(M model) {
        this.model = model;
    }

    /**
     * Binds at once when a model is set.
     */
    public void attachView(V view) {
        this.view = view;
        if (model != null) {
            bindView();
        }
    }

    /**
     * The model stays.
     */
    public void detachView() {
        view = null;
    }

    /**
     * Does nothing here; subclasses override it and may rely on both model and view being non-null
     * when it is called from attachView.
     */
    protected void bindView() {
    }

    /**
     * False until both a model and a view are set, and false again after detachView or destroy.
     */
    public boolean isAttached() {
        return view != null && model != null;
    }

    /**
     * Unlike detachView, this clears the model too, so a later attachView binds nothing until
     * setModel is called.
     */
    public void destroy() {
        view = null;
        model = null;
    }
}
