/*
 * Downloads one image off the main thread and paints it onto a view. doInBackground fetches the
 * bitmap through Glide, and onPostExecute either applies it or, when loading failed, fills the
 * view with the configured background color. On the view, the text location chooses between two
 * paths: with no location, or "ICONONLY", the bitmap becomes a background shaped by the repeat
 * mode. With any other location on a TextView, it becomes the background under the card's styled
 * label. Configure through setStyle, setBackgroundColor and setImageTarget before execute, since
 * the fields are read only when the task finishes.
 */
package com.soldanix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class BackgroundImageLoader extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private View view;
    /**
     * Style fields hold raw configuration strings that AppUtils parses only when the result is
     * applied; an empty value selects each parser's default.
     */
    private String backgroundColor = "";
    private String textColor = "";
    private String fontStyle = "";
    private String fontFamily = "";
    private String textGravity = "";
    private String text = "";
    private String repeatMode = "";
    private String textSize = "";
    private String textSizeUnit = "";
    private ActionBar actionBar;
    /**
     * Receives the image only in the NO-REPEAT-* modes; when null, those modes change nothing on
     * screen.
     */
    private ImageView imageView;
    private AppCompatActivity activity;

    public BackgroundImageLoader(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Copies the card label's color, style, family, text and size plus the card's text location;
     * the card's label must be non-null.
     */
    public void setStyle(ChatCard card) {
        textColor = card.getLabel().getFontColor();
        fontStyle = card.getLabel().getFontStyle();
        fontFamily = card.getLabel().getFontFamily();
        textGravity = card.getTextLocation();
        text = card.getLabel().getText();
        textSize = card.getLabel().getFontSize();
        textSizeUnit = card.getLabel().getFontSizeUnit();
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setImageTarget(String repeatMode, ImageView imageView) {
        this.repeatMode = repeatMode;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    /**
     * params[0] is the image source passed to execute, and get() blocks this background thread
     * until Glide finishes. Any failure, including a call with no params, is printed and yields
     * null, which handleBitmap turns into the background-color path.
     */
    protected Bitmap loadBitmap(String... params) {
        Bitmap bitmap = null;

        try {
            // Integer.MIN_VALUE for both sides requests the image at its original size
            bitmap = Glide.with(context).load(params[0]).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        handleBitmap(bitmap);
    }

    protected void handleBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (bitmap != null) {
            applyBitmap(bitmap);
        } else {
            applyBackgroundColor();
        }
    }

    private void applyBitmap(Bitmap bitmap) {
        if (actionBar != null) {
            applyBitmapToActionBar(bitmap);
        } else if (view != null) {
            applyBitmapToView(bitmap);
        }
    }

    /**
     * Acts only when a color was configured; an unparsable color becomes white rather than leaving
     * the old background.
     */
    private void applyBackgroundColor() {
        if (!TextUtils.isEmpty(backgroundColor) && view != null) {
            view.setBackgroundColor(AppUtils.parseColorOrDefault(backgroundColor, Color.WHITE));
        }
    }

    /**
     * With a text location on a view that is not a TextView, the bitmap is dropped and the view
     * keeps its current background.
     */
    private void applyBitmapToView(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

        if (TextUtils.isEmpty(textGravity) || textGravity.equalsIgnoreCase("ICONONLY")) {
            applyBackgroundMode(repeatMode, drawable);
        } else {
            if (view instanceof TextView) {
                styleTextView(drawable);
            }
        }
    }

    private void applyBitmapToActionBar(Bitmap bitmap) {
        actionBar.setDisplayShowTitleEnabled(false);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        actionBar.setBackgroundDrawable(drawable);
    }

    /**
     * Empty style strings resolve through AppUtils to black text, the default typeface, normal
     * style and 16sp. An unrecognized location centers the text both ways.
     */
    private void styleTextView(BitmapDrawable drawable) {
        TextView text = (TextView) view;
        text.setBackgroundDrawable(drawable);
        text.setAllCaps(false);
        text.setGravity(AppUtils.parseGravity(textGravity));
        text.setText(this.text);
        text.setTextColor(AppUtils.parseColorOrDefault(textColor, Color.BLACK));
        text.setTypeface(AppUtils.parseTypeface(fontFamily), AppUtils.parseFontStyle(fontStyle));
        text.setTextSize(AppUtils.parseTextSizeUnit(textSizeUnit), AppUtils.parseTextSize(textSize));
    }

    /**
     * The width comes from the laid-out view and the height from the image. Example: for a view
     * 1080 px wide and a 200x60 image, REPEAT-X renders a 1080x60 strip tiled horizontally.
     */
    public void applyBackgroundMode(String repeatMode, BitmapDrawable drawable) {
        int width = view.getWidth();
        int height = drawable.getIntrinsicHeight();
        if (!TextUtils.isEmpty(this.repeatMode)) {
            switch (repeatMode) {
                // The NO-REPEAT-* modes show the image in imageView with the matching ScaleType
                // instead of on view's background.
                case "NO-REPEAT-FIT":
                    applyScaledImage(drawable, ImageView.ScaleType.FIT_START);
                    break;
                case "NO-REPEAT-FILL":
                    applyScaledImage(drawable, ImageView.ScaleType.FIT_XY);
                    break;
                case "NO-REPEAT-CENTER":
                    applyScaledImage(drawable, ImageView.ScaleType.CENTER);
                    break;
                case "NO-REPEAT-CROP":
                    applyScaledImage(drawable, ImageView.ScaleType.CENTER_CROP);
                    break;
                case "REPEAT-X":
                    drawable.setTileModeX(Shader.TileMode.REPEAT);
                    applyCroppedBackground(drawable, width, height);
                    break;
                // Mirrors REPEAT-X: the image's width by the view's current height, tiled
                // vertically.
                case "REPEAT-Y":
                    drawable.setTileModeY(Shader.TileMode.REPEAT);
                    applyCroppedBackground(drawable, drawable.getIntrinsicWidth(), view.getHeight());
                    break;
                case "REPEAT":
                    applyRepeatedBackground(drawable);
                    break;
                // Unrecognized modes tile in both directions, the same as REPEAT.
                default:
                    applyRepeatedBackground(drawable);
                    break;
            }
        } else {
            // With no repeat mode the drawable is set untiled, and BitmapDrawable's default fill
            // gravity stretches it over the view's bounds.
            view.setBackgroundDrawable(drawable);
        }
    }

    private void applyCroppedBackground(BitmapDrawable drawable, int width, int height) {
        Rect bounds = new Rect(0, 0, width, height);
        BitmapDrawable bitmapDrawable = renderToBounds(drawable, bounds);
        view.setBackgroundDrawable(bitmapDrawable);
    }

    private void applyScaledImage(BitmapDrawable drawable, ImageView.ScaleType scaleType) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * Draws the tiled drawable into a new bitmap exactly the size of bounds, using the source
     * bitmap's config, so the tiling pattern is fixed in pixels.
     */
    private BitmapDrawable renderToBounds(BitmapDrawable drawable, Rect bounds) {
        drawable.setBounds(bounds);

        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), drawable.getBitmap().getConfig());

        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private void applyRepeatedBackground(BitmapDrawable drawable) {
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackgroundDrawable(drawable);
    }
}
