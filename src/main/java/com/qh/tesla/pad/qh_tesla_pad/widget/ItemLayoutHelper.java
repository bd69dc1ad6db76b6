package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cards of a horizontal, snapping card list: each card is the list's width less room
 * for a strip of its neighbours on both sides, and the first and last cards get a margin so they
 * too can rest in the centre.
 */
public class ItemLayoutHelper {
    /** Gap between two cards, in dp. */
    private static final int PAGE_PADDING_DP = 15;
    /** Width of a neighbour card left visible at either side, in dp. */
    private static final int SIDE_CARD_DP = 15;

    public void onCreateView(ViewGroup parent, View itemView) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = parent.getWidth() - 2 * dp(itemView, PAGE_PADDING_DP + SIDE_CARD_DP);
        itemView.setLayoutParams(params);
    }

    public void onBindView(View itemView, int position, int itemCount) {
        int padding = dp(itemView, PAGE_PADDING_DP);
        itemView.setPadding(padding, 0, padding, 0);
        int edge = padding + dp(itemView, SIDE_CARD_DP);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.leftMargin = position == 0 ? edge : 0;
        params.rightMargin = position == itemCount - 1 ? edge : 0;
        itemView.setLayoutParams(params);
    }

    private static int dp(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }
}
