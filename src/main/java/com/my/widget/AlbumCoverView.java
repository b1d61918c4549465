/*
 * Draws a record-player view with a disc, a cover centered on it and a needle, each from its own
 * bitmap. Layout sizes these parts from a unit of one tenth of the view's smaller side. It stores
 * their positions and pivots, which onDraw turns into matrices on each frame. Two 500 ms animators
 * swing the needle between 0 and 40 degrees through onAnimationUpdate. The cover setters scale a
 * new bitmap only after a layout has set unitSize.
 */
package com.my.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.iflytts.codec.R;

import pay.pay.ConfigStore.BitmapScaler;

public class AlbumCoverView extends View implements ValueAnimator.AnimatorUpdateListener {
    private Handler handler = new Handler();
    /**
     * Stays 0 until the first layout with a non-zero size, and the cover setters test that.
     */
    int unitSize;
    private Bitmap discBitmap;
    private Bitmap coverBitmap;
    private Bitmap needleBitmap;
    /**
     * onDraw resets each matrix with setRotate, so no transform carries over between frames.
     */
    private Matrix discMatrix = new Matrix();
    private Matrix coverMatrix = new Matrix();
    private Matrix needleMatrix = new Matrix();

    private float discRotation = 0;
    private float needleAngle = 0;

    private boolean playing = false;
    private Point discPos = new Point();
    private Point coverPos = new Point();
    private Point needlePos = new Point();

    /**
     * The cover shares the disc's center, so both turn as one.
     */
    private Point discCenter = new Point();
    private Point coverCenter = new Point();
    private Point needlePivot = new Point();

    private ValueAnimator needleDropAnimator;
    private ValueAnimator needleLiftAnimator;

    public AlbumCoverView(Context context) {
        this(context, null);
    }

    public AlbumCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadResources();
    }

    /**
     * 加载资源图片或者其他的小对象,比如动画等
     */
    private void loadResources() {
        getResources().getDrawable(R.drawable.play_page_cover_border_shape);

        discBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play_page_disc);
        needleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.play_page_needle);

        needleLiftAnimator = ValueAnimator.ofFloat(40, 0f).setDuration(500);
        needleLiftAnimator.addUpdateListener(this);

        needleDropAnimator = ValueAnimator.ofFloat(0f, 40).setDuration(500);
        needleDropAnimator.addUpdateListener(this);

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        //唱臂动画
        needleAngle = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //先绘制光盘
        discMatrix.setRotate(discRotation, discCenter.x, discCenter.y);
        // preTranslate places the bitmap first, then the rotation turns it about a center given in
        // view coordinates.
        discMatrix.preTranslate(discPos.x, discPos.y);
        canvas.drawBitmap(discBitmap, discMatrix, null);
        //再绘制封面
        coverMatrix.setRotate(discRotation, coverCenter.x, coverCenter.y);
        coverMatrix.preTranslate(coverPos.x, coverPos.y);
        canvas.drawBitmap(coverBitmap, coverMatrix, null);
        //最后绘制唱针
        needleMatrix.setRotate(needleAngle, needlePivot.x, needlePivot.y);
        needleMatrix.preTranslate(needlePos.x, needlePos.y);
        canvas.drawBitmap(needleBitmap, needleMatrix, null);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed only when the bounds change.
        if (changed) {
            layoutComponents();
        }
    }

    /**
     * 设置了该View相对于ancoer的相对位置
     */
    private void layoutComponents() {

        if (getWidth() == 0 || getHeight() == 0)
            return;

        // A 1080x1600 view gives unitSize 108, an 864 px disc, a 432 px cover and a 216x324
        // needle.
        unitSize = Math.min(getWidth(), getHeight()) / 10;
        int discSize = 8 * unitSize;
        //设置图片的大小
        discBitmap = BitmapScaler.scale(discBitmap, discSize, discSize);

        int coverSize = 4 * unitSize;
        coverBitmap = BitmapScaler.scale(coverBitmap, coverSize,
                coverSize);

        int needleWidth = 2 * unitSize;
        int needleHeight = 3 * unitSize;
        needleBitmap = BitmapScaler.scale(needleBitmap, needleWidth, needleHeight);

        // The needle must be scaled first, since the disc starts a quarter of its height down.
        // That is 81 px in the example, so the needle overlaps the disc.
        int discTop = needleBitmap.getHeight() / 4;

        //设置各个控件的位置
        discPos.x = (getWidth() - discBitmap.getWidth()) / 2;
        discPos.y = discTop;

        coverPos.x = (getWidth() - coverBitmap.getWidth()) / 2;
        // Centers the cover within the disc: 81 + (864 - 432) / 2 = 297, with x = (1080 - 432) / 2
        // = 324.
        coverPos.y = discTop + (discBitmap.getHeight() - coverBitmap.getHeight()) / 2;

        // Example: 1080 / 4 - 216 / 6 = 234, left of center.
        needlePos.x = getWidth() / 4 - needleBitmap.getWidth() / 6;
        needlePos.y = 0;

        //设置各个控件中心的位置
        discCenter.x = getWidth() / 2;
        // Example: 81 + 432 = 513, the disc's middle.
        discCenter.y = discTop + discBitmap.getHeight() / 2;

        coverCenter.x = discCenter.x;
        coverCenter.y = discCenter.y;

        needlePivot.x = needlePos.x;
        needlePivot.y = 0;

    }

    /**
     * 设置默认的锚点图标
     */
    public void setAnchorIcon(int icon) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        setAnchorIcon(bitmap);
    }

    public void setAnchorIcon(Bitmap icon) {
        this.coverBitmap = icon;
        // Once laid out, the icon takes the cover's size as layoutComponents gives it.
        if (unitSize != 0) {
            coverBitmap = BitmapScaler.scale(icon, 4 * unitSize, 4 * unitSize);
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
        if (unitSize != 0) {
            coverBitmap = BitmapScaler.scale(bitmap, 4 * unitSize, 4 * unitSize);
        }
        // A new cover restarts the spin from 0 and is redrawn; setAnchorIcon does neither.
        discRotation = 0;
        invalidate();
    }

}
