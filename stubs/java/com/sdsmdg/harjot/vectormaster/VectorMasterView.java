/*
 * Stand-in for VectorMasterView (com.sdsmdg.harjot:vectormaster, not served by the registry):
 * draws the named paths of the vector drawable given by app:vector_src, scaled to the view,
 * and hands each path out by name so that its fill colour can be changed.
 */
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import it.mtl.tifomolfetta.R;

public class VectorMasterView extends View {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final List<PathModel> paths = new ArrayList<>();
    private float viewportWidth = 1, viewportHeight = 1;

    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorMasterView);
        int src = a.getResourceId(R.styleable.VectorMasterView_vector_src, 0);
        a.recycle();
        if (src != 0) {
            readVector(getResources().getXml(src));
        }
    }

    private void readVector(XmlResourceParser parser) {
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("vector")) {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 1);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 1);
                } else if (parser.getName().equals("path")) {
                    paths.add(new PathModel(this, parser.getAttributeValue(ANDROID, "name"),
                            PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")),
                            parser.getAttributeIntValue(ANDROID, "fillColor", Color.BLACK)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable vector", e);
        } finally {
            parser.close();
        }
    }

    public PathModel getPathModelByName(String name) {
        for (PathModel path : paths) {
            if (name.equals(path.getName())) {
                return path;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(getWidth() / viewportWidth, getHeight() / viewportHeight);
        for (PathModel path : paths) {
            path.draw(canvas);
        }
        canvas.restore();
    }
}
