/*
 * Fragment showing the FAQ sections and items of the FaqEntity held by CareSession in a
 * pinned-section list, or a configured no-FAQs message when there is nothing to show. The message
 * is visible by default and is swapped for the list only when categories exist and the adapter has
 * entries. Clicks on section entries go to the host's FaqCategoryListener, and other entries open
 * their details through the base class.
 */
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

import com.soldanix.entities.Faq;
import com.soldanix.faq.FaqCategoryListener;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.soldanix.faq.entities.FaqContent;
import com.soldanix.faq.entities.FaqEntity;
import com.soldanix.models.CareSession;

/**
 * FaqSectionsFragment displays a list of FaqSections and FaqItems
 * of a FaqEntity.
 *
 */

public class FaqSectionsFragment extends FaqBaseFragment {
    public static final String TAG = FaqSectionsFragment.class.getSimpleName();

    private LinearLayout categoriesLayout;
    private PinnedSectionListView sectionsListView;
    private FaqEntity faqEntity;
    private FaqCategoryListener sectionClickListener;
    private TextView categoriesText;
    private Faq faq;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FaqCategoryListener; any other activity makes attachment fail
        // with ClassCastException.
        if (activity instanceof FaqCategoryListener) {
            sectionClickListener = (FaqCategoryListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFaqSectionClickListener");
        }
    }

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.uc_faq_sections_fragment, null);
        context = getActivity().getApplicationContext();

        faq = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();

        sectionsListView = (PinnedSectionListView) rootView.findViewById(R.id.uc_sectionsListView);

        categoriesText = (TextView) rootView.findViewById(R.id.uc_categoriesTextView);
        bindTitle(faq.getFaqEmpty(), categoriesText, SoldaNixUtils.defaultIfEmpty(
                faq.getNoFaqsText(), getString(R.string.uc_no_faqs)));

        categoriesLayout = (LinearLayout) rootView.findViewById(R.id.uc_categoriesLayout);

        // Starts in the empty state, so an empty load leaves the message visible.
        showSectionsList(false);

        loadCategories();
        return rootView;
    }

    private void loadCategories() {
        faqEntity = CareSession.getInstance().getFaqs();

        // The section list is built only when the entity has at least one category.
        if (faqEntity.getCategories().size() != 0)
            showSections();
    }

    private void showSections() {
        // The adapter is built from the context alone, and an empty adapter keeps the empty
        // message on screen.
        FaqAdapter faqAdapter = new FaqAdapter(context);
        if (!faqAdapter.isEmpty()) {
            showSectionsList(true);
            sectionsListView.setAdapter(faqAdapter);
            sectionsListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FaqContent item = (FaqContent) sectionsListView.getAdapter().getItem(position);
        // Only entries whose getType() returns 0 respond; entries of other types are ignored.
        if (item.getType() == 0)
            handleContentClick(item);
    }

    private void handleContentClick(FaqContent content) {
        if (content.isSection())
            sectionClickListener.onCategorySelected(content.getFaqCategory());
        else
            openDetails(content.getFaqItem());
    }

    private void showSectionsList(boolean show) {
        // Returns early when the views are not yet bound.
        if (categoriesText == null || categoriesLayout == null)
            return;

        if (show) {
            categoriesText.setVisibility(View.GONE);
            categoriesLayout.setVisibility(View.VISIBLE);
        } else {
            categoriesText.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);
        }
    }
}
