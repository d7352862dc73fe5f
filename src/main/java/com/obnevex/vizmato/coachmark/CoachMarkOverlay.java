/*
 * Dims the whole screen with a translucent color and erases a rectangular or rounded hole over a
 * target view, with a transparent button over the hole, an optional arrow image, a hint text and a
 * skip button. initView sizes the hole from the target's on-screen bounds times a scale, and each
 * show variant stores the next text, arrow and alignment and then starts a handler-driven
 * animation that eases the hole from startRect to endRect. On every frame AnimationRunnable passes
 * the eased value to updateAnimation for the hole geometry, while the linear progress field drives
 * setUpView, which fades the text and arrow out, swaps in the pending text and arrow midway, and
 * fades them back in at the new target. onDraw repaints the dim color and clears the hole on each
 * pass, re-runs setUpView, and runs layoutArrow once after an arrow is created. Taps on the hole
 * go to the overlay click listener or else the target view, and the skip button reports to the
 * overlay interface.
 */
package com.obnevex.vizmato.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

public class CoachMarkOverlay extends RelativeLayout {
    /**
     * Rect that layoutArrow and setUpView place the arrow and text against; setUpView points it at
     * endRect only from 80% of an animation on, and back at startRect when idle.
     */
    private Rect anchorRect;
    private ImageView arrowView;
    /**
     * Set by layoutArrow and read by setUpView; applyRect calls setUpView before layoutArrow, so
     * text placed in one pass uses the arrow position from the previous pass.
     */
    private int arrowX;
    private int arrowY;
    /**
     * Arrow size from dimension resources as set by createArrow or applyArrow, used for the
     * arrow's layout params and for text offsets; this is separate from the measured height that
     * setUpView reads into a local of the same name.
     */
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Current arrow kind, where null means no arrow; after construction it changes only at the
     * swap inside setUpView.
     */
    private ArrowPosition arrowPosition = null;
    /**
     * Arrow kind asked for by the latest show call; setUpView swaps it in while the text and arrow
     * are at alpha 0.
     */
    private ArrowPosition nextArrowPosition;
    /**
     * Set by the aligned show calls and setTextViewAlignment, and copied into textAlignment at the
     * swap; nothing here clears it, so it carries into later plain show calls.
     */
    private CoachMarkAlignment pendingTextAlignment;
    private CoachMarkAlignment textAlignment;
    private TextView textView;

    /**
     * Transparent button kept over startRect so that taps on the hole are caught; layoutButton
     * moves it only at construction and when an animation completes.
     */
    private Button targetButton;
    private Button skipButton;
    /**
     * Factor by which the hole exceeds the target, applied around the target's centre; at 1 the
     * hole matches the target exactly.
     */
    private float scale = 1f;
    private boolean enabled = true;
    private View targetView = null;
    /**
     * Holds the last layout params built: the skip button's in initView, then each arrow's in
     * createArrow and applyArrow.
     */
    private RelativeLayout.LayoutParams arrowLayoutParams;
    /**
     * Hole corner radius at the start of an animation; updateAnimation interpolates radius from
     * this toward endValue.
     */
    double startValue = 0.0;
    /**
     * Corner radius of the hole in pixels: 0 gives square corners, and half the side of a square
     * hole gives a circle.
     */
    private float radius = 0;
    /**
     * Animation length in milliseconds; zero or less makes AnimationRunnable finish on its first
     * run.
     */
    double duration = 0;
    private int[] targetLocation = new int[2];
    private Path clipPath;
    boolean initialized = false;
    RectF overlayRect = new RectF();
    private String hint;
    private Paint clearPaint;
    private CoachMarkPosition placement;
    private boolean textCenterPending = false;
    private boolean roundTarget;
    private boolean textCentered;
    private String hintText = null;
    /**
     * True from beginAnimation until the final frame; while set, setUpView at interval 1 leaves
     * anchorRect alone.
     */
    private boolean animating = false;
    Context context;
    /**
     * When set, setUpView stops moving the text and changing its alpha, though the text still
     * changes at the swap and the arrow still fades out.
     */
    private boolean textLocked = false;
    /**
     * Gap in pixels between the hole and the arrow, read from a dimension once in initView.
     */
    int arrowPadding;
    /**
     * Multipliers on the text padding dimensions, set by setTextOffsets; the default of 1 uses the
     * dimensions unchanged.
     */
    private float textOffsetY = 1f;
    private float textOffsetX = 1f;
    /**
     * Linear progress of the current animation from 0 to 1, which times the fades in setUpView; it
     * stays 1 when idle.
     */
    double progress = 1;
    double scaleFactor = 1;
    /**
     * Set by createArrow because the new arrow has no measured size yet; onDraw runs layoutArrow
     * once and clears it.
     */
    boolean needsArrowLayout;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so animation frames
     * run on that thread.
     */
    private Handler handler;
    private Runnable animator = new AnimationRunnable(this);
    View.OnClickListener overlayClickListener;

