/*
 * Inflates a layout holding a CircleImageView and forwards the four image setters to it, so
 * callers set images on this frame as they would on the circle view.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.galleno.football.R;

import lib.android.widget.CircleImageView;

public class CircleImageViewTwo extends FrameLayout {

    private CircleImageView face;
    public CircleImageViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_circleimageview_two, this);
        face = (CircleImageView) findViewById(R.id.civ_face);
    }

    /**
     * Looks the circle view up by id on each call; the view returned is the same one the setters
     * use.
     */
    public View getFace(){
        return findViewById(R.id.civ_face);
    }

    public void setImageBitmap(Bitmap map){
        face.setImageBitmap(map);
    }

    public void setImageDrawable(Drawable drawable){
        face.setImageDrawable(drawable);
    }

    public void setImageResource(@DrawableRes int id){
        face.setImageResource(id);
    }

    public void setImageURI(Uri uri){
        face.setImageURI(uri);
    }

}
