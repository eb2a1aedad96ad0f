/*
 * Settings-style row with a title on the left and a content text on the right, optionally followed
 * by a drawable. The constructor inflates the row's layout into this RelativeLayout, reads styled
 * attributes and applies them to the two text views. The public setters then write straight to
 * those views, so later calls replace what the attributes set.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.DensityUtils;

public class MenuItemView extends RelativeLayout {
    private TextView titleView;
    private TextView contentView;
    private String titleText;
    private float titleSize;
    private int titleColor;
    private float titleMarginLeft;
    private String contentText;
    private float contentSize;
    private int contentColor;
    private float contentMarginRight;
    private Drawable contentDrawableRight;

    /**
     * A row made in code is inflated like one from XML, with the default styles.
     */
    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the inflated views become descendants of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_menu_item, this, true);
        titleView = findViewById(R.id.menu_item_view_title);
        contentView = findViewById(R.id.menu_item_view_content);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
        titleText = ta.getString(R.styleable.MenuItemView_itemTitleText);
        // Sizes default to 13sp and margins to 5dp; sizes are converted back to sp because
        // setTextSize takes sp, margins stay in px.
        titleSize = DensityUtils.px2sp(context, ta.getDimension(R.styleable.MenuItemView_itemTitleTextSize, DensityUtils.sp2px(context, 13)));
        titleColor = ta.getColor(R.styleable.MenuItemView_itemTitleTextColor, Color.WHITE);
        titleMarginLeft = ta.getDimension(R.styleable.MenuItemView_itemTitleMarginLeft, DensityUtils.dp2px(context, 5));
        contentText = ta.getString(R.styleable.MenuItemView_itemContentText);
        // The content size uses the same px-to-sp round trip as the title size, with the same 13sp
        // default.
        contentSize = DensityUtils.px2sp(context, ta.getDimension(R.styleable.MenuItemView_itemContentTextSize, DensityUtils.sp2px(context, 13)));
        contentColor = ta.getColor(R.styleable.MenuItemView_itemContentTextColor, Color.WHITE);
        contentMarginRight = ta.getDimension(R.styleable.MenuItemView_itemContentMarginRight, DensityUtils.dp2px(context, 5));
        contentDrawableRight = ta.getDrawable(R.styleable.MenuItemView_itemContentDrawableRight);

        // A missing attribute returns null and leaves the layout file's text in place.
        if (titleText != null) {
            titleView.setText(titleText);
        }
        if (titleSize >= 0) {
            titleView.setTextSize(titleSize);
        }
        titleView.setTextColor(titleColor);
        // A negative margin from XML skips the update; the cast requires the title's parent in the
        // inflated layout to be a RelativeLayout.
        if (titleMarginLeft >= 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.leftMargin = (int) titleMarginLeft;
            titleView.setLayoutParams(layoutParams);
        }
        if (contentText != null) {
            contentView.setText(contentText);
        }
        if (contentSize >= 0) {
            contentView.setTextSize(contentSize);
        }
        contentView.setTextColor(contentColor);
        // Same rule for the content view's right margin: negative skips it, and the parent must be
        // a RelativeLayout.
        if (contentMarginRight >= 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.rightMargin = (int) contentMarginRight;
            contentView.setLayoutParams(layoutParams);
        }
        if (contentDrawableRight != null) {
            // The drawable keeps its intrinsic size and is placed after the content text.
            contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, contentDrawableRight, null);
        }
        ta.recycle();
    }

    /**
     * Reads the text back from the view, so it reflects setTitleText calls as well as the
     * attribute; the titleText field holds only the attribute value.
     */
    public String getTitleText() {
        return titleView.getText().toString();
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * The int overloads take a string resource id, which TextView.setText(int) resolves.
     */
    public void setTitleText(int titleTextId) {
        titleView.setText(titleTextId);
    }

    public void setContentText(String contentText) {
        contentView.setText(contentText);
    }

    public void setContentText(int contentTextId) {
        contentView.setText(contentTextId);
    }

    /**
     * Passing null removes the trailing drawable; the other three sides are always cleared because
     * they are passed as null.
     */
    public void setContentDrawableRight(Drawable drawableRight) {
        contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
    }

    /**
     * Loads the drawable from resources by id, then applies it the same way as the Drawable
     * overload.
     */
    public void setContentDrawableRight(int drawableRightId) {
        contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawableRightId), null);
    }
}
