/*
 * Collapsible section: a clickable header row is inflated and added as the first child, and it
 * switches between showing every child stacked vertically and showing only the header. The
 * constructor copies styled attributes onto the header's title and indicator views. onClick flips
 * the expanded flag and calls requestLayout, which reruns onMeasure and onLayout. While collapsed,
 * both skip every child after index 0, and onLayout swaps the indicator drawable to match the
 * state.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.DensityUtils;

public class MenuExpandLayout extends LinearLayout implements View.OnClickListener {
    private View header;
    private TextView titleView;
    private ImageView indicatorView;
    private String title;
    private float titleSize;
    private int titleColor;
    private float titleMarginLeft;
    private Drawable headerIcon;
    private float iconPadding;
    private Drawable collapsedIndicator;
    private Drawable expandedIndicator;
    private float indicatorMarginRight;

    /**
     * Starts expanded; the constructor's indicator choice, measuring and layout all read this
     * flag, and only onClick changes it.
     */
    private boolean expanded = true;

    public MenuExpandLayout(Context context) {
        this(context, null);
    }

    public MenuExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is false so the header can be set up before addView places it as child 0,
        // the index that measuring and layout treat as the header.
        header = LayoutInflater.from(context).inflate(R.layout.view_menu_expand_layout, this, false);
        titleView = header.findViewById(R.id.menu_expand_layout_title);
        indicatorView = header.findViewById(R.id.menu_expand_layout_indicator);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuExpandLayout);
        title = ta.getString(R.styleable.MenuExpandLayout_headerTitle);
        // Dimensions are read in px; the size is converted back to sp because setTextSize takes sp
        // here; 16sp is the default size.
        titleSize = DensityUtils.px2sp(context, ta.getDimension(R.styleable.MenuExpandLayout_headerTitleSize, DensityUtils.sp2px(context, 16)));
        titleColor = ta.getColor(R.styleable.MenuExpandLayout_headerTitleColor, Color.WHITE);
        titleMarginLeft = ta.getDimension(R.styleable.MenuExpandLayout_headerMarginLeft, DensityUtils.dp2px(context, 5));
        headerIcon = ta.getDrawable(R.styleable.MenuExpandLayout_headerIcon);
        iconPadding = ta.getDimension(R.styleable.MenuExpandLayout_headerIconPadding, DensityUtils.dp2px(context, 5));
        collapsedIndicator = ta.getDrawable(R.styleable.MenuExpandLayout_indicatorCollapsed);
        expandedIndicator = ta.getDrawable(R.styleable.MenuExpandLayout_indicatorExpanded);
        indicatorMarginRight = ta.getDimension(R.styleable.MenuExpandLayout_indicatorMarginRight, DensityUtils.dp2px(context, 5));

        if (title != null) {
            titleView.setText(title);
        }
        // A negative dimension given in XML skips the setter and leaves the layout file's value.
        if (titleSize >= 0) {
            titleView.setTextSize(titleSize);
        }
        titleView.setTextColor(titleColor);
        if (titleMarginLeft >= 0) {
            // The cast requires the title's parent in the header layout to be a RelativeLayout;
            // the margin is truncated to whole pixels.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lp.leftMargin = (int) titleMarginLeft;
            titleView.setLayoutParams(lp);
        }
        if (headerIcon != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(headerIcon, null, null, null);
        }
        if (iconPadding >= 0) {
            titleView.setCompoundDrawablePadding((int) iconPadding);
        }
        // Because expanded starts true, only the expanded drawable can be applied here; onLayout
        // sets the matching one after each toggle.
        if (collapsedIndicator != null && !expanded) {
            indicatorView.setImageDrawable(collapsedIndicator);
        } else if (expandedIndicator != null && expanded) {
            indicatorView.setImageDrawable(expandedIndicator);
        }
        if (indicatorMarginRight >= 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            lp.rightMargin = (int) indicatorMarginRight;
            indicatorView.setLayoutParams(lp);
        }
        // The TypedArray is recycled only after every value has been read, since it must not be
        // used after recycle.
        ta.recycle();
        header.setClickable(true);
        header.setFocusable(true);

        addView(header);
        header.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width comes straight from the spec size, and height is the sum of the counted children:
        // a 48px header with two visible 40px rows gives 128px expanded and 48px collapsed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // While collapsed only index 0, the header, is measured and counted.
            if (!expanded && i != 0) {
                continue;
            }

            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }

            // measureChild passes each child the full parent spec with padding but without child
            // margins, and ignores the height already used by earlier children.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            measureHeight += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places the children first; this loop then moves the counted ones, and children
        // skipped while collapsed stay where super placed them.
        super.onLayout(changed, l, t, r, b);
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!expanded  && i != 0) {
                continue;
            }

            // Children stack from top 0 at left 0, each as wide as its own measured width, with no
            // padding applied.
            int bottom = child.getMeasuredHeight() + top;
            int right = child.getMeasuredWidth();

            if (i == 0) {
                if (expanded) {
                    if (expandedIndicator != null) {
                        indicatorView.setImageDrawable(expandedIndicator);
                    }
                } else {
                    if (collapsedIndicator != null) {
                        indicatorView.setImageDrawable(collapsedIndicator);
                    }
                }
            }

            // A child that is not VISIBLE gets no slot, so the next counted child moves up into
            // its place.
            if (child.getVisibility() == View.VISIBLE) {
                child.layout(0, top, right, bottom);
                top += child.getMeasuredHeight();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each click flips the state; the new state shows only after the layout pass that
        // requestLayout schedules.
        if (expanded) {
            expanded = false;
        } else {
            expanded = true;
        }
        requestLayout();
    }
}
