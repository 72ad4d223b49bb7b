/*
 * Edit text that can draw a rounded, filled and outlined background from one GradientDrawable. The
 * two-argument constructor reads radii, fill and stroke from XML, using the GImageView attribute
 * names, and init applies each nonzero value to the drawable and sets it as the background. The
 * fluent methods edit that same drawable afterwards, and buildDrawable installs it when init did
 * not.
 */
package com.pellerio.xxczj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatEditText;

import com.pellerio.xxczj.R;

public class GEditText extends AppCompatEditText {

    private int radius;
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;

    private int solidColor;
    private int strokeColor;
    private int strokeWidth;

    private Context mContext;
    /**
     * Created in init, which every constructor calls, and shared by all styling methods.
     */
    private GradientDrawable drawable;

    /**
     * All style fields are 0 here, so init installs no background until buildDrawable.
     */
    public GEditText(Context context) {
        super(context);
        init(context);
    }

    public GEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads through the GImageView styleable, so XML for this view uses the attribute names
        // declared for GImageView.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GImageView);
        // Values are truncated to whole pixels; an absent attribute yields 0.
        radius = array.getDimensionPixelOffset(R.styleable.GImageView_radius, 0);
        leftBottomRadius = array.getDimensionPixelOffset(R.styleable.GImageView_left_bottom_radius
                , 0);
        leftTopRadius = array.getDimensionPixelOffset(R.styleable.GImageView_left_top_radius, 0);
        rightTopRadius = array.getDimensionPixelOffset(R.styleable.GImageView_right_top_radius, 0);
        rightBottomRadius = array.getDimensionPixelOffset(
                R.styleable.GImageView_right_bottom_radius, 0);
        strokeWidth = array.getDimensionPixelOffset(R.styleable.GImageView_stroke_width, 0);
        solidColor = array.getColor(R.styleable.GImageView_solid_color, 0);
        strokeColor = array.getColor(R.styleable.GImageView_stroke_color, 0);
        // Recycled before init because every value is already held in fields.
        array.recycle();
        init(context);
    }

    /**
     * Skips reading attributes, so like the one-argument constructor it leaves the theme
     * background in place.
     */
    public GEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The flag keeps the theme background when no option is nonzero; a color of 0, fully
     * transparent, counts as unset.
     */
    private void init(Context context) {
        this.mContext = context;
        drawable = new GradientDrawable();
        boolean flag = false;
        if (radius != 0) {
            flag = true;
            drawable.setCornerRadius(radius);
        }
        // Applied after the uniform radius, and the later corner call wins, so radius 6 with
        // right_top 3 leaves only the top-right corner rounded, at 3px.
        if (leftTopRadius != 0 || leftBottomRadius != 0 || rightTopRadius != 0
                || rightBottomRadius != 0) {
            flag = true;
            drawable.setCornerRadii(new float[]{
                    leftTopRadius, leftTopRadius,
                    rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius,
                    leftBottomRadius, leftBottomRadius,

            });
        }

        if (solidColor != 0) {
            flag = true;
            drawable.setColor(solidColor);
        }
        // A stroke color without a stroke width draws a stroke of width 0.
        if (strokeColor != 0) {
            flag = true;
            drawable.setStroke(strokeWidth, strokeColor);
        }
        if (flag) setBackgroundDrawable(drawable);
    }


    /**
     * Changes the shared drawable; visible at once only if init already installed it, otherwise
     * after buildDrawable.
     */
    public GEditText cornerRadius(float r) {
        drawable.setCornerRadius(r);
        return this;
    }

    /**
     * Bottom-left comes before bottom-right in the parameters but after it in the array.
     */
    public GEditText cornerRadii(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        // Radii go clockwise from the top-left corner, two values (x, y) per corner.
        drawable.setCornerRadii(new float[]{leftTop, leftTop, rightTop, rightTop,
                rightBottom, rightBottom, leftBottom, leftBottom});
        return this;
    }

    /**
     * c is a color resource ID resolved through the view's resources, not an ARGB value.
     */
    public GEditText solidColors(@ColorRes int c) {
        int color = getResources().getColor(c);
        drawable.setColor(color);
        return this;
    }

    public GEditText stroke(int width, @ColorRes int strokeColor) {
        int color = getResources().getColor(strokeColor);
        drawable.setStroke(width, color);
        return this;
    }

    /**
     * Sets the drawable as background even when no option was applied.
     */
    public void buildDrawable() {
        setBackgroundDrawable(drawable);
    }
}
