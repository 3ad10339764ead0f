/*
 * Makes clickable spans in a TextView respond to taps by mapping the touch point to a character
 * offset and, when the finger lifts, firing the first span found at that offset.
 */
package com.soldanix.deeplink;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableSpanTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView textView = (TextView) v;
        CharSequence textViewText = textView.getText();
        if (textViewText instanceof Spanned) {
            Spanned spanned = (Spanned) textViewText;
            int action = event.getAction();

            // Both down and up are checked so that a press on a link is consumed from its start,
            // but the click runs only on up; all other actions fall through unhandled.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Event coordinates are relative to the view, so removing the padding and adding
                // the scroll offset gives coordinates within the text layout.
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = spanned.getSpans(offset, offset, ClickableSpan
                        .class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(textView);
                    }
                    return true; //consume the event
                }
            }
        }
        return false;
    }
}
