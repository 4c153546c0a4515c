/*
 * Stand-in for VectorMasterView's PathModel (not served by the registry): one named path of the
 * vector, filled with a colour that can be changed.
 */
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class PathModel {
    private final View view;
    private final String name;
    private final Path path;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathModel(View view, String name, Path path, int fillColor) {
        this.view = view;
        this.name = name;
        this.path = path;
        paint.setColor(fillColor);
    }

    public String getName() {
        return name;
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
