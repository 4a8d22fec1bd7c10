/*
 * Previews and renders a picture placed on a background at a chosen width-to-height ratio.
 * setBgScale sizes both the GPU image view and the top ImageView to the largest box of that ratio
 * inside the view. The GPU view shows either the picture itself through a NoFilter plus blur
 * group, or a resource bitmap through NoFilter alone, and changeScale sets NoFilter's matrix so
 * that bitmap fills the box. getResult redraws the same arrangement off-screen at the configured
 * image quality. The bitmaps, backgroundRes and bgScale are shared by these methods, and release
 * recycles both held bitmaps.
 */
package video.effect.onetouch.maker.trend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.BlurUtil;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.blur.BlurFilter;
import mobi.alriro.lib.filter.gpu.normal.NoFilter;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.activity.SysConfig;
import video.effect.onetouch.maker.trend.resources.BgImageManager;

public class SizeView extends FrameLayout {
    private float bgWidth = 0,bgHeight = 0;
    private GPUImageView gpuImageView;
    private ImageView topImage;

    private BlurFilter blurFilter;
    private NoFilter noFilter;
    private mobi.alriro.lib.filter.gpu.base.ImageFilterGroup groupFilter;
    /**
     * imageBitmap is the foreground picture and bgResBitmap the last non-blur resource image;
     * release recycles both.
     */
    private Bitmap imageBitmap,bgResBitmap;

    private BackgroundRes backgroundRes;

    /**
     * bgScale is the target width divided by height and drives every size here; imageScale is only
     * set to 1 before being passed to setBgScale.
     */
    private float bgScale,imageScale;


