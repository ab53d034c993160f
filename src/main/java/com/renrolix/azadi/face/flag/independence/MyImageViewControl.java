/*
 * Shows a photo with four draggable face markers (two eyes, mouth, chin), placed from a center
 * point and an eye distance, and builds overlays from where they sit. setDisplayPoints must run
 * before the view draws with a bitmap, because onDraw reads sourceRect and faceRect. A touch down
 * picks the marker under the finger, moves drag its center, and release recomputes the eye
 * distance from the two eye boxes. In swap mode onDraw draws only the mask bitmap into the box
 * that swapface computes, so swapface must run before swap is turned on. The other public methods
 * are bitmap helpers for rounding, rotating, edge fading, overlay blending and cropping the face
 * box.
 */
package com.renrolix.azadi.face.flag.independence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class MyImageViewControl extends AppCompatImageView {

    /**
     * The distance from the touch to a corner or the center must be strictly below this many
     * pixels for that point to be picked; otherwise selectedCorner stays 0 and moves do nothing.
     */
    private static final int MAX_DISTANCE_FROM_CORNER_TO_DRAG = 75;
    /**
     * These are corner codes stored in selectedCorner, and every nonzero code moves the marker the
     * same way.
     */
    private static final int UPPER_LEFT = 1;
    private static final int UPPER_RIGHT = 2;
    private static final int LOWER_LEFT = 3;
    private static final int LOWER_RIGHT = 4;
    private static final int CENTER = 5;

    /**
     * The size of the marker being dragged is copied from its box on touch down, so moveSection
     * keeps that size while recentering it.
     */
    private float roiWidth=100,roiHeight=100;
    /**
     * rotate90Image indexes this list by rectId, so it must hold an entry at the selected marker's
     * index.
     */
    public ArrayList<Bitmap> faceBitmap = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setDisplayPoints stores this center point; dragging markers does not change it, and
     * swapface1 builds the face box around it.
     */
    private int mPX=0;
    private int mPY=0;
    Bitmap eyeBitmark,mouthBitmark,chinBitmark,maskBit;
    private int selectedCorner,eye=0;
    private Bitmap mBitmap;
    public boolean touchrectangle = false;
    boolean isDragging = false;
    /**
     * halfMarkerSize is half the side of each marker square, so markers start 40 px across.
     */
    int rectId,halfMarkerSize =20;
    /**
     * Marker boxes in view pixels: 0 left eye, 1 right eye, 2 mouth, 3 chin, and 4 the face box
     * that swapface1 fills in.
     */
    RectF faceRect[] = null;
    /**
     * Only index 5 is filled with a box that onDraw reads, and swapface sets it.
     */
    RectF faceAgingRect[]= null;
    Rect sourceAgingRect[] = null;
    /**
     * Source areas of the marker images are 0 eye, 1 mouth and 2 chin, so faceRect[2] pairs with
     * sourceRect[1] and faceRect[3] with sourceRect[2].
     */
    Rect sourceRect[]=null;
    public boolean swap = false;
    Context cont;

    public MyImageViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cont = context;
        init();
    }

    public MyImageViewControl(Context context) {
        super(context);
		this.cont = context;
        init();
    }

    public boolean isSwap() {
        return this.swap;
    }

    public void setSwap(boolean swaps) {
        this.swap = swaps;
    }

    /**
     * Loads the marker images once; setDisplayPoints reads their sizes, so construction must
     * finish before it is called.
     */
    private void init() {
        chinBitmark = BitmapFactory.decodeResource(getResources(), R.drawable.markers_chin);
        eyeBitmark = BitmapFactory.decodeResource(getResources(), R.drawable.markers_eye);
        mouthBitmark = BitmapFactory.decodeResource(getResources(), R.drawable.markers_mouth);
        // The stored mask style position indexes MainActivity.mask_style_Images, so it has to lie
        // within that array.
        maskBit = BitmapFactory.decodeResource(getResources(), MainActivity.mask_style_Images[PreferenceData.getPosMaskStyle(cont)]);
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    /**
     * mBitmap keeps its own copy for cropping while the view shows the bitmap passed in; on null,
     * mBitmap keeps its previous value.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // RGB_565 has no alpha channel, so pixels later read from this copy come back fully
            // opaque.
            this.mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(this.mBitmap);
            canvas.setBitmap(this.mBitmap);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        }
        super.setImageBitmap(bitmap);
    }

    public void setDisplayPoints(int centerX, int centerY, int unusedX, int unusedY,
                                 int eyeDistance) {
        this.faceRect = new RectF[5];
        this.sourceRect = new Rect[5];
        this.mPX = centerX;
        this.mPY = centerY;
        this.eye = eyeDistance;
        // Odd distances lose half a pixel here; for example, 81 gives halfEye 40.
        int halfEye = eyeDistance / 2;
        int leftEyeX = centerX - halfEye;
        int rightEyeX = halfEye + centerX;
        this.faceRect[0] = new RectF(leftEyeX - this.halfMarkerSize, centerY - this.halfMarkerSize, leftEyeX + this.halfMarkerSize, centerY
                + this.halfMarkerSize);
        this.faceRect[1] = new RectF(rightEyeX - this.halfMarkerSize, centerY - this.halfMarkerSize, rightEyeX + this.halfMarkerSize, centerY
                + this.halfMarkerSize);
        // With center (200, 300), eye distance 80 and halfMarkerSize 20, the eye boxes are x 140 to
        // 180 and 220 to 260 at y 280 to 320, the mouth box is x 160 to 240 at y 360 to 400, and
        // the chin box sits at y 400 to 440.
        this.faceRect[2] = new RectF(this.mPX - halfEye, this.mPY + eyeDistance - this.halfMarkerSize, this.mPX + halfEye,
                this.mPY + eyeDistance + this.halfMarkerSize);
        // The chin box is as wide as the mouth box and sits 1.5 eye distances below the center.
        this.faceRect[3] = new RectF(this.mPX - halfEye, 1.5F * eyeDistance + this.mPY - this.halfMarkerSize,
                this.mPX + halfEye, 1.5F
                * eyeDistance + this.mPY + this.halfMarkerSize);
        // Each source rect covers the whole marker image, so drawBitmap scales every image to fit
        // its box.
        this.sourceRect[0] = new Rect(0, 0, this.eyeBitmark.getWidth(),
                this.eyeBitmark.getHeight());
        this.sourceRect[1] = new Rect(0, 0, this.mouthBitmark.getWidth(),
                this.mouthBitmark.getHeight());
        this.sourceRect[2] = new Rect(0, 0, this.chinBitmark.getWidth(),
                this.chinBitmark.getHeight());
    }

    /**
     * The arrays read here are null unless setDisplayPoints has run once a bitmap is set, and
     * unless swapface has run once swap is on.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mBitmap != null)
            if (!isSwap()) {
                canvas.drawBitmap(eyeBitmark, sourceRect[0], faceRect[0], null);
                canvas.drawBitmap(eyeBitmark, sourceRect[0], faceRect[1], null);
                canvas.drawBitmap(mouthBitmark, sourceRect[1], faceRect[2], null);
                canvas.drawBitmap(chinBitmark, sourceRect[2], faceRect[3], null);

                // The marker under the finger is labelled just above its top edge, offset by 5
                // percent of the view width.
                if (touchrectangle) {
                    if (rectId == 0) {
                        canvas.drawText("lefteye", faceRect[0].left, faceRect[0].top - scaleX(5), this.mPaint);
                    }
                    if (rectId == 1) {
                        canvas.drawText("righteye", faceRect[1].left, faceRect[1].top - scaleX(5), this.mPaint);
                    }
                    if (rectId == 2) {
                        canvas.drawText("mouth", faceRect[2].left, faceRect[2].top - scaleX(5), this.mPaint);
                    }
                    if (rectId == 3) {
                        canvas.drawText("chin", faceRect[3].left, faceRect[3].top - scaleX(5), this.mPaint);
                    }
                }
            } else {
                // The trimmed mask area is drawn scaled into the box from swapface.
                canvas.drawBitmap(maskBit, this.sourceAgingRect[5], this.faceAgingRect[5], null);
            }
    }

    /**
     * Returning true keeps the move and up events of the gesture coming to this view.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The paint is set here because marker labels are only drawn while touchrectangle is set
        // by the down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(scaleX(7));
            isDragging = true;
            selectNearestCorner((int) event.getX(), (int) event.getY());
        }

        // Moves are applied even without isDragging; with nothing selected, moveSelectedCorner
        // only redraws.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveSelectedCorner((int) event.getX(), (int) event.getY());
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isDragging) {
                isDragging = false;
                touchrectangle = false;
                moveSelectedCorner((int) event.getX(), (int) event.getY());
                // The eye distance becomes the horizontal gap between the eye box centers, e.g.
                // 240 - 160 = 80, and it goes negative if the left eye is dragged past the right
                // one.
                this.eye = ((int) (this.faceRect[1].centerX() - this.faceRect[0].centerX()));
            }
        }
        return true;
    }

    private void selectNearestCorner(int x, int y) {
        selectedCorner = 0;
        boolean found = false;
        // Boxes are checked in index order, so the first one containing the touch wins where boxes
        // overlap; null entries, such as an unset face box, are skipped.
        for (int i = 0; i < faceRect.length; ++i) {
            RectF rect = faceRect[i];
            if (rect != null && rect.contains(x, y)) {
                this.rectId = i;
                touchrectangle = true;
                this.roiWidth = rect.width();
                this.roiHeight = rect.height();
                found = true;
                break;
            }
        }
        // Nothing was touched, so no corner gets selected
        if (!found) {
            return;
        }

        // Each call below keeps the smaller distance and records its point, so a later point wins
        // only when strictly closer and ties go to the earlier one.
        int distance = MAX_DISTANCE_FROM_CORNER_TO_DRAG;

        distance = cornerDistanceAndSelection(x, y, faceRect[rectId].left, faceRect[rectId].top, distance, UPPER_LEFT);

        distance = cornerDistanceAndSelection(x, y, faceRect[rectId].left, faceRect[rectId].top + faceRect[rectId].height(), distance, LOWER_LEFT);

        distance = cornerDistanceAndSelection(x, y, faceRect[rectId].left + faceRect[rectId].width(), faceRect[rectId].top, distance, UPPER_RIGHT);

        distance = cornerDistanceAndSelection(x, y, faceRect[rectId].left + faceRect[rectId].width(), faceRect[rectId].top + faceRect[rectId].height(), distance, LOWER_RIGHT);

        // Any point inside a 40 px marker is at most about 28 px from its center, below the 75 px
        // limit, so a touch inside a default-size marker always selects something.
        distance = cornerDistanceAndSelection(x, y, faceRect[rectId].left + faceRect[rectId].width() / 2f, faceRect[rectId].top + faceRect[rectId].height() / 2f, distance, CENTER);

    }

    /**
     * Every corner code leads to the same move of the whole marker, and the view is redrawn in all
     * cases.
     */
    private void moveSelectedCorner(int x, int y) {
        switch (selectedCorner) {
            case UPPER_LEFT:
                moveSection(x, y);
                break;
            case UPPER_RIGHT:
                moveSection(x, y);
                break;
            case LOWER_LEFT:
                moveSection(x, y);
                break;
            case LOWER_RIGHT:
                moveSection(x, y);
                break;
            case CENTER:
                moveSection(x, y);
                break;
        }
        invalidate();
    }

    private void moveSection(int x, int y) {
        // The new center is the touch point, so the marker stays under the finger.
        float centerX = x;
        float centerY = y;

        // Only move while the marker stays inside the view
        if (centerX > faceRect[rectId].width() / 2 && centerX < getWidth() - faceRect[rectId].width() / 2) {
            // Example: a 40 px marker in a 1080 px view follows touch x only from 21 to 1059; x
            // and y are checked separately, so the marker can still slide along an edge.
            faceRect[rectId].left = centerX - roiWidth / 2;
            faceRect[rectId].right = centerX + roiWidth / 2;
        }
        if (centerY > faceRect[rectId].height() / 2 && centerY < getHeight() - faceRect[rectId].height() / 2) {
            faceRect[rectId].top = centerY - roiHeight / 2;
            faceRect[rectId].bottom = centerY + roiHeight / 2;
        }
    }

    /**
     * Returns the best distance so far, lowered to this point's distance and with selectedCorner
     * set when it is strictly closer.
     */
    private int cornerDistanceAndSelection(int touchedX, int touchedY, float cornerX,
                                           float cornerY, int distance, int cornerNumber) {
        int currentDistance = calculateDistance(touchedX, touchedY, cornerX, cornerY);
        if (distance > currentDistance) {
            selectedCorner = cornerNumber;
            distance = currentDistance;
        }
        return distance;
    }

    private int calculateDistance(int x, int y, float x2, float y2) {
        float dx = x - x2;
        float dy = y - y2;
        double distanceInPx = Math.sqrt(dx * dx + dy * dy);
        // The result truncates toward zero; for example, an offset of 3 by 4 gives 5, and 1.5 by
        // 1.5 gives 2.
        return (int) distanceInPx;
    }

    /**
     * Builds the aging and mask boxes from the current marker centers and eye distance, then
     * redraws.
     */
    public void swapface() {
        this.faceAgingRect = new RectF[6];
        this.sourceAgingRect = new Rect[6];
        // The mask source skips the top 90 rows, 10 columns on the right and 15 rows at the
        // bottom, so the mask image must be larger than that.
        this.sourceAgingRect[5] = new Rect(0, 90, this.maskBit.getWidth() - 10,
                this.maskBit.getHeight() - 15);
        // The two centerY terms cancel, so offset is -0.3 * eye, e.g. -24 for eye 80.
        float offset = (this.faceRect[0].centerY() - this.faceRect[0].centerY() - 1.2F * this.eye) / 2.0F / 2.0F;
        this.faceAgingRect[0] = new RectF((10.0F
                + this.faceRect[0].centerX() + this.faceRect[1].centerX()) / 2.0F - 1.1F
                * this.eye, this.faceRect[0].centerY() + offset - 1.2F * this.eye,
                (this.faceRect[0].centerX() + this.faceRect[1].centerX()) / 2.0F + 10.0F
                        + 1.2F * this.eye, offset + this.faceRect[0].centerY());
        float doubledOffset = offset * 2.0F * 2.0F;

        this.faceAgingRect[1] = new RectF((10.0F
                + this.faceRect[0].centerX() + this.faceRect[1].centerX()) / 2.0F - 1.1F
                * this.eye, this.faceRect[0].centerY() + doubledOffset - 1.2F * this.eye,
                (this.faceRect[0].centerX() + this.faceRect[1].centerX()) / 2.0F + 10.0F
                        + 1.2F * this.eye, doubledOffset + this.faceRect[0].centerY());

        // eye / 2 is integer division, so odd eye distances round down here.
        this.faceAgingRect[2] = new RectF(this.faceRect[0].centerX() - this.eye / 2,
                this.faceRect[0].centerY() - this.eye / 2,
                this.faceRect[0].centerX() + this.eye / 2,
                this.faceRect[0].centerY() + this.eye);

        this.faceAgingRect[3] = new RectF(this.faceRect[1].centerX() - this.eye / 2,
                this.faceRect[1].centerY() - this.eye / 2,
                this.faceRect[1].centerX() + this.eye / 2,
                this.faceRect[1].centerY() + this.eye);

        this.faceAgingRect[4] = new RectF(this.faceRect[2].centerX() - this.eye,
                this.faceRect[2].centerY() - this.eye / 4,
                this.faceRect[2].centerX() + this.eye, this.faceRect[3].bottom);

        // Example with eye centers at x 160 and 240, y 300, eye 80 and chin bottom 440: the mask
        // box spans x 80 to 320 and y 180 to 480.
        this.faceAgingRect[5] = new RectF((this.faceRect[0].centerX()
                + this.faceRect[1].centerX()) / 2.0F - 1.5F * this.eye,
                this.faceRect[0].centerY() - 1.5F * this.eye,
                (this.faceRect[0].centerX() + this.faceRect[1].centerX()) / 2.0F
                        + 1.5F * this.eye, this.faceRect[3].bottom + this.eye / 2);
        this.invalidate();
    }

    /**
     * Gives the angle of the vector from the first point to the second, in degrees from -180 to
     * 180; with y growing downward, (0,0) to (0,10) gives 90.
     */
    public static float angle(float x1, float y1, float x2,
                              float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // This factor is 180 / pi, which turns radians into degrees.
        return (float) (Math.atan2(dy, dx) * 57.29577951308232);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the input's size, with pixels outside the inscribed oval
     * left transparent; the int argument is not read.
     */
    public Bitmap getRoundedShape(Bitmap bitmap, int unused) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        path.addOval(new RectF(0.0F, 0.0F, width, height), Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap
                .getHeight()), new Rect(0, 0, width, height), null);
        return output;
    }

    /**
     * Rotates about the center and crops back to size; once a new rotated bitmap exists, the
     * bitmap that was rotated is recycled, so a square input passed in must not be used
     * afterwards.
     */
    public Bitmap rotate(Bitmap bitmap, float degrees) {
        int size = scaleX(50);
        // A non-square input is scaled to size by size, e.g. 540 px in a 1080 px view, while a
        // square input keeps its own size.
        if (bitmap.getHeight() != bitmap.getWidth())
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        if ((degrees != 0.0F) && (bitmap != null)) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, bitmap.getWidth() / 2.0F,
                    bitmap.getHeight() / 2.0F);
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // createBitmap can hand back the same bitmap when the matrix changes nothing, so
                // recycling happens only when a new one was made.
                if (bitmap != rotated) {
                    bitmap.recycle();
                    // Angles that are not multiples of 90 enlarge the bounds; for example, 45
                    // degrees turns a 540 square into about 764, and the central size by size area
                    // is cut out.
                    if ((rotated.getHeight() > size) && (rotated.getWidth() > size)) {
                        Bitmap cropped = Bitmap.createBitmap(rotated,
                                rotated.getWidth() / 2 - size / 2, rotated.getHeight() / 2 - size
                                        / 2, size, size);
                        bitmap = cropped;
                        if (rotated != bitmap) {
                            rotated.recycle();
                            return bitmap;
                        }
                    } else {
                        bitmap = rotated;
                    }
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                throw outOfMemoryError;
            }
        }
        return bitmap;
    }

    /**
     * Acts only in swap mode: it rotates the face bitmap at the selected marker's index and
     * resizes that marker's box to the new bitmap around its old center.
     */
    public void rotate90Image(int angle) {
        if (isSwap()) {
            FaceSwapActivity.currentAngle += angle;
            // This keeps the shared angle within -359 to 359, since Java's remainder keeps the
            // sign of a negative sum; for example, 270 + 90 gives 0.
            FaceSwapActivity.currentAngle = FaceSwapActivity.currentAngle % 360;

            // rotate may recycle the stored bitmap, so the list entry is replaced straight away.
            Bitmap bitmap = rotate(faceBitmap.get(rectId), angle);
            faceBitmap.remove(rectId);
            faceBitmap.add(rectId, bitmap);
            sourceRect[rectId] = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            faceRect[rectId] = new RectF(faceRect[rectId].centerX() - (bitmap.getWidth() / 2), faceRect[rectId].centerY() - (bitmap.getHeight() / 2), faceRect[rectId].centerX() + (bitmap.getWidth() / 2), faceRect[rectId].centerY() + (bitmap.getHeight() / 2));
            invalidate();
        }
    }

    /**
     * Copies the bitmap, then applies four edge fades in turn, so each edge loses opacity toward
     * the border.
     */
    public Bitmap process(Bitmap mBitmap) {
        Paint mPaint = new Paint();
        Bitmap mFiltered = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        Canvas canvas = new Canvas(mFiltered);
        canvas.drawBitmap(mBitmap, 0, 0, null);

        for (int i = 1; i < 5; i++) {
            setFramePaint(mPaint, i, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawPaint(mPaint);
        }
        return mFiltered;
    }

    // Sets a gradient that fades one edge of the frame to transparent
    private void setFramePaint(Paint mPaint, int type, float width, float height) {


        mPaint.setShader(null);
        // DST_IN scales the pixels already drawn by the paint's alpha, so only the gradient's
        // alpha matters and the red itself never shows.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The fade depth is 20 percent of the height on all four edges, even left and right; for
        // example, a 500 px tall image gets 100 px fades.
        float fifthHeight = 0.2f * height;

        float startX = 0.0f;
        float startY = 0.0f;

        float endX = 0.0f;
        float endY = 0.0f;

        int color = 0;

        // Types 1 to 4 fade the left, top, right and bottom edges; each gradient runs from
        // transparent at the edge to opaque at the fade depth, and CLAMP keeps the rest opaque.
        switch (type) {
            case 1:
                color = Color.RED;
                startY = (height / 2.0f);
                endX = fifthHeight;
                endY = startY;
                break;
            case 2:
                color = Color.RED;
                startX = (width / 2.0f);
                endY = fifthHeight;
                endX = startX;
                break;
            case 3:
                color = Color.RED;
                startY = (height / 2.0f);
                startX = width;
                endX = width - fifthHeight;
                endY = startY;
                break;
            case 4:
                color = Color.RED;
                startX = (width / 2.0f);
                startY = height;
                endX = startX;
                endY = height - fifthHeight;
                break;
        }
        mPaint.setShader(new LinearGradient(startX, startY, endX, endY, Color.TRANSPARENT, color, Shader.TileMode.CLAMP));
    }

    /**
     * Converts a percentage of the view width to whole pixels, e.g. 7 percent of 1080 gives 75; it
     * returns 0 before the view is laid out.
     */
    public int scaleX(float percentWidth) {
        int pixels = (int) (getWidth() * percentWidth);
        pixels = pixels / 100;
        return pixels;
    }

    /**
     * Returns a mutable ARGB_8888 copy of the chin marker image.
     */
    Bitmap bit() {

        Bitmap b = chinBitmark.copy(Bitmap.Config.ARGB_8888, true);
        b.setHasAlpha(true);
        Paint p = new Paint();

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        p.setShader(new BitmapShader(eyeBitmark, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas c = new Canvas();
		c.setBitmap(b);
        c.drawBitmap(chinBitmark,0,0,null);

        return b;
    }

    // Blends the two bitmaps pixel by pixel in overlay mode, blend scaled to the size of base; base
    // and the scaled blend get recycled
    public Bitmap applyOverlayMode(Bitmap base, Bitmap blend) {
        // All three arrays hold one int per base pixel, so memory use grows with the base bitmap's
        // area.
        int bw = base.getWidth(),
                bh = base.getHeight(),
                bb = bw * bh,
                pixels1[] = new int[bb],
                pixels2[] = new int[bb],
                result[] = new int[bb];
        // The blend is rescaled so both pixel arrays have one entry per base pixel, in the same
        // row order.
        blend = Bitmap.createScaledBitmap(blend, bw, bh, true);

        try {

            // Pixels are read row by row with stride bw, so index i equals y * bw + x, matching
            // the loop below.
            base.getPixels(pixels1, 0, bw, 0, 0, bw, bh);
            blend.getPixels(pixels2, 0, bw, 0, 0, bw, bh);

            base.recycle();
            blend.recycle();
        } catch (IllegalArgumentException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        for (int i = 0, y = 0; y < bh; y++)
            for (int x = 0; x < bw; x++, i++)
                result[i] = overlay_int(pixels1[i], pixels2[i]);

        return Bitmap.createBitmap(result, bw, bh, base.getConfig());
    }

    /**
     * Blends one 0 to 255 channel in overlay mode, branching on whether the base channel is in the
     * lower half of its alpha. With both alphas 255, src 200 over dst 100 takes the first branch,
     * gives 2 * 200 * 100 = 40000, and divides to 157.
     */
    int overlay_byte(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
        int blended;
        if (2 * dstColor <= dstAlpha) blended = 2 * srcColor * dstColor;
        else blended = srcAlpha * dstAlpha - 2 * (dstAlpha - dstColor) * (srcAlpha - srcColor);
        // The extra terms add the part of each color not covered by the other's alpha; with both
        // alphas at 255 they are 0.
        return clamp_div255round(blended + ((255 - dstAlpha) * srcColor + (255 - srcAlpha) * dstColor));
    }

    /**
     * In each channel the blend pixel is the source and the base pixel the destination.
     */
    int overlay_int(int basePixel, int blendPixel) {
        int baseAlpha = basePixel >> 24 & 0xff,
                blendAlpha = blendPixel >> 24 & 0xff,

                red = overlay_byte(blendPixel >> 16 & 0xff, basePixel >> 16 & 0xff, blendAlpha, baseAlpha);
        int green = overlay_byte(blendPixel >> 8 & 0xff, basePixel >> 8 & 0xff, blendAlpha, baseAlpha);
        int blue = overlay_byte(blendPixel & 0xff, basePixel & 0xff, blendAlpha, baseAlpha);
        // Combines the two alphas as a union; for example, 128 and 128 give 256 - round(64.25) =
        // 192, and two opaque pixels stay 255.
        int alpha = baseAlpha + blendAlpha - Math.round(baseAlpha * blendAlpha / 255f);

        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Scales a product of two 0 to 255 values back to one byte with rounding, e.g. 40000 gives
     * 157; values at or below 0 give 0, and 65025 or more give 255.
     */
    int clamp_div255round(int value) {
        if (value <= 0) return 0;
        if (value >= 255 * 255) return 255;
        return Math.round(value / 255f);
    }

    /**
     * The region must lie inside mBitmap, or Bitmap.createBitmap throws IllegalArgumentException.
     * The caps here are against the bitmap size.
     */
    public Bitmap cropBitmap(int pos) {
        // The face box at index 4 is truncated to whole pixels, and swapface1 must have set it
        // first.
        int x = (int) faceRect[4].left;
        int y = (int) faceRect[4].top;
        int width = (int) faceRect[4].width();
        int height = (int) faceRect[4].height();

        // Left and top edges below 1 are moved to 1 without shrinking the width or height.
        if (x <= 0) {
            x = 1;
        }
        if (y <= 0) {
            y = 1;
        }
        // Example: a box at x 900 with width 208 on a 1000 px wide bitmap gets width 100, so it
        // ends at the right edge.
        if (x + width >= mBitmap.getWidth()) {
            width = mBitmap.getWidth() - x;
        }
        if (y + height >= mBitmap.getHeight()) {
            height = mBitmap.getHeight() - y;
        }
        return Bitmap.createBitmap(mBitmap, x, y, width, height);
    }

    /**
     * The face box is 2.6 * eye wide and 3 * eye tall around the stored center, e.g. 208 by 240
     * for eye 80. The blended crop replaces the chin marker image. The eye marker is blended from
     * a copy, since applyOverlayMode can recycle the blend it is handed and onDraw still draws the
     * eye marker.
     */
    public void swapface1() {
        // Once index 4 is set, later touches can also select and drag this box, though onDraw
        // never draws it.
        faceRect[4] = new RectF(this.mPX - 1.3F * this.eye, this.mPY - 1.5F * this.eye, this.mPX + 1.3F * this.eye, this.mPY + 1.5F * this.eye);
        chinBitmark = applyOverlayMode(cropBitmap(4), eyeBitmark.copy(eyeBitmark.getConfig(), false));
        invalidate();
    }
}
