package com.soldanix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.faq.FaqListener;
import com.soldanix.faq.PinnedSectionListView;

/**
 * Lists FAQ top questions and categories. The hosting activity must implement FaqListener.
 */
public class FaqSectionsFragment extends FaqBaseFragment {

    public static final String TAG = FaqSectionsFragment.class.getSimpleName();
    private FaqListener listener;

    private PinnedSectionListView sectionsList;
    private FaqSectionsData data;

    private TextView categoriesText;
    private LinearLayout categoriesLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time, so a wrong host shows up before any click needs the listener.
        if (activity instanceof FaqListener) {
            listener = (FaqListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement OnFaqSectionClickListener");
        }
    }

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.uc_faq_sections_fragment, null);
        // Uses the application context, so the adapter and details intent do not hold the
        // activity.
        context = getActivity().getApplicationContext();

        sectionsList = (PinnedSectionListView) rootView.findViewById(R.id.uc_sectionsListView);

        categoriesText = (TextView) rootView.findViewById(R.id.uc_categoriesTextView);
        categoriesLayout = (LinearLayout) rootView.findViewById(R.id.uc_categoriesLayout);
        // Starts with categoriesText shown and the list layout hidden. This flips only when the
        // data has at least one category.
        setCategoriesVisible(false);

        loadSections();

        return rootView;
    }

    private void loadSections() {
        data = SoldaNixSdk.getInstance().getFaqData();
        // With no categories the list gets no adapter, so top questions are not shown either.
        if (data.getCategories().size() == 0) {
            return;
        } else {
            setCategoriesVisible(true);
        }
        setupList();
    }

    private void setupList() {
        FaqSectionsAdapter adapter = new FaqSectionsAdapter(context);
        sectionsList.setAdapter(adapter);
        sectionsList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FaqListItem item = (FaqListItem) sectionsList.getAdapter().getItem(position);
        // Header rows are SECTION and ignore clicks. Category rows open a section, and other rows
        // open details.
        if (item.getViewType() == FaqListItem.FAQ_ITEM) {
            if (item.isCategory()) {
                listener.onSectionClick(item.getCategory());
            } else {
                openDetails(item.getFaqItem());
            }
        }
    }

    /**
     * true hides categoriesText and shows the list layout, and false does the reverse. Does
     * nothing before the views are bound.
     */
    private void setCategoriesVisible(boolean visibility) {
        if (categoriesText != null && categoriesLayout != null) {
            if (visibility) {
                categoriesText.setVisibility(View.GONE);
                categoriesLayout.setVisibility(View.VISIBLE);
            } else {
                categoriesText.setVisibility(View.VISIBLE);
                categoriesLayout.setVisibility(View.GONE);
            }
        }
    }
}
