/*
 * Button that can draw a rounded, filled and outlined background from one GradientDrawable. The
 * two-argument constructor copies radii, fill and stroke from XML attributes into fields, then
 * init turns the nonzero ones into the drawable and installs it as the background. The fluent
 * methods later change that same drawable, and buildDrawable installs it when init did not.
 */
package com.pellerio.xxczj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatButton;

import com.pellerio.xxczj.R;

public class GButton extends AppCompatButton {

    /**
     * Created in init, which every constructor reaches, so it is non-null once construction ends
     * and is shared by all styling methods.
     */
    private GradientDrawable drawable;
    private int radius;
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    /**
     * Colors are ARGB ints where 0, which is fully transparent, counts as unset.
     */
    private int solidColor;
    private int strokeColor;
    private int strokeWidth;


    public GButton(Context context) {
        // Delegates to the two-argument constructor with no XML attributes.
        this(context, null);
    }

    public GButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GButton);
        // Pixel offsets truncate, e.g. 3.3dp at density 1.5 is 4.95px and becomes 4; a missing
        // attribute gives 0.
        radius = array.getDimensionPixelOffset(R.styleable.GButton_radius, 0);
        leftBottomRadius = array.getDimensionPixelOffset(R.styleable.GButton_left_bottom_radius, 0);
        leftTopRadius = array.getDimensionPixelOffset(R.styleable.GButton_left_top_radius, 0);
        rightTopRadius = array.getDimensionPixelOffset(R.styleable.GButton_right_top_radius, 0);
        rightBottomRadius = array.getDimensionPixelOffset(
                R.styleable.GButton_right_bottom_radius, 0);
        strokeWidth = array.getDimensionPixelOffset(R.styleable.GButton_stroke_width, 0);
        solidColor = array.getColor(R.styleable.GButton_solid_color, 0);
        strokeColor = array.getColor(R.styleable.GButton_stroke_color, 0);
        // Recycled before init because every needed value is already copied into fields.
        array.recycle();
        init(context);
    }

    /**
     * Reads no attributes, so all style fields stay 0 and init installs nothing; style it with the
     * fluent methods and buildDrawable.
     */
    public GButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Applies only nonzero options and records in flag whether any was applied, so a button with
     * no style attributes keeps its theme background.
     */
    private void init(Context context) {
        drawable = new GradientDrawable();
        boolean flag = false;
        if (radius != 0) {
            flag = true;
            drawable.setCornerRadius(radius);
        }
        // Runs after the uniform radius, and GradientDrawable keeps the later corner call, so any
        // nonzero corner overrides radius. Example: radius 8 with only left_top 4 rounds just the
        // top-left corner, at 4px.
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
        // Only the color decides this, so a stroke_color without stroke_width draws a stroke of
        // width 0.
        if (strokeColor != 0) {
            flag = true;
            drawable.setStroke(strokeWidth, strokeColor);
        }
        if (flag) setBackgroundDrawable(drawable);
    }


    /**
     * If init already installed the drawable, the change shows at once because it is the same
     * object; otherwise call buildDrawable. Returns this for chaining.
     */
    public GButton cornerRadius(int i) {
        drawable.setCornerRadius(i);
        return this;
    }

    /**
     * Parameters give bottom-left before bottom-right, so the two are swapped when filling the
     * array.
     */
    public GButton cornerRadii(float leftTop, float rightTop, float leftBottom, float rightBottom) {
        // Radii go clockwise from the top-left corner, two values (x, y) per corner.
        drawable.setCornerRadii(new float[]{leftTop, leftTop, rightTop, rightTop,
                rightBottom, rightBottom, leftBottom, leftBottom});
        return this;
    }

    public GButton solidColors(@ColorRes int c) {
        // c must be a color resource ID, not an ARGB value; it is resolved through the view's
        // resources.
        int color = getResources().getColor(c);
        drawable.setColor(color);
        return this;
    }

    public GButton stroke(int width, @ColorRes int strokeColor) {
        int color = getResources().getColor(strokeColor);
        drawable.setStroke(width, color);
        return this;
    }

    /**
     * Installs the drawable whatever options were set, needed after the three-argument constructor
     * or when init applied nothing.
     */
    public void buildDrawable() {
        setBackgroundDrawable(drawable);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
