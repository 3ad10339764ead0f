/*
 * Feeds a ViewPager with one page per card. Each CardModel gets its own CardDeckPresenter when the
 * adapter is built. A page's view is inflated from card_message and attached to that position's
 * presenter when the pager asks for it, and detached when the pager destroys it. The page View
 * itself is the key object, which isViewFromObject compares by identity.
 */
package com.soldanix;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class CardDeckAdapter extends PagerAdapter {
    /**
     * Presenters in model order, so a page position is directly the list index. Stays null when no
     * model list was given, which makes getCount zero.
     */
    private List<CardDeckPresenter> presenters;
    private WeakReference<LayoutInflater> inflaterRef;

    CardDeckAdapter(@NonNull ChatHost parent, @NonNull List<CardModel> models) {
        if (models != null) {
            presenters = new ArrayList<>();
            for (CardModel m : models) {
                CardDeckPresenter presenter = new CardDeckPresenter(parent);
                presenter.setModel(m);
                presenters.add(presenter);
            }
        }
    }

    @Override
    public int getCount() {
        return (presenters != null) ? presenters.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Missing state or an out-of-range position falls back to PagerAdapter's default.
        if (container == null || presenters == null || position < 0 || position >= presenters.size()) {
            return super.instantiateItem(container, position);
        }

        CardDeckPresenter presenter = presenters.get(position);

        if (presenter != null) {
            LayoutInflater inflater = getInflater(container.getContext());
            // attachToRoot is false because the view is added to the container below and returned
            // as the page key.
            View view = inflater.inflate(R.layout.card_message, container, false);
            if (view != null) {
                CardMessageView layout = new CardMessageView(view);
                presenter.attachView(layout);
                container.addView(view);
                return view;
            }
        }

        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container == null || position < 0 || object == null) {
            return;
        }

        // The object is the View returned by instantiateItem, which is why the cast holds.
        container.removeView((View) object);

        if (presenters != null && position < presenters.size()) {
            CardDeckPresenter presenter = presenters.get(position);
            if (presenter != null) {
                // The presenter keeps its card, so swiping back to this position binds it again.
                presenter.detachView();
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private LayoutInflater getInflater(Context context) {
        // The inflater is built from the first context seen, and later calls reuse it whatever
        // context they pass.
        if (inflaterRef == null) inflaterRef = new WeakReference<>(LayoutInflater.from(context));
        return inflaterRef.get();
    }
}
