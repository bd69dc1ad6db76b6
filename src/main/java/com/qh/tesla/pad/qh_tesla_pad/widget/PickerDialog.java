/*
 * Shows rows read from a string-array resource above a pair of buttons, styled by values from a
 * Builder. One index marks the chosen row. The adapter reads it to colour rows, and the row click
 * listener changes it. Confirm closes the dialog and hands the marked row's text to the Builder's
 * listener; cancel only closes it. A dialog can be made only through Builder.build().
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * The viewing time-limit picker ("不限时", "5分钟" ... "60分钟"): the user marks one row and confirms;
 * the listener gets that row's text.
 */
public class PickerDialog extends Dialog {

    public interface Listener {
        void onSelected(String item);
    }

    /**
     * Held whole: rows and buttons read their sizes, colours, texts and listener from it.
     */
    private final Builder builder;
    private final String[] items;
    /**
     * Index into items of the marked row. It is clamped by the constructor and afterwards changed
     * only by a row click.
     */
    private int selected;

    private PickerDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.items = builder.context.getResources().getStringArray(R.array.widget_picker_time_limits);
        // Clamps the requested index: with four rows, 7 becomes 3 and -2 becomes 0.
        this.selected = Math.max(0, Math.min(builder.selectedIndex, items.length - 1));
        setContentView(R.layout.widget_dialog_picker);
        initViews();
    }

    private void initViews() {
        final ListView list = (ListView) findViewById(R.id.picker_list);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so both colours and the background are set on every bind;
                // setting them only for the marked row would leave a stale mark on reused views.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
                view.setTextColor(position == selected ? builder.selectedColor : builder.normalColor);
                view.setBackgroundColor(position == selected ? Color.parseColor("#F0F0F0") : Color.TRANSPARENT);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing every row moves the mark: the old row loses its colour and the new one
                // gains it.
                selected = position;
                ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        });
        // Sizes the list for itemCount rows of 48 dp, or fewer if the array is shorter: at density
        // 2 with five rows, 96 px times 5 gives 480 px.
        int rowHeight = Math.round(48 * getContext().getResources().getDisplayMetrics().density);
        list.getLayoutParams().height = rowHeight * Math.min(builder.itemCount, items.length);
        // Scrolls so the marked row is in view when the dialog opens.
        list.setSelection(selected);

        Button cancel = (Button) findViewById(R.id.picker_cancel);
        cancel.setText(builder.cancelText);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.buttonTextSize);
        cancel.setTextColor(builder.cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = (Button) findViewById(R.id.picker_confirm);
        confirm.setText(builder.confirmText);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.buttonTextSize);
        confirm.setTextColor(builder.confirmColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the marked row's text, not its index.
                dismiss();
                builder.listener.onSelected(items[selected]);
            }
        });
    }

    public void show(Activity activity) {
        show();
    }

    /**
     * Collects the dialog's settings; each setter stores one value and returns the builder for
     * chaining. Unset values keep the defaults below: 18 sp rows, 16 sp buttons, grey rows with a
     * black marked row, five rows tall.
     */
    public static class Builder {
        private final Context context;
        private final Listener listener;
        private String confirmText = "确定";
        private String cancelText = "取消";
        private int selectedIndex;
        private int itemCount = 5;
        private int textSize = 18;
        private int buttonTextSize = 16;
        private int normalColor = Color.GRAY;
        private int selectedColor = Color.BLACK;
        private int cancelColor = Color.BLACK;
        private int confirmColor = Color.BLACK;

        public Builder(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setConfirmText(String text) {
            confirmText = text;
            return this;
        }

        /**
         * Alias of setConfirmText; setNegativeText and setContentTextSize are aliases in the same
         * way.
         */
        public Builder setPositiveText(String text) {
            return setConfirmText(text);
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            return setCancelText(text);
        }

        /** The row marked when the dialog opens. */
        public Builder setSelectedIndex(int index) {
            selectedIndex = index;
            return this;
        }

        /** How many rows show at once (at most all of them). */
        public Builder setItemCount(int count) {
            itemCount = count;
            return this;
        }

        /** Row text size, in sp. */
        public Builder setTextSize(int sp) {
            textSize = sp;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            return setTextSize(sp);
        }

        /** Button text size, in sp. */
        public Builder setButtonTextSize(int sp) {
            buttonTextSize = sp;
            return this;
        }

        /** Text colour of the unmarked rows. */
        public Builder setNormalColor(int color) {
            normalColor = color;
            return this;
        }

        /** Text colour of the marked row. */
        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setConfirmColor(int color) {
            confirmColor = color;
            return this;
        }

        /**
         * Each call makes a new dialog that keeps this builder, so a later setter call changes the
         * row size and colours that dialog reads on its next bind.
         */
        public PickerDialog build() {
            return new PickerDialog(this);
        }
    }
}
