/*
 * Builds and drives the grid of preset recharge amounts that SelectAmountActivity shows.
 * initLayout creates a grid that does not scroll on its own inside a vertical LinearLayout, plus
 * the adapter that renders each yuan value; until it runs, adapter and gridView are null. The
 * selection lives in selectedPos and selectedAmount. A click sets both and notifies the activity's
 * callback, and the activity may set the position to -1 to clear the highlight. Drawing the
 * highlighted cell also records its amount.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceLookup;

import java.util.List;

public class SelectAmountGridView implements AdapterView.OnItemClickListener {
    private Context context = null;
    LayoutInflater inflater = null;
    ImageAdapter adapter;
    MyGridView gridView;
    /**
     * Starts at 0, so the first item shows as selected before any click; -1 means nothing is
     * highlighted.
     */
    private int selectedPos = 0;
    /**
     * Value in yuan; 0 means none recorded yet, which getSelectedAmount replaces with the first
     * item.
     */
    private int selectedAmount = 0;// 金额值

    private final class ViewHolder {
        TextView amountText;
        RelativeLayout lineLayout;
    }

    public class MyGridView extends GridView {
        public MyGridView(Context context, AttributeSet attr) {
            super(context, attr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A very large AT_MOST height makes the grid measure all its rows instead of scrolling
            // itself, so it can sit inside the screen's ScrollView. The value is shifted right by
            // two to fit the size bits of a MeasureSpec, whose top two bits hold the mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    /** 数据适配器 */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count follows the current denominations list, which is why setDataList notifies
            // the adapter after swapping it.
            return denominations.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are recycled through a ViewHolder tag, so each cell looks up its children only
            // once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = (ViewGroup)inflater.inflate(
                        ResourceLookup.getLayoutId(context, "ipay_ui_select_amount_item"), parent,
                        false);
                holder.lineLayout = (RelativeLayout)convertView
                        .findViewById(ResourceLookup.getId(context, "line_select_amount"));
                holder.amountText = (TextView)convertView.findViewById(ResourceLookup.getId(context,
                        "tv_select_amount"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            Integer data = (Integer)denominations.get(position);
            // Drawing the highlighted cell also writes its value into selectedAmount, keeping it
            // in step with selectedPos after a position or data change.
            if (position == selectedPos) {
                setSelectAmount(data);
                holder.amountText.setBackgroundColor(context.getResources().getColor(
                        ResourceLookup.getColorId(context, "ipay_color_13")));
                holder.amountText.setTextColor(context.getResources().getColor(
                        ResourceLookup.getColorId(context, "ipay_color_1")));
                // The selected cell hides its divider line; every other cell shows it.
                holder.lineLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.amountText.setBackgroundColor(context.getResources().getColor(
                        ResourceLookup.getColorId(context, "ipay_color_2")));
                holder.amountText.setTextColor(context.getResources().getColor(
                        ResourceLookup.getColorId(context, "ipay_color_5")));
                holder.lineLayout.setVisibility(View.VISIBLE);
            }
            holder.amountText.setText(String.valueOf(data) + "元");
            return convertView;
        }
    }

    SelectAmountActivity.onCallBackGridView callback = null;
    List denominations;// 面额集合

    /**
     * The list is kept by reference, and the callback is invoked on every click, so it must not be
     * null.
     */
    public SelectAmountGridView(Context context, List denominations, SelectAmountActivity.onCallBackGridView callback) {
        this.context = context;
        this.denominations = denominations;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must run before getImageAdapter, getGridView or setDataList are used, since it creates the
     * grid and the adapter; the activity passes 3 or 5 columns.
     */
    public LinearLayout initLayout(int column) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        gridView = new MyGridView(context, null);
        gridView.setBackgroundResource(ResourceLookup.getColorId(context,"transparent_all"));
        gridView.setNumColumns(column);
        gridView.setHorizontalSpacing(20);
        gridView.setVerticalSpacing(20);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(gridView, lp);
        return layout;
    }

    public ImageAdapter getImageAdapter() {
        return adapter;
    }

    public MyGridView getGridView() {
        return gridView;
    }

    // 设置gridView
    public void setDataList(List denominations) {
        // A null list is ignored and the old data kept.
        if (denominations != null) {
            this.denominations = denominations;
            adapter.notifyDataSetChanged();
        }

    }

    /** 获得面额集合 */
    public List getListBeans() {
        return denominations;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // Records the click before calling back, so the activity can read the new amount inside
        // its callback.
        selectedPos = pos;
        selectedAmount = (Integer)denominations.get(pos);
        callback.oncallBack(pos);
    }

    /** 获得选中的面额值 */
    public int getSelectedAmount() {
        // Falls back to the first item when no positive amount is recorded, which needs a
        // non-empty list.
        if (selectedAmount <= 0) {
            selectedAmount = (Integer)denominations.get(0);
        }
        return selectedAmount;
    }

    public int getSelectPos() {
        return selectedPos;
    }

    /**
     * Only changes the highlight; selectedAmount keeps its last value until a click or a redraw of
     * the highlighted cell.
     */
    public void setSelectPos(int pos) {
        this.selectedPos = pos;
    }

    public void setSelectAmount(int amount) {
        this.selectedAmount = amount;
    }

}
