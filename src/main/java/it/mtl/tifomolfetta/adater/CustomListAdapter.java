/*
 * Binds a list of Movie entries to rows of the list_row layout for a ListView. getCount and
 * getItem read straight from the list passed in. getView fills each row with the title, the url
 * text and a thumbnail fetched through the application's shared ImageLoader. Rows whose isSubmenu
 * value is 1 get four times the top padding on their left side.
 */
package it.mtl.tifomolfetta.adater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import it.mtl.tifomolfetta.R;
import it.mtl.tifomolfetta.app.AppController;
import it.mtl.tifomolfetta.model.Movie;

public class CustomListAdapter extends BaseAdapter {
    private Activity activity;
    private List<Movie> movieItems;

    public CustomListAdapter(Activity activity, List<Movie> movieItems) {
        this.activity = activity;
        this.movieItems = movieItems;
    }

    @Override
    public int getCount() {
        return movieItems.size();
    }

    @Override
    public Object getItem(int location) {
        return movieItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the ListView offers one. Inflating with attachToRoot false
        // lets the parent supply layout params without adding the row to it.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
        }
        Movie m = movieItems.get(position);

        ((TextView) convertView.findViewById(R.id.title)).setText(m.getTitle());
        ((TextView) convertView.findViewById(R.id.url)).setText(m.getUrl());
        ((NetworkImageView) convertView.findViewById(R.id.thumbnail))
                .setImageUrl(m.getThumbnailUrl(), AppController.getInstance().getImageLoader());

        // Submenu entries are indented under their menu entry
        int pad = convertView.getPaddingTop();
        // For example, a top padding of 8 gives a submenu row a left padding of 32 and other rows
        // 8. The left side is set on every bind, so a recycled row that was a submenu loses its
        // indent when it is reused for a plain entry.
        convertView.setPadding(m.getIsSubmenu() == 1 ? pad * 4 : pad, pad, pad, pad);
        return convertView;
    }
}
