/*
 * Grid adapter for the gallery. It inflates each cell from gallery_grid_item, or reuses the view
 * the grid hands back, and loads the item's featured_image_path into it through PhotoHelper. The
 * class is generic, but every item is cast to AppModels.Content. GalleryFragment adds later pages
 * to it with add.
 */
package id.jallelin.jallelin.Modules.Gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhaarman.listviewanimations.ArrayAdapter;

import id.jallelin.jallelin.Helpers.PhotoHelper;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.util.ArrayList;

public class GalleryAdapter<T> extends ArrayAdapter<T> {
    private final ArrayList<T> mItems;
    private final Bundle mBundle;
    private final Context mContext;

    public GalleryAdapter(final Context context, final ArrayList<T> items, final Bundle bundle) {
        super(items);
        mContext = context;
        mItems = items;
        mBundle = bundle;
    }

    @Override
    public long getItemId(int position) {
        // The id is the sum of the title and image path hash codes. The sum is done in int, so it
        // may wrap before it is widened to long; for title "a" (97) and path "b" (98) the id is
        // 195. A null title or path throws here.
        final AppModels.Content item = (AppModels.Content)getItem(position);
        return (item.title.hashCode() + item.featured_image_path.hashCode());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);

            view = layoutInflater.inflate(R.layout.gallery_grid_item, parent, false);
        }

        final AppModels.Content item = (AppModels.Content)getItem(position);
        final ImageView imageView = view.findViewById(R.id.imageView);

        PhotoHelper.loadBase64String(mContext, item.featured_image_path, imageView);

        return view;
    }
}
