/*
 * Builds one popup list row from XML: the two-argument constructor inflates the row layout into
 * this LinearLayout, finds the label, both icons and ll, then applies the PopWindowsItem
 * attributes. Any attribute that reads as 0 counts as unset and leaves that part as the layout
 * defined it. The label text and left icon id stay readable through the getters.
 */
package com.soldavia.multimeter.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavia.multimeter.lib.R;

public class PopUpWindItem extends LinearLayout {
    public ImageView img_right, img_left;
    public TextView name;
    String textString;
    int imageLeft;
    public RelativeLayout ll;

    public String getTextString() {
        return textString;
    }

    public int getImageLeft() {
        return imageLeft;
    }

    /**
     * This constructor inflates nothing and looks up no views, so setName and setLeftImg throw
     * NullPointerException on an item built this way.
     */
    public PopUpWindItem(Context context) {
        super(context);
    }

    public PopUpWindItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_popwindows_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopWindowsItem);
        initWidget(typedArray);
    }

    public void setName(String _name) {
        name.setText(_name);
    }

    /**
     * Makes the left icon visible before setting it, so any resource passed here is shown;
     * initWidget also calls this for the iconLeft attribute.
     */
    public void setLeftImg(int res) {
        img_left.setVisibility(VISIBLE);
        img_left.setImageResource(res);
    }

    private void initWidget(TypedArray typedArray) {
        name = findViewById(R.id.name);
        img_right = findViewById(R.id.img_right);
        img_left = findViewById(R.id.img_left);
        ll = findViewById(R.id.ll);
        textString = typedArray.getString(R.styleable.PopWindowsItem_name);
        setName(textString);

        imageLeft = typedArray.getResourceId(R.styleable.PopWindowsItem_iconLeft, 0);
        int imgRight = typedArray.getResourceId(R.styleable.PopWindowsItem_iconRight, 0);
        int itemBgRes = typedArray.getResourceId(R.styleable.PopWindowsItem_itemBg, 0);
        if (imgRight != 0) {
            img_right.setVisibility(View.VISIBLE);
            img_right.setImageResource(imgRight);
        }
        if (imageLeft != 0) {
            setLeftImg(imageLeft);
        }
        if (itemBgRes != 0) {
            ll.setBackgroundResource(itemBgRes);
        }
        int color = typedArray.getColor(R.styleable.PopWindowsItem_txtColor, 0);
        // The size is in pixels and truncated to int, so 13.7px becomes 13 and anything under 1px
        // is skipped as unset; COMPLEX_UNIT_PX below keeps setTextSize from scaling it a second
        // time.
        int txtSize = (int) typedArray.getDimension(R.styleable.PopWindowsItem_txtSize, 0);
        if (color != 0) {
            name.setTextColor(color);
        }
        if (txtSize != 0) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        }
        // Recycle comes last because no attribute can be read from the array afterwards.
        typedArray.recycle();
    }
}
