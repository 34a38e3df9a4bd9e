/*
 * Builds styled text step by step and puts it on a TextView. Each append records where its text
 * starts, and each set call covers the range from that start to the current end with one span.
 * Styles therefore apply to the last appended piece and stack when several set calls follow it.
 * create() sets the text, and turns on link handling if any URL span was added.
 */
package com.u3d.pub.util;

import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 富文本构建工具：每个 set 方法作用于最近一次追加的文本，create() 把结果设置到 TextView 上
 */
public final class SpanUtils {

    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start of the last appended text; after append("ab") then append("cd"), start is 2 and a set
     * call spans 2 to 4.
     */
    private int start;
    private boolean hasUrl;

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils appendLine(CharSequence text) {
        // The newline belongs to the appended piece, so spans set after appendLine also cover it.
        return append(text + "\n");
    }

    public SpanUtils setUrl(String url) {
        hasUrl = true;
        return span(new URLSpan(url));
    }

    public SpanUtils setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public SpanUtils setBullet(int color, int radius, int gapWidth) {
        // The radius is applied only on API 28 and later; older versions fall back to the
        // platform's default bullet radius.
        return span(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? new BulletSpan(gapWidth, color, radius) : new BulletSpan(gapWidth, color));
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanUtils setLeadingMargin(int first, int rest) {
        return span(new LeadingMarginSpan.Standard(first, rest));
    }

    public SpanUtils setFontSize(int size, boolean isSp) {
        // When isSp is true, size is converted from sp to pixels with the view's metrics and
        // rounded, so 14 sp at scaled density 2 gives 28; otherwise size is already in pixels.
        return span(new AbsoluteSizeSpan(isSp ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                size, textView.getResources().getDisplayMetrics())) : size));
    }

    public SpannableStringBuilder create() {
        textView.setText(builder);
        // LinkMovementMethod makes URL spans react to taps; without it the links are drawn but do
        // not open.
        if (hasUrl) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return builder;
    }

    private SpanUtils span(Object what) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later outside this span, which is why
        // styles stay on their own piece.
        builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
