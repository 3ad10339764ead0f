/*
 * Shows FAQ search results as a single list under a count header. newInstance stores the result
 * set in the arguments, and onCreateView inflates the shared results layout and finds its views.
 * onActivityCreated reads the results back, writes the header, and fills the list. Tapping a row
 * opens that item's details through the base fragment.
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

public class SearchResultsFragment extends FaqBaseFragment {
    public static final String TAG = SearchResultsFragment.class.getSimpleName();

    private TextView resultsTextView;
    private ListView resultsListView;
    private List<FaqItem> results;

    public static SearchResultsFragment newInstance(FaqSectionsData searchResults) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("search_results", searchResults);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uc_faq_results_fragment, null);
        context = getActivity().getApplicationContext();

        resultsTextView = (TextView) view.findViewById(R.id.uc_resultsTextView);
        resultsListView = (ListView) view.findViewById(R.id.uc_searchResultsListView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FaqSectionsData searchResults = (FaqSectionsData) getArguments().getSerializable("search_results");
        // With no result set, the method returns before the header or list is touched.
        if (searchResults == null) {
            return;
        }

        // The header uses the count reported by the result set, not the size of the flattened
        // list.
        if (searchResults.getCount() != 0) {
            updateResultsHeader(searchResults.getCount());
            // results is created only in this branch, and the click listener is attached only
            // after the list is filled.
            results = new ArrayList<>();

            // Flatten the items of all matching categories into one list
            for (FaqCategory faqCategory : searchResults.getCategories()) {
                for (FaqItem faqItem : faqCategory.getItems()) {
                    results.add(faqItem);
                }
            }
            FaqSearchResultsAdapter adapter = new FaqSearchResultsAdapter(context, results);
            resultsListView.setAdapter(adapter);
            resultsListView.setOnItemClickListener(this);
        } else {
            updateResultsHeader(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the flattened list, which is ordered by category and then by item
        // within each category, the same order the adapter received.
        openDetails(results.get(position));
    }

    private void updateResultsHeader(int resultsCount) {
        Faq faqStyles = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();

        if (resultsCount != 0) {
            // For a count of 3, the header is "3", a space, then the configured search text or
            // uc_results. A count of 0 uses the empty-search text or uc_results_empty instead.
            setStyledText(resultsTextView, resultsCount + " " + AppUtils.defaultIfEmpty(faqStyles.getFaqSearchText(),
                    getString(R.string.uc_results)));
        } else {
            setStyledText(resultsTextView, AppUtils.defaultIfEmpty(faqStyles.getFaqEmptySearchText(),
                    getString(R.string.uc_results_empty)));
        }
    }
}
