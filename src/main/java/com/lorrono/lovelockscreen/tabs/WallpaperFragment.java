/*
 * A fragment that offers wallpapers in a grid, each either a bundled drawable or an image picked
 * from the device. onViewCreated computes a 70dp thumbnail size, builds WallpaperItems with
 * decoded thumbnails and binds them through WallpaperAdapter. Tapping a cell opens
 * SetWallpaperActivity with the item's source under "KEY_RES". The host activity's floating button
 * starts an image chooser, and onActivityResult copies the chosen file to files/bg/bg_tmp and
 * passes that path to the same activity.
 */
package com.lorrono.lovelockscreen.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorrono.lovelockscreen.activity.SetWallpaperActivity;
import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.lorrono.lovelockscreen.util.FileUtils;
import com.andexert.library.RippleView;
import com.bsoft.app.lockscreen.password.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends Fragment {

    /**
     * Set in onViewCreated; onActivityResult checks it before launching.
     */
    WallpaperAdapter wallpaperAdapter;
    int itemWidth;
    int itemHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallpaper_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Converts 70dp to pixels (for example, 175 px at density 2.5). Both sizes must be set
        // before loadWallpapers runs, since it decodes with these fields.
        itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());

        final GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        wallpaperAdapter = new WallpaperAdapter(getContext(), loadWallpapers());
        gridView.setAdapter(wallpaperAdapter);

        // The button belongs to the host activity, not to this fragment's layout, so the activity
        // must contain float_action_btn or the call below throws a NullPointerException.
        View addImage = getActivity().findViewById(R.id.float_action_btn);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 10 is the one matched in onActivityResult; because the fragment
                // starts the chooser, the result comes back to this fragment.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        FloatingActionButton addImage = (FloatingActionButton) getActivity().findViewById(R.id.float_action_btn);
        // The button belongs to the activity, so it is shown again every time this fragment
        // resumes.
        addImage.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 10 with RESULT_OK is handled; a cancelled pick or any other request does
        // nothing here.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // Resolves the content Uri to a file path, which the copy below reads directly.
                String imgPath = FileUtils.getFilePathFromUri(data.getData(), getActivity());
                File selectedImg = new File(imgPath);

                // The name is fixed, so each new pick replaces the previous bg_tmp.
                File dest   = new File(getActivity().getFilesDir() + "/bg/", "bg_tmp");
                File destDir = new File(getActivity().getFilesDir() + "/bg/");
                // mkdir creates only the last directory level; that is enough because the files
                // directory already exists.
                if (!destDir.exists()) destDir.mkdir();
                if (dest.exists())
                    dest.delete();
                // When the copy fails, nothing is launched.
                try {
                    FileUtils.copyStream(new FileInputStream(selectedImg), new FileOutputStream(dest));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }


                // A null adapter stops here, after the copy has already been written.
                if (wallpaperAdapter == null) {
                    System.out.println("adapter null");
                    return;
                }

                Intent intent = new Intent(getActivity(), SetWallpaperActivity.class);
                // This sends a String path under "KEY_RES", the same key the adapter uses for int
                // resource ids, so the receiver has to check the extra's type.
                intent.putExtra("KEY_RES", dest.getPath());
                startActivity(intent);
            }
        }
    }

    private WallpaperItem[] loadWallpapers() {
        // Nine bundled wallpapers, listed in grid order.
        int[] res = new int[]{
                R.drawable.wall1, R.drawable.wall2, R.drawable.wall3,
                R.drawable.wall4, R.drawable.wall5, R.drawable.wall6,
                R.drawable.wall7, R.drawable.wall8, R.drawable.wall9

        };
        File bgDir = new File(getActivity().getFilesDir() + "/bg/");
        // With this empty array the total length equals res.length, so the file branch below never
        // runs.
        File[] uncompressWallpapers = new File[0];

        // Resource items come first and file items follow, in one array.
        WallpaperItem[] wallpaperItems = new WallpaperItem[res.length + uncompressWallpapers.length];

        // An index below res.length maps to a drawable. With 9 resources, index 9 would map to
        // uncompressWallpapers[0].
        for (int i = 0; i < wallpaperItems.length; i++) {
            wallpaperItems[i] = new WallpaperItem();
            if (i < res.length) {
                wallpaperItems[i].thumbnail = BitmapUtils.decodeSampledBitmapFromResource(
                        getResources(),
                        res[i],
                        itemWidth,
                        itemHeight);
                // source holds a boxed Integer for a resource and a String path for a file; the
                // adapter branches on that type.
                wallpaperItems[i].source = res[i];
            } else {
                wallpaperItems[i].thumbnail = BitmapUtils.decodeSampledBitmapFromFile(
                        uncompressWallpapers[i - res.length].getPath(),
                        itemWidth,
                        itemHeight);
                wallpaperItems[i].source = uncompressWallpapers[i - res.length].getPath();
            }
        }

        return wallpaperItems;
    }

    /**
     * Copies the array into a mutable list, which getItems returns directly.
     */
    private static class WallpaperAdapter extends BaseAdapter {

        private List<WallpaperItem> items = new ArrayList<>();
        Context context;

        public WallpaperAdapter(Context context, WallpaperItem[] items) {
            this.context = context;

            int count = items.length;
            for (int i = 0; i < count; i++) {
                this.items.add(items[i]);
            }
        }

        public List<WallpaperItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_wall_item, parent, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
            // Thumbnails were decoded once in loadWallpapers, so binding only sets the stored
            // bitmap.
            imageView.setImageBitmap(items.get(position).thumbnail);

            RippleView rippleView = (RippleView) convertView;
            // Replaced on every bind so that a recycled row opens the wallpaper at its current
            // position.
            rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent = new Intent(context, SetWallpaperActivity.class);
                    // The source is either a drawable resource id or a file path
                    if (items.get(position).source instanceof Integer) {
                        // The casts pick the int or the String overload of putExtra, and the extra
                        // keeps that type.
                        intent.putExtra("KEY_RES", (int) (items.get(position).source));
                    } else {
                        intent.putExtra("KEY_RES", (String) (items.get(position).source));
                    }
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Pairs a thumbnail with its source, which is either an Integer drawable id or a String file
     * path.
     */
    private static class WallpaperItem {
        Object source;
        Bitmap thumbnail;

        public WallpaperItem() {
        }

        public WallpaperItem(Bitmap thumbnail, Object source) {
            this.thumbnail = thumbnail;
            this.source = source;
        }
    }
}
