/*
 * Shows one FAQ category as a titled list. newInstance stores the category in the arguments,
 * onCreateView inflates the layout and finds the header and list views, and onActivityCreated
 * reads the category back and fills both. Tapping a row opens that item's details through the base
 * fragment.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.entities.Faq;
import com.soldanix.models.CareSession;

import java.util.ArrayList;
import java.util.List;

public class FaqSectionFragment extends FaqBaseFragment {
    public static final String TAG = FaqSectionFragment.class.getSimpleName();

    private TextView sectionTextView;
    private ListView sectionListView;
    private FaqCategory section;

    public static FaqSectionFragment newInstance(FaqCategory section) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("faq_section", section);
        FaqSectionFragment fragment = new FaqSectionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, hence the lint suppression. The application
        // context is cached for the adapter created later.
        View view = inflater.inflate(R.layout.uc_faq_results_fragment, null);
        context = getActivity().getApplicationContext();

        sectionTextView = (TextView) view.findViewById(R.id.uc_resultsTextView);
        sectionListView = (ListView) view.findViewById(R.id.uc_searchResultsListView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        section = (FaqCategory) getArguments().getSerializable("faq_section");
        // Without a category argument the header and list stay empty and no click listener is
        // attached.
        if (section == null) {
            return;
        }

        Faq faqStyles = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();
        // The header is the configured section text, or the uc_section string when that text is
        // empty, followed by a space and the category name.
        setStyledText(sectionTextView, AppUtils.defaultIfEmpty(faqStyles.getFaqSectionText(),
                getString(R.string.uc_section)) + " " + section.getName());

        List<FaqItem> items = new ArrayList<>();
        for (FaqItem faqItem : section.getItems()) {
            items.add(faqItem);
        }

        FaqListAdapter adapter = new FaqListAdapter(context, items);
        sectionListView.setAdapter(adapter);
        sectionListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes section.getItems() directly. This matches the adapter because the list
        // above was copied from the same items in the same order.
        openDetails(section.getItems().get(position));
    }
}
