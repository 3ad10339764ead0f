/*
 * Shows the unrestricted articles of one FAQ section as a clickable title list under a heading,
 * and opens an article's details when its row is tapped. The section travels as a serialized
 * argument: newInstance stores it and onActivityCreated reads it back after onCreateView has bound
 * the views. The filtered list is kept both in the adapter and in visibleItems, so a row position
 * indexes the same article in both.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.entities.Faq;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.models.AppConfig;
import com.soldanix.models.CareSession;
import com.soldanix.models.SoldaNixAppSettings;

import java.util.ArrayList;
import java.util.List;

public class FaqResultsFragment extends FaqBaseFragment {

    public static final String TAG = FaqResultsFragment.class.getSimpleName();

    private TextView resultsText;
    private ListView resultsList;
    /**
     * Null until onActivityCreated reads it from the arguments.
     */
    private FaqCategory section;
    // Items actually shown in the list (restricted ones are filtered out)
    private List<FaqItem> visibleItems;

    public static FaqResultsFragment newInstance(FaqCategory section) {

        Bundle args = new Bundle();
        args.putSerializable("faq_section", section);

        FaqResultsFragment fragment = new FaqResultsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public FaqResultsFragment() {
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent view; the lint warning for that is suppressed above.
        View rootView = inflater.inflate(R.layout.uc_faq_results_fragment, null);
        context = getActivity().getApplicationContext();

        resultsText = (TextView) rootView.findViewById(R.id.uc_resultsTextView);
        resultsList = (ListView) rootView.findViewById(R.id.uc_searchResultsListView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        section = (FaqCategory) getArguments().getSerializable("faq_section");

        // Without a section the list gets no adapter or click listener and visibleItems stays
        // null.
        if (section == null) {
            return;
        }

        AppConfig appSettings = CareSession.getInstance().getAppSettings();
        SoldaNixAppSettings rawAppSettings = appSettings.getAppSettings();
        Faq faq = rawAppSettings.getFaq();
        // The heading joins the label chosen by defaultIfEmpty from the FAQ section text and the
        // uc_section string, a space, and the section name.
        bindTitle(faq.getFaqTitle(), this.resultsText, SoldaNixUtils.defaultIfEmpty(faq.getFaqSectionText(), getString(R.string.uc_section)) + " " + section.getName());

        List<FaqItem> sectionItemList = new ArrayList<>();

        for (FaqItem articleItem : section.getFaqItems()) {
            if (!articleItem.isRestricted()) {
                sectionItemList.add(articleItem);
            }
        }
        visibleItems = sectionItemList;

        FaqItemTitleAdapter sectionItemAdapter = new FaqItemTitleAdapter(context, sectionItemList);

        resultsList.setAdapter(sectionItemAdapter);
        resultsList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // position indexes visibleItems directly, which holds because the adapter was built from
        // that same filtered list.
        openDetails(visibleItems.get(position));
    }
}
