/*
 * Robolectric unit tests for PolygonView that drive it through exact-size measure and layout
 * passes, XML attribute inflation, button clicks and synthetic touches. A real Activity made in
 * setUp supplies the context, and the shared recorder listener appends one name per callback to
 * clicks, so tests check both which callbacks fired and in what order. The layOut and settle
 * helpers give one or two passes at a fixed size, bounds reads child rectangles, and colorOf
 * compares drawables by fill color rather than by identity.
 */
package com.alrorex.polygonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class PolygonViewTest {
    /**
     * Center first, then the four corners; the icon tests index their expected drawables in this
     * same order, and the size test starts at index 1 to check only the corners.
     */
    private static final int[] IMAGES = {R.id.center_image_view, R.id.top_left_image_view,
            R.id.top_right_image_view, R.id.bottom_left_image_view, R.id.bottom_right_image_view};

    private Activity activity;
    /**
     * JUnit builds a fresh test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> clicks = new ArrayList<>();
    /**
     * Each callback records a distinct name, so a button wired to the wrong callback shows up as a
     * wrong entry, not just a wrong count.
     */
    private final PolygonViewEventListener recorder = new PolygonViewEventListener() {
        public void onClickCenterButton() { clicks.add("center"); }
        public void onClickTopLeftButton() { clicks.add("topLeft"); }
        public void onClickTopRightButton() { clicks.add("topRight"); }
        public void onClickBottomLeftButton() { clicks.add("bottomLeft"); }
        public void onClickBottomRightButton() { clicks.add("bottomRight"); }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so its resources and theme
        // are usable for inflation.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** One measure and layout pass; the looper is never idled, as onLayout asks for another. */
    private static PolygonView layOut(PolygonView view, int width, int height) {
        // EXACTLY specs force the measured size to the given width and height, whatever layout
        // params the view carries.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Placing the view at the origin makes child bounds read directly in the view's own
        // coordinates, which the touch points rely on.
        view.layout(0, 0, width, height);
        return view;
    }

    /** Two passes, the second asked for as a window does for children that asked during the first. */
    private static PolygonView settle(PolygonView view, int width, int height) {
        // Without requestLayout, a second pass at an unchanged size could skip onMeasure and
        // onLayout through the framework's layout caching, leaving children at the first pass's
        // bounds.
        layOut(view, width, height).requestLayout();
        return layOut(view, width, height);
    }

    private static Rect bounds(View parent, int id) {
        View v = parent.findViewById(id);
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** As the inflater builds it: the two-argument constructor with the layout's attributes. */
    private PolygonView inflated(Object... attributes) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Arguments alternate attribute id and string value; an odd count would index past the end
        // and throw.
        for (int i = 0; i < attributes.length; i += 2)
            builder.addAttribute((Integer) attributes[i], (String) attributes[i + 1]);
        return new PolygonView(activity, builder.build());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the coordinates go straight
        // to the view with no offset.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool only after the synchronous dispatch has finished with
        // it.
        event.recycle();
    }

    private static int colorOf(Drawable drawable) {
        // Only the default color is read, so pressed or selected state lists do not affect the
        // comparison; a non-GradientDrawable fails with a ClassCastException.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private int colorOf(int drawable) {
        // The expected color is read from a fresh drawable through the activity, the same
        // resources the view inflates from.
        return colorOf(activity.getDrawable(drawable));
    }

    @Test
    public void layoutPlacesButtonsAndMasksFromWidthAndCentersOnHeight() {
        PolygonView view = layOut(new PolygonView(activity), 1080, 1080);

        // Figures from layoutButtons' comments: centerWidth 439, cornerWidth 531,
        // smallHeight 843, bigHeight 1063, box edges 228 and 852.
        assertEquals(new Rect(321, 321, 760, 760), bounds(view, R.id.layout_center));
        // Negative tops and out-of-range bottoms are expected: corner buttons and masks extend
        // past the 1080 square.
        assertEquals(new Rect(2, -310, 533, 533), bounds(view, R.id.layout_top_left));
        assertEquals(new Rect(547, -315, 1078, 748), bounds(view, R.id.layout_top_right));
        assertEquals(new Rect(2, 331, 533, 1394), bounds(view, R.id.layout_bottom_left));
        assertEquals(new Rect(548, 550, 1079, 1393), bounds(view, R.id.layout_bottom_right));
        assertEquals(new Rect(12, 1072, 1075, 2135), bounds(view, R.id.mask_bottom));
        assertEquals(new Rect(8, -1062, 1071, 1), bounds(view, R.id.mask_top));
        assertEquals(new Rect(-396, 309, 135, 840), bounds(view, R.id.mask_left));
        assertEquals(new Rect(938, 234, 1469, 765), bounds(view, R.id.mask_right));

        // A taller view only moves the group down by half the extra height.
        layOut(view, 1080, 1500);
        // 1500 - 1080 = 420 extra height, half of which is 210, so the center top goes from 321 to
        // 531 while left and right stay put.
        assertEquals(new Rect(321, 531, 760, 970), bounds(view, R.id.layout_center));
        assertEquals(new Rect(548, 760, 1079, 1603), bounds(view, R.id.layout_bottom_right));
        assertEquals(new Rect(-396, 519, 135, 1050), bounds(view, R.id.mask_left));

        // A new width rescales everything.
        settle(view, 540, 540);
        // The center becomes 219 px wide, about half of the 439 at width 1080.
        assertEquals(new Rect(161, 161, 380, 380), bounds(view, R.id.layout_center));
    }

    @Test
    public void layoutSizeFallsBackToLayoutParamsThen1080() {
        PolygonView view = new PolygonView(activity);
        // With no layout params and no layout pass, both getters fall back to 1080.
        assertEquals(1080, view.getLayoutWidth());
        assertEquals(1080, view.getLayoutHeight());

        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700));
        // MATCH_PARENT is a negative constant rather than a size, so width falls back to 1080
        // while the explicit 700 height is used.
        assertEquals(1080, view.getLayoutWidth());
        assertEquals(700, view.getLayoutHeight());
        view.setLayoutParams(new FrameLayout.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        assertEquals(600, view.getLayoutWidth());
        // WRAP_CONTENT is likewise not a size and falls back to 1080.
        assertEquals(1080, view.getLayoutHeight());

        layOut(view, 500, 600);
        // After a layout pass, the laid-out size wins over the 600 in the params.
        assertEquals(500, view.getLayoutWidth());
        assertEquals(600, view.getLayoutHeight());
    }

    @Test
    public void iconsComeFromXmlAttributesAndMissingOnesStayEmpty() {
        // Center and bottom-right share one drawable; since slots are compared by fill color, a
        // mix-up shows only between drawables whose colors differ.
        PolygonView view = inflated(
                R.attr.buttonCenterDrawable, "@drawable/right_top_button",
                R.attr.buttonTopLeftDrawable, "@drawable/right_top_button_shape_selected",
                R.attr.buttonTopRightDrawable, "@drawable/left_bottom_button",
                R.attr.buttonBottomLeftDrawable, "@drawable/left_bottom_button_shape_selected",
                R.attr.buttonBottomRightDrawable, "@drawable/right_top_button");
        int[] expected = {R.drawable.right_top_button, R.drawable.right_top_button_shape_selected,
                R.drawable.left_bottom_button, R.drawable.left_bottom_button_shape_selected,
                R.drawable.right_top_button};
        for (int i = 0; i < IMAGES.length; i++)
            assertEquals(colorOf(expected[i]),
                    colorOf(((ImageView) view.findViewById(IMAGES[i])).getDrawable()));

        // Only one attribute is given, to check that unset slots get no drawable rather than a
        // default.
        PolygonView partial = inflated(R.attr.buttonTopLeftDrawable, "@drawable/right_top_button");
        assertNotNull(((ImageView) partial.findViewById(R.id.top_left_image_view)).getDrawable());
        for (int id : new int[] {R.id.center_image_view, R.id.top_right_image_view,
                R.id.bottom_left_image_view, R.id.bottom_right_image_view})
            assertNull(((ImageView) partial.findViewById(id)).getDrawable());
    }

    private static void assertImageSizes(View view, int width, int height) {
        for (int id : IMAGES) {
            View image = view.findViewById(id);
            assertEquals(width, image.getWidth());
            assertEquals(height, image.getHeight());
        }
    }

    @Test
    public void iconSizeComesFromAttributesAndSettersOverLayoutButtons() {
        // Default 40 px wins over layoutButtons' centralButtonSize / 5 (124 px at width 1080).
        assertImageSizes(settle(new PolygonView(activity), 1080, 1080), 40, 40);

        // Pixel units avoid density scaling, so the sizes come out exactly 30 and 20.
        PolygonView view = settle(inflated(R.attr.drawableWidth, "30px", R.attr.drawableHeight, "20px"),
                1080, 1080);
        assertImageSizes(view, 30, 20);

        // Already laid out: the setters must ask for the layout that shows the new size.
        view.setImageWidth(40.6f);
        // 40.6 becomes 41 and 50.4 becomes 50, which shows rounding to nearest rather than
        // truncation.
        view.setImageHeight(50.4f);
        assertImageSizes(layOut(view, 1080, 1080), 41, 50);

        // Zero or less is kept but not applied: the corners take layoutButtons' square, and the
        // center image, which layoutButtons leaves alone, keeps its last size.
        view.setImageWidth(0);
        view.setImageHeight(-5);
        // The getter returns the stored 0 even though it is not applied to the images.
        assertEquals(0f, view.getImageWidth(), 0f);
        settle(view, 1080, 1080);
        for (int i = 1; i < IMAGES.length; i++)
            assertEquals(124, view.findViewById(IMAGES[i]).getWidth());
        // 41 and 50 are the sizes set by the earlier setters.
        assertEquals(41, view.findViewById(R.id.center_image_view).getWidth());
        assertEquals(50, view.findViewById(R.id.center_image_view).getHeight());
    }

    @Test
    public void buttonClicksReachTheListenerOnlyWhileOneIsSet() {
        PolygonView view = new PolygonView(activity);
        int[] buttons = {R.id.layout_center, R.id.layout_top_left, R.id.layout_top_right,
                R.id.layout_bottom_left, R.id.layout_bottom_right};
        // With no listener set, clicks are dropped without throwing.
        for (int id : buttons)
            view.findViewById(id).performClick();
        assertEquals(0, clicks.size());

        view.setPolygonViewEventListener(recorder);
        for (int id : buttons)
            view.findViewById(id).performClick();
        // The list order follows the buttons array, one callback per button.
        assertEquals(Arrays.asList("center", "topLeft", "topRight", "bottomLeft", "bottomRight"), clicks);

        // Passing null clears the listener, so the five later clicks add nothing.
        view.setPolygonViewEventListener(null);
        for (int id : buttons)
            view.findViewById(id).performClick();
        assertEquals(5, clicks.size());
    }

    @Test
    public void maskTouchShowsPressedShapeOnDownAndClicksOnUp() {
        // One layout pass is needed first so the masks have bounds for the touches to hit.
        PolygonView view = layOut(new PolygonView(activity), 1080, 1080);
        view.setPolygonViewEventListener(recorder);
        View bottomLeft = view.findViewById(R.id.layout_bottom_left);
        View topRight = view.findViewById(R.id.layout_top_right);

        // (60, 500) lies in mask_left only, (1000, 500) in mask_right only.
        touch(view, MotionEvent.ACTION_DOWN, 60, 500);
        assertEquals(colorOf(R.drawable.left_bottom_button_shape_selected), colorOf(bottomLeft.getBackground()));
        // A press alone records no click; the click comes only on release.
        assertEquals(0, clicks.size());
        touch(view, MotionEvent.ACTION_UP, 60, 500);
        assertEquals(colorOf(R.drawable.left_bottom_button), colorOf(bottomLeft.getBackground()));

        touch(view, MotionEvent.ACTION_DOWN, 1000, 500);
        // The right mask presses the top-right button, while the left mask presses the bottom-left
        // one.
        assertEquals(colorOf(R.drawable.right_top_button_shape_selected), colorOf(topRight.getBackground()));
        touch(view, MotionEvent.ACTION_UP, 1000, 500);
        assertEquals(colorOf(R.drawable.right_top_button), colorOf(topRight.getBackground()));

        // A cancelled touch, as when a scrolling parent takes the gesture, restores the shape
        // without a click.
        touch(view, MotionEvent.ACTION_DOWN, 60, 500);
        touch(view, MotionEvent.ACTION_CANCEL, 60, 500);
        assertEquals(colorOf(R.drawable.left_bottom_button), colorOf(bottomLeft.getBackground()));
        touch(view, MotionEvent.ACTION_DOWN, 1000, 500);
        touch(view, MotionEvent.ACTION_CANCEL, 1000, 500);
        assertEquals(colorOf(R.drawable.right_top_button), colorOf(topRight.getBackground()));
        // Only the two releases produced clicks, in touch order; the cancels added none.
        assertEquals(Arrays.asList("bottomLeft", "topRight"), clicks);
    }
}
