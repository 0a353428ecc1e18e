/*
 * Renders each item as an image row. The item's featured_image_path is loaded into the row's image
 * view, and the templateName in the shared bundle decides which of two text views, if any, shows
 * the title.
 */
package id.jallelin.jallelin.Modules.ListViewWithImage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;

import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.PhotoHelper;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.util.ArrayList;

/**
 * T is generic only in the signature: getView casts every item to AppModels.Content, so any other
 * element type fails with a ClassCastException.
 */
public class ListViewWithImageAdapter<T> extends ArrayAdapter<T> {
    private final Context mContext;
    private final ArrayList<T> mItems;
    private final Bundle mBundle;

    private View mView;

    public ListViewWithImageAdapter(Context context, ArrayList<T> items, Bundle bundle) {
        super(items);
        mContext = context;
        mItems = items;
        mBundle = bundle;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView supplied by the list is reused; only a null one inflates a new row.
        mView = convertView;
        if (mView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mView = inflater.inflate(R.layout.content_list_view_with_image_row, parent, false);
        }

        ImageView imageView = mView.findViewById(R.id.imageView);

        AppModels.Content content = (AppModels.Content) getItem(position);

        PhotoHelper.loadBase64String(mContext, content.featured_image_path, imageView);

        // A null bundle skips text handling entirely, while an empty or missing templateName
        // throws for every row.
        if (mBundle != null)  {
            String templateName = mBundle.getString("templateName", "");
            if (templateName.equals("")) {
                throw new RuntimeException("Template not found.");
            } else {
                TextView textView1 = mView.findViewById(R.id.textView1);
                TextView textView2 = mView.findViewById(R.id.textView2);

                // HOME_17 shows the title in textView1 and HOME_3_2 in textView2; for any other
                // template this method changes neither text view.
                if (templateName.equals(GeneralHelper.HOME_17_URL_PART)) {
                    textView1.setVisibility(View.VISIBLE);
                    textView1.setText(content.title);
                } else if (templateName.equals(GeneralHelper.HOME_3_2_URL_PART)) {
                    textView2.setVisibility(View.VISIBLE);
                    textView2.setText(content.title);
                }
            }
        }

        return mView;
    }
}
