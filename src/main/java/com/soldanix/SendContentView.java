/*
 * Wraps the composer layout: the constructor finds the attach button, input, send button,
 * attachment container, clear button, preview image and progress bar. It exposes RxBinding
 * observables for clicks, text changes, editor actions and focus, each created on first request
 * and then cached. check is true only when the root view and every one of those widgets were
 * found, and most UI methods do nothing when it is false. release nulls every widget and stream,
 * after which check returns false.
 */
package com.soldanix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent;
import com.soldanix.system.Condition;

import rx.Observable;
import rx.functions.Func1;

public class SendContentView implements Condition {
    private View rootView;
    private ImageButton attachButton;
    private EditText messageInput;
    private Button sendButton;
    private LinearLayout attachedContainer;
    private ImageButton clearAttachButton;
    private ImageView previewImage;
    /**
     * attachClicks is only an alias of attachClickIds, set on the first getAttachClicks call.
     */
    private Observable<Integer> attachClicks, attachClickIds;
    private Observable<Void> clearClicks, sendClicks;
    private Observable<CharSequence> textChanges;
    private Observable<TextViewEditorActionEvent> editorActions;
    private Observable<Boolean> focusChanges;
    private ProgressBar progressBar;

    /**
     * A null root leaves every field null, so check fails and the guarded methods do nothing.
     */
    public SendContentView(@NonNull View rootView) {
        if (rootView != null) {
            this.rootView = rootView;
            attachButton = (ImageButton) rootView.findViewById(R.id.image_attach_btn);
            messageInput = (EditText) rootView.findViewById(R.id.messages_edtxt);
            sendButton = (Button) rootView.findViewById(R.id.send_btn);
            attachedContainer = (LinearLayout) rootView.findViewById(R.id.attached_content_lyt);
            clearAttachButton = (ImageButton) rootView.findViewById(R.id.clear_attached_btn);
            previewImage = (ImageView) rootView.findViewById(R.id.preview_content_img);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Cached, so the presenter's repeated calls all get the same observable.
     */
    Observable<TextViewEditorActionEvent> getEditorActions() {
        if (editorActions == null) {
            editorActions = RxTextView.editorActionEvents(messageInput);
        }

        return editorActions;
    }

    Observable<CharSequence> getTextChanges() {
        if (textChanges == null) {
            textChanges = RxTextView.textChanges(messageInput);
        }

        return textChanges;
    }

    Observable<Boolean> getFocusChanges() {
        if (focusChanges == null) {
            focusChanges = RxView.focusChanges(messageInput);
        }

        return focusChanges;
    }

    private Observable<Integer> getAttachClickIds() {
        if (attachClickIds == null) {
            attachClickIds = RxView.clicks(attachButton).map(new Func1<Void, Integer>() {
                @Override
                public Integer call(Void aVoid) {
                    // Emits the attach button's own view id, which the presenter compares with
                    // R.id.image_attach_btn.
                    return attachButton.getId();
                }
            });
        }
        return attachClickIds;
    }

    Observable<Integer> getAttachClicks() {
        if (attachClicks == null) {
            attachClicks = getAttachClickIds();
        }

        return attachClicks;
    }

    Observable<Void> getClearAttachClicks() {
        if (clearClicks == null) {
            clearClicks = RxView.clicks(clearAttachButton);
        }

        return clearClicks;
    }

    Observable<Void> getSendClicks() {
        if (sendClicks == null) {
            sendClicks = RxView.clicks(sendButton);
        }

        return sendClicks;
    }

    /**
     * true makes the container visible and fades it in from 0 to 1; false fades it from 1 to 0 and
     * sets it to GONE when the animation ends. Both take 1300 ms.
     */
    void animateAttachedContent(final boolean animate) {
        if (check()) {
            ObjectAnimator anim = null;

            if (animate) {
                attachedContainer.setVisibility(View.VISIBLE);
                anim = ObjectAnimator.ofFloat(attachedContainer, "alpha", 0f, 1f);
            } else {
                anim = ObjectAnimator.ofFloat(attachedContainer, "alpha", 1f, 0f);
            }

            anim.setDuration(1300);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancelled fade-out does not reach this branch, so the container stays
                    // visible.
                    if (!animate) {
                        attachedContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    void setSendEnabled(boolean enabled) {
        if (check()) {
            // A disabled send button is drawn at half opacity.
            sendButton.setAlpha(enabled ? 1f : 0.5f);
            sendButton.setEnabled(enabled);
        }
    }

    void setSendText(String text) {
        if (check()) {
            sendButton.setText(text);
        }
    }

    Button getSendButton() {
        return sendButton;
    }

    ImageView getPreviewImage() {
        return previewImage;
    }

    /**
     * Checks the root and all seven looked-up widgets.
     */
    @Override
    public boolean check() {
        return rootView != null && attachButton != null && messageInput != null && sendButton != null &&
                attachedContainer != null && clearAttachButton != null && previewImage != null &&
                progressBar != null;
    }

    EditText getMessageInput() {
        return messageInput;
    }

    /**
     * Empties the input and fades out any attachment preview.
     */
    void clearInput() {
        if (check()) {
            messageInput.setText("");
            animateAttachedContent(false);
        }
    }

    /**
     * Returns null whenever check fails, not only when the root is missing.
     */
    @Nullable
    Context getContext() {
        if (check()) {
            return rootView.getContext();
        }

        return null;
    }

    /**
     * Checks only the progress bar rather than the full check, so loading still shows if other
     * widgets are missing.
     */
    void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressBar.setIndeterminate(loading);
        }
    }

    /**
     * Nulls every widget and cached stream; after this call, check is false and the guarded
     * methods do nothing.
     */
    public void release() {
        attachButton = null;
        messageInput = null;
        sendButton = null;
        attachedContainer = null;
        clearAttachButton = null;
        previewImage = null;
        attachClicks = null;
        progressBar = null;
        rootView = null;
        attachClickIds = null;
        clearClicks = null;
        sendClicks = null;
        textChanges = null;
        editorActions = null;
        focusChanges = null;
    }
}