    /**
     * Hole at the start of the current animation; when an animation ends it takes endRect's value
     * and becomes the resting hole.
     */
    Rect startRect;
    /**
     * Hole the running animation moves toward, built by beginAnimation and replaceable by
     * setTargetRect.
     */
    Rect endRect;
    /**
     * Holds the round flag of the last beginAnimation; setTargetRect and setClipInsets use it to
     * pick the round geometry.
     */
    private boolean reversed;
    double animStartTime;
    double endValue;
    /**
     * Hole drawn on this frame; updateAnimation rewrites its edges in place, which is why initView
     * gives it its own copy of startRect.
     */
    private Rect currentRect;
    private int overlayColor;
    /**
     * When true, SCREEN_RIGHT_ALIGNED text keeps view-start alignment instead of being switched to
     * centred.
     */
    private boolean alignScreenRight= false;

    CoachMarkOverlayInterface overlayInterface;

    /**
     * Builds the overlay with a tap listener for the hole and a fixed BOTTOM placement. targetView
     * must be non-null and already laid out, because initView reads its screen location and size
     * at once.
     */
    public CoachMarkOverlay(Context context, View targetView, View.OnClickListener clickListener, boolean round, String hint, CoachMarkAlignment textAlignment, float scale, ArrowPosition arrowPosition) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.overlayClickListener = clickListener;
        this.hint = hint;
        this.roundTarget = round;
        this.placement = CoachMarkPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        initView();
    }

    /**
     * Same as the first constructor but without a tap listener, so taps on the hole fall through
     * to the target's performClick.
     */
    public CoachMarkOverlay(Context context, View targetView, boolean round, String hint, CoachMarkAlignment textAlignment, float scale, ArrowPosition arrowPosition) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.hint = hint;
        this.roundTarget = round;
        this.placement = CoachMarkPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        initView();
    }

    /**
     * Leaves scale at 1, arrowPosition null and textAlignment null, so no arrow is made and TOP
     * placement only sets the text's Y.
     */
    public CoachMarkOverlay(Context context, View targetView, boolean round, String hint, CoachMarkPosition placement) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.hint = hint;
        this.roundTarget = round;
        this.placement = placement;
        initView();
    }

    public CoachMarkOverlay(Context context, View targetView, boolean round, String hint, CoachMarkPosition placement, float scale, ArrowPosition arrowPosition) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.hint = hint;
        this.roundTarget = round;
        this.placement = placement;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        initView();
    }

    public CoachMarkOverlay(Context context, View targetView, boolean round, String hint, CoachMarkPosition placement, float scale, ArrowPosition arrowPosition, CoachMarkAlignment textAlignment) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.hint = hint;
        this.roundTarget = round;
        this.placement = placement;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        this.textAlignment = textAlignment;
        initView();
    }

    /**
     * Builds the hole geometry, the child views and the paint, then runs one layout pass through
     * layoutButton and applyRect; every field the later methods read is set here.
     */
    private void initView() {
        initialized = true;
        setClickable(true);
        // ViewGroups skip onDraw by default, and this turns drawing back on so the dim and the
        // hole get painted.
        setWillNotDraw(false);
        clearPaint = new Paint();
        // CLEAR sets the covered pixels to fully transparent, which is how the hole is cut out of
        // the dim color.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        arrowPadding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
        // The hardware layer gives this view its own buffer, so the CLEAR draw in onDraw erases
        // only this view's pixels and the screen behind shows through the hole.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        // Grows the target's bounds by scale around its centre: at location (100, 200), size 80x40
        // and scale 1.5 this gives left 80, top 190, right 200, bottom 250, a 120x60 rect.
        startRect = new Rect(
                (int) (location[0] - width * (scale - 1) / 2),
                (int) (location[1] - height * (scale - 1) / 2),
                (int) (location[0] + width * (1 + (scale - 1) / 2)),
                (int) (location[1] + height * (1 + (scale - 1) / 2)));
        if (roundTarget) {
            //Calculate round rect for rect with given scale
            if (width == height) {
                startRect = new Rect(
                        (int) (location[0] - width * (scale - 1) / 2),
                        (int) (location[1] - height * (scale - 1) / 2),
                        (int) (location[0] + width * (1 + (scale - 1) / 2)),
                        (int) (location[1] + height * (1 + (scale - 1) / 2)));
            } else {
                // Round and not square: the hole becomes a square on the shorter side, centred
                // along the longer side. For the 80x40 example, (80 - 40) / 2 = 20 gives left 110,
                // top 190, right 170, bottom 250, a 60x60 square centred on x = 140.
                if (width > height) {
                    startRect = new Rect(
                            (int) (location[0] + (width - height) / 2 - height * (scale - 1) / 2),
                            (int) (location[1] - height * (scale - 1) / 2),
                            (int) (location[0] + (width - height) / 2 + height * (1 + (scale - 1) / 2)),
                            (int) (location[1] + height * (1 + (scale - 1) / 2)));
                } else {
                    startRect = new Rect(
                            (int) (location[0] - width * (scale - 1) / 2),
                            (int) (location[1] + (height - width) / 2 - width * (scale - 1) / 2),
                            (int) (location[0] + width * (1 + (scale - 1) / 2)),
                            (int) (location[1] + ((height - width) / 2 + width * (1 + (scale - 1) / 2))));
                }
            }
        } else {
            startRect = new Rect(
                    (int) (location[0] - width * (scale - 1) / 2),
                    (int) (location[1] - height * (scale - 1) / 2),
                    (int) (location[0] + width * (1 + (scale - 1) / 2)),
                    (int) (location[1] + height * (1 + (scale - 1) / 2)));
        }
        // anchorRect and startRect are the same object here, and currentRect is a separate copy
        // because updateAnimation mutates it.
        anchorRect = startRect;
        currentRect = new Rect(startRect);
        if (roundTarget) {

            // Half the scaled shorter side, 40 * 1.5 / 2 = 30 in the example, which makes the
            // 60x60 hole a circle; non-round holes keep radius 0.
            this.radius = width > height ? height * scale / 2 : width * scale / 2;
            startValue = radius;

        }
        targetButton = new Button(context);
        targetButton.setFitsSystemWindows(true);
        targetButton.setBackgroundColor(Color.TRANSPARENT);
        targetButton.setOnClickListener(new TargetClickListener(this));
        // The arrow exists only when a position was given; otherwise applyArrow creates it later
        // on a swap.
        if (arrowPosition != null)
            createArrow();
        if (hint != null) {
            textView = new TextView(context);
            textView.setText(hint);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            // Starts at alpha 0, but the applyRect call at the end of initView runs setUpView with
            // progress 1, and that sets alpha 1 while the text is not locked.
            textView.setAlpha(0);
            LayoutParams layoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutparams);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTypeface(DZDazzleApplication.getAppTypeface());
            textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());

            addView(textView);
        }

        addView(targetButton);
        skipButton = new Button(context);
        skipButton.setFitsSystemWindows(true);
        skipButton.setBackgroundColor(Color.GRAY);

        // The skip button's size and position come from fixed dimensions and do not follow the
        // target.
        arrowLayoutParams = new LayoutParams((int) context.getResources().getDimension(R.dimen.skip_button_width),
                (int) context.getResources().getDimension(R.dimen.skip_button_height));
        skipButton.setY(context.getResources().getDimension(R.dimen.skip_button_y));
        skipButton.setX(context.getResources().getDimension(R.dimen.skip_button_x));
        skipButton.setBackground(getResources().getDrawable(R.drawable.skip_button));
        skipButton.setTextSize(15);
        skipButton.setTypeface(DZDazzleApplication.getAppTypeface());
        skipButton.setAllCaps(false);
        skipButton.setPadding(0, 0, 0, 0);
        skipButton.setLayoutParams(arrowLayoutParams);
        skipButton.setText(R.string.skip_text);

        skipButton.setOnClickListener(new SkipClickListener(this));
        addView(skipButton);
        handler = new Handler();
        clipPath = new Path();
        // layoutArrow here still sees an arrow of width and height 0, so the real arrow position
        // comes from the needsArrowLayout pass in onDraw.
        layoutButton();
        applyRect(currentRect);
        overlayColor = AppUtils.getColor(context, R.color.coachMarkOverlay);
    }

    /**
     * Applies one animation frame: interval is the eased fraction, and it lerps radius and the
     * four edges of currentRect. For example, at 0.25 a left edge moving from 80 to 200 lands on
     * 110, and a radius moving from 30 to 0 lands on 22.5.
     */
    private void updateAnimation(float interval) {
        if (reversed)
            radius = (float) ((endValue - startValue) * (interval) + startValue);
        else
            radius = (float) (startValue + (endValue - startValue) * interval);

        currentRect.left = (int) (startRect.left + (endRect.left - startRect.left) * interval);
        currentRect.top = (int) (startRect.top + (endRect.top - startRect.top) * interval);
        currentRect.right = (int) (startRect.right + (endRect.right - startRect.right) * interval);
        currentRect.bottom = (int) (startRect.bottom + (endRect.bottom - startRect.bottom) * interval);
        applyRect(currentRect);
        invalidate();

        // Only frames below 1 schedule the next run of animator, about 5 ms later; the value 1
        // ends the chain.
        if (interval < 1f) {
            handler.postDelayed(animator, 5);
        }
    }

    /**
     * Starts an animation toward view: it records the timing and the round flag, builds endRect
     * and endValue with the current scale, and posts the first frame. With a null view only the
     * flags and timing fields change and no frame is posted.
     */
    private void beginAnimation(long duration, View view, boolean round) {
        animating = true;
        this.duration = duration;
        this.reversed = round;
        this.animStartTime = System.currentTimeMillis();
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            int width = view.getWidth();
            int height = view.getHeight();
            if (round) {
                if (width == height) {
                    endRect = new Rect(
                            (int) (location[0] - width * (scale - 1) / 2),
                            (int) (location[1] - height * (scale - 1) / 2),
                            (int) (location[0] + width * (1 + (scale - 1) / 2)),
                            (int) (location[1] + height * (1 + (scale - 1) / 2)));
                } else {
                    if (width > height) {
                        // The right edge is written as width - (width - height) / 2 rather than as
                        // initView's (width - height) / 2 + height; with integer division the two
                        // differ by 1 pixel when width - height is odd, for example 81x40 gives 61
                        // against 60.
                        endRect = new Rect(
                                (int) (location[0] + (width - height) / 2 - height * (scale - 1) / 2),
                                (int) (location[1] - height * (scale - 1) / 2),
                                (int) (location[0] + (width - ((width - height) / 2)) + height * ((scale - 1) / 2)),
                                (int) (location[1] + height + height * ((scale - 1) / 2)));
                    } else {
                        endRect = new Rect(
                                (int) (location[0] - width * (scale - 1) / 2),
                                (int) (location[1] + (height - width) / 2 - width * (scale - 1) / 2),
                                (int) (location[0] + width * (1 + (scale - 1) / 2)),
                                (int) (location[1] + (((height - width) / 2 + width * (1 + (scale - 1) / 2)))));
                    }
                }
                // End radius is half the side of the square hole, with integer division: a side of
                // 61 gives 30.
                endValue = width > height ? (float) (endRect.width() / 2) : (float) (endRect.height() / 2);
            } else {
                endRect = new Rect(
                        (int) (location[0] - width * (scale - 1) / 2),
                        (int) (location[1] - height * (scale - 1) / 2),
                        (int) (location[0] + width * (1 + (scale - 1) / 2)),
                        (int) (location[1] + height * (1 + (scale - 1) / 2)));
                // Non-round targets end with radius 0, so a rounded hole squares off during the
                // move.
                endValue = 0f;
            }
            targetButton.setVisibility(VISIBLE);
            // post runs the first frame on the next looper pass; later frames are re-posted by
            // updateAnimation.
            handler.post(animator);
        }
    }

    /**
     * Updates the drawn hole from the given rect, then places the text before the arrow; callers
     * invalidate as needed.
     */
    private void applyRect(Rect currentRect) {
        overlayRect.set(currentRect);
        setUpView((float) progress);
        layoutArrow();

    }

    /**
     * Reconfigures an existing arrow, or creates one, for a new position during the swap.
     * Rotations are reset first so a previous position's flip does not carry over.
     */
    private void applyArrow(ArrowPosition arrowPosition) {
        if (arrowView == null)
            createArrow();
        arrowView.setRotation(0f);
        arrowView.setRotationX(0f);
        arrowView.setRotationY(0f);
        // BOTTOM_LEFT, BOTTOM_TEXT_LEFT and BOTTOM_DOWN keep the arrowWidth and arrowHeight of
        // the previous arrow.
        switch (arrowPosition) {
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180f);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotationY(180f);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                arrowView.setRotation(180f);
                break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180f);
                break;
            case TOP_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_DOWN:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                break;
        }
        // Built from whatever arrowWidth and arrowHeight now hold, including the sizes kept from
        // the previous arrow for the cases the switch leaves unsized.
        arrowLayoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
    }

    /**
     * Creates and adds the arrow view for the current arrowPosition field, so callers set that
     * field first; BOTTOM_DOWN and any position not listed take the default drawable and the
     * arrow6 size.
     */
    private void createArrow() {
        arrowView = new ImageView(context);
        switch (arrowPosition) {
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow3_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow3_height);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow4_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow4_height);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180f);
                break;
            case TOP_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                arrowView.setRotation(180f);
                break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180f);
                break;
            default:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow6_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow6_height);
                break;
        }
        arrowLayoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
        // Adds the arrow on top of the views already added, and asks onDraw for a layout pass once
        // the arrow has a measured size.
        addView(arrowView);
        needsArrowLayout = true;
    }

    /**
     * Covers startRect with the tap button; it is called only at construction and after an
     * animation completes, so during a move the button stays over the old hole.
     */
    final void layoutButton() {
        targetButton.setWidth(startRect.width());
        targetButton.setHeight(startRect.height());
        targetButton.setX(startRect.left);
        targetButton.setY(startRect.top);
    }

    /**
     * Places the arrow next to anchorRect using its measured size. For example, TOP_STRAIGHT with
     * a hole centred at x 140 and a 20-pixel-wide arrow gives arrowX 130, with the arrow's bottom
     * arrowPadding above the hole.
     */
    private void layoutArrow() {
        if (arrowView != null) {
            int padding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
            switch (arrowPosition) {
                case TOP_LEFT:
                    // The arrow's centre sits 0.2 of its width left of the hole's centre, because
                    // it is shifted left by 0.7 of its width.
                    arrowX = (int) (anchorRect.centerX() - arrowView.getWidth() * 0.7f);
                    arrowY = anchorRect.top - arrowView.getHeight() - arrowPadding;
                    break;
                case BOTTOM_RIGHT:
                    arrowX = anchorRect.right + arrowPadding;
                    arrowY = (int) (anchorRect.bottom - anchorRect.height() * 0.2);
                    break;
                case BOTTOM_LEFT:
                    arrowX = anchorRect.left - arrowView.getWidth();
                    arrowY = (int) (anchorRect.bottom - anchorRect.height() * 0.2);
                    break;
                case BOTTOM_TEXT_LEFT:
                    // Horizontally this follows the skip button's right edge rather than the hole.
                    arrowX = skipButton.getRight();
                    arrowY = anchorRect.bottom + arrowPadding;
                    break;
                case DOWN_STRAIGHT:
                    arrowX = anchorRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = anchorRect.bottom + arrowPadding;
                    break;
                case TOP_STRAIGHT:
                    arrowX = anchorRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = anchorRect.top - arrowView.getHeight() - arrowPadding;
                    break;
                case BOTTOM_STRAIGHT:
                    arrowX = anchorRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = anchorRect.bottom + arrowPadding;
                    break;
                case BOTTOM_LEFT1:
                    arrowX = anchorRect.left - arrowView.getWidth();
                    arrowY = anchorRect.centerY() - arrowView.getHeight();
                    break;
                case BOTTOM_LEFT2:
                    // centerX minus half the hole's width is the hole's left edge, so the arrow
                    // ends at the left edge with its bottom on the hole's top.
                    arrowX = anchorRect.centerX() - arrowView.getWidth() - anchorRect.width() / 2;
                    arrowY = anchorRect.top - arrowView.getHeight();
                    break;
                default:
                    arrowX = anchorRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = anchorRect.top - arrowView.getHeight() - arrowPadding;
                    break;
            }
            arrowView.setX(arrowX);
            arrowView.setY(arrowY);
        }
    }


    /**
     * Called from applyRect and onDraw with the linear progress. It first positions the text from
     * placement, textAlignment and the arrow unless locked, then drives alpha and the
     * mid-animation swap of text and arrow.
     */
    private void setUpView(float interval) {
        if(textView!=null) {
            if (!textLocked) {
                // Measured arrow height, 0 without an arrow; this shadows the arrowHeight field,
                // which only the BOTTOM default branch reads.
                int arrowHeight;
                if(arrowView!=null)
                    arrowHeight=arrowView.getHeight();
            else
                arrowHeight = 0;
            switch (placement) {
                case CENTER:
                    // CENTER placement puts the text to the left of the arrow's left edge, one
                    // text-size above the arrow's top.
                    textView.setY(arrowY - getResources().getDimension(R.dimen.coach_mark_text_size));
                    textView.setX(arrowX - textView.getWidth());
                    break;
                case TOP:
                    // Above the hole by the text height, the arrow height and a padding scaled by
                    // textOffsetX; with a null textAlignment only this Y is applied and X keeps
                    // its last value.
                    textView.setY(anchorRect.top - textView.getHeight() - arrowHeight - textOffsetX * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                    if (textAlignment != null) {
                        switch (textAlignment) {
                            case ARROW_START:
                                textView.setX(arrowX - textView.getWidth());
                                break;
                            case ARROW_CENTER:
                                textView.setY(arrowY - textView.getHeight() - textOffsetX * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                // The text's X is set so that 70% of its width lies left of the
                                // arrow's centre.
                                textView.setX(arrowX + (arrowWidth / 2) - (textView.getWidth() * 0.7f));
                                break;
                            case CENTER:
                                textView.setX((getWidth() / 2) - (textView.getWidth() / 2));
                                break;
                            case ABOVE_ARROW:
                                textView.setY(arrowY - textView.getHeight());
                                textView.setX(arrowX - textView.getWidth() + getResources().getDimension(R.dimen.onboarding_right_alignrd_padding));
                                break;
                            default:
                                textView.setX(arrowX + arrowWidth - textView.getWidth());
                                break;
                        }
                    }
                    break;
                case BOTTOM:
                    // BOTTOM without an arrow does not position the text at all.
                    if (arrowPosition == null)
                        break;
                    switch (arrowPosition) {
                        case BOTTOM_TEXT_LEFT:
                            textView.setX(arrowX + arrowWidth + textOffsetX * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                            // Y is the measured arrow height plus the hole's bottom, less half the
                            // text height, plus a padding scaled by textOffsetY.
                            textView.setY(arrowHeight + anchorRect.bottom - textView.getHeight() / 2 + textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                            break;
                        default:
                            if (textAlignment == CoachMarkAlignment.SCREEN_RIGHT_ALIGNED) {
                                // Uses the display width rather than this view's width, leaving a
                                // fixed right padding.
                                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                DisplayMetrics metrics = new DisplayMetrics();
                                wm.getDefaultDisplay().getMetrics(metrics);
                                int width = metrics.widthPixels;
                                textView.setX(width - textView.getWidth() - context.getResources().getDimension(R.dimen.onboarding_right_alignrd_padding));
                                if(!alignScreenRight)
                                        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                                textView.setText(textView.getText());
                            } else if (textAlignment == CoachMarkAlignment.CENTER) {
                                textView.setX((getWidth() / 2) - (textView.getWidth() / 2));
                            } else if (textAlignment == CoachMarkAlignment.ARROW_CENTER) {
                                textView.setX(arrowX + (arrowWidth / 2) - (textView.getWidth() * 0.5f));
                            } else if (textAlignment == CoachMarkAlignment.ARROW_END) {
                                textView.setX(arrowX + arrowWidth - textView.getWidth());
                            } else
                                textView.setX(arrowX - textView.getWidth() + 30);
                            // Below the arrow by the arrowHeight field, the dimension size, plus a
                            // padding scaled by textOffsetY.
                            textView.setY(arrowY + this.arrowHeight + textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                            break;
                    }
                    break;
                }
            }
            // Fade out, swap in the next text and arrow, then fade back in as the animation progresses
            if (interval == 1f) {
                // Idle, or the final frame, after animating has been cleared: the anchor follows
                // startRect, which by then holds the new target.
                if (!animating)
                    anchorRect = startRect;
                if (!textLocked) {
                    textView.setAlpha(1f);
                }
                if (arrowView != null)
                    arrowView.setAlpha(1f);
            } else if (interval < 0.2) {
                // First 20% of the run: alpha falls linearly, so progress 0.05 gives (0.2 - 0.05)
                // / 0.2 = 0.75.
                float alpha = (float) ((0.2 - interval) / 0.2);
                anchorRect = startRect;
                if (!textLocked)
                    textView.setAlpha(alpha);
                if (arrowView != null)
                    arrowView.setAlpha(alpha);
            } else if (interval < 0.8) {
                // From 20% to 80% everything stays invisible, and the new text is set again on
                // each frame in this window, even while locked.
                textCenterPending = textCentered;
                textView.setText(hintText);
                if (!textLocked)
                    textView.setAlpha(0f);
                if (arrowView != null)
                    arrowView.setAlpha(0f);
                // Arrow kinds are compared by identity; the same kind keeps the current arrow
                // view.
                if (nextArrowPosition != arrowPosition) {
                    if (nextArrowPosition != null) {
                        // arrowPosition is set before applyArrow so that createArrow, which reads
                        // the field, builds the new kind when no arrow view exists.
                        arrowPosition = nextArrowPosition;
                        // With an arrow change, the pending alignment takes effect here.
                        textAlignment = pendingTextAlignment;
                        applyArrow(nextArrowPosition);
                    } else {
                        // The old arrow view stays a child of the overlay at the alpha 0 set just
                        // above; only the reference is dropped.
                        arrowView = null;
                        arrowPosition = null;
                    }
                } else if (pendingTextAlignment != null) {
                    // With the same arrow, an alignment given by an aligned show still applies.
                    textAlignment = pendingTextAlignment;
                }
            } else if (interval < 1f) {
                if (!textLocked) {
                    // Last 20%: the text and arrow fade in at the new anchor, so progress 0.9
                    // gives (0.9 - 0.8) / 0.2 = 0.5.
                    float fade = (float) ((interval - 0.8) / 0.2);
                    // Moving the anchor only once alpha has reached 0 keeps the jump to the new
                    // target from being seen.
                    anchorRect = endRect;
                    textView.setAlpha(fade);
                    if (arrowView != null)
                        arrowView.setAlpha(fade);
                }
            } else {
                if (!textLocked) {
                    textView.setAlpha(1f);
                    if (arrowView != null)
                        arrowView.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Cubic ease-in-out: t over duration d, from b to b + c. With b 0, c 1, d 1, t 0.25 gives
     * 0.0625, t 0.5 gives 0.5 and t 0.75 gives 0.9375.
     */
    public float easeInOutCubic(float t, float b, float c, float d) {
        t /= (d / 2);
        if (t < 1)
            return (c / 2 * t * t * t) + b;
        t -= 2;
        return c / 2 * ((t * t * t) + 2) + b;
    }

    /**
     * Scales a 0..1 fraction by duration and eases it from start to to, clamping negative results
     * to 0. For example, fraction 0.5 with start 0, to 100 and duration 10 gives t 5 and the value
     * 50.
     */
    public float easeToInt(float time, int start, int to, int duration) {
        time *= duration;
        int change = to - start;
        time = easeInOutCubic(time, start, change, duration);
        if (time < 0) time = 0;
        return time;
    }

    /**
     * Both values multiply padding dimensions in setUpView: y scales the vertical gap below the
     * arrow in BOTTOM placement, and x scales the TOP gap and the BOTTOM_TEXT_LEFT horizontal gap.
     */
    public void setTextOffsets(float y, float x) {
        this.textOffsetY = y;
        this.textOffsetX = x;

    }

    /**
     * The hint's text view for an overlay built without a hint: white in the app typeface, as
     * initView makes it.
     */
    private TextView newHintView() {
        TextView hintView = new TextView(context);
        hintView.setTextColor(context.getResources().getColor(R.color.white));
        hintView.setTypeface(DZDazzleApplication.getAppTypeface());
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
        return hintView;
    }

    /**
     * Moves the hole to targetView and queues text and arrowPosition for the swap. The text view
     * is created first when the overlay was built without a hint.
     */
    public void show(long duration, View targetView, boolean round, String text, ArrowPosition arrowPosition, float scale) {
        if (textView == null) {
            textView = newHintView();
            addView(textView);
        }
        // Resets any centring that the SCREEN_RIGHT_ALIGNED branch applied to the shared text
        // view.
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        hintText = text;
        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        // Scale must be stored before beginAnimation, because endRect is computed from it.
        this.scale = scale;
        beginAnimation(duration, targetView, round);
    }

    /**
     * Same as show, but also queues an alignment that becomes textAlignment at the swap.
     */
    public void showAligned(long duration, View targetView, boolean round, String text, ArrowPosition arrowPosition, float scale, CoachMarkAlignment coachMarkAlignment) {
        if (textView == null) {
            textView = newHintView();
            addView(textView);
        }
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        hintText = text;
        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        pendingTextAlignment = coachMarkAlignment;
        this.scale = scale;
        beginAnimation(duration, targetView, round);
    }

    /**
     * Same as showAligned, and also sets whether screen-right-aligned text keeps view-start
     * alignment; the flag stays set for later calls.
     */
    public void showAlignedScreen(long duration, View targetView, boolean round, String text, ArrowPosition arrowPosition, float scale, CoachMarkAlignment coachMarkAlignment, boolean screenAlign) {
        if (textView == null) {
            textView = newHintView();
            addView(textView);
        }
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        hintText = text;
        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        pendingTextAlignment = coachMarkAlignment;
        this.scale = scale;
        this.alignScreenRight=screenAlign;
        beginAnimation(duration, targetView, round);
    }

    /**
     * Placement is applied immediately rather than at the swap, so setUpView lays out the
     * fading-out text with the new placement; the text alignment is reset only when the view is
     * created here.
     */
    public void showPlaced(long duration, View targetView, boolean round, String text, CoachMarkPosition placement, ArrowPosition arrowPosition, float scale) {
        if (textView == null) {
            textView = newHintView();
            textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            addView(textView);

        }
        this.placement = placement;
        hintText = text;
        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        this.scale = scale;
        beginAnimation(duration, targetView, round);
    }

    /**
     * Combines showPlaced and showAligned: placement changes at once, and the alignment waits for
     * the swap.
     */
    public void showPlacedAligned(long duration, View targetView, boolean round, String text, CoachMarkPosition placement, ArrowPosition arrowPosition, float scale, CoachMarkAlignment coachMarkAlignment) {
        if (textView == null) {
            textView = newHintView();
            addView(textView);
        }
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        hintText = text;
        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        pendingTextAlignment = coachMarkAlignment;
        this.scale = scale;
        this.placement = placement;
        beginAnimation(duration, targetView, round);
    }

    /**
     * Replaces the endRect of the animation just started with one inset by the given offsets; for
     * example, insets 10, 5, 10, 5 shrink a 120x60 rect to 100x50. It should follow a show call,
     * because it reads reversed and scale from that call, and endValue is left unchanged.
     */
    public void setTargetRect(View targetView, int offSetX, int offSetY, int offsetMaxX, int offsetMaxY) {
        if (targetView != null) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            endRect = null;
            int width = targetView.getWidth();
            int height = targetView.getHeight();
            if (reversed) {
                if (width == height) {
                    endRect = new Rect(
                            (int) (location[0] - width * (scale - 1) / 2) + offSetX,
                            (int) (location[1] - height * (scale - 1) / 2) + offSetY,
                            (int) (location[0] + width * (1 + (scale - 1) / 2)) - offsetMaxX,
                            (int) (location[1] + height * (1 + (scale - 1) / 2)) - offsetMaxY);
                } else {
                    if (width > height) {
                        endRect = new Rect(
                                (int) (location[0] + (width - height) / 2 - height * (scale - 1) / 2) + offSetX,
                                (int) (location[1] - height * (scale - 1) / 2) + offSetY,
                                (int) (location[0] + (width - ((width - height) / 2)) + height * ((scale - 1) / 2)) - offsetMaxX,
                                (int) (location[1] + height * (1 + (scale - 1) / 2)) - offsetMaxY);
                    } else {
                        endRect = new Rect(
                                (int) (location[0] - width * (scale - 1) / 2) + offSetX,
                                (int) (location[1] + (height - width) / 2 - width * (scale - 1) / 2) + offSetY,
                                (int) (location[0] + width * (1 + (scale - 1) / 2)) - offsetMaxX,
                                (int) (location[1] + (((height - width) / 2 + width * (1 + (scale - 1) / 2)))) - offsetMaxY);
                    }
                }

            } else {
                endRect = new Rect(
                        (int) (location[0] - width * (scale - 1) / 2) + offSetX,
                        (int) (location[1] - height * (scale - 1) / 2) + offSetY,
                        (int) (location[0] + width * (1 + (scale - 1) / 2)) - offsetMaxX,
                        (int) (location[1] + height * (1 + (scale - 1) / 2)) - offsetMaxY);
            }
        }
    }

    /**
     * Freezes text placement and alpha in setUpView; see the textLocked field for what still
     * changes.
     */
    public void setLocked(boolean locked) {
        this.textLocked = locked;
    }

    /**
     * Redraws the current hole as startRect inset by the offsets and, for round holes, resets
     * startValue to half the shorter side of startRect. The next animation frame rebuilds
     * currentRect from startRect and endRect, so the inset lasts only until then.
     */
    public void setClipInsets(View view, int offSetX, int offSetY, int offsetMaxX, int offsetMaxY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        currentRect = new Rect(startRect.left + offSetX, startRect.top + offSetY, startRect.right - offsetMaxX, startRect.bottom - offsetMaxY);
        if (reversed)
            startValue = startRect.width() > startRect.height() ? (double) (startRect.height() / 2) : (double) (startRect.width() / 2);
        applyRect(currentRect);
        invalidate();
    }

    /**
     * Paints each frame: it lays out a new arrow once it has a size, refreshes the text and alpha
     * from progress, fills the view with the dim color and then erases the hole.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (targetView != null) {
            this.targetView.getLocationOnScreen(targetLocation);
        }
        if (needsArrowLayout) {
            needsArrowLayout = false;
            layoutArrow();
        }
        setUpView((float) progress);
        canvas.drawColor(overlayColor);
        clipPath.reset();
        // With radius 0 this is a plain rectangle, and a radius of half the side of a square hole
        // makes it a circle.
        clipPath.addRoundRect(overlayRect, radius, radius, Path.Direction.CCW);
        canvas.drawPath(clipPath, clearPaint);
    }


    /**
     * Read at tap time, so it can be swapped at any point; when it is null, taps fall through to
     * the target view.
     */
    public void setOverlayClickListener(View.OnClickListener overlayClickListener) {
        this.overlayClickListener = overlayClickListener;
    }


    /**
     * Takes effect only at the next swap inside an animation, not immediately.
     */
    public void setTextViewAlignment(CoachMarkAlignment coachMarkAlignment) {
        this.pendingTextAlignment = coachMarkAlignment;
    }

    /**
     * Ignored when there is no text view yet.
     */
    public void setTextViewCenter(boolean isCenter) {
        if (textView != null)
            this.textCentered = isCenter;
    }

    /**
     * Receives the skip button's callback; while it is unset, skip taps do nothing.
     */
    public void setiCoachMarkOverlayInterface(CoachMarkOverlayInterface overlayInterface){
        this.overlayInterface = overlayInterface;
    }

    /**
     * Frame driver posted by beginAnimation: moves the hole from startRect to endRect over
     * duration, eased, and at the end makes the new target the start.
     */
    static final class AnimationRunnable implements Runnable {
        final CoachMarkOverlay overlay;

        AnimationRunnable(CoachMarkOverlay overlay) {
            this.overlay = overlay;
        }

        @Override
        public void run() {
            CoachMarkOverlay o = overlay;
            // Elapsed time is measured from animStartTime, so the animation keeps its wall-clock
            // length even when frames run late.
            double elapsed = System.currentTimeMillis() - o.animStartTime;
            // Linear fraction capped at 1; for example, 100 ms into a 400 ms run gives 0.25, which
            // eases to 0.0625 for the geometry.
            float interval = o.duration <= 0 ? 1f : (float) Math.min(1.0, elapsed / o.duration);
            if (interval >= 1f) {
                // startRect and startValue take the end values before the last frame, so the final
                // lerp lands exactly on the end rect and radius, and the next animation starts
                // from here.
                o.startRect = o.endRect;
                o.startValue = o.endValue;
                o.animating = false;
                o.progress = 1;
                o.updateAnimation(1f);
                o.layoutButton();
            } else {
                // Fades use the linear fraction while the hole moves by the eased one, so the swap
                // window stays at 20%..80% of wall-clock time.
                o.progress = interval;
                o.updateAnimation(o.easeInOutCubic(interval, 0f, 1f, 1f));
            }
        }
    }

    /** Tap on the button over the hole: to the overlay's click listener, else to the target. */
    static final class TargetClickListener implements View.OnClickListener {
        final CoachMarkOverlay overlay;

        TargetClickListener(CoachMarkOverlay overlay) {
            this.overlay = overlay;
        }

        @Override
        public void onClick(View view) {
            if (overlay.overlayClickListener != null) {
                overlay.overlayClickListener.onClick(view);
            } else if (overlay.targetView != null) {
                overlay.targetView.performClick();
            }
        }
    }

    /**
     * Forwards skip taps to the overlay interface when one is set.
     */
    static final class SkipClickListener implements View.OnClickListener {
        final CoachMarkOverlay overlay;

        SkipClickListener(CoachMarkOverlay overlay) {
            this.overlay = overlay;
        }

        @Override
        public void onClick(View view) {
            if (overlay.overlayInterface != null) {
                overlay.overlayInterface.skipCoachMarkOverlay();
            }
        }
    }
}