    public SizeView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public SizeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_size, this, true);
        gpuImageView = findViewById(R.id.gpu_image_view);
        blurFilter = new BlurFilter(6.0f);
        noFilter = new NoFilter();

        groupFilter = new mobi.alriro.lib.filter.gpu.base.ImageFilterGroup();
        groupFilter.addFilter(noFilter);
        groupFilter.addFilter(blurFilter);
        gpuImageView.setFilter(groupFilter);
        topImage = findViewById(R.id.top_image);
    }

    /**
     * Always shows the picture in the top image; only with isCreateGRes does it reset to the
     * manager's first resource, the blur filter group and a ratio of 1, then load the picture into
     * the GPU view after 100 ms.
     */
    public void setImageBitmap(Bitmap bitmap,boolean isCreateGRes){
        imageBitmap = bitmap;
        topImage.setImageBitmap(imageBitmap);

        if(isCreateGRes) {
            backgroundRes = (BackgroundRes) BgImageManager.getInstance(getContext()).getRes(0);
            gpuImageView.setFilter(groupFilter);
            imageScale = 1.0f;
            setBgScale(imageScale);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gpuImageView.setImage(imageBitmap);
                }
            }, 100);
        }
    }

    /**
     * Compares the view's own ratio with scale to decide whether the box fills the view's height
     * or its width. For a 1080x1440 view (ratio 0.75), scale 1 gives a 1080x1080 box and scale 0.5
     * gives 720x1440. It needs a laid-out view, since a height of 0 makes the view ratio infinite
     * or NaN.
     */
    public void setBgScale(float scale){
        bgScale = scale;
        float viewRatio = (float) getWidth() / getHeight();
        if(viewRatio > scale)
        {
            bgHeight = getHeight();
            bgWidth = getHeight() * this.bgScale;
        }else if(viewRatio < scale)
        {
            bgWidth = getWidth();
            bgHeight = getWidth() / this.bgScale;
        }else
        {
            bgWidth = getWidth();
            bgHeight = getHeight();
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)gpuImageView.getLayoutParams();
        layoutParams.width = Math.round(bgWidth);
        layoutParams.height = Math.round(bgHeight);
        gpuImageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams topImageLayoutParams = (RelativeLayout.LayoutParams)topImage.getLayoutParams();
        topImageLayoutParams.width = Math.round(bgWidth);
        topImageLayoutParams.height = Math.round(bgHeight);
        topImage.setLayoutParams(topImageLayoutParams);
        // After 100 ms the GPU view reloads the picture for a blur background, or the resource
        // bitmap otherwise, and rescales it for the new box; a null bitmap leaves the view as it
        // was.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(backgroundRes instanceof BlurBackgroundRes){
                    if(imageBitmap != null){
                        gpuImageView.mGPUImage.clearImage();
                        gpuImageView.setImage(imageBitmap);
                        changeScale(imageBitmap);
                    }
                }else {
                    if(bgResBitmap != null)
                    {
                        gpuImageView.mGPUImage.clearImage();
                        gpuImageView.setImage(bgResBitmap);
                        changeScale(bgResBitmap);
                    }
                }


            }
        },100);

    }

    /**
     * Blur resources are ignored here; blur mode is entered through setBlurBgGPUImage. For other
     * resources the bitmap is fetched now and shown after 100 ms with NoFilter alone, which drops
     * the blur.
     */
    public void changeBackground(BackgroundRes bgRes) {
        backgroundRes = bgRes;

        if(!(backgroundRes instanceof BlurBackgroundRes)){
            bgResBitmap = bgRes.getLocalImageBitmap();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(bgResBitmap != null){
                        gpuImageView.mGPUImage.clearImage();
                        gpuImageView.setImage(bgResBitmap);
                        gpuImageView.setFilter(noFilter);
                        changeScale(bgResBitmap);
                    }
                }
            },100);
        }
    }

    /**
     * Does nothing until a picture has been set; otherwise it shows the picture with the blur
     * group and makes the manager's first resource current.
     */
    public void setBlurBgGPUImage() {
        if(imageBitmap != null) {
            backgroundRes = (BackgroundRes) BgImageManager.getInstance(getContext()).getRes(0);
            gpuImageView.mGPUImage.clearImage();
            gpuImageView.setImage(imageBitmap);
            gpuImageView.setFilter(groupFilter);
            changeScale(imageBitmap);
        }
    }

    /**
     * Resets NoFilter to identity, then scales it uniformly by how far the bitmap, fitted to one
     * side of the box, falls short of the other side. With a 1080x1080 box (bgScale 1) and a
     * 2000x1000 bitmap, the fitted height is 540, so the factor is 2. It reads bgWidth and
     * bgHeight, so it follows the last setBgScale.
     */
    private void changeScale(Bitmap bitmap){
        float[] mtx =
                {
                        1.0f, 0, 0, 0,
                        0, 1.0f, 0, 0,
                        0, 0, 1.0f, 0,
                        0, 0, 0, 1.0f
                };
        noFilter.setTransformMatrix(mtx);

        float bitmapRatio = (float) bitmap.getWidth()/bitmap.getHeight();
        float changeScale;
        if(bgScale < bitmapRatio){
            float newHeight = bitmap.getHeight() * (bgWidth/ bitmap.getWidth());
            changeScale = bgHeight/ newHeight;
        }else{
            float newWidth = bitmap.getWidth() * (bgHeight/ bitmap.getHeight());
            changeScale = bgWidth/ newWidth;
        }

        Matrix.scaleM(mtx,0,changeScale,changeScale,1.0f);
        noFilter.setTransformMatrix(mtx);
    }

    /**
     * Both fields are nulled after recycling, so the posted tasks in setBgScale and
     * changeBackground then skip their drawing.
     */
    public void release(){
        if(bgResBitmap != null && !bgResBitmap.isRecycled()){
            bgResBitmap.recycle();
        }
        bgResBitmap = null;
        if(imageBitmap != null && !imageBitmap.isRecycled()){
            imageBitmap.recycle();
        }
        imageBitmap = null;
    }

    /**
     * Output width is the configured quality and height is quality / bgScale; quality 1080 with
     * bgScale 0.5 gives 1080x2160. isBackground picks a fresh blurred copy of bitmap, otherwise
     * the held resource bitmap, which may be null and is then not drawn.
     */
    public Bitmap getResult(Bitmap bitmap,boolean isBackground) {
        // 比例修改
        Bitmap resBitmap = null,background;

        if(isBackground){
            background = getBlurBackground(0.5f,bitmap);
        }else{
            background = bgResBitmap;
        }
        float imageScale = 1;
        if(bitmap != null) {
            imageScale = (float) bitmap.getWidth() / bitmap.getHeight();
        }
        float bgRes = 1;
        if(background != null){
            bgRes = (float)background.getWidth() / background.getHeight();
        }
        int quality = SysConfig.getImageQuality();
        int height = Math.round(quality /bgScale);
        // If allocation fails the size is halved, and after that a 100x100 bitmap is tried; null
        // is returned when all three fail.
        try {
            resBitmap = Bitmap.createBitmap(quality, height, Bitmap.Config.RGB_565);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            try {
                resBitmap = Bitmap.createBitmap(quality / 2, height / 2, Bitmap.Config.RGB_565);
            } catch (Exception | OutOfMemoryError e1) {
                e1.printStackTrace();
                try {
                    resBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
                } catch (Exception | OutOfMemoryError e2) {
                    e2.printStackTrace();
                }
            }
        }
        if(resBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(resBitmap);
        if(background != null && !background.isRecycled()){
            Rect srcRect ;
            int left ,right,top,bottom;
            // Centre-crops the background to the output ratio. A 200x200 background for a
            // 1080x2160 output takes the else branch: the source width is 200 / 2160 * 1080 = 100,
            // so columns 50 to 150 are used at full height.
            if(bgRes < bgScale ){
                float newHeight = height * (background.getWidth()/ (float)quality);
                top = (int)(background.getHeight() - newHeight) / 2;
                bottom = top + (int)newHeight;
                left = 0;
                right = background.getWidth();
            }else{
                float newWidth = (float)background.getHeight()/ height * quality;
                left = (int)(background.getWidth() - newWidth) /2;
                right = left + (int)newWidth;
                top = 0;
                bottom = background.getHeight();
            }
            srcRect =  new Rect(left,top,right,bottom);
            canvas.drawBitmap(background,srcRect,new RectF(0,0,quality,height),null);
        }

        // The picture is fitted inside the output and centred; a 2000x1000 picture in 1080x2160
        // becomes 1080x540, drawn at y = 810.
        float imageWidth,imageHeight;
        if(bgScale > imageScale){
            imageHeight = height;
            imageWidth = imageHeight * imageScale;
        }else if(bgScale < imageScale)
        {
            imageHeight = quality / imageScale;
            imageWidth = quality;
        }else
        {
            imageHeight = height;

            imageWidth = quality;

        }
        if(bitmap != null) {
            float x = (quality - imageWidth) / 2;
            float y = (height - imageHeight) / 2;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(x, y, imageWidth + x, imageHeight + y), null);
        }
        return resBitmap;
    }

     /**
      * Shrinks the picture with 200 by 200 bounds, blurs it with radius 55 * blur (27 for 0.5),
      * and lays a white layer at alpha 51 of 255 over it. With blur 0 the blur is skipped but the
      * white layer is still drawn; null is returned if scaling fails.
      */
     public Bitmap getBlurBackground(float blur,Bitmap imageBitmap) {
         Bitmap bgBitmap = null;
         //背后模糊
         try {
             bgBitmap = BitmapUtil.scale(imageBitmap, 200, 200);
         } catch (OutOfMemoryError e1) {
             e1.printStackTrace();
         }
         if (blur != 0 && bgBitmap != null) {
             int blurNum = (int) (55f * blur);
             try {
                 bgBitmap = mobi.alriro.lib.filter.effect.blur.BitmapBlur.blur(bgBitmap, blurNum, true);
             } catch (Exception e) {
                 // When the first blur throws, BlurUtil is tried with half the width as radius,
                 // and the same call is tried once more if that also throws.
                 try {
                     bgBitmap = BlurUtil.blur(bgBitmap, bgBitmap.getWidth() / 2);
                 } catch (Exception e1) {
                     try {
                         bgBitmap = BlurUtil.blur(bgBitmap, bgBitmap.getWidth() / 2);
                     } catch (Exception e2) {
                         e2.printStackTrace();
                     }
                 }
             }
         }
         if(bgBitmap != null && !bgBitmap.isRecycled()){
             Canvas canvas = new Canvas(bgBitmap);
             canvas.drawColor(Color.argb(51,255,255,255));
         }
         return bgBitmap;
     }



     /**
      * A Handler built without a Looper binds to the thread that constructs the view, so the
      * delayed tasks above run on that thread.
      */
     private Handler handler = new Handler();
}
