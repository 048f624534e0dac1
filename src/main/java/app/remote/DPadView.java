package app.remote;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import io.github.beltetia.adb.DeferredTask;
import kotlin.jvm.functions.Function2;

/**
 * The round D-pad: four directions around OK, drawn in the middle of the view. A direction sends a
 * short press at once and, while held, repeats every 110 ms (CastTicker). OK sends a short press
 * when let go, or, held for the long-press time, the start of a long press (DeferredTask kind 2) and its
 * end when let go. The listener gets invoke(key code, direction): 1 long press start, 2 its end, 3 short.
 */
public final class DPadView extends View {
    public final UiFactory ui;
    public final Function2 listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Key code under the finger: 19 up, 20 down, 21 left, 22 right, 23 OK; 0 when none.
    public int pressedDirection;
    public boolean longPressed;
    private final CastTicker repeat = new CastTicker(this, 1);
    private final DeferredTask longPress = new DeferredTask(this, 2);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DPadView(UiFactory ui, Function2 listener) {
        super(ui.context);
        this.ui = ui;
        this.listener = listener;
    }

    private float radius() {
        return Math.min(Math.min(getWidth(), getHeight()) / 2.0f - this.ui.dp(4), this.ui.dp(140));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float r = radius();
        if (r <= 0) {
            return;
        }
        this.paint.setColor(-15394279);
        canvas.drawCircle(cx, cy, r, this.paint);
        int pressed = this.pressedDirection;
        if (pressed >= 19 && pressed <= 22) {
            // Start angles, clockwise from the right, for up, down, left and right.
            int[] start = {225, 45, 135, -45};
            this.paint.setColor(-14274772);
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, start[pressed - 19], 90.0f, true, this.paint);
        }
        // One arrow pointing right, turned for each direction.
        Path arrow = new Path();
        arrow.moveTo(cx + r * 0.8f, cy);
        arrow.lineTo(cx + r * 0.68f, cy - r * 0.09f);
        arrow.lineTo(cx + r * 0.68f, cy + r * 0.09f);
        arrow.close();
        this.paint.setColor(-7498094);
        for (int degrees = 0; degrees < 360; degrees += 90) {
            canvas.save();
            canvas.rotate(degrees, cx, cy);
            canvas.drawPath(arrow, this.paint);
            canvas.restore();
        }
        this.paint.setColor(pressed == 23 ? -2493029 : -14274772);
        canvas.drawCircle(cx, cy, r * 0.36f, this.paint);
        this.paint.setColor(pressed == 23 ? -16052722 : -855057);
        this.paint.setTextSize(this.ui.dp(17));
        this.paint.setTypeface(this.ui.getTypeface(700));
        this.paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("OK", cx, cy - (this.paint.descent() + this.paint.ascent()) / 2.0f, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float dx = event.getX() - getWidth() / 2.0f;
                float dy = event.getY() - getHeight() / 2.0f;
                double distance = Math.hypot(dx, dy);
                float r = radius();
                // Touches outside the pad are not ours.
                if (distance > r) {
                    return false;
                }
                this.ui.performHaptic(this);
                if (distance < r * 0.36f) {
                    this.pressedDirection = 23;
                    this.longPressed = false;
                    this.handler.postDelayed(this.longPress, ViewConfiguration.getLongPressTimeout());
                } else {
                    this.pressedDirection = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 22 : 21) : (dy > 0 ? 20 : 19);
                    this.listener.invoke(this.pressedDirection, 3);
                    this.handler.postDelayed(this.repeat, 400L);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.handler.removeCallbacks(this.repeat);
                this.handler.removeCallbacks(this.longPress);
                if (this.pressedDirection == 23) {
                    if (this.longPressed) {
                        this.listener.invoke(23, 2);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        this.listener.invoke(23, 3);
                    }
                }
                this.pressedDirection = 0;
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }
}
