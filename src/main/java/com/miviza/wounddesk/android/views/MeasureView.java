/*
 * Draws an adjustable measuring rectangle with a handle at the midpoint of each edge and lets
 * touch gestures move or resize it. init places a 200 px square near the screen centre and builds
 * the handles, cropRect and the drag region. onMeasure records the view size used as the drag
 * bounds. onTouchEvent picks a handle or a body drag on ACTION_DOWN, updates the edges on
 * ACTION_MOVE and notifies the listener on ACTION_UP. onDraw paints the rectangle and handles from
 * that shared state.
 */
package com.miviza.wounddesk.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.utils.LogUtils;

/////////////////////////////////////////////////////////////////////////////////////////
//
//  MeasureView
//
//  An adjustable rectangle with four edge handles. Dragging inside the rectangle
//  moves it; dragging a handle moves the corresponding edge. The current rectangle
//  is obtained by calling getSize.
//

public class MeasureView extends View {


    /////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////

    private static final String logTag = LogUtils.makeLogTag(MeasureView.class);
    private final Paint paint;
    private final Context context;
    /**
     * Slots hold the top, right, bottom and left handles, whose ids are 1 to 4; an id minus one
     * indexes this array.
     */
    private final MeasureButton[] handles = new MeasureButton[4];
    /**
     * activeHandle 0 means no handle is held. screenWidth and screenHeight stay 0 until the first
     * onMeasure. During a body drag, dragOffsetX and dragOffsetY keep the distance from the touch
     * to the rectangle's left and top edges.
     */
    private int screenWidth, screenHeight, activeHandle = 0, dragOffsetX, dragOffsetY;
    /**
     * Half the handle width in pixels. Handles are stored by their top-left corner, so adding or
     * subtracting this value converts between a handle's drawn position and its centre.
     */
    private double handleOffset;
    private Rect cropRect;
    private Region region;
    /**
     * Only four coordinates are live: topLeft.x is the left edge, topRight.y the top,
     * bottomRight.x the right and bottomLeft.y the bottom. The other coordinates of these points
     * are set in init but not updated by later moves.
     */
    private Point topLeft, topRight, bottomRight, bottomLeft;
    private boolean dragging = false;
    private OnChangeListener listener;


    /////////////////////////////////////////////////////////////
    // MeasureView
    //
    // Units are specified in screen pixels
    /////////////////////////////////////////////////////////////

