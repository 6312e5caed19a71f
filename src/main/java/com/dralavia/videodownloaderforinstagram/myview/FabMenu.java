/*
 * Builds and animates a small floating menu inside a container the caller supplies. showMenu
 * inflates one row per action (share, repost, image download, plus a video download row when the
 * type is 1), adds them to the container and calls animateItems, which pops each row's button and
 * card in with a staggered delay. hideMenu fades the whole container out and empties it when the
 * fade ends. toggleMenu uses the container's child count as the only open or closed state.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.R;

public class FabMenu {

    private ViewGroup container;
    private Context context;
    private View.OnClickListener clickListener;
    private int downloadType;


    /**
     * One listener is shared by every row, so it has to tell actions apart by the view id each row
     * gets in createMenuItem.
     */
    public FabMenu(Context context, ViewGroup menuContainer, int type, View.OnClickListener listener) {
        this.context = context;
        this.container = menuContainer;
        this.clickListener = listener;
        this.downloadType = type;
    }

    public void showMenu() {
        // Restores full opacity because hideMenu leaves the container at alpha 0 after its fade;
        // the rows themselves start invisible and are faded in by animateItem.
        ViewCompat.setAlpha(container, 1f);

        View shareItem = createMenuItem(R.id.download_share, R.drawable.ic_share_white_24dp,
                context.getString(R.string.history_item_share));
        View startItem = createMenuItem(R.id.download_repost, R.drawable.ic_repeat_white_24dp,
                context.getString(R.string.menu_item_Repost));
        View downloadImg = createMenuItem(R.id.download_img, R.drawable.ic_image_48px,
                context.getString(R.string.menu_item_Download_img));
        View downloadVideo = null;
        if (downloadType == 1) {
            downloadVideo = createMenuItem(R.id.download_video, R.drawable.ic_videocam_48px,
                    context.getString(R.string.menu_item_Download_video));
        }
        container.addView(shareItem);
        container.addView(startItem);
        container.addView(downloadImg);
        if (downloadType == 1 && downloadVideo != null) {
            container.addView(downloadVideo);
        }


        animateItems();
    }

    /**
     * Inflates a row with no parent and tags it with the given id. Its button and card start at
     * alpha 0, so nothing shows before animateItem runs. The click listener is set on the whole
     * row rather than on the mini button.
     */
    private View createMenuItem(int id, int drawable, String title) {
        ViewGroup menuItem = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.fab_menu_item_end, null, false);
        menuItem.setId(id);

        FloatingActionButton fab = menuItem.findViewById(R.id.mini_fab);
        CardView cardView = menuItem.findViewById(R.id.card_view);
        TextView textView = menuItem.findViewById(R.id.title_view);
        ViewCompat.setAlpha(fab, 0f);
        ViewCompat.setAlpha(cardView, 0f);
        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        textView.setText(title);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(context.getResources().getColor(R.color.gray));
        fab.setImageResource(drawable);
        menuItem.setOnClickListener(clickListener);


        return menuItem;
    }

    public void hideMenu() {
        ViewCompat.animate(container)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .alpha(0f)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        // Because the container is emptied only after the fade, toggleMenu sees
                        // the menu as closed only from then on; a toggle during the fade still
                        // finds children and calls hideMenu again.
                        container.removeAllViews();
                    }
                })
                .start();

    }

    /**
     * Walks the children from last to first and gives each a slot of count-1-i, so the last added
     * row starts at once and earlier rows follow; with four rows, indices 3, 2, 1, 0 get slots 0,
     * 1, 2, 3.
     */
    public void animateItems() {
        int count = container.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View item = container.getChildAt(i);
            animateItem(item.findViewById(R.id.mini_fab), Math.abs(count - 1 - i));

            View view = item.findViewById(R.id.card_view);
            // The card lookup can return null, so the card is animated only when the row has one.
            if (view != null) {
                animateItem(view, Math.abs(count - 1 - i));
            }
        }
    }

    /**
     * Shrinks the view to a quarter of its size and pushes it down by keyline_1 pixels, then
     * animates scale, offset and alpha back to normal. The start delay is position*4*16 ms, so
     * slot 3 waits 192 ms.
     */
    private void animateItem(View view, int position) {
        float distance = context.getResources().getDimensionPixelSize(R.dimen.keyline_1);
        ViewCompat.setScaleX(view, 0.25f);
        ViewCompat.setScaleY(view, 0.25f);
        ViewCompat.setTranslationY(view, ViewCompat.getTranslationY(view) + distance);
        ViewCompat.animate(view)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .scaleX(1.f)
                .scaleY(1.f)
                .translationYBy(-distance)
                .alpha(1f)
                .setStartDelay(position * 4 * 16)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                    }
                })
                .start();
    }

    /**
     * Does nothing without a container; otherwise a non-empty container is treated as open and
     * hidden, and an empty one is filled and shown.
     */
    public void toggleMenu() {
        if (container != null) {
            if (container.getChildCount() != 0) {
                hideMenu();
            } else {
                showMenu();
            }
        }
    }
}
