/*
 * Overrides both drawing and measuring, so text is measured and drawn with the same Typeface; the
 * family name goes only to the parent.
 */
package it.wiz.camst.app.Engine;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its span of text with the given Typeface, such as a font loaded from assets.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Without this, the width would be measured with another font than the one drawn,
        // misplacing the text that follows.
        paint.setTypeface(typeface);
    }
}
