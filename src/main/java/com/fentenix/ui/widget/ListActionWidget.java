package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentenix.ui.paytype.TextItemAdapter;

import java.util.List;

/**
 * Drop-down menu of text items under an anchor view, such as the account actions of the pay hub.
 * A touch outside closes it; the item listener closes it with dismiss().
 */
public class ListActionWidget extends PopupWindow {

    private final Context context;
    private final ListView listView;

    public ListActionWidget(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        setContentView(listView);
        // Fixed 140 dp width, e.g. 280 px at density 2; the height follows the rows.
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
                context.getResources().getDisplayMetrics()));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key events and the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for touches outside to close the window on older systems.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** items are the texts of the rows; the listener's position indexes this list. */
    public void initData(List items, AdapterView.OnItemClickListener listener) {
        // Each call replaces the adapter, so the rows always show the last list passed.
        listView.setAdapter(new TextItemAdapter(context, items));
        listView.setOnItemClickListener(listener);
    }

    /** Shows the menu below the anchor, moved down by offset pixels. */
    public void show(View anchor, int offset) {
        // An x offset of 0 lines up the menu's left edge with the anchor's left edge.
        showAsDropDown(anchor, 0, offset);
    }
}
