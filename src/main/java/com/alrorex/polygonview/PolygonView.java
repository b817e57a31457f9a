/*
 * Draws a compound control of five tappable regions, a centre square plus four corner panels, each
 * holding an image, inside a transparent frame, and sends taps to a single
 * PolygonViewEventListener. initView inflates the layout, looks up the child views, installs the
 * click and touch handlers and reads the styled attributes. Every size and offset is scaled from
 * the view's width; layoutButtons recomputes them on each size change and layout pass. The
 * configured image size is then reapplied on top of the defaults that layoutButtons sets. Four
 * mask views sit over the panels: touching the left mask highlights the bottom-left panel and
 * touching the right mask highlights the top-right one, each reporting its tap on release.
 */
package com.alrorex.polygonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PolygonView extends FrameLayout {
    private LinearLayout topLeftLayout;
    private LinearLayout centerLayout;
    private LinearLayout topRightLayout;
    private LinearLayout bottomLeftLayout;
    private LinearLayout bottomRightLayout;
    private Drawable centerDrawable;
    private Drawable topLeftDrawable;
    private Drawable topRightDrawable;
    private Drawable bottomLeftDrawable;
    private Drawable bottomRightDrawable;
    private AppCompatImageView centerImage;
    private AppCompatImageView topLeftImage;
    private AppCompatImageView topRightImage;
    private AppCompatImageView bottomLeftImage;
    private AppCompatImageView bottomRightImage;
    private Context context;
    private LinearLayout bottomMask;
    private LinearLayout topMask;
    private LinearLayout leftMask;
    private LinearLayout rightMask;
    private View layoutRoot;

    /**
     * Single receiver for all five button callbacks; while it is null, taps still change
     * highlights but nothing is reported.
     */
    private PolygonViewEventListener eventListener;
    /**
     * Image size in pixels, applied to all five images whenever positive; the 40 default takes
     * effect at the first layout or size change, which override the /5 square from layoutButtons.
     */
    private float imageWidth = 40;
    private float imageHeight = 40;

    public PolygonView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private int selectedIndex = -1;

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        // Inflating with this as root attaches the layout's children directly to this FrameLayout,
        // so layoutButtons can later reposition them with updateViewLayout.
        layoutRoot = inflate(context, R.layout.layout_polygon_view, this);
        centerLayout = layoutRoot.findViewById(R.id.layout_center);
        centerLayout = layoutRoot.findViewById(R.id.layout_center);
        topLeftLayout = layoutRoot.findViewById(R.id.layout_top_left);
        topRightLayout = layoutRoot.findViewById(R.id.layout_top_right);
        bottomLeftLayout = layoutRoot.findViewById(R.id.layout_bottom_left);
        bottomRightLayout = layoutRoot.findViewById(R.id.layout_bottom_right);

        bottomMask = layoutRoot.findViewById(R.id.mask_bottom);
        topMask = layoutRoot.findViewById(R.id.mask_top);
        leftMask = layoutRoot.findViewById(R.id.mask_left);
        rightMask = layoutRoot.findViewById(R.id.mask_right);

        centerImage = layoutRoot.findViewById(R.id.center_image_view);
        topLeftImage = layoutRoot.findViewById(R.id.top_left_image_view);
        topRightImage = layoutRoot.findViewById(R.id.top_right_image_view);
        bottomLeftImage = layoutRoot.findViewById(R.id.bottom_left_image_view);
        bottomRightImage = layoutRoot.findViewById(R.id.bottom_right_image_view);

        // A transparent frame lets only the panel shapes show, not a rectangle behind them.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // zmień tło masek

        leftMask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // setBackground exists from API 16 (JELLY_BEAN); older releases only have
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        bottomLeftLayout.setBackground(getResources().getDrawable(R.drawable.left_bottom_button_shape_selected));
                    else
                        bottomLeftLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_bottom_button_shape_selected));
                }

                // ACTION_CANCEL, sent when a parent takes over the gesture, restores the normal
                // shape without a callback.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        bottomLeftLayout.setBackground(getResources().getDrawable(R.drawable.left_bottom_button));
                    else
                        bottomLeftLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_bottom_button));


                    if (event.getAction() == MotionEvent.ACTION_UP && eventListener != null)
                        eventListener.onClickBottomLeftButton();
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });

        // Same press and release handling as the left mask, applied to the top-right panel; its
        // release calls onClickTopRightButton, which the top-right panel's own click listener also
        // calls.
        rightMask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        topRightLayout.setBackground(getResources().getDrawable(R.drawable.right_top_button_shape_selected));
                    else
                        topRightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_top_button_shape_selected));

                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        topRightLayout.setBackground(getResources().getDrawable(R.drawable.right_top_button));
                    else
                        topRightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_top_button));

                    if (event.getAction() == MotionEvent.ACTION_UP && eventListener != null)
                        eventListener.onClickTopRightButton();
                }
                return false;

            }

        });

        // Every click listener checks eventListener at tap time, so a listener set after
        // construction still receives taps.
        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null)
                    eventListener.onClickCenterButton();
            }
        });

        topLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {                if (eventListener != null)
                    eventListener.onClickTopLeftButton();
            }
        });
        topRightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {                if (eventListener != null)
                eventListener.onClickTopRightButton();
            }
        });

        bottomLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {                if (eventListener != null)
                eventListener.onClickBottomLeftButton();
            }
        });
        bottomRightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {                if (eventListener != null)
                eventListener.onClickBottomRightButton();
            }
        });

        // get attributes
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PolygonView, defStyle, 0);

        // Each drawable attribute is optional; when absent the image view keeps whatever the
        // inflated layout gave it.
        if (a.hasValue(R.styleable.PolygonView_buttonCenterDrawable)) {
            centerDrawable = a.getDrawable(
                    R.styleable.PolygonView_buttonCenterDrawable);
            // Sets this view as the drawable's callback, through which a drawable asks for
            // redraws.
            centerDrawable.setCallback(this);
            centerImage.setImageDrawable(centerDrawable);

        }

        if (a.hasValue(R.styleable.PolygonView_buttonTopLeftDrawable)) {
            topLeftDrawable = a.getDrawable(
                    R.styleable.PolygonView_buttonTopLeftDrawable);
            topLeftDrawable.setCallback(this);
            topLeftImage.setImageDrawable(topLeftDrawable);

        }

        if (a.hasValue(R.styleable.PolygonView_buttonTopRightDrawable)) {
            topRightDrawable = a.getDrawable(
                    R.styleable.PolygonView_buttonTopRightDrawable);
            topRightDrawable.setCallback(this);
            topRightImage.setImageDrawable(topRightDrawable);

        }

        if (a.hasValue(R.styleable.PolygonView_buttonBottomLeftDrawable)) {
            bottomLeftDrawable = a.getDrawable(
                    R.styleable.PolygonView_buttonBottomLeftDrawable);
            bottomLeftDrawable.setCallback(this);
            bottomLeftImage.setImageDrawable(bottomLeftDrawable);

        }

        if (a.hasValue(R.styleable.PolygonView_buttonBottomRightDrawable)) {
            bottomRightDrawable = a.getDrawable(
                    R.styleable.PolygonView_buttonBottomRightDrawable);
            bottomRightDrawable.setCallback(this);
            bottomRightImage.setImageDrawable(bottomRightDrawable);

        }

        if (a.hasValue(R.styleable.PolygonView_buttonCenterDrawable)) {
            centerDrawable = a.getDrawable(
                    R.styleable.PolygonView_buttonCenterDrawable);
            centerDrawable.setCallback(this);
            centerImage.setImageDrawable(centerDrawable);

        }


        // Runs before the size attributes are read, so setImageWidth and setImageHeight write into
        // the image layout params that this call has just created.
        layoutButtons();
        // getDimension returns pixels already converted from the declared unit, such as dp.
        if (a.hasValue(R.styleable.PolygonView_drawableWidth)) {
            float width = a.getDimension(
                    R.styleable.PolygonView_drawableWidth, 0.0f);
            Log.d("LOG_IMAGE", "width:" + width);
            setImageWidth(width);
        }
        if (a.hasValue(R.styleable.PolygonView_drawableHeight))
            setImageHeight(a.getDimension(
                    R.styleable.PolygonView_drawableHeight, 0.0f));
        // The TypedArray must be recycled once reading is done; nothing reads from it afterwards.
        a.recycle();

    }

    /**
     * Values of zero or less are stored but not applied: the center image keeps its last size and
     * the next layout gives the corner images layoutButtons' centralButtonSize / 5 square. Both
     * setters ask for a layout so that a new size shows on a view that is already laid out.
     */
    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
        applyImageHeight();
        requestLayout();
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
        applyImageWidth();
        requestLayout();
    }

    public float getImageWidth() {
        return imageWidth;
    }

    private void applyImageWidth(){
        // Math.round turns a fractional size into whole pixels, for example 40.6 becomes 41.
        if(getImageWidth()>0) {
            // These edit the existing layout params in place, so the change shows only after the
            // next layout, which the setters request.
            centerImage.getLayoutParams().width = Math.round(getImageWidth());
            bottomRightImage.getLayoutParams().width = Math.round(getImageWidth());
            bottomLeftImage.getLayoutParams().width = Math.round(getImageWidth());
            topLeftImage.getLayoutParams().width = Math.round(getImageWidth());
            topRightImage.getLayoutParams().width = Math.round(getImageWidth());
        }
    }
    private void applyImageHeight(){
        if(getImageHeight()>0) {
            centerImage.getLayoutParams().height = Math.round(getImageHeight());
            bottomRightImage.getLayoutParams().height = Math.round(getImageHeight());
            bottomLeftImage.getLayoutParams().height = Math.round(getImageHeight());
            topLeftImage.getLayoutParams().height = Math.round(getImageHeight());
            topRightImage.getLayoutParams().height = Math.round(getImageHeight());
        }
    }
    /**
     * Before the first measure getHeight() is 0, so it falls back to an explicit pixel height from
     * the layout params; MATCH_PARENT and WRAP_CONTENT are negative and skipped, and with neither
     * a size nor an explicit height, 1080 is used.
     */
    public int getLayoutHeight() {
        if (getHeight() > 0)
            return getHeight();
        else if (getLayoutParams() != null && getLayoutParams().height > 0) {
            return getLayoutParams().height;
        } else return 1080;
    }

    /**
     * Same fallback chain as getLayoutHeight, applied to the width.
     */
    public int getLayoutWidth() {
        if (getWidth() > 0)
            return getWidth();
        else if (getLayoutParams() != null && getLayoutParams().width > 0) {
            return getLayoutParams().width;
        } else return 1080;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // layoutButtons replaces every image's params with a centralButtonSize / 5 square, so the
        // configured size is applied after it or it would be lost.
        layoutButtons();
        applyImageHeight();
        applyImageWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so repositioning here keeps the children in sync even when
        // the size is unchanged.
        layoutButtons();
        applyImageHeight();
        applyImageWidth();
    }

    private void layoutButtons() {
        int width = getLayoutWidth();
        int height = getLayoutHeight();
        // Every size scales from width alone; height only moves things vertically. With width
        // 1080, unit is about 5.48.
        double unit = width / 197.08;

        // For width 1080: centralButtonSize 624, centerWidth 439, cornerWidth 531, smallHeight
        // 843, bigHeight 1063; the int casts truncate.
        int centralButtonSize = (int) (114 * unit);
        int centerWidth = (int) (114 / 1.42 * unit);

        int cornerWidth = (int) (unit * 97);
        int smallHeight = (int) (unit * 154);
        int bigHeight = (int) (194 * unit);

        // These four values bound a centralButtonSize square centred in the view; for a 1080 by
        // 1080 view they are 228, 228, 852 and 852.
        int leftMargin = width / 2 - centralButtonSize / 2;
        int topMargin = height / 2 - centralButtonSize / 2;
        int rightMargin = width / 2 + centralButtonSize / 2;
        int bottomMargin = height / 2 + centralButtonSize / 2;


        // The centre panel is a smaller centerWidth square centred on the same point, for example
        // 540 - 219 = 321 at width 1080.
        int centerLeftMargin = width / 2 - centerWidth / 2;
        int centerTopMargin = height / 2 - centerWidth / 2;

        FrameLayout.LayoutParams centerLayoutParams = new FrameLayout.LayoutParams(centerWidth, centerWidth);

        centerLayoutParams.leftMargin = centerLeftMargin;
        centerLayoutParams.topMargin = centerTopMargin;


        FrameLayout.LayoutParams topLeftLayoutParams = new FrameLayout.LayoutParams(cornerWidth, smallHeight);

        // Divisions by double constants yield doubles and the cast truncates toward zero. At 1080
        // by 1080 the top-left left margin is 228 + 305.88 - 531 = 2.88, giving 2, and its top
        // margin is 228 + 304.39 - 843 = -310.61, giving -310, so panels can start above or left
        // of the frame.
        topLeftLayoutParams.leftMargin = (int) (leftMargin + (centralButtonSize / 2.04) - cornerWidth);
        topLeftLayoutParams.topMargin = (int) (topMargin + (centralButtonSize / 2.05) - smallHeight);


        // The top-right and bottom-left panels use bigHeight while the other two corners use
        // smallHeight.
        FrameLayout.LayoutParams topRightLayoutParams = new FrameLayout.LayoutParams(cornerWidth, bigHeight);
        topRightLayoutParams.leftMargin = (int) (rightMargin + (centralButtonSize / 2.75) - cornerWidth);
        topRightLayoutParams.topMargin = (int) (topMargin + (centralButtonSize / 1.2) - bigHeight);

        FrameLayout.LayoutParams bottomLeftLayoutParams = new FrameLayout.LayoutParams(cornerWidth, bigHeight);
        bottomLeftLayoutParams.leftMargin = (int) (leftMargin + (centralButtonSize / 2.04) - cornerWidth);
        bottomLeftLayoutParams.topMargin = (int) (bottomMargin + (centralButtonSize / 1.15) - bigHeight);

        FrameLayout.LayoutParams bottomRightLayoutParams = new FrameLayout.LayoutParams(cornerWidth, smallHeight);
        bottomRightLayoutParams.leftMargin = (int) (rightMargin + (centralButtonSize / 2.74) - cornerWidth);
        bottomRightLayoutParams.topMargin = (int) (bottomMargin + (centralButtonSize / 1.153) - smallHeight);

        // updateViewLayout replaces each child's params and triggers a new layout of that child.
        updateViewLayout(centerLayout, centerLayoutParams);
        updateViewLayout(topLeftLayout, topLeftLayoutParams);
        updateViewLayout(topRightLayout, topRightLayoutParams);
        updateViewLayout(bottomLeftLayout, bottomLeftLayoutParams);
        updateViewLayout(bottomRightLayout, bottomRightLayoutParams);


        // ustaw pozycje masek

        FrameLayout.LayoutParams maskLayoutParamsBottom = new FrameLayout.LayoutParams(bigHeight, bigHeight);


        // Top and bottom masks are bigHeight squares, left and right masks cornerWidth squares,
        // placed by the same kind of offset as the panels.
        maskLayoutParamsBottom.leftMargin = (int) (leftMargin + (centralButtonSize / 1.98) - cornerWidth);
        maskLayoutParamsBottom.topMargin = (int) (bottomMargin + (centralButtonSize / 0.83) - cornerWidth);
        updateViewLayout(bottomMask, maskLayoutParamsBottom);

        FrameLayout.LayoutParams maskLayoutParamsTop = new FrameLayout.LayoutParams(bigHeight, bigHeight);


        maskLayoutParamsTop.leftMargin = (int) (leftMargin - (cornerWidth / 2.42));
        maskLayoutParamsTop.topMargin = (int) (topMargin - (cornerWidth * 2.43));
        updateViewLayout(topMask, maskLayoutParamsTop);


        FrameLayout.LayoutParams maskLayoutParamsLeft = new FrameLayout.LayoutParams(cornerWidth, cornerWidth);

        maskLayoutParamsLeft.leftMargin = (int) (leftMargin + (centralButtonSize / 4.06) - cornerWidth / 0.682);
        maskLayoutParamsLeft.topMargin = (int) (bottomMargin + (centralButtonSize / 1.20) - bigHeight);
        updateViewLayout(leftMask, maskLayoutParamsLeft);


        FrameLayout.LayoutParams maskLayoutParamsRight = new FrameLayout.LayoutParams(cornerWidth, cornerWidth);

        maskLayoutParamsRight.leftMargin = (int) (rightMargin + (centralButtonSize / 1.01) - cornerWidth);
        maskLayoutParamsRight.topMargin = (int) (bottomMargin + (centralButtonSize / 1.4) - bigHeight);
        updateViewLayout(rightMask, maskLayoutParamsRight);

        // config images
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(centralButtonSize / 5, centralButtonSize / 5);
        // Integer division happens after negation: with cornerWidth 531 this is -531 / 4 = -132.
        layoutParams.leftMargin = -cornerWidth / 4;
        layoutParams.topMargin = smallHeight / 10;

        topLeftLayout.updateViewLayout(topLeftImage, layoutParams);

        // right top
        layoutParams = new LinearLayout.LayoutParams(centralButtonSize / 5, centralButtonSize / 5);
        layoutParams.leftMargin = cornerWidth / 5;
        topRightLayout.updateViewLayout(topRightImage, layoutParams);
        // left bottom
        layoutParams = new LinearLayout.LayoutParams(centralButtonSize / 5, centralButtonSize / 5);
        layoutParams.leftMargin = -cornerWidth / 4;
        bottomLeftLayout.updateViewLayout(bottomLeftImage, layoutParams);

        // right bottom
        layoutParams = new LinearLayout.LayoutParams(centralButtonSize / 5, centralButtonSize / 5);
        layoutParams.leftMargin = cornerWidth / 5;
        layoutParams.topMargin = -smallHeight / 10;
        bottomRightLayout.updateViewLayout(bottomRightImage, layoutParams);
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setPolygonViewEventListener(PolygonViewEventListener polygonViewEventListener) {
        eventListener = polygonViewEventListener;
    }


}
