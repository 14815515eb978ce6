/*
 * Draws a string with its own Paint at a top-left offset that starts at (10, 10). The box used for
 * the frame and the hit test is the measured text width by the ascent-to-descent height,
 * recomputed on each use, so drawing and touch always agree on it. A down inside the box reports
 * the number to the Editor, and a move marks the decorations unsaved.
 */
package com.tordania.ghost.camera.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tordania.ghost.camera.Editor;

/**
 * A text layer of the Editor, in black (colour true) or white, framed while selected. Its number
 * is its index in Editor._ViewsArray; it is selected and dragged by touch as a StickerImage is.
 */
public class TextViewImage extends View {

    private final String text;
    private final Editor editor;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();
    private int number;
    private float x = 10, y = 10;
    private float lastTouchX, lastTouchY;
    private boolean selected = false;

    public TextViewImage(Context context, String text, int number, Editor editor, boolean colour) {
        super(context);
        this.text = text;
        this.number = number;
        this.editor = editor;
        textPaint.setColor(colour ? Color.BLACK : Color.WHITE);
        // 24 is scaled by scaledDensity, so the size follows the user's font scale as a 24sp text
        // would.
        textPaint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    private float textWidth() {
        return textPaint.measureText(text);
    }

    private float textHeight() {
        return textPaint.descent() - textPaint.ascent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline goes at y minus the ascent, which is negative, so the text's top meets y:
        // with an ascent of -22 the baseline lies at y + 22, matching the frame box that runs from
        // y to y + textHeight().
        canvas.drawText(text, x, y - textPaint.ascent(), textPaint);
        if (selected) {
            canvas.drawRect(x, y, x + textWidth(), y + textHeight(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The hit rule is the same as StickerImage's: edges are inside, and a down outside the
            // box declines the gesture so it falls to the layers below.
            if (event.getX() < x || event.getX() > x + textWidth()
                    || event.getY() < y || event.getY() > y + textHeight()) {
                return false;
            }
            editor.set_CurrentView(number);
            set_Selected(true);
            Editor.invalidateOtherStickers(number);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            x += event.getX() - lastTouchX;
            y += event.getY() - lastTouchY;
            Editor._DecorationsSaved = false;
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        invalidate();
        return true;
    }

    public void set_Selected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Must be kept equal to the layer's index in Editor._ViewsArray, since touches pass it to
     * set_CurrentView and invalidateOtherStickers.
     */
    public void set_NumberView(int number) {
        this.number = number;
    }
}
