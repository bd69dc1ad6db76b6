/*
 * Shows a single help entry taken from the intent: an image sized to half the screen width, plus
 * an optional button that opens outUrl outside the app. initData loads the image once only to
 * learn its intrinsic size, sets imageView's layout size from that, and then loads it again
 * through loadImage. loadImage caps the decoded height at the GPU's maximum texture size.
 * getMaxTextureSize queries the current GL context below Lollipop, and otherwise builds a
 * temporary EGL context just to read the limit.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.HelpTracker;
import com.qh.tesla.pad.qh_tesla_pad.bean.HelpBean;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class HelpActivity extends BaseActivity {
    private ImageView imageView;
    private Button button;
    /**
     * Null until initData reads the intent extra; onClick dereferences it.
     */
    private HelpBean helpBean;
    private RelativeLayout topLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onRetry(int errorResultCode){

    }

    @Override
    public void onClick(View view) {
        // The button is only visible when helpBean and its outUrl are non-empty. ACTION_VIEW lets
        // the system choose the handler, and startActivity throws ActivityNotFoundException if
        // there is none.
        if(button == view){
            Uri uri = Uri.parse(helpBean.getOutUrl());
            startActivity(new Intent(Intent.ACTION_VIEW,uri));

        }
    }

    @Override
    public void initViews() {
        View iv_back = findViewById(R.id.iv_back);
        button = (Button) findViewById(R.id.btn);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        button.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.iv);
        topLayout = (RelativeLayout)findViewById(R.id.help_top);


    }

    @Override
    public void initData() {
        // May be null when the extra is absent; in that case no image loads and the button stays
        // invisible.
        helpBean = getIntent().getParcelableExtra("help_bean");
        if(helpBean != null){
            HelpTracker.track(this,helpBean);
            // This first load is used only to read the drawable's intrinsic width and height; the
            // image is not placed in the view here.
            Glide.with(this).load(helpBean.getOriginUrl()).into(new SimpleTarget<GlideDrawable>(){
                @Override
                public void onResourceReady (GlideDrawable resource,GlideAnimation < ? super GlideDrawable > transition){
                    final Drawable drawable = resource;
                    final int intrinsicWidth = drawable.getIntrinsicWidth();
                    final int intrinsicHeight = drawable.getIntrinsicHeight();
                    // The cast requires imageView's parent to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = DeviceUtil.getScreenWidth((Context) HelpActivity.this)/2;
                    // Evaluated left to right in integer math. With a 1536 px wide screen and a
                    // 800x2000 image, the width is 768 and the height is 768*2000/800 = 1920.
                    layoutParams.height = DeviceUtil.getScreenWidth((Context) HelpActivity.this)/2 * intrinsicHeight/intrinsicWidth;
                    imageView.setLayoutParams(layoutParams);
                    // The second load decodes a bitmap at the intrinsic size, capped by the
                    // texture limit.
                    loadImage(HelpActivity.this,helpBean.getOriginUrl(),imageView,intrinsicWidth,intrinsicHeight);


                }
            });

       }

        // Depends on initViews having already assigned button.
        if(helpBean == null || TextUtils.isEmpty(helpBean.getDescription()) || TextUtils.isEmpty(helpBean.getOutUrl())){
            button.setVisibility(View.INVISIBLE);
        }else {
            button.setText(helpBean.getDescription());
            button.setVisibility(View.VISIBLE);
        }

    }



    public static void loadImage(Context context, final String originUrl, final ImageView imageView, int originWidth, int originHeight){
        final int bitmapWidth = originWidth;
        if(originHeight > getMaxTextureSize()){
            // Keeps the aspect ratio while capping the height. For a 1000x10000 image with a limit
            // of 4096, toWidth = 1000*4096/10000 = 409 and toHeight = 4096. getMaxTextureSize is
            // evaluated again on each use.
            final int toWidth = bitmapWidth * getMaxTextureSize()/ originHeight;
            final int toHeight = getMaxTextureSize();
            Glide.with(context).load(originUrl).asBitmap().override(toWidth,toHeight).into(new SimpleTarget<Bitmap>(){
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation transition) {
                    // Rescales to exactly toWidth by toHeight, whatever size the override
                    // delivered.
                    resource = scaleBitmap(resource,toWidth,toHeight);
                    imageView.setImageBitmap(resource);
                }
            });
        }else{
            // At or under the limit, the bitmap is requested at the original size and Glide places
            // it in imageView directly.
            Glide.with(context).load(originUrl).asBitmap().override(originWidth, originHeight).into(imageView);
        }
    }

    //图像缩放
    public static Bitmap scaleBitmap(Bitmap bitmap, int toWidth, int toHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The factors are computed per axis. Scaling 500x5000 to 409x4096 gives about 0.818 and
        // 0.819, so the aspect ratio can shift slightly.
        float scaleWidht = ((float) toWidth / width);
        float scaleHeight = ((float) toHeight / height);
        matrix.postScale(scaleWidht, scaleHeight);
        // The filter flag true smooths the result; a new bitmap is returned and the input is left
        // as is.
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }

    public static int getMaxTextureSize() {
        int maxTextureSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Jelly bean or kitkat sdk version
            maxTextureSize = getMaxTextureSizeGl();
        } else {
            maxTextureSize = getMaxTextureSizeEgl();
        }
        // A zero result from either query falls back to 4096.
        return maxTextureSize == 0 ? 4096 : maxTextureSize;
    }

    /**
     * Reads the limit from whatever GL context is current on the calling thread. If nothing writes
     * the array, maxSize[0] stays 0 and getMaxTextureSize falls back to 4096.
     */
    private static int getMaxTextureSizeGl() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    private static int getMaxTextureSizeEgl() {
        // Builds a throwaway offscreen context, because GL_MAX_TEXTURE_SIZE can only be read while
        // some context is current on the calling thread.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);
        int[] totalConfigurations = new int[1];
        int[] configurationAttributes = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };

        EGLConfig[] configs = new EGLConfig[1];
        // Requests one config that has an RGB colour buffer, level 0 and pbuffer support; only
        // configs[0] is used.
        egl.eglChooseConfig(eglDisplay, configurationAttributes,
                configs, 1, totalConfigurations);
        EGLConfig eglConfig = configs[0];
        int[] surfaceAttributes = {EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE};

        // A 64x64 pbuffer is enough, since the surface exists only so the context can be made
        // current.
        EGLSurface surface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttributes);
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL14.EGL_NONE};
        EGLContext context =
                egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttributes);
        // Makes the new context current so the glGetIntegerv call below reads this device's limit.
        egl.eglMakeCurrent(eglDisplay, surface, surface, context);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // The context and surface are unbound before being destroyed, and the display is then
        // terminated, so nothing stays current or allocated on this thread.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, surface);
        egl.eglDestroyContext(eglDisplay, context);
        egl.eglTerminate(eglDisplay);

        return maxSize[0];
    }

    @Override
    protected void onAudioChanged() {

    }



}
