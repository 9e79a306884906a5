/*
 * Static helpers used by the game screens: loading an image over HTTP into a Drawable, clipping
 * bitmaps to rounded corners, opening the system share chooser, drawing grey text and turning a
 * time count into readable text. The Drawable form of arrodonirMarc unwraps its bitmap, passes it
 * to the Bitmap form and wraps the result again. getHttpImage records its own decoding failures in
 * the ErrorEx it receives instead of throwing them.
 */
package com.torvitra.puzzlechristmas.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class AppUtils {

    public static Object buffer = null;

    public static Drawable getHttpImage(String src, String id, ErrorEx error) {
        HttpURLConnection urlConnection = HttpUtils.requestUrlConnection(src, 0, null, null, null, 5000,error);
        Drawable d = null;
        // Each step runs only while error holds no error, so a failed connection also skips
        // opening the stream and decoding.
        if(error.getError()==null){
            InputStream input = HttpUtils.getInputStream(urlConnection, src,error);
            if(input!=null && error.getError()==null){
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // become an OUT_OF_MEMORY entry instead of escaping.
                try {
                    d = Drawable.createFromStream(input, id);
                }catch(OutOfMemoryError oome){
                    error.setError("OUT_OF_MEMORY","CODE: OUT_OF_MEMORY","DESCRIPTION: No s'ha pogut carregar la imatge","EXCEPTION: "+oome.getMessage());
                }catch(Exception e){
                    error.setError("UNKNOW_ERROR","DESCRIPTION: No s'ha pogut carregar la imatge","EXCEPTION: "+e.getMessage());
                }
            }
        }
        urlConnection.disconnect();
        return d;
    }

    /**
     * Returns a new bitmap of the same size with rounded corners of radius 12, or null for null
     * input; the source bitmap is left unchanged.
     */
    public static Bitmap arrodonirMarc(Bitmap bitmapIn){
        Bitmap bitmapOut = null;
        if(bitmapIn!=null){
            int w = bitmapIn.getWidth();
            int h = bitmapIn.getHeight();
            bitmapOut = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
            if(bitmapOut!=null){
                Canvas canvas = new Canvas(bitmapOut);
                Paint paint = new Paint();
                Rect rect = new Rect(0,0,w,h);
                RectF rectF = new RectF(rect);
                float xRadie = 12.0f;
                float yRadie = 12.0f;
                paint.setAntiAlias(true);
                // Starts from fully transparent pixels, so the corners outside the rounded shape
                // stay transparent.
                canvas.drawARGB(0,0,0,0);
                // Only the opaque alpha of this colour matters: SRC_IN keeps source pixels solely
                // where the rounded shape was painted, so the grey itself never appears.
                paint.setColor(0xff424242);
                canvas.drawRoundRect(rectF,xRadie,yRadie,paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmapIn,rect,rect,paint);
            }
        }
        return bitmapOut;
    }

    /**
     * drawIn must be a BitmapDrawable, since the cast throws ClassCastException for other types;
     * null input or a null bitmap returns drawIn unchanged.
     */
    public static Drawable arrodonirMarc(Context context, Drawable drawIn){
        Drawable drawOut = drawIn;
        if(drawIn!=null){
            Bitmap bitmapIn = ((BitmapDrawable) drawIn).getBitmap();
            if(bitmapIn!=null){
                Bitmap bitmapOut = arrodonirMarc(bitmapIn);
                if(bitmapOut!=null){
                    drawOut = new BitmapDrawable(context.getResources(),bitmapOut);
                }
            }
        }
        return drawOut;
    }

    /**
     * Offers plain text through ACTION_SEND in a chooser titled "Compartir", with subject and
     * message as the standard extras.
     */
    public static void shareToSocialApps(Context context, String subject, String message) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(shareIntent,"Compartir"));
    }

    /**
     * Makes a new opaque light grey Paint on each call; x is read according to alignment and y is
     * the text baseline.
     */
    public static void drawText(String str, float x, float y, int size, Canvas canvas, Paint.Align alignment){
        Paint paint = new Paint();
        paint.setARGB(0xff,200,200,200);
        paint.setTextAlign(alignment);
        paint.setTextSize(size);
        canvas.drawText(str,x,y,paint);
    }

    /**
     * decimes is split by 100: the quotient counts whole seconds and the remainder is shown as the
     * fraction. Example: 372345 gives 3723 s and remainder 45, and 3723 s carries up to 1h 2m 3s,
     * followed by the 45 only when inclouDecimes is true.
     */
    public static String tempsAsString(int decimes, boolean inclouDecimes){
        String temps = "";

        int segons = decimes/100;
        int minuts = 0;
        int hores = 0;
        int dies = 0;
        int dl = decimes - (segons*100);
        // Each step carries whole units into the next larger one, so 3605 s becomes 60 m 5 s and
        // then 1 h 0 m 5 s.
        if(segons>=60){ minuts = segons/60; segons -= (minuts*60); }
        if(minuts>=60){ hores = minuts/60; minuts -= (hores*60); }
        if(hores>=24) {dies = hores/24; hores -= (dies*24); }

        String sd = NumberToString.toString(dies);
        String sh = NumberToString.toString(hores);
        String sm = NumberToString.toString(minuts);
        String ss = NumberToString.toString(segons);
        // The largest non-zero unit picks the format and every smaller unit is printed even when
        // zero, so 3605 s reads "1h 0m 5s"; under one minute only seconds remain.
        String sdl = NumberToString.toString(dl,2);

        // Construeix el temps final
        if(dies>0) temps = sd+"d "+sh+"h "+sm+"m "+ss+"s";
        else if(hores>0) temps = sh+"h "+sm+"m "+ss+"s";
        else if(minuts>0) temps = sm+"m "+ss+"s";
        else temps = ss+"s";

        // Afegeix les decimes
        if(inclouDecimes) temps += " "+sdl+"\"";

        return temps;
    }
}
