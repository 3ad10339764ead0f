/*
 * Downloads an image on a background thread and puts it on a view when it arrives. execute takes
 * the image URL as its first argument, and doInBackground fetches it synchronously through
 * Picasso. onPostExecute then hands the bitmap, or null on failure, to showBitmap on the main
 * thread. A loaded bitmap becomes a tiled, cropped or scaled background, or the background behind
 * a styled text label, depending on the text location taken from the link. A failed load paints
 * the fallback colour instead. applyLink, setFallbackColor and setImageSource only store fields,
 * so they must be called before execute for their values to be used.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldanix.entities.Link;

public class BackgroundImageTask extends AsyncTask<String, Void, Bitmap> {

    private final Context context;
    private final View view;
    private String fallbackColor = "";
    private String fontColor = "";
    private String fontStyle = "";
    private String fontFamily = "";
    /**
     * Empty, or "ICONONLY" in any case, selects the image-only background path; any other value
     * puts the label text over the image and also picks its gravity.
     */
    private String textLocation = "";
    private String text = "";
    private String imageUrl = "";
    private String fontSize = "";
    private String fontSizeUnit = "";
    /**
     * Target for the NO-REPEAT scale modes; when it is null those modes leave the view unchanged.
     */
    private ImageView imageView;

    public BackgroundImageTask(Context _context, View _view) {
        context = _context;
        view = _view;
    }

    /**
     * Copies the label style, text and text location from the link; the fallback colour and image
     * source are set separately.
     */
    public void applyLink(Link link) {
        fontColor = link.getLabel().getFontColor();
        fontStyle = link.getLabel().getFontStyle();
        fontFamily = link.getLabel().getFontFamily();
        textLocation = link.getTextLocation();
        text = link.getLabel().getText();
        fontSize = link.getLabel().getFontSize();
        fontSizeUnit = link.getLabel().getFontSizeUnit();
    }

    public void setFallbackColor(String fallbackColor) {
        this.fallbackColor = fallbackColor;
    }

    public void setImageSource(String imageUrl, ImageView imageView) {
        this.imageUrl = imageUrl;
        this.imageView = imageView;
    }

    /**
     * Picasso's get() blocks until the image is downloaded and decoded, which is why it is called
     * from doInBackground. Any failure is printed and yields null, and the null later selects the
     * fallback colour.
     */
    protected Bitmap loadBitmap(String... params) {
        Bitmap result = null;
        try {
            result = Picasso.with(context).load(params[0]).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null result means the download failed; the fallback colour is painted only when one was
     * set and the view exists.
     */
    protected void showBitmap(Bitmap result) {
        super.onPostExecute(result);
        if (result != null) {
            applyBitmap(result);
        } else {
            applyFallbackColor();
        }
    }

    private void applyBitmap(Bitmap result) {
        if (view != null) {
            applyDrawable(result);
        }
    }

    private void applyFallbackColor() {
        if (!TextUtils.isEmpty(fallbackColor) && view != null) {
            // A colour string that does not parse falls back to white.
            view.setBackgroundColor(SoldaNixUtils.parseColorOr(fallbackColor, Color.WHITE));
        }
    }

    /**
     * When a text location is set but the view is not a TextView, neither branch runs and the view
     * keeps its current look.
     */
    private void applyDrawable(Bitmap result) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), result);
        if (TextUtils.isEmpty(textLocation) || textLocation.equalsIgnoreCase("ICONONLY")) {
            applyBackgroundMode(imageUrl, drawable);
        } else if (view instanceof TextView) {
            applyTextDrawable(drawable);
        }
    }

    /**
     * Empty style fields fall back through the utility parsers to black text, the default
     * typeface, normal style and 16 sp. Example: fontSize "20" with unit "px" sets 20 raw pixels.
     */
    private void applyTextDrawable(BitmapDrawable drawable) {
        TextView tv =  (TextView) view;
        tv.setBackgroundDrawable(drawable);
        tv.setAllCaps(false);
        tv.setGravity(SoldaNixUtils.getGravity(textLocation));
        tv.setText(text);
        tv.setTextColor(SoldaNixUtils.parseColorOr(fontColor, Color.BLACK));
        tv.setTypeface(SoldaNixUtils.getTypeface(fontFamily), SoldaNixUtils.getFontStyle(fontStyle));
        tv.setTextSize(SoldaNixUtils.getFontSizeUnit(fontSizeUnit), SoldaNixUtils.getFontSize(fontSize));
    }

    /**
     * The switch runs only when imageUrl is non-empty; otherwise the drawable is set as a plain
     * background. Mode strings are matched case-sensitively, and an unrecognised one tiles on both
     * axes like "REPEAT".
     */
    public void applyBackgroundMode(String backgroundMode, BitmapDrawable drawable) {
        int viewWidth = view.getWidth();
        int viewHeight = drawable.getIntrinsicHeight();

        if (!TextUtils.isEmpty(imageUrl)) {
            switch (backgroundMode) {
                case "REPEAT":
                    repeatBackground(drawable);
                    break;
                // Tiles across the view's current width while keeping the bitmap's own height. The
                // view must already have a positive width, since createBitmap rejects a zero
                // dimension.
                case "REPEAT-X":
                    drawable.setTileModeX(Shader.TileMode.REPEAT);
                    applyRepeatTile(drawable, viewWidth, viewHeight);
                    break;
                // Mirror of REPEAT-X: keeps the bitmap's own width and tiles down the view's
                // current height.
                case "REPEAT-Y":
                    drawable.setTileModeY(Shader.TileMode.REPEAT);
                    applyRepeatTile(drawable, drawable.getIntrinsicWidth(), view.getHeight());
                    break;
                // The NO-REPEAT modes draw into imageView rather than into the view's background.
                case "NO-REPEAT-FIT":
                    applyScaleType(drawable, ImageView.ScaleType.FIT_START);
                    break;
                case "NO-REPEAT-FILL":
                    applyScaleType(drawable, ImageView.ScaleType.FIT_XY);
                    break;
                case "NO-REPEAT-CENTER":
                    applyScaleType(drawable, ImageView.ScaleType.CENTER);
                    break;
                case "NO-REPEAT-CROP":
                    applyScaleType(drawable, ImageView.ScaleType.CENTER_CROP);
                    break;
                default:
                    repeatBackground(drawable);
                    break;
            }
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private void applyRepeatTile(BitmapDrawable drawable, int width, int height) {
        Rect rect = new Rect(0, 0, width, height);
        BitmapDrawable crop = cropToRect(drawable, rect);
        view.setBackgroundDrawable(crop);
    }

    private void applyScaleType(BitmapDrawable drawable, ImageView.ScaleType scaleType) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * Setting bounds on the drawable is what makes its tile mode repeat across the rect when
     * drawn. Example: a 100×40 bitmap with X repeat, drawn into a 300×40 rect, yields one bitmap
     * with three copies side by side. The passed drawable keeps the new bounds afterwards.
     */
    private BitmapDrawable cropToRect(BitmapDrawable drawable, Rect rect) {
        drawable.setBounds(rect);
        Bitmap mutableBitmap = Bitmap.createBitmap(rect.width(), rect.height(), drawable.getBitmap().getConfig());
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), mutableBitmap);
    }

    private void repeatBackground(BitmapDrawable drawable) {
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }
}