    public MeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtils.LOGD(logTag, "--- DrawView() ---");
        this.context = context;
        paint = new Paint();
        init(context);
    }


    /////////////////////////////////////////////////////////////
    // init
    /////////////////////////////////////////////////////////////

    public void init(Context context) {

        LogUtils.LOGD(logTag, "--- init() ---");

        // get the height and width of the handle
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Decoding with the default target density gives the handle's size at baseline density,
        // and the scale below converts it to device pixels.
        bitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.camera_crop_height, bitmapOptions);
        int handleWidth = bitmap.getWidth();
        int handleHeight = bitmap.getHeight();
        // The width is halved with integer division before scaling; for example, a 45 px handle at
        // density 2.0 gives handleOffset 22 × 2.0 = 44.0.
        double scale = this.context.getResources().getDisplayMetrics().density;
        LogUtils.LOGD(logTag, "-   W: " + handleWidth + " H " + handleHeight);

        // we need this to position the handles properly
        handleOffset = (handleWidth/2)*scale;

        // display dimensions in pixels
        Point size = new Point();
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(size);
        int displayWidth = size.x;
        int displayHeight = size.y;

        // initial grid rect size in px
        final int SIZE = 200;
        final int HALFSIZE = SIZE/2;

        // initial grid rect coordinates for square centered on screen, shifted upward a bit
        int left = (displayWidth - SIZE) / 2;
        // For a 1080 × 1920 display this gives left 440 and top 760. The square then spans x
        // 440–640 and y 760–960, centred horizontally and 100 px above the vertical centre.
        int top = (displayHeight - SIZE) / 2 - HALFSIZE;

        // corner point positions
        topLeft = new Point();
        topLeft.x = left;
        topLeft.y = top;
        topRight = new Point();
        topRight.x = topLeft.x + SIZE;
        topRight.y = topLeft.y;
        bottomRight = new Point();
        bottomRight.x = topRight.x;
        bottomRight.y = topRight.y + SIZE;
        bottomLeft = new Point();
        bottomLeft.x = topLeft.x;
        bottomLeft.y = bottomRight.y;

        // handle position
        Point handleTopMiddle = new Point();
        // Each handle position is its bitmap's top-left corner, which is the edge midpoint shifted
        // left and up by handleOffset. With the example square and offset 44, the top handle sits
        // at (496, 716).
        handleTopMiddle.x = (int) Math.round(topLeft.x - handleOffset + (topRight.x - topLeft.x)/2);
        handleTopMiddle.y = (int) Math.round(topLeft.y - handleOffset);
        Point handleMiddleRight = new Point();
        handleMiddleRight.x = (int) Math.round(topRight.x - handleOffset);
        handleMiddleRight.y = (int) Math.round(topRight.y - handleOffset + (bottomRight.y - topRight.y)/2);
        Point handleBottomMiddle = new Point();
        handleBottomMiddle.x = handleTopMiddle.x;
        handleBottomMiddle.y = (int) Math.round(bottomRight.y - handleOffset);
        Point handleMiddleLeft = new Point();
        handleMiddleLeft.x = (int) Math.round(topLeft.x - handleOffset);
        handleMiddleLeft.y = handleMiddleRight.y;

        // handles
        handles[0] = new MeasureButton(this.context, R.drawable.camera_crop_height, handleTopMiddle, 1);
        handles[1] = new MeasureButton(this.context, R.drawable.camera_crop_width, handleMiddleRight, 2);
        handles[2] = new MeasureButton(this.context, R.drawable.camera_crop_height, handleBottomMiddle, 3);
        // The ids 1 to 4 passed here are what onTouchEvent stores in activeHandle and branches on.
        handles[3] = new MeasureButton(this.context, R.drawable.camera_crop_width, handleMiddleLeft, 4);

        // create the grid rect based on corner positions (note the grid rect is not a bitmap)
        cropRect = new Rect(topLeft.x, topRight.y, bottomRight.x, bottomLeft.y);

        // the drag zone
        region = new Region();
        // region is the hit area for body drags and is reset to cropRect whenever the rectangle
        // changes.
        region.set(cropRect);
    }


    /////////////////////////////////////////////////////////////
    // onMeasure
    /////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get screen size
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The measured view size, not the display size, bounds body drags in onTouchEvent.
        screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        float scale = context.getResources().getDisplayMetrics().density;
        LogUtils.LOGD(logTag, "-   Screensize: W = " + screenWidth + ", H = " + screenHeight + ", Scale = " + scale);
    }


    /////////////////////////////////////////////////////////////
    // onDraw
    /////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // draw grid
        paint.setColor(context.getResources().getColor(R.color.font_green));
        // A stroke width of 0 draws a one-pixel hairline outline.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(cropRect, paint);

        // draw the handles
        for (MeasureButton handle : handles) {
            // The MeasureButton objects only supply a bitmap and a position; drawing them here is
            // what makes them visible.
            canvas.drawBitmap(handle.getBitmap(), handle.getX(), handle.getY(), paint);
        }
    }


    /////////////////////////////////////////////////////////////
    // onTouchEvent
    /////////////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // touch coordinates
        final int touchX = (int) event.getX();
        final int touchY = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                //  reset active handle and drag
                activeHandle = 0;
                dragging = false;

                // allow drag anywhere
                if (region.contains(touchX, touchY)) {
                    // Touching (500, 800) on a rectangle with left 440 and top 760 gives offsets
                    // -60 and -40, which stay fixed for the rest of the drag.
                    dragOffsetX = topLeft.x - touchX;
                    dragOffsetY = topRight.y - touchY;
                    dragging = true;
                }

                // check if a handle has been touched
                for (MeasureButton handle : handles) {
                    // Hit testing uses the handle centre and a fixed 23 px radius. The first
                    // handle in array order within range wins and cancels any body drag, even when
                    // the touch is also inside the rectangle.
                    final int handleX = (int) Math.round(handle.getX() + handleOffset);
                    final int handleY = (int) Math.round(handle.getY() + handleOffset);
                    final double distance = Math.sqrt(((handleX - touchX)*(handleX - touchX)) + ((handleY - touchY)*(handleY - touchY)));
                    if (distance < 23) {
                        activeHandle = handle.getId();
                        dragging = false;
                        invalidate();
                        break;
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // The listener receives 1 on every release, whether or not anything moved.
                    // activeHandle is not cleared here; the next ACTION_DOWN resets it.
                    listener.onMeasureSizeChanged(1);
                }
                dragging = false;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                // Moves with neither a held handle nor a body drag change nothing.
                if (activeHandle > 0 || dragging) {
                    try {
                        // if dragging the center, keep bounds within screen size
                        if (dragging) {
                            // center moving...
                            // restrict x-pos
                            if ((dragOffsetX + touchX) > 0 && (screenWidth - (dragOffsetX + touchX + cropRect.width())) > 0) {
                                // Left follows the finger only while the whole rectangle stays
                                // strictly inside 0..screenWidth; otherwise it is pinned to the
                                // nearer side. With screenWidth 1080, width 200 and touchX +
                                // dragOffsetX = 900, the right test fails and left is pinned to
                                // 880.
                                topLeft.x = touchX + dragOffsetX;
                            }
                            else if ((screenWidth - (touchX + dragOffsetX + cropRect.width())) <= 0) {
                                topLeft.x = screenWidth - cropRect.width();
                            }
                            else {
                                topLeft.x = 0;
                            }

                            // restrict y-pos
                            if ((dragOffsetY + touchY) > 0 && (screenHeight - (dragOffsetY + touchY + cropRect.height())) > 0) {
                                // Vertical movement uses the same clamp against screenHeight, with
                                // topRight.y as the top edge.
                                topRight.y = touchY + dragOffsetY;
                            }
                            else if ((screenHeight - (touchY + dragOffsetY + cropRect.height())) <= 0) {
                                topRight.y = screenHeight - cropRect.height();
                            }
                            else {
                                topRight.y = 0;
                            }

                            // corner positions
                            bottomRight.x = topLeft.x + cropRect.width();
                            // A body drag keeps the width and height of the previous cropRect, so
                            // right and bottom are derived from the new left and top.
                            bottomLeft.y = topRight.y + cropRect.height();
                        }

                        // if moving a handle...
                        else {
                            if (activeHandle == 1) {
                                // The top edge may not come within handleOffset of the bottom;
                                // with bottom 960 and offset 44, touchY 950 sets top to 916.
                                if (touchY < bottomLeft.y - handleOffset) {
                                    topRight.y = touchY;
                                } else {
                                    topRight.y = (int) Math.round(bottomLeft.y - handleOffset);
                                }
                                // Only the held handle moves along its own axis here; its
                                // neighbours on the perpendicular edges are recentred further
                                // down.
                                handles[activeHandle - 1].setY((int) Math.round(topRight.y - handleOffset));
                            } else if (activeHandle == 2) {
                                // The right edge likewise stays at least handleOffset right of the
                                // left edge, and handles 3 and 4 apply the same limit to bottom
                                // and left.
                                if (touchX > topLeft.x + handleOffset) {
                                    bottomRight.x = touchX;
                                } else {
                                    bottomRight.x = (int) Math.round(topLeft.x + handleOffset);
                                }
                                handles[activeHandle - 1].setX((int) Math.round(bottomRight.x - handleOffset));
                            } else if (activeHandle == 3) {
                                if (touchY > topRight.y + handleOffset) {
                                    bottomLeft.y = touchY;
                                } else {
                                    bottomLeft.y = (int) Math.round(topRight.y + handleOffset);
                                }
                                handles[activeHandle - 1].setY((int) Math.round(bottomLeft.y - handleOffset));
                            } else if (activeHandle == 4) {
                                if (touchX < bottomRight.x - handleOffset) {
                                    topLeft.x = touchX;
                                } else {
                                    topLeft.x = (int) Math.round(bottomRight.x - handleOffset);
                                }
                                handles[activeHandle - 1].setX((int) Math.round(topLeft.x - handleOffset));
                            }
                        }

                        // re-position the handles
                        if (dragging) {
                            // top
                            handles[0].setX((int) Math.round(topLeft.x - handleOffset + (bottomRight.x - topLeft.x)/2));
                            // In a body drag all four handles are placed again from the new edges,
                            // using the same formulas as init.
                            handles[0].setY((int) Math.round(topRight.y - handleOffset));
                            // right
                            handles[1].setX((int) Math.round(bottomRight.x - handleOffset));
                            handles[1].setY((int) Math.round(topRight.y - handleOffset + (bottomLeft.y - topRight.y)/2));
                            // bottom
                            handles[2].setX((int) Math.round(topLeft.x - handleOffset + (bottomRight.x - topLeft.x)/2));
                            handles[2].setY((int) Math.round(bottomLeft.y - handleOffset));
                            // left
                            handles[3].setX((int) Math.round(topLeft.x - handleOffset));
                            handles[3].setY((int) Math.round(topRight.y - handleOffset + (bottomLeft.y - topRight.y)/2));
                        }
                        else {
                            // When one edge moves, only the two handles on the perpendicular edges
                            // need recentring. A top or bottom change recentres the left and right
                            // handles vertically, and a left or right change recentres the top and
                            // bottom handles horizontally.
                            if (activeHandle == 1 || activeHandle == 3) {
                                handles[1].setY((int) Math.round(topRight.y - handleOffset + (bottomLeft.y - topRight.y)/2));
                                handles[3].setY((int) Math.round(topRight.y - handleOffset + (bottomLeft.y - topRight.y)/2));
                            } else if (activeHandle == 2 || activeHandle == 4) {
                                handles[0].setX((int) Math.round(topLeft.x - handleOffset + (bottomRight.x - topLeft.x)/2));
                                handles[2].setX((int) Math.round(topLeft.x - handleOffset + (bottomRight.x - topLeft.x)/2));
                            }
                        }

                        // After every move the rectangle and hit region are rebuilt from the four
                        // live coordinates, so a Rect returned earlier by getSize keeps its old
                        // values.
                        cropRect = new Rect(topLeft.x, topRight.y, bottomRight.x, bottomLeft.y);
                        region.set(cropRect);
                        invalidate();
                    }
                    catch (Exception ex) {
                        // A failure during a move is reported and printed, and the gesture
                        // continues with whatever state was already updated.
                        CrashManager.getInstance().sendException(ex);
                        ex.printStackTrace();
                    }
                }
                break;

            // no default
        }

        // Returning true for every action keeps this view receiving the MOVE and UP events of each
        // gesture whose DOWN it got.
        return true;
    }


    /////////////////////////////////////////////////////////////
    // getSize
    /////////////////////////////////////////////////////////////

    public Rect getSize() {
        // Returns the current Rect object itself, in view pixels.
        return cropRect;
    }


    /////////////////////////////////////////////////////////////
    // setOnChangeListener
    /////////////////////////////////////////////////////////////

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }


    /////////////////////////////////////////////////////////////
    // onMeasureSizeChanged
    //
    // Called when the user releases the touch
    /////////////////////////////////////////////////////////////

    public interface OnChangeListener {
        /**
         * onTouchEvent always passes 1 as the argument.
         */
        void onMeasureSizeChanged(int i);
    }
}
