/*
 * Owns the widgets of a quick-response message: the question text, a flexbox of reply buttons and
 * the selected-reply text. It switches between button mode and selected mode, restyling from
 * QResponseUICustom on each switch. showReplies inflates one TextView per reply, tagged with its
 * list index. getClickObservable merges those buttons' clicks into a stream of indexes. Selected
 * mode removes the buttons, so the click stream must be built after showReplies; once built, it is
 * cached.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.soldanix.messaging.MessagingHelper;
import com.soldanix.messaging.entities.quickresponse.QResponseUICustom;
import com.soldanix.messaging.entities.quickresponse.QResponseUIQuestion;
import com.soldanix.messaging.entities.quickresponse.QResponseUISelected;
import com.soldanix.messaging.entities.quickresponse.QResponseUIUnselected;
import com.soldanix.system.Condition;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class QuickResponseView implements Condition {
    /**
     * May be null, in which case no styling is applied.
     */
    private final QResponseUICustom quickResponseUI;
    private FlexboxLayout flexboxLayout;
    private TextView questionView;
    private TextView selectedView;
    private LayoutInflater inflater;
    private Observable<Integer> clickObservable;

    QuickResponseView(@NonNull View quickResponseLayout, QResponseUICustom quickResponseUI) {
        this.quickResponseUI = quickResponseUI;
        // With a null layout all widgets stay null, check fails and the presenter never binds.
        if (quickResponseLayout != null) {
            questionView = (TextView) quickResponseLayout.findViewById(R.id.question_txtv);
            selectedView = (TextView) quickResponseLayout.findViewById(R.id.reply_selected_txtv);
            flexboxLayout = (FlexboxLayout) quickResponseLayout.findViewById(R.id.flexbox);
        }
    }

    void showReplies(@NonNull final List<ReplyEntity> replies) {
        // A null or empty list leaves the existing buttons and the current mode untouched.
        if (flexboxLayout != null && replies != null && !replies.isEmpty()) {
            // Old buttons are removed so repeated calls do not stack rows.
            flexboxLayout.removeAllViews();
            int position = 0;
            for (ReplyEntity replyEntity : replies) {
                // Inflated with the flexbox as parent for layout params, but not attached, since
                // addView follows.
                final TextView replyView = (TextView) getInflater().inflate(R.layout.reply, flexboxLayout, false);

                if (replyView != null) {
                    replyView.setText(replyEntity.getTitle());
                    // the position tag is mapped back to the reply index on click
                    replyView.setTag(position);
                    flexboxLayout.addView(replyView);
                }

                // Incremented even when inflation yields no view, so tags always equal list
                // indexes; with the middle view missing, tags are 0 and 2.
                position++;
            }
            // Switching mode after the loop lets the unselected styling reach every new button.
            toggleSelectedMode(false);
        }
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            // Uses the question view's context, so it relies on questionView being present, which
            // check guarantees before the presenter calls showReplies.
            inflater = LayoutInflater.from(questionView.getContext());
        }
        return inflater;
    }

    @Nullable
    Observable<Integer> getClickObservable() {
        // Built only once and only when buttons exist; before showReplies it returns null. After
        // that, the cached stream is tied to the buttons present when it was first built.
        if (clickObservable == null && flexboxLayout != null && flexboxLayout.getChildCount() > 0) {
            List<Observable<View>> observables = new ArrayList<>();

            TextView child;

            for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
                Object childView = flexboxLayout.getChildAt(i);
                // Children that are not TextViews get no click stream.
                if (childView != null && childView instanceof TextView) {
                    child = (TextView) childView;

                    observables.add(
                            ViewClicks.observeClicks(child)
                    );
                }
            }

            // Each click emits the clicked view, which map turns into its tag; a click on the
            // third button emits 2.
            clickObservable = Observable.merge(observables)
                    .map(new Func1<View, Integer>() {
                        @Override
                        public Integer call(View view) {
                            if (view != null && view instanceof TextView) {
                                Integer tag = null;
                                try {
                                    // A tag that is not an Integer is logged and emitted as null,
                                    // which the presenter ignores.
                                    tag = (Integer) view.getTag();
                                } catch (ClassCastException ccEx) {
                                    PrettyLogger.error("QuickResponseView -> Error: " + ccEx.toString());
                                }

                                return tag;
                            }
                            return null;
                        }
                    });
        }

        return clickObservable;
    }

    void setQuestion(@NonNull String question) {
        if (questionView != null) {
            questionView.setText(question);
        }
    }

    void setSelectedText(@NonNull String selectedText) {
        if (selectedView != null) {
            selectedView.setText(selectedText);
            // Setting the text switches to selected mode, which clears the buttons.
            toggleSelectedMode(true);
        }
    }

    private void toggleSelectedMode(boolean isSelectedMode) {
        if (selectedView != null && flexboxLayout != null) {
            selectedView.setVisibility(isSelectedMode ? View.VISIBLE : View.GONE);
            flexboxLayout.setVisibility(isSelectedMode ? View.GONE : View.VISIBLE);
            if (isSelectedMode) {
                // Removing the buttons leaves any click stream over them with nothing left to
                // click.
                flexboxLayout.removeAllViews();
            }
            // Styles are reapplied on every switch; the question is styled in both modes.
            applyStyles(isSelectedMode);
        }
    }


    private void applyStyles(boolean isSelectedMode) {
        if (quickResponseUI != null) {
            final QResponseUIQuestion uiModule = quickResponseUI.getqResponseUIQuestion();
            if (uiModule != null && questionView != null && uiModule.isValid()) {
                MessagingHelper.styleTextWithBackground(questionView, uiModule.getFontColor(),
                        uiModule.getFontStyle(),
                        uiModule.getFontFamily(),
                        uiModule.getFontSize(),
                        uiModule.getFontSizeUnit(),
                        uiModule.getBackgroundColor());
            }

            if (isSelectedMode) {
                final QResponseUISelected selectedModule = quickResponseUI.getqResponseUISelected();
                if (selectedModule != null && selectedView != null && selectedModule.isValid()) {
                    MessagingHelper.styleText(selectedView, selectedModule.getFontColor(),
                            selectedModule.getFontStyle(),
                            selectedModule.getFontFamily(),
                            selectedModule.getFontSize(),
                            selectedModule.getFontSizeUnit());

                    // The selected reply gets a border width of 2 plus its configured background.
                    MessagingHelper.setBorderAndFill(selectedView, selectedModule.getBorderColor(),
                            2, selectedModule.getBackgroundColor());
                }
            } else {
                final QResponseUIUnselected unSelectedModule = quickResponseUI.getqResponseUIUnselected();
                if (unSelectedModule != null && flexboxLayout != null && unSelectedModule.isValid()) {
                    int position = 0;
                    View view;
                    // Every TextView child is styled, so this only takes effect once the buttons
                    // have been added.
                    while (position < flexboxLayout.getChildCount()) {
                        view = flexboxLayout.getChildAt(position);
                        if (view != null && view instanceof TextView) {
                            final TextView child = (TextView) view;
                            MessagingHelper.styleText(child, unSelectedModule.getFontColor(),
                                    unSelectedModule.getFontStyle(),
                                    unSelectedModule.getFontFamily(),
                                    unSelectedModule.getFontSize(),
                                    unSelectedModule.getFontSizeUnit());

                            MessagingHelper.setBorderAndFill(child, unSelectedModule.getBorderColor(),
                                    2, unSelectedModule.getBackgroundColor());
                        }
                        position++;
                    }
                }
            }
        }
    }

    @Override
    public boolean check() {
        // All three widgets must be found for the presenter to bind.
        return questionView != null && selectedView != null && flexboxLayout != null;
    }
}
