/*
 * Fragment listing every unrestricted FaqItem of a FaqEntity, with a styled count or an
 * empty-results message above the list. show finds the fragment by tag or adds it to the back
 * stack, and callers then pass the entity through setFaqEntity. Results are built in
 * onActivityCreated, or in setFaqEntity once results exist. Clicking a result opens its details
 * through the base class.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.entities.Faq;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqEntity;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.models.CareSession;

import java.util.ArrayList;
import java.util.List;

/**
 * FaqSearchResultsFragment displays a list of search results
 * matching user's query entered in SearchView of a FaqEntity.
 *
 */
public class FaqSearchResultsFragment extends FaqBaseFragment {

	public static final String TAG = FaqSearchResultsFragment.class.getSimpleName();
	private FaqEntity faqEntity;

	private ListView resultsList;
	private TextView resultsText;
	private List<FaqItem> results;

	// Show search results fragment to receive updates on results from faqEntity.
	@Nullable
	public static FaqSearchResultsFragment show(@NonNull FragmentManager fragmentManager) {
		// Returns the existing tagged instance when present. A new instance is committed
		// asynchronously, so its view may not exist yet when the caller receives it.
		if (fragmentManager != null) {
			FaqSearchResultsFragment fragment = (FaqSearchResultsFragment)
					fragmentManager.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new FaqSearchResultsFragment();
				fragmentManager.beginTransaction().replace(R.id.uc_faqContainer, fragment, TAG)
						.addToBackStack(null)
						.commitAllowingStateLoss();
			}

			return fragment;
		}

		return null;
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.uc_faq_results_fragment, null);
		context = getActivity().getApplicationContext();

		resultsText = (TextView) rootView.findViewById(R.id.uc_resultsTextView);

		resultsList = (ListView) rootView.findViewById(R.id.uc_searchResultsListView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshResults();
	}

	private List<FaqItem> filterResults(FaqEntity faqEntity) {
		// The same list object is reused and cleared, so an adapter already holding it sees the
		// change.
		if (results == null)
			results = new ArrayList<>();
		else
			results.clear();

		// Items keep category order. Example: categories of three and two items, with one item
		// restricted, give four results.
		for (FaqCategory category : faqEntity.getCategories()) {
			for (FaqItem item : category.getFaqItems()) {
				if (!item.isRestricted())
					results.add(item);
			}
		}

		return results;
	}

	private void updateResults() {
		if (results.size() != 0) {
			showResultsList();
		} else {
			// With no results, only the empty text is shown and the list drops its emptied adapter.
			showResultsCount(0);
			resultsList.setAdapter(null);
		}
	}

	private void showResultsList() {
		showResultsCount(results.size());
		FaqSearchResultAdapter adapter = new FaqSearchResultAdapter(context, results);

		resultsList.setAdapter(adapter);
		resultsList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		openDetails(results.get(position));
	}

	private void showResultsCount(int count) {
		Faq faq = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();
		// The count is prefixed to the configured search text; with four results and no configured
		// text, the title reads 4 followed by the uc_results string.
		if (count != 0)
			bindTitle(faq.getFaqTitle(), resultsText, count + " "
					+ SoldaNixUtils.defaultIfEmpty(faq.getFaqSearchText(), getString(R.string.uc_results)));
		else
			bindTitle(faq.getFaqTitle(), resultsText,
					SoldaNixUtils.defaultIfEmpty(faq.getFaqEmptySearchText(), getString(R.string.uc_results_empty)));
	}

	// Sets the faqEntity whose results are shown; the results are refreshed
	// when this fragment already shows results.

	public void setFaqEntity(FaqEntity faqEntity) {
		this.faqEntity = faqEntity;
		// While results is still null, the entity is only stored and is used when
		// onActivityCreated calls refreshResults. Once results exist, a new entity refreshes the
		// list at once.
		if (hasResults())
			refreshResults();
	}

	private void refreshResults() {
		if(faqEntity !=null){
			this.results = filterResults(faqEntity);
			updateResults();
		}
	}

	private boolean hasResults() {
		return this.results != null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the list also empties any adapter still holding it before the references are
		// dropped.
		if (this.results != null)
			this.results.clear();

		this.results = null;
		this.faqEntity = null;
		this.resultsText = null;
		resultsList = null;
	}

}
