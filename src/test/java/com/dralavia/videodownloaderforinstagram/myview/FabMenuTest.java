/*
 * Tests FabMenu inside a vertical LinearLayout that is set as MainActivity's content. toggleMenu
 * is expected to fill the container with one item per action: four for type 1 and three for other
 * types. Each item carries an id, a title text and a mini FAB icon, and a tap hands the item's
 * view to the listener. A second toggle is expected to leave the items in place until a fade has
 * run on the looper, and a null container must toggle without throwing.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FabMenuTest {

    private MainActivity activity;
    private LinearLayout container;
    /**
     * Collects every view handed to the click listener, in order.
     */
    private final List<View> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs the lifecycle through resume, so MainActivity also starts its service; the
        // container then replaces the activity's content.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(container);
    }

    private FabMenu menu(int type) {
        return new FabMenu(activity, container, type, clicked::add);
    }

    /**
     * Checks the child at index by its id, the text of its title_view, and the resource its
     * mini_fab drawable was created from.
     */
    private void assertItem(int index, int id, int title, int icon) {
        View item = container.getChildAt(index);
        assertEquals(id, item.getId());
        assertEquals(activity.getString(title), ((TextView) item.findViewById(R.id.title_view)).getText().toString());
        FloatingActionButton fab = item.findViewById(R.id.mini_fab);
        assertEquals(icon, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void typeOneShowsFourItemsInOrderAndHandsClicksOn() {
        menu(1).toggleMenu();
        assertEquals(4, container.getChildCount());
        assertItem(0, R.id.download_share, R.string.history_item_share, R.drawable.ic_share_white_24dp);
        assertItem(1, R.id.download_repost, R.string.menu_item_Repost, R.drawable.ic_repeat_white_24dp);
        assertItem(2, R.id.download_img, R.string.menu_item_Download_img, R.drawable.ic_image_48px);
        assertItem(3, R.id.download_video, R.string.menu_item_Download_video, R.drawable.ic_videocam_48px);
        // Clicks the third child, the image download item, and expects the listener to receive a
        // view with that id.
        container.getChildAt(2).performClick();
        assertEquals(R.id.download_img, clicked.get(0).getId());
    }

    @Test
    public void otherTypesShowThreeItems() {
        menu(0).toggleMenu();
        assertEquals(3, container.getChildCount());
        // For other types the image item is still third, and it is the last of three.
        assertEquals(R.id.download_img, container.getChildAt(2).getId());
    }

    @Test
    public void aSecondToggleEmptiesTheContainerWhenTheFadeEnds() {
        FabMenu menu = menu(1);
        menu.toggleMenu();
        // One second of looper time lets the opening animation finish before the second toggle
        // closes the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.toggleMenu();
        // Right after the closing toggle the four items remain; they are removed only once the
        // fade has run.
        assertEquals(4, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aMenuWithoutContainerTogglesWithoutEffect() {
        new FabMenu(activity, null, 1, clicked::add).toggleMenu();
    }
}
