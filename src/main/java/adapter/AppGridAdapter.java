/*
 * Backs a grid of app cells from three parallel lists that give each position its name, logo
 * address and app address; getCount follows the name list, so the other two lists must be at least
 * as long. Each getView call reuses or inflates a cell, sets its name and starts its own thread to
 * download the logo. The decoded bitmap is posted back to the main thread and set only if the
 * image view's tag still holds that logo address.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.weather.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The grid of other apps: each cell shows an app's logo and name.
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> appUrls;
    private final ArrayList<String> logoUrls;
    private final ArrayList<String> appNames;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public AppGridAdapter(Context context, ArrayList<String> appUrls, ArrayList<String> logoUrls, ArrayList<String> appNames) {
        this.context = context;
        this.appUrls = appUrls;
        this.logoUrls = logoUrls;
        this.appNames = appNames;
    }

    @Override
    public int getCount() {
        return appNames.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the app address at that position, not its name.
        return appUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ary_item_app, parent, false);
        ((TextView) cell.findViewById(R.id.app_name)).setText(appNames.get(position));
        final ImageView logo = cell.findViewById(R.id.app_logo);
        final String logoUrl = logoUrls.get(position);
        // A recycled cell keeps only the logo of the app it shows last.
        logo.setTag(logoUrl);
        // Clearing the image first keeps a reused cell from showing its previous app's logo while
        // the new one loads.
        logo.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(logoUrl).openStream()) {
                    // BitmapFactory returns null for data it cannot decode, which leaves the logo
                    // empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Say a view is bound to position 0 and then to position 5 before 0's
                            // download ends: the tag now holds 5's address, so 0's late bitmap is
                            // dropped.
                            if (logoUrl.equals(logo.getTag())) {
                                logo.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A bad address or a network failure only prints the trace and leaves the logo
                    // blank.
                    e.printStackTrace();
                }
            }
        }).start();
        return cell;
    }
}
