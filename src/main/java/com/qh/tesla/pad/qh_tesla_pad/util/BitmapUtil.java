/*
 * Decodes a drawable resource scaled down toward a requested size, using Android's two-pass
 * pattern. The first decode only reads the image bounds. `calculateInSampleSize` turns those
 * bounds and the target into a sample size, and the second decode loads the pixels at that size.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static Bitmap decodeSampledBitmap(Resources res,int resId,int reqWidth,int reqHeight){

        final BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(res,resId,options);
        // The sample size must be set before `inJustDecodeBounds` is cleared, so the real decode
        // uses it.
        options.inSampleSize=calculateInSampleSize(options,reqWidth,reqHeight);
        options.inJustDecodeBounds=false;
        return BitmapFactory.decodeResource(res,resId,options);
    }
    /**
     * Takes the smaller rounded ratio. For 1000×800 against 200×200: the height ratio is 4 and the
     * width ratio is 5, so the result is 4. An image within the target on both sides gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //获取原始宽高
        int height=options.outHeight;
        int width=options.outWidth;
        int inSampleSize=1;
        if(height>reqHeight||width>reqWidth){
            int halfH=Math.round((float)height/(float)reqHeight);
            int halfW=Math.round((float)width/(float)reqWidth);
            //计算最小的inSampleSize
            inSampleSize=halfH<halfW?halfH:halfW;
        }
        return inSampleSize;
    }
}
