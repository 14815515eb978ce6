/*
 * Decodes the named drawable once at construction. onDraw and onTouchEvent share that bitmap's box
 * at the offset (x, y): one draws and frames it, the other hit-tests and moves it. A down inside
 * the box reports the layer's number to the Editor through set_CurrentView and
 * invalidateOtherStickers, and each move marks the decorations unsaved.
 */
package com.tordania.ghost.camera.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tordania.ghost.camera.Editor;

/**
 * A sticker layer of the Editor: draws the named sticker drawable at (x, y), mirrored while
 * flipped and framed while selected. Its number is its index in Editor._ViewsArray. A touch on the
 * sticker selects and drags it; a touch outside it goes on to the layers below.
 */
public class StickerImage extends View {

    private final Bitmap sticker;
    private final Editor editor;
    private final Paint framePaint = new Paint();
    private int number;
    private float x, y;
    private float lastTouchX, lastTouchY;
    private boolean flipped = false;
    private boolean selected = false;

    public StickerImage(Context context, String drawableName, int number, Editor editor, int x, int y) {
        super(context);
        this.sticker = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
        this.number = number;
        this.editor = editor;
        this.x = x;
        this.y = y;
        framePaint.setColor(Color.YELLOW);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (flipped) {
            // Mirroring about the sticker's centre column maps x..x+width onto itself, so a
            // flipped sticker stays in place and the unflipped box still serves for the frame and
            // the hit test.
            canvas.scale(-1, 1, x + sticker.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(sticker, x, y, null);
        canvas.restore();
        if (selected) {
            canvas.drawRect(x, y, x + sticker.getWidth(), y + sticker.getHeight(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Edges count as inside. Returning false on a down outside the box makes this view
            // decline the whole gesture, so the touch can reach the views beneath it.
            if (event.getX() < x || event.getX() > x + sticker.getWidth()
                    || event.getY() < y || event.getY() > y + sticker.getHeight()) {
                return false;
            }
            editor.set_CurrentView(number);
            set_Selected(true);
            Editor.invalidateOtherStickers(number);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The step is taken from the previous event, which the down event also records: a down
            // at (50, 60) then a move to (70, 55) shifts the sticker by (20, -5).
            x += event.getX() - lastTouchX;
            y += event.getY() - lastTouchY;
            Editor._DecorationsSaved = false;
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        invalidate();
        return true;
    }

    public boolean getFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void set_Selected(boolean selected) {
        this.selected = selected;
    }

    /**
     * This number is what a touch reports to the Editor, so it must follow the layer's index in
     * Editor._ViewsArray whenever that index changes.
     */
    public void set_NumberView(int number) {
        this.number = number;
    }
}
