/*
 * Custom on/off switch drawn on a canvas: a rounded track, a white overlay that shrinks to reveal
 * the on color, and a shadowed thumb. State codes are 1 for off and 4 for on at rest, with 2 and 3
 * passed through on the way from off to on and from on to off. A tap calls setState twice, and the
 * pair lastState/state chooses the thumb's path in computeThumbOffset. Two progress values start
 * at 1 and are lowered on each onDraw; together they drive the animation.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.bralarix.fastcharging.StyleableAttrs;

public class MySwitchView extends View {
    private int width;
    private int height;
    private int onColor = -11282583;
    private int offColor = -1842205;
    private float trackLeft;
    private float trackTop;
    private float trackRight;
    private float trackBottom;
    private float trackWidth;
    private float trackHeight;
    private float strokeWidth;
    private float scaleFactor;
    private float centerX;
    private float centerY;
    private float translateY;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float thumbSize;
    private float thumbRadius;
    private float thumbGap;
    private float travelEnd;
    private float travelMid;
    private float startOffset;
    private float midOffset;
    /**
     * Both count down from 1 to 0. pressProgress drives the thumb's slide and stretch, and
     * toggleProgress drives the white overlay.
     */
    private float pressProgress;
    private float toggleProgress;
    private final Paint paint = new Paint();
    private final Path trackPath = new Path();
    private final Path thumbPath = new Path();
    private final RectF rect = new RectF();
    private RadialGradient shadowGradient;
    private OnCheckedChangeListener listener;
    /**
     * With factor 2 this returns t to the fourth power, so 0.9 maps to about 0.656 and motion is
     * fastest at the start of each countdown.
     */
    private final AccelerateInterpolator interpolator = new AccelerateInterpolator(2.0f);
    /**
     * lastState holds the code from before the latest setState.
     */
    private int state = 1;
    private int lastState = this.state;
    private boolean checked = false;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MySwitchView switchView, boolean isChecked);
    }

    /**
     * Only the checked flag survives recreation, written as 1 or 0.
     */
    static final class SavedState extends BaseSavedState {
        private boolean isChecked;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.isChecked ? 1 : 0);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            this.isChecked = 1 == parcel.readInt();
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public MySwitchView(Context context) {
        this(context, null);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.MySwitchView);
        try {
            // Indexes follow StyleableAttrs.MySwitchView: 2 is the on color, 1 the off color and 0
            // the checked flag. A checked switch starts at state 4 with lastState still 1, which
            // puts the thumb at travelEnd without animation.
            this.onColor = typedArray.getColor(2, -11282583);
            this.offColor = typedArray.getColor(1, -1842205);
            this.checked = typedArray.getBoolean(0, false);
            this.state = this.checked ? 4 : 1;
        } finally {
            typedArray.recycle();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 0.65 of the offered width, whatever the height spec says: width 200
        // gives height 130.
        setMeasuredDimension(oWidth, (int) (oWidth * 0.65f));
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.width = w;
        this.height = h;
        this.trackTop = 0.0f;
        this.trackLeft = 0.0f;
        this.trackRight = this.width;
        // The track fills the top 91%, and the remainder is room for the shadow drawn translateY
        // lower. For 200 by 130, trackBottom is 118.3 and translateY is 11.7.
        this.trackBottom = this.height * 0.91f;
        this.trackWidth = this.trackRight - this.trackLeft;
        this.trackHeight = this.trackBottom - this.trackTop;
        this.centerX = (this.trackRight + this.trackLeft) / 2.0f;
        this.centerY = (this.trackBottom + this.trackTop) / 2.0f;
        this.translateY = this.height - this.trackBottom;
        this.startY = 0.0f;
        this.startX = 0.0f;
        this.endY = this.trackBottom;
        this.endX = this.trackBottom;
        this.thumbSize = this.endX - this.startX;
        // The thumb is 95% of the track height, and the leftover ring becomes strokeWidth. That is
        // always 5% of trackHeight, so scaleFactor is always 0.95. For 200 by 130 the radius is
        // about 56.2 and strokeWidth about 5.9.
        this.thumbRadius = (0.95f * (this.trackBottom - this.trackTop)) / 2.0f;
        this.thumbGap = 0.2f * this.thumbRadius;
        this.strokeWidth = ((this.trackBottom - this.trackTop) / 2.0f - this.thumbRadius) * 2.0f;
        // For 200 by 130, travelEnd is 200 - 118.3 = 81.7, and travelMid subtracts the 11.2 gap to
        // give about 70.5.
        this.travelEnd = this.trackWidth - this.thumbSize;
        this.travelMid = this.travelEnd - this.thumbGap;
        this.startOffset = 0.0f;
        this.midOffset = 0.0f;
        this.scaleFactor = 1.0f - (this.strokeWidth / this.trackHeight);
        // Two half circles of diameter trackBottom, swept 90 to 270 degrees on the left and 270 to
        // 90 on the right, closed into a stadium.
        RectF arcOval = new RectF(this.trackLeft, this.trackTop, this.trackBottom, this.trackBottom);
        this.trackPath.reset();
        this.trackPath.arcTo(arcOval, 90.0f, 180.0f);
        arcOval.left = this.width - this.trackBottom;
        arcOval.right = this.width;
        this.trackPath.arcTo(arcOval, 270.0f, 180.0f);
        this.trackPath.close();
        this.rect.left = this.startX;
        this.rect.right = this.endX;
        this.rect.top = this.startY + (this.strokeWidth / 2.0f);
        this.rect.bottom = this.endY - (this.strokeWidth / 2.0f);
        // Black fading to transparent from the thumb's centre out to its half-size.
        this.shadowGradient = new RadialGradient(this.thumbSize / 2.0f, this.thumbSize / 2.0f, this.thumbSize / 2.0f, Color.BLACK, 0, TileMode.CLAMP);
    }

    /**
     * Jumps without animation and does not call the listener. The same value again changes
     * nothing, so the thumb keeps its side.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) setState(checked ? 4 : 1);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.isChecked = this.checked;
        return ss;
    }

    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.checked = ss.isChecked;
        this.state = this.checked ? 4 : 1;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setAntiAlias(true);
        // Transitional 3 counts as on and 2 as off, the sides they start from.
        boolean isOnSide = this.state == 4 || this.state == 3;
        this.paint.setStyle(Style.FILL);
        this.paint.setColor(isOnSide ? this.onColor : this.offColor);
        canvas.drawPath(this.trackPath, this.paint);
        // Each frame lowers both values by 0.1, clamped at 0, so a tap animates for about ten
        // frames.
        this.toggleProgress = this.toggleProgress - 0.1f > 0.0f ? this.toggleProgress - 0.1f : 0.0f;
        this.pressProgress = this.pressProgress - 0.1f > 0.0f ? this.pressProgress - 0.1f : 0.0f;
        float interpolatedProgress = this.interpolator.getInterpolation(this.toggleProgress);
        float interPressedProgress = this.interpolator.getInterpolation(this.pressProgress);
        // At rest the overlay scales to 0 when on, so the whole track shows onColor. When off it
        // scales to scaleFactor, leaving a rim of offColor. While toggling it moves between the
        // two, centred at cx.
        float scale = this.scaleFactor * (isOnSide ? interpolatedProgress : 1.0f - interpolatedProgress);
        canvas.save();
        float cx = this.centerX + ((this.travelEnd + this.thumbRadius) - this.centerX) * (isOnSide ? 1.0f - interpolatedProgress : interpolatedProgress);
        canvas.scale(scale, scale, cx, this.centerY);
        this.paint.setColor(Color.WHITE);
        canvas.drawPath(this.trackPath, this.paint);
        canvas.restore();
        canvas.save();
        // Moving down by translateY first puts the shadow below the thumb, and the later translate
        // back up places the thumb itself.
        canvas.translate(computeThumbOffset(interPressedProgress), this.translateY);
        boolean reversing = this.state == 3 || this.state == 2;
        // After a tap the state is 1 or 4, so the stretch runs unreversed and relaxes to a circle
        // as the value falls.
        buildThumbPath(reversing ? 1.0f - interPressedProgress : interPressedProgress);
        this.paint.setStyle(Style.FILL);
        this.paint.setColor(-13421773);
        this.paint.setShader(this.shadowGradient);
        canvas.drawPath(this.thumbPath, this.paint);
        this.paint.setShader(null);
        canvas.translate(0.0f, -this.translateY);
        canvas.scale(0.98f, 0.98f, this.thumbSize / 2.0f, this.thumbSize / 2.0f);
        this.paint.setStyle(Style.FILL);
        this.paint.setColor(Color.WHITE);
        canvas.drawPath(this.thumbPath, this.paint);
        this.paint.setStyle(Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth * 0.5f);
        this.paint.setColor(isOnSide ? -11871648 : -4210753);
        canvas.drawPath(this.thumbPath, this.paint);
        canvas.restore();
        // reset also clears anti-aliasing, style and stroke width, so onDraw sets them again each
        // time.
        this.paint.reset();
        if (this.toggleProgress > 0.0f || this.pressProgress > 0.0f) {
            invalidate();
        }
    }

    // Horizontal thumb offset for the transition from lastState to state.
    private float computeThumbOffset(float interpolatedValue) {
        float offset;
        float from;
        float to;
        // The key is state minus lastState. The value falls toward 0, and each formula equals from
        // at 0, so the thumb settles at from and starts near to. A tap to on gives key 2, moving
        // from near 0 to travelEnd. A tap to off gives key -2, moving from near travelMid to 0.
        // setChecked gives key 3 or -3 with value 0, placing the thumb straight at travelEnd or 0.
        switch (this.state - this.lastState) {
            case -3:
                from = this.startOffset;
                to = this.travelEnd;
                offset = from + (to - from) * interpolatedValue;
                break;
            case -2:
                if (this.state == 1) {
                    from = this.startOffset;
                    to = this.travelMid;
                    offset = from + (to - from) * interpolatedValue;
                } else if (this.state != 2) {
                    offset = 0.0f;
                } else {
                    from = this.midOffset;
                    to = this.travelEnd;
                    offset = from + (to - from) * interpolatedValue;
                }
                break;
            case -1:
                if (this.state == 3) {
                    from = this.travelMid;
                    to = this.travelEnd;
                    offset = from + (to - from) * interpolatedValue;
                } else if (this.state != 1) {
                    offset = 0.0f;
                } else {
                    from = this.startOffset;
                    to = this.midOffset;
                    offset = from + (to - from) * interpolatedValue;
                }
                break;
            case 1:
                if (this.state == 2) {
                    from = this.midOffset;
                    to = this.startOffset;
                    offset = from - (from - to) * interpolatedValue;
                } else if (this.state != 4) {
                    offset = 0.0f;
                } else {
                    from = this.travelEnd;
                    to = this.travelMid;
                    offset = from - (from - to) * interpolatedValue;
                }
                break;
            case 2:
                if (this.state == 4) {
                    from = this.travelEnd;
                    to = this.midOffset;
                    offset = from - (from - to) * interpolatedValue;
                } else if (this.state != 4) {
                    offset = 0.0f;
                } else {
                    from = this.travelMid;
                    to = this.startOffset;
                    offset = from - (from - to) * interpolatedValue;
                }
                break;
            case 3:
                from = this.travelEnd;
                to = this.startOffset;
                offset = from - (from - to) * interpolatedValue;
                break;
            default:
                offset = 0.0f;
                break;
        }
        return offset - this.startOffset;
    }

    private void buildThumbPath(float interpolatedValue) {
        this.thumbPath.reset();
        // The left half circle stays fixed, and the right one uses the rect moved right by
        // thumbGap times the value: 1 gives a pill thumbGap wider, 0 a circle.
        this.rect.left = this.startX + (this.strokeWidth / 2.0f);
        this.rect.right = this.endX - (this.strokeWidth / 2.0f);
        this.thumbPath.arcTo(this.rect, 90.0f, 180.0f);
        this.rect.left = (this.startX + (this.thumbGap * interpolatedValue)) + (this.strokeWidth / 2.0f);
        this.rect.right = (this.endX + (this.thumbGap * interpolatedValue)) - (this.strokeWidth / 2.0f);
        this.thumbPath.arcTo(this.rect, 270.0f, 180.0f);
        this.thumbPath.close();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Taps count only at rest and while at least one progress is 0. A tap sets both to 1 and
        // onDraw lowers them together, so further taps wait for the animation to end.
        if ((this.state == 4 || this.state == 1) && this.toggleProgress * this.pressProgress == 0.0f) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Claiming DOWN lets the view receive the UP, where the toggle happens.
                    return true;
                case MotionEvent.ACTION_UP:
                    // lastState ends as 2 or 3 after the two setState calls, and checked flips
                    // only on the second.
                    this.lastState = this.state;
                    if (this.state == 1) {
                        setState(2);
                    } else if (this.state == 4) {
                        setState(3);
                    }
                    this.pressProgress = 1.0f;
                    invalidate();
                    if (this.state == 2) {
                        animateTo(4);
                    } else if (this.state == 3) {
                        animateTo(1);
                    }
                    // Receives the already flipped value.
                    if (this.listener != null) {
                        this.listener.onCheckedChanged(this, this.checked);
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private synchronized void animateTo(int targetState) {
        if (targetState == 4 || targetState == 1) {
            // toggleProgress restarts only when lastState lies on the other side, so the overlay
            // animates only on a real side change. pressProgress restarts every time.
            if ((targetState == 4 && (this.lastState == 1 || this.lastState == 2)) || (targetState == 1 && (this.lastState == 4 || this.lastState == 3))) {
                this.toggleProgress = 1.0f;
            }
            this.pressProgress = 1.0f;
            setState(targetState);
        }
    }

    private void setState(int state) {
        // checked follows only the resting codes: reaching 4 sets it, reaching 1 clears it, and 2
        // or 3 leave it unchanged.
        if (this.checked || state != 4) {
            if (this.checked && state == 1) {
                this.checked = false;
            }
        } else if (!this.checked) {
            this.checked = true;
        }
        this.lastState = this.state;
        this.state = state;
        postInvalidate();
    }
}
